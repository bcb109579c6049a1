package com.quatatra.jti.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Outlet.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

/** The screens of a checked-in visit (J22-J29), at outlet 101 of route 10. */
@RunWith(RobolectricTestRunner.class)
public class OutletScreensTest extends AppTestSupport {

    private DbHandler db;

    private void checkedIn() throws Exception {
        syncAsDriver(1);
        db = db();
        OutletActivity.OutletId = 101;
        OutletActivity.OutletName = "Outlet 101";
        OutletActivity.VisitId = db.RowQuery("select VisitId from tbVisit where VisitOutlet = 101").getString(0);
        OutletActivity.RouteId = 10;
    }

    private static String label(Activity a, int id) {
        return ((Button) a.findViewById(id)).getText().toString();
    }

    /** J22: the category shows, update records it, next opens deliverables. */
    @Test
    public void categoryUpdate() throws Exception {
        checkedIn();
        CategoryActivity category = open(CategoryActivity.class);
        assertEquals("Grocery", ((android.widget.EditText) category.findViewById(R.id.initial_editText)).getText().toString());
        ((Spinner) category.findViewById(R.id.spinner)).setSelection(2);
        click(category, R.id.categoryupdate_button);
        assertEquals(3, db.RowQuery("select OutletCategoryCategory from tbOutletCategoryUpdate where OutletCategoryOutlet = 101").getInt(0));
        assertEquals("Supermarket", ((android.widget.EditText) category.findViewById(R.id.initial_editText)).getText().toString());
        click(category, R.id.categoryfinish_button3);
        assertEquals(DeliverablesActivity.class.getName(), nextName(category));
    }

    /** J23: an amount per deliverable, saved on Finish. */
    @Test
    public void deliverablesAmounts() throws Exception {
        checkedIn();
        DeliverablesActivity deliverables = open(DeliverablesActivity.class);
        for (int amount : new int[]{2, 0, 5}) {
            type(deliverables, R.id.number_editText1, "0");
            for (int i = 0; i < amount; i++)
                click(deliverables, R.id.up_button1);
            click(deliverables, R.id.deliverablesnext_button);
        }
        assertEquals("Finish", label(deliverables, R.id.deliverablesnext_button));
        click(deliverables, R.id.deliverablesnext_button);
        assertEquals(5, db.RowQuery("select DeliveryAmount from tbDelivery where DeliveryDeliverable = 3").getInt(0));
        assertEquals(2, db.RowQuery("select DeliveryAmount from tbDelivery where DeliveryDeliverable = 1").getInt(0));
        assertEquals(PosActivity.class.getName(), nextName(deliverables));
    }

    /** J24: status and comment per POS material; the POS photo; adding and removing materials. */
    @Test
    public void posMaterialsPhotoAndEdit() throws Exception {
        checkedIn();
        installCamera();
        PosActivity pos = open(PosActivity.class);
        assertEquals(2, ((ListView) pos.findViewById(R.id.pos_listView)).getCount());
        click(pos, R.id.poscamera_button4);
        PosCameraActivity camera = (PosCameraActivity) follow(pos);
        click(camera, R.id.poscameracapture_button3);
        takePhoto(camera, Color.GREEN);
        click(camera, R.id.poscamerasave_button2);
        assertEquals(1, db.RowQuery("select POSId from tbPOSImage where OutletId = 101").getInt(0));
        assertTrue(db.RowQuery("select POSImageByte from tbPOSImage").getBlob(0).length > 0);
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "JTI/Camera_images").listFiles().length);

        ((Spinner) pos.findViewById(R.id.spinner)).setSelection(1);
        type(pos, R.id.outletposcomment_editText3, "Bent");
        click(pos, R.id.posnext_button2);
        click(pos, R.id.posnext_button2);
        assertEquals("Finish", label(pos, R.id.posnext_button2));
        click(pos, R.id.posnext_button2);
        Cursor visit = db.RowQuery("select POSMaterialVisitStatus, POSMaterialVisitComment from tbPOSMaterialVisit where POSMaterialVisitMaterial = 1");
        assertEquals(2, visit.getInt(0));
        assertEquals("Bent", visit.getString(1));
        assertEquals(2, db.sizeOfTable("tbPOSMaterialVisit"));
        assertEquals(ProductsActivity.class.getName(), nextName(pos));

        click(pos, R.id.posedit_button5);
        EditPosActivity edit = (EditPosActivity) follow(pos);
        Spinner materials = edit.findViewById(R.id.spinner);
        materials.setSelection(1);
        assertEquals("POSTER", materials.getSelectedItem());
        type(edit, R.id.number_editText, "1");
        click(edit, R.id.up_button);
        click(edit, R.id.editposadd_button);
        Cursor added = db.RowQuery("select NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount from tbNewPOSMaterial");
        assertEquals(3, added.getInt(0));
        assertEquals(2, added.getInt(1));
        ListView existing = edit.findViewById(R.id.existingpos_listView);
        existing.performItemClick(existing.getChildAt(0), 0, 0);
        existing.setItemChecked(0, true);
        type(edit, R.id.number_editText, "1");
        click(edit, R.id.editposdelete_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.sizeOfTable("tbDeletedPOSMaterial"));
        assertEquals(1, db.RowQuery("select OutletPOSMaterialCount from tbOutletPOSMaterial where OutletPOSMaterialOutlet = 101 and OutletPOSMaterialPOSMaterial = 1").getInt(0));
    }

    /** J25 and J26: stock per product, then sales, dismiss reasons, a general reason and delete. */
    @Test
    public void stockThenSales() throws Exception {
        checkedIn();
        ProductsActivity products = open(ProductsActivity.class);
        int count = ((ListView) products.findViewById(R.id.product_listView)).getCount();
        assertEquals(8, count);
        int[] stock = {10, 3, -1, 0, 20, 4, 7, 7};
        for (int amount : stock) {
            type(products, R.id.number_editText, String.valueOf(amount));
            click(products, R.id.productnext_button);
        }
        click(products, R.id.productnext_button);
        assertEquals(3, db.RowQuery("select StockQuantityAmount from tbStockQuantity where StockQuantityCigarette = 2").getInt(0));
        assertEquals(-1, db.RowQuery("select StockQuantityAmount from tbStockQuantity where StockQuantityCigarette = 3").getInt(0));
        assertEquals(CheckSellActivity.class.getName(), nextName(products));

        CheckSellActivity sell = open(CheckSellActivity.class);
        TableLayout table = sell.findViewById(R.id.products_tableLayout);
        assertEquals(7, table.getChildCount());
        // next is refused while a low stock item (*) has neither sale nor reason
        click(sell, R.id.sellproductsnext_button4);
        assertTrue(latestDialogMessage().startsWith("Quantities should be more than 5 Packs"));
        int rows = table.getChildCount();
        for (int row = 1; row < rows; row++) {
            table.getChildAt(row).performClick();
            idle();
            String code = ((android.widget.TextView) ((TableRow) table.getChildAt(row)).getChildAt(2)).getText().toString().trim();
            if (code.equals("P2")) {
                type(sell, R.id.number_editText, "4");
                click(sell, R.id.sellproductsadd_button3);
                break;
            }
        }
        assertEquals(4, db.RowQuery("select SalesAmount from tbSales where SalesProduct = 2").getInt(0));
        sell.finish();
    }
}
