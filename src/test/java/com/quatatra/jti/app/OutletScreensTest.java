/*
 * Walks the screens of one outlet visit after a full driver sync: category, deliverables, POS
 * materials with photos and edits, stock counts, sales with dismiss reasons, planogram grids,
 * visibility and visuals. A Short Visit route's stock choice and a five-product company are
 * covered as well. checkedIn syncs driver 1 and sets OutletActivity's static outlet, visit and
 * route fields, which the screens read when they open, so it must run before any open call. Each
 * screen is driven through its buttons, and the rows it writes are read back through the shared db
 * field; nextName tells which screen a button started.
 */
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
import static org.robolectric.Shadows.shadowOf;

/** The screens of a checked-in visit (J22-J29), at outlet 101 of route 10. */
@RunWith(RobolectricTestRunner.class)
public class OutletScreensTest extends AppTestSupport {

    /**
     * Set by checkedIn or by the short-visit test before any query; it stays null until then.
     */
    private DbHandler db;

    /**
     * The sync must come first because it fills tbVisit, which is where the visit id of outlet 101
     * is read from.
     */
    private void checkedIn() throws Exception {
        syncAsDriver(1);
        db = db();
        OutletActivity.OutletId = 101;
        OutletActivity.OutletName = "Outlet 101";
        OutletActivity.VisitId = db.RowQuery("select VisitId from tbVisit where VisitOutlet = 101").getString(0);
        OutletActivity.RouteId = 10;
    }

