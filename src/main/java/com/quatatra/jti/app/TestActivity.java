/*
 * Screen that fills a list of sample strings and builds a single-column options picker over it.
 * test_b_click opens the picker, and choosing an entry writes that string into test_l_main.
 * onCreate must fill lst and find the TextView before initPicker runs, because the picker is built
 * over that list and its callback writes to that view.
 */
package com.quatatra.jti.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity  {
    /**
     * Entries may repeat, and the picker shows every entry, duplicates included.
     */
    List<String> lst = new ArrayList<>();
    private TextView test_l_main;
    private OptionsPickerView pvOptions,pvNoLinkOptions, pvCustomOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Twenty-five entries in total. Their order sets the picker index, so index 0 is the first
        // one added.
        lst.add("Loren");
        lst.add("Lorevn");
        lst.add("Lorevn");
        lst.add("Lorevn");
        lst.add("Lorevvn");
        lst.add("Loreccn");
        lst.add("Lorecn");
        lst.add("Lorecn");
        lst.add("Lorecn");
        lst.add("Lorenc");
        lst.add("Lorenv");
        lst.add("Lorenvv");
        lst.add("Lorvven");
        lst.add("Lorven");
        lst.add("Lovven");
        lst.add("Lorv");
        lst.add("Lorcvvn");
        lst.add("Loreccn");
        lst.add("Lorecn");
        lst.add("Lorec");
        lst.add("Lores");
        lst.add("Lores");
        lst.add("Lodven");
        lst.add("Lvren");
        lst.add("Lxren");

        // Looked up before initPicker so that the selection callback has a view to write to.
        test_l_main =(TextView)findViewById(R.id.test_l_main);

        // Runs last, after the list is complete, because setPicker reads lst as it stands.
        initPicker();
    }

    private void initPicker() {
        // The builder collects styling and listeners. build() creates the view, and setPicker then
        // supplies the data.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx=lst.get(options1);
                // options1 indexes lst directly, so picking the third row shows the third string
                // added.
                test_l_main.setText(tx);
            }
        })

                .setTitleText("Available POSM's")
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 1)
                .setBgColor(Color.parseColor("#F0F0F0"))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))

                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(true) //是否只显示中间的label文字，false则每项item全部都带有label。
                .setBackgroundId(0) //设置外部遮罩颜色
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                   @Override
                   public void onOptionsSelectChanged(int options1, int options2, int options3) {
                   }
                })
                .build();

        // Must come after build(), because pvOptions is null until build returns.
        pvOptions.setPicker(lst);

    }
    /**
     * Relies on onCreate having run initPicker. Before that, pvOptions is null.
     */
    public void test_b_click(View view) {
        pvOptions.show();
    }
}
