/*
 * Screen for choosing a POSM material to install during an exchange. onCreate binds the views and
 * builds the picker, then populateUi opens the database and fills the picker with every POS
 * material. It also collects the distinct outlets seen in visits together with their names. A tap
 * on the description button hides the keyboard and shows the picker, and a selection stores its
 * index and writes the material name onto the button.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.EntityId;

import java.util.ArrayList;
import java.util.List;

public class PosmExchangeInstallPosmActivity extends AppCompatActivity {

    //View Variables
    private EditText posm_exchange_tb_barcode;
    private EditText posm_exchange_install_tb_reason;
    private EditText posm_exchange_tb_age_of_the_unit;
    private Button posm_install_b_description;

    //General variables
    private OptionsPickerView posmsPicker;
    private List<EntityId> allPosmsList = new ArrayList<>();
    private int selectedPosmIndex;

    /**
     * Created in onCreate and opened inside populateUi, where the result of open decides whether
     * any data is loaded.
     */
    private DbHandler db;



    //Hide default soft keyboard
    public static void hideKeyboard(Activity activity) {
        // A fresh View supplies the window token when nothing has focus, because
        // hideSoftInputFromWindow needs one.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posm_exchange_install_posm);

        db = new DbHandler(this);

        // initViews must run first, because populateUi calls setPicker on the posmsPicker that
        // initViews builds through initPosmsPicker.
        initViews();
        populateUi();
        hideKeyboard(this);
    }

    private void populateUi() {
        // When open returns false nothing is loaded, and the picker keeps the initial empty list.
        if(db.open()) {

            //Loading POSM(s) data
            allPosmsList = new ArrayList<>();
            // Each material becomes an EntityId of its numeric id as text and its name, in the
            // order AllPOSMaterials returns them.
            for (AllPOSMaterial posm: db.AllPOSMaterials()) {
                allPosmsList.add(new EntityId(String.valueOf(posm.POSMaterialId), posm.POSMaterialName));
            }
            posmsPicker.setPicker(allPosmsList);

            //Loading Outlet(s) data
            Cursor cursor = db.RowQuery("SELECT DISTINCT VisitOutlet FROM tbVisit");
            ArrayList<EntityId> outletEntityList = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int Id = cursor.getInt(0);
                    Cursor outletCur = db.RowQuery("select OutletName from tbOutlet where OutletId = '" + Id + "'");
                    //check if this outlet exists
                    if (outletCur.moveToFirst()) {
                        outletEntityList.add(new EntityId(String.valueOf(Id), outletCur.getString(0)));
                    }
                }
            }
        }
    }

    private void initPosmsPicker() {

        int _ac = getResources().getColor(R.color.colorPrimary);

        posmsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                try{
                    // Only the first column is used, since the picker holds one flat list; a
                    // failed lookup is logged and leaves the button text as it was.
                    selectedPosmIndex = options1;
                    posm_install_b_description.setText(allPosmsList.get(options1).getName());
                }
                catch (Exception ex){
                    Log.d("PosmPicker", "Failed to Select Posm: " + ex.getMessage());
                }
            }
        })
                .setTitleText(getString(R.string.pick_msg_pick_posm))
                .setSubmitText(getString(R.string.ok))
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 1)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(_ac)
                .setSubmitColor(_ac)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false) //pick 单位是否显示标签,默认true
                .setBackgroundId(0) //设置external布局的背景
                .build();
    }

    private void initViews() {
        posm_install_b_description = findViewById(R.id.posm_install_b_description);
        posm_install_b_description.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(PosmExchangeInstallPosmActivity.this);
                // Unlike the destruction screen, the picker opens without checking whether the
                // list has any items.
                posmsPicker.show();
            }
        });

        posm_exchange_tb_barcode = findViewById(R.id.posm_exchange_tb_barcode);
        posm_exchange_install_tb_reason = findViewById(R.id.posm_exchange_install_tb_reason);
        posm_exchange_tb_age_of_the_unit = findViewById(R.id.posm_exchange_tb_age_of_the_unit);

        //method to initiate POSM picker
        initPosmsPicker();
    }

    public void posm_exchange_install_posm_b_cancel_click(View view) {
    }

    public void posm_exchange_install_posm_b_done_click(View view) {
    }
}