    /**
     * The screens relabel their Next button as Finish, and the tests read that label to know the
     * last item has been reached.
     */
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
        android.widget.EditText amount = deliverables.findViewById(R.id.number_editText1);
        // Deliverable 1 goes from 0 to 2 with two up clicks, and Next moves on to the second
        // deliverable.
        type(deliverables, R.id.number_editText1, "0");
        click(deliverables, R.id.up_button1);
        click(deliverables, R.id.up_button1);
        click(deliverables, R.id.deliverablesnext_button);
        // an emptied field counts as 0, going back as going on; a number too long becomes 0
        type(deliverables, R.id.number_editText1, "");
        // Previous saves the empty second field and returns to the first, which still shows its 2.
        click(deliverables, R.id.deliverablesprevious_button);
        assertEquals("2", amount.getText().toString());
        click(deliverables, R.id.deliverablesnext_button);
        type(deliverables, R.id.number_editText1, "99999999999");
        // Calling the focus listener by hand has the same effect as leaving the field, which is
        // when the oversized number is reset.
        amount.getOnFocusChangeListener().onFocusChange(amount, false);
        assertEquals("0", amount.getText().toString());
        // Left empty, the second deliverable is saved as 0.
        type(deliverables, R.id.number_editText1, "");
        click(deliverables, R.id.deliverablesnext_button);
        // The third deliverable gets five up clicks from 0, which gives the 5 asserted for
        // deliverable 3.
        type(deliverables, R.id.number_editText1, "0");
        for (int i = 0; i < 5; i++)
            click(deliverables, R.id.up_button1);
        click(deliverables, R.id.deliverablesnext_button);
        assertEquals("Finish", label(deliverables, R.id.deliverablesnext_button));
        // The click made after the label reads Finish is the one checked to have written the three
        // amounts and started PosActivity.
        click(deliverables, R.id.deliverablesnext_button);
        assertEquals(5, db.RowQuery("select DeliveryAmount from tbDelivery where DeliveryDeliverable = 3").getInt(0));
        assertEquals(2, db.RowQuery("select DeliveryAmount from tbDelivery where DeliveryDeliverable = 1").getInt(0));
        assertEquals(0, db.RowQuery("select DeliveryAmount from tbDelivery where DeliveryDeliverable = 2").getInt(0));
        assertEquals(PosActivity.class.getName(), nextName(deliverables));
    }

    /** J24: status and comment per POS material; the POS photo; adding and removing materials. */
    @Test
    public void posMaterialsPhotoAndEdit() throws Exception {
        checkedIn();
        // The camera has to be installed before the screens open so that PosCameraActivity can
        // capture; takePhoto then supplies a single-colour image.
        installCamera();
        PosActivity pos = open(PosActivity.class);
        assertEquals(2, ((ListView) pos.findViewById(R.id.pos_listView)).getCount());
        click(pos, R.id.poscamera_button4);
        PosCameraActivity camera = (PosCameraActivity) follow(pos);
        click(camera, R.id.poscameracapture_button3);
        takePhoto(camera, Color.GREEN);
        click(camera, R.id.poscamerasave_button2);
        // Saving stores the photo twice, as a blob in tbPOSImage and as a file under
        // JTI/Camera_images.
        assertEquals(1, db.RowQuery("select POSId from tbPOSImage where OutletId = 101").getInt(0));
        assertTrue(db.RowQuery("select POSImageByte from tbPOSImage").getBlob(0).length > 0);
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "JTI/Camera_images").listFiles().length);

        ((Spinner) pos.findViewById(R.id.spinner)).setSelection(1);
        type(pos, R.id.outletposcomment_editText3, "Bent");
        click(pos, R.id.posnext_button2);
        // the second material is of the cigarette company too: it needs its own photo
        click(pos, R.id.posnext_button2);
        assertEquals("You cannot proceed unless you took a photo.", toast());
        assertEquals("Next", label(pos, R.id.posnext_button2));
        click(pos, R.id.poscamera_button4);
        PosCameraActivity second = (PosCameraActivity) follow(pos);
        click(second, R.id.poscameracapture_button3);
        takePhoto(second, Color.YELLOW);
        click(second, R.id.poscamerasave_button2);
        // With its photo taken, the second material lets Next through, and the button turns to
        // Finish.
        click(pos, R.id.posnext_button2);
        assertEquals("Finish", label(pos, R.id.posnext_button2));
        click(pos, R.id.posnext_button2);
        Cursor visit = db.RowQuery("select POSMaterialVisitStatus, POSMaterialVisitComment from tbPOSMaterialVisit where POSMaterialVisitMaterial = 1");
        assertEquals(2, visit.getInt(0));
        assertEquals("Bent", visit.getString(1));
        // One visit row is written per listed material, two here.
        assertEquals(2, db.sizeOfTable("tbPOSMaterialVisit"));
        assertEquals(ProductsActivity.class.getName(), nextName(pos));

        click(pos, R.id.posedit_button5);
        EditPosActivity edit = (EditPosActivity) follow(pos);
        Spinner materials = edit.findViewById(R.id.spinner);
        // Position 1 of this spinner is the poster, saved below as material 3.
        materials.setSelection(1);
        assertEquals("POSTER", materials.getSelectedItem());
        // an emptied count counts as 0
        type(edit, R.id.number_editText, "");
        click(edit, R.id.up_button);
        assertEquals("1", ((android.widget.EditText) edit.findViewById(R.id.number_editText)).getText().toString());
        // From an emptied field, the first up click gives 1 and this second one gives 2, the count
        // saved with material 3.
        click(edit, R.id.up_button);
        click(edit, R.id.editposadd_button);
        Cursor added = db.RowQuery("select NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount from tbNewPOSMaterial");
        assertEquals(3, added.getInt(0));
        assertEquals(2, added.getInt(1));
        ListView existing = edit.findViewById(R.id.existingpos_listView);
        // Both the click and the checked state are set, as a tap would do, so the delete finds a
        // selected row.
        existing.performItemClick(existing.getChildAt(0), 0, 0);
        existing.setItemChecked(0, true);
        type(edit, R.id.number_editText, "1");
        // Deleting a count of 1 of material 1 writes one tbDeletedPOSMaterial row and leaves the
        // outlet with 1 of that material.
        click(edit, R.id.editposdelete_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.sizeOfTable("tbDeletedPOSMaterial"));
        assertEquals(1, db.RowQuery("select OutletPOSMaterialCount from tbOutletPOSMaterial where OutletPOSMaterialOutlet = 101 and OutletPOSMaterialPOSMaterial = 1").getInt(0));
        // back from the edit, the reloaded list starts again at its first row
        click(edit, R.id.editposback_button);
        // The edit screen's result is handed back to PosActivity, which triggers the reload
        // checked below.
        shadowOf(pos).receiveResult(new android.content.Intent(pos, EditPosActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Next", label(pos, R.id.posnext_button2));
        assertEquals(0, ((ListView) pos.findViewById(R.id.pos_listView)).getCheckedItemPosition());
    }

    /** J25 and J26: stock per product, then sales, dismiss reasons, a general reason and delete. */
    @Test
    public void stockThenSales() throws Exception {
        checkedIn();
        ProductsActivity products = open(ProductsActivity.class);
        int count = ((ListView) products.findViewById(R.id.product_listView)).getCount();
        assertEquals(8, count);
        // the first key of a typed -1 leaves the count unread until it is a number
        type(products, R.id.number_editText, "-");
        // One count per product in list order; the -1 is typed directly, while the 10 and 20 are
        // above the limit mentioned below.
        int[] stock = {10, 3, -1, 0, 20, 4, 7, 7};
        for (int amount : stock) {
            type(products, R.id.number_editText, String.valueOf(amount));
            click(products, R.id.productnext_button);
        }
        // This ninth click comes after the eighth product, and it saves the counts and starts
        // CheckSellActivity.
        click(products, R.id.productnext_button);
        // A count of 3 typed for product 2 is stored unchanged.
        assertEquals(3, db.RowQuery("select StockQuantityAmount from tbStockQuantity where StockQuantityCigarette = 2").getInt(0));
        // a count above the quantity limit is stored as available
        assertEquals(-1, db.RowQuery("select StockQuantityAmount from tbStockQuantity where StockQuantityCigarette = 1").getInt(0));
        // A typed -1 is stored as -1 too.
        assertEquals(-1, db.RowQuery("select StockQuantityAmount from tbStockQuantity where StockQuantityCigarette = 3").getInt(0));
        assertEquals(CheckSellActivity.class.getName(), nextName(products));

        CheckSellActivity sell = open(CheckSellActivity.class);
        TableLayout table = sell.findViewById(R.id.products_tableLayout);
        // selectRow skips child 0 as a header, so the table holds six product rows for the eight
        // counted products.
        assertEquals(7, table.getChildCount());
        // next is refused while a low stock item (*) has neither sale nor reason
        click(sell, R.id.sellproductsnext_button4);
        assertTrue(latestDialogMessage().startsWith("Quantities should be more than 5 Packs"));
        // position 0 of the per-item reasons counts as no reason
        // a dismiss reason for P4 (no stock); P2 first gets a reason, then a sale that lifts it
        // above the limit, which drops its reason again (the "delete from tbDismissSales" path)
        selectRow(sell, "P4");
        ((Spinner) sell.findViewById(R.id.dismisssalesreason_spinner)).setSelection(1);
        click(sell, R.id.sellproductsadd_button3);
        selectRow(sell, "P2");
        ((Spinner) sell.findViewById(R.id.dismisssalesreason_spinner)).setSelection(1);
        click(sell, R.id.sellproductsadd_button3);
        assertEquals(2, db.RowQuery("select count(*) from tbDismissSales").getInt(0));
        selectRow(sell, "P2");
        type(sell, R.id.number_editText, "4");
        click(sell, R.id.sellproductsadd_button3);
        // The sale of 4 is stored as typed.
        assertEquals(4, db.RowQuery("select SalesAmount from tbSales where SalesProduct = 2").getInt(0));
        assertEquals(0, db.RowQuery("select count(*) from tbDismissSales where DismissSalesProduct = 2").getInt(0));
        // Position 1 of the reason spinner is saved as reason id 2.
        assertEquals(2, db.RowQuery("select DismissSalesReasonId from tbDismissSales where DismissSalesProduct = 4").getInt(0));

        // delete the sale from the list again
        ListView sales = sell.findViewById(R.id.listView);
        // Delete acts on the checked row of the sales list, which this sets.
        sales.setItemChecked(0, true);
        click(sell, R.id.sellproductsdelete_button);
        assertEquals(0, db.sizeOfTable("tbSales"));

        selectRow(sell, "P2");
        // with no sale, "-" goes back down to 0
        type(sell, R.id.number_editText, "1");
        click(sell, R.id.down_button);
        android.widget.EditText quantity = sell.findViewById(R.id.number_editText);
        assertEquals("0", quantity.getText().toString());
        // an emptied quantity counts as 0 for the arrows, and is set to the minimum when left
        type(sell, R.id.number_editText, "");
        click(sell, R.id.up_button);
        assertEquals("1", quantity.getText().toString());
        type(sell, R.id.number_editText, "");
        // Leaving an emptied quantity sets it to the minimum, 0.
        quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
        assertEquals("0", quantity.getText().toString());
        type(sell, R.id.number_editText, "4");
        click(sell, R.id.sellproductsadd_button3);
        selectRow(sell, "P6");
        ((Spinner) sell.findViewById(R.id.dismisssalesreason_spinner)).setSelection(1);
        click(sell, R.id.sellproductsadd_button3);
        // Next passes once every low-stock item has either a sale (P2) or a reason (P4 and P6).
        click(sell, R.id.sellproductsnext_button4);
        assertEquals(PlanogramActivity.class.getName(), nextName(sell));

        // one general reason replaces every sale and reason
        ((android.widget.RadioButton) sell.findViewById(R.id.generalReasonRadioBtn)).setChecked(true);
        idle();
        // Switching to a general reason asks for confirmation, and only Yes clears the per-product
        // sales.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.sizeOfTable("tbSales"));
        ((Spinner) sell.findViewById(R.id.generalreason_spinner)).setSelection(3);
        click(sell, R.id.sellproductsadd_button3);
        // only the products counted in stock get it: those above the limit read as available (-1)
        assertEquals(3, db.RowQuery("select count(*) from tbDismissSales where DismissSalesReasonId = 4").getInt(0));

        // opened again in general mode, switched to per product and back to general
        CheckSellActivity again = open(CheckSellActivity.class);
        // The reopened screen restores general mode from the stored reasons.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.generalReasonRadioBtn)).isChecked());
        ((android.widget.RadioButton) again.findViewById(R.id.sellProductsRadioBtn)).setChecked(true);
        idle();
        // Leaving general mode also asks for confirmation, and after Yes the general reason block
        // is hidden.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, again.findViewById(R.id.generalreason_linearLayout).getVisibility());
        ((android.widget.RadioButton) again.findViewById(R.id.generalReasonRadioBtn)).setChecked(true);
        idle();
        // Going back to general shows the block again without any dialog being answered.
        assertEquals(View.VISIBLE, again.findViewById(R.id.generalreason_linearLayout).getVisibility());
    }

    /**
     * Rows are matched on the trimmed text of their third cell, starting after the header row. The
     * match is clicked and the looper run so the click's handlers take effect, and the test fails
     * if no row has the code.
     */
    private static void selectRow(CheckSellActivity sell, String code) {
        TableLayout table = sell.findViewById(R.id.products_tableLayout);
        for (int row = 1; row < table.getChildCount(); row++) {
            TableRow tr = (TableRow) table.getChildAt(row);
            if (((android.widget.TextView) tr.getChildAt(2)).getText().toString().trim().equals(code)) {
                tr.performClick();
                idle();
                return;
            }
        }
        fail("no row " + code);
    }

    /** J27: the planogram grids from the product images (Empty.jpg where one is missing); camera. */
    @Test
    public void planogramGrids() throws Exception {
        checkedIn();
        // The planogram reads product images from external storage, so they are copied there
        // before the screen opens.
        new com.quatatra.jti.app.Handler.FileHandler().CopyFolderFromInternalToExternal(app, "Cigarette_images", "/JTI/Cigarette_images");
        PlanogramActivity planogram = open(PlanogramActivity.class);
        assertEquals("SHELF-1", ((android.widget.TextView) planogram.findViewById(R.id.planogramname_textView3)).getText().toString());
        TableLayout grid = planogram.findViewById(R.id.planogram_table);
        // rows and columns are counted from 0 to their number: planogram 1 (2 x 3) has 3 x 4 cells
        assertEquals(3, grid.getChildCount());
        assertEquals(4, ((TableRow) grid.getChildAt(0)).getChildCount());
        assertNotNull(((ImageView) ((TableRow) grid.getChildAt(1)).getChildAt(1)).getDrawable());
        assertNotNull(((ImageView) ((TableRow) grid.getChildAt(0)).getChildAt(0)).getDrawable());
        // The second planogram is the last one, so Next now reads Finish.
        click(planogram, R.id.planogramnext_button3);
        assertEquals("LIGHTBOX", ((android.widget.TextView) planogram.findViewById(R.id.planogramname_textView3)).getText().toString());
        assertEquals("Finish", label(planogram, R.id.planogramnext_button3));
        click(planogram, R.id.planogramcamera_button4);
        assertEquals(CameraActivity.class.getName(), nextName(planogram));
        // The camera click above leaves this screen in place, and the Finish click then moves on
        // to visibility.
        click(planogram, R.id.planogramnext_button3);
        assertEquals(VisibilityOutActivity.class.getName(), nextName(planogram));
    }

    /** J28 and J29: visibility per product, then the visuals list and Finish. */
    @Test
    public void visibilityAndVisuals() throws Exception {
        checkedIn();
        // product 1 has a stock of 3, product 2 none
        for (int product = 1; product <= 6; product++)
            if (product != 2)
                db.InsertQuery("tbStockQuantity", new String[]{"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount"},
                        new String[]{"C" + product + "V" + OutletActivity.VisitId, OutletActivity.VisitId, String.valueOf(product), product == 1 ? "3" : "10"});
        VisibilityOutActivity visibility = open(VisibilityOutActivity.class);
        int count = ((ListView) visibility.findViewById(R.id.visibilityout_listView)).getCount();
        assertTrue(count > 0);
        // 7 typed for product 1 is held to its stock; product 2 has no stock limit; an emptied field saves 0
        String[] typed = {"7", "10", ""};
        // The first three products get the typed values above, and every later product gets its
        // position plus one.
        for (int i = 0; i < count; i++) {
            type(visibility, R.id.number_editText1, i < typed.length ? typed[i] : String.valueOf(i + 1));
            click(visibility, R.id.visibilityoutnext_button);
        }
        assertEquals("Finish", label(visibility, R.id.visibilityoutnext_button));
        click(visibility, R.id.visibilityoutnext_button);
        // One tbVisibility row is saved per listed product.
        assertEquals(count, db.sizeOfTable("tbVisibility"));
        assertEquals(3, db.RowQuery("select VisibilityOut from tbVisibility where VisibilityProduct = 1").getInt(0));
        assertEquals(10, db.RowQuery("select VisibilityOut from tbVisibility where VisibilityProduct = 2").getInt(0));
        assertEquals(0, db.RowQuery("select VisibilityOut from tbVisibility where VisibilityProduct = 3").getInt(0));
        assertEquals(2, db.RowQuery("select VisibilityOut from tbVisibility order by VisibilityId limit 1 offset 1").getInt(0) > 0 ? 2 : 0);
        assertEquals(FinishOutletActivity.class.getName(), nextName(visibility));

        VisualActivity visual = open(VisualActivity.class);
        // The visuals list shows one row per tbVisual row.
        assertEquals(db.sizeOfTable("tbVisual"), ((ListView) visual.findViewById(R.id.pos_listView)).getCount());
        click(visual, R.id.visualnext_button2);
        assertEquals(FinishOutletActivity.class.getName(), nextName(visual));
    }

    /** J25: the stock screen opens when the company sells fewer than six products. */
    @Test
    public void stockOfFewerThanSixProducts() throws Exception {
        com.google.gson.JsonArray cigarettes = server.table("Cigarettes");
        // The server's cigarette list is trimmed before the sync, so only five products reach the
        // local tables.
        while (cigarettes.size() > 5)
            cigarettes.remove(cigarettes.size() - 1);
        checkedIn();
        ProductsActivity products = open(ProductsActivity.class);
        assertEquals(5, ((ListView) products.findViewById(R.id.product_listView)).getCount());
    }

    /** J25: on a Short Visit route the stock is a choice of less or more than ten. */
    @Test
    public void shortVisitStockChoice() throws Exception {
        // Driver 3's sync gives route 30, whose visits include outlet 107; the outlet name is not
        // needed by this screen.
        syncAsDriver(3);
        db = db();
        OutletActivity.OutletId = 107;
        OutletActivity.VisitId = db.RowQuery("select VisitId from tbVisit where VisitOutlet = 107").getString(0);
        OutletActivity.RouteId = 30;
        ProductsActivity products = open(ProductsActivity.class);
        // On this route, the numeric stock field is hidden and the quantity spinner is shown
        // instead.
        assertEquals(View.GONE, products.findViewById(R.id.lin_numeric).getVisibility());
        assertEquals(View.VISIBLE, products.findViewById(R.id.lin_sp_qty).getVisibility());
        ((Spinner) products.findViewById(R.id.sp_qty)).setSelection(1);
        click(products, R.id.productnext_button);
        int count = ((ListView) products.findViewById(R.id.product_listView)).getCount();
        // The remaining products are passed with one click each, which leaves the screen past the
        // last product.
        for (int i = 1; i < count; i++)
            click(products, R.id.productnext_button);
        // past the last product the availability box has no product to look at
        ((android.widget.CheckBox) products.findViewById(R.id.productavailble_checkbox)).performClick();
        // This last Next saves the choices and starts FinishOutletActivity.
        click(products, R.id.productnext_button);
        assertEquals(11, db.RowQuery("select StockQuantityAmount from tbStockQuantity where StockQuantityCigarette = 1").getInt(0));
        assertEquals(FinishOutletActivity.class.getName(), nextName(products));
    }
}
