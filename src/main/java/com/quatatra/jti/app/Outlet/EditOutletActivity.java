/*
 * Loads the current outlet's details into an edit form, with spinners for sub-category, class and
 * supplier filled from the database. Each adapter is built from its loaded list in order, so a
 * spinner position indexes that list directly, both when preselecting and when saving. Save writes
 * the form back to tbOutlet and tbOutletSupplier and appends a copy of the values to
 * tbOutletUpdate. Close hands the name in the field back to the caller. The system back button
 * does nothing, so the close button is the way out.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class EditOutletActivity extends MainActivity {
	int VisualFlag = DriverActivity.VisualFlag;
	int RentalFlag = DriverActivity.RentalFlag;
	/**
	 * Copied from OutletActivity's static field when the activity object is created.
	 */
	private int outletId = OutletActivity.OutletId;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editoutlet);
		final EditText outletname_edittext = (EditText) findViewById(R.id.outletname_edittext);
		final EditText outletowner_edittext = (EditText) findViewById(R.id.outletowner_edittext);
		final EditText outletphone_edittext = (EditText) findViewById(R.id.outletphone_edittext);
		final EditText outletcellphone_edittext = (EditText) findViewById(R.id.outletcellphone_edittext);
		final Spinner outletcategory_spinners = (Spinner) findViewById(R.id.outletcategory_spinners);
		final Spinner outletclass_spinner = (Spinner) findViewById(R.id.outletclass_spinner1);
		final Spinner outletsupplier_spinner = (Spinner) findViewById(R.id.outletsupplier_spinner);
		final EditText outletaddress_edittext = (EditText) findViewById(R.id.outletaddress_edittext);
	
		final DbHandler db = new DbHandler(getApplicationContext());
		// Lists start empty, so the spinners get empty adapters when the database does not open.
		List<com.quatatra.jti.app.DataBase.Class> outlet_classes = new ArrayList<com.quatatra.jti.app.DataBase.Class>();
		List<SubCategory> categories = new ArrayList<SubCategory>();
		List<Supplier> suppliers = new ArrayList<Supplier>();
		
		
		if(db.open())
		{
			outlet_classes = db.getClasses();
			categories = db.getCategories();
			suppliers = db.getSuppliers();
		}
		
		List<String> myList = new ArrayList<String>();
		for (int i = 0; i < outlet_classes.size(); i++) {
			myList.add(outlet_classes.get(i).ClassName);
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter adapter = new ArrayAdapter(
			this,
			android.R.layout.simple_spinner_item, myList);
		adapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outletclass_spinner.setAdapter(adapter);
		
		List<String> myList1 = new ArrayList<String>();
		for (int i = 0; i < categories.size(); i++) 
		{
			myList1.add(categories.get(i).SubCategoryName);
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter adapter1 = new ArrayAdapter(
			this,
			android.R.layout.simple_spinner_item, myList1);
		adapter1
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outletcategory_spinners.setAdapter(adapter1);
		
		List<String> myList2 = new ArrayList<String>();
		for (int i = 0; i < suppliers.size(); i++) 
		{
			myList2.add(suppliers.get(i).SupplierName);
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter adapter2= new ArrayAdapter(
				this,
				android.R.layout.simple_spinner_item, myList2);
		adapter2
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outletsupplier_spinner.setAdapter(adapter2);
		if(db.open())
		{
			// The join adds the outlet's supplier as a ninth column. When the outlet has no
			// tbOutletSupplier row, the query is repeated without the join and returns eight
			// columns, which the column-count check below uses to skip preselecting a supplier.
			Cursor cursor = db.RowQuery("select outletid,outletname,outletownername,outletphone,outletcellphone,outletaddress,outletsubcategory,outletclassid,OutletSupplierSupplier from tbOutlet inner join tbOutletSupplier on tbOutletSupplier.OutletSupplierOutlet=tbOutlet.OutletId  where OutletId = '" + outletId + "'");
			Log.w("EditOutletActivity", "tbOutlet inner join tbOutletSupplier Count is"+cursor.getCount());
			if(cursor.getCount()==0)
			 cursor = db.RowQuery("select outletid,outletname,outletownername,outletphone,outletcellphone,outletaddress,outletsubcategory,outletclassid from tbOutlet where OutletId = '" + outletId + "'");
			
			// Column indexes follow the select list: 1 to 5 are the text fields, 6 the
			// sub-category id, 7 the class id and 8 the supplier id.
			outletname_edittext.setText(cursor.getString(1));		   
			outletowner_edittext.setText(cursor.getString(2));		
			outletphone_edittext.setText(cursor.getString(3));
			outletcellphone_edittext.setText(cursor.getString(4));
			outletaddress_edittext.setText(cursor.getString(5));
			// Selects the spinner position whose id matches the stored one; with no match the
			// spinner keeps its first position.
			for (int i = 0; i < categories.size();i++)
			{
				if (categories.get(i).SubCategoryId == cursor.getInt(6))
				{
					((Spinner)findViewById(R.id.outletcategory_spinners)).setSelection(i);
				    break;
				}
			}
			for (int i = 0; i < outlet_classes.size();i++)
			{
				if (outlet_classes.get(i).ClassId == cursor.getInt(7))
				{
					((Spinner)findViewById(R.id.outletclass_spinner1)).setSelection(i);
				    break;
				}
			}
			// Only the joined query returns nine columns.
			if (cursor.getColumnCount()==9){
				for(int i=0;i<suppliers.size(); i++){
					if(suppliers.get(i).SupplierId == cursor.getInt(8)){
						((Spinner)findViewById(R.id.outletsupplier_spinner)).setSelection(i);
						break;
					}
				}
			}
		}
			
	   	final Button closeoutlet_button =
	   			    (Button) findViewById(R.id.close_outlet_button);		   	
	   	
		closeoutlet_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent();
				// Returns whatever the name field holds, whether or not save was pressed.
				intent.putExtra("OutletName", String.valueOf(outletname_edittext.getText()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// Final copies so the save listener can capture the loaded lists.
		final List<com.quatatra.jti.app.DataBase.Class> outlet_classlist = outlet_classes;
		final List<SubCategory> categorieslist = categories;
		final List<Supplier> supplierslist = suppliers;
		final Button addoutlet_button = (Button) findViewById(R.id.addoutlet_button);
		addoutlet_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				// Every text value passes through sqlText before going into a quoted literal. The
				// sub-category and class ids come from the lists at the spinners' selected
				// positions.
				db.RowQuery("update tbOutlet set OutletName = '"+sqlText(outletname_edittext.getText())+"' ," +
						"OutletOwnerName = '"+sqlText(outletowner_edittext.getText())+"' ,OutletCellPhone = '"+sqlText(outletcellphone_edittext.getText())+"' ," +
						"OutletPhone = '"+sqlText(outletphone_edittext.getText())+"' ,OutletAddress = '"+sqlText(outletaddress_edittext.getText())+"' ," +
						"OutletSubCategory = '"+categorieslist.get(outletcategory_spinners.getSelectedItemPosition()).SubCategoryId+"' ," +
						"OutletClassId = '"+outlet_classlist.get(outletclass_spinner.getSelectedItemPosition()).ClassId+"'" +
						" where OutletId = "+outletId);
				// The statement changes only an existing tbOutletSupplier row, so an outlet
				// without one gets no supplier row from here.
				int supplierid = supplierslist.get(outletsupplier_spinner.getSelectedItemPosition()).SupplierId;
				db.RowQuery("update tbOutletSupplier set  OutletSupplierSupplier = "+supplierid+" where OutletSupplierOutlet = "+outletId);
				// Each press of save appends a new tbOutletUpdate row, so saving twice records the
				// same values twice.
				db.RowQuery("insert into tbOutletUpdate  (OutletId , OutletName , OutletOwnerName , OutletCellPhone , OutletPhone , OutletAddress , OutletSubCategory , OutletClassId , OutletSupplierId ) "
						+ "VALUES ( '"+outletId+"' , '"+sqlText(outletname_edittext.getText())+"' , '"+sqlText(outletowner_edittext.getText())+"' , '"+sqlText(outletcellphone_edittext.getText())+"' , '"
						+sqlText(outletphone_edittext.getText())+"' , '"+sqlText(outletaddress_edittext.getText())+"' , '"+categorieslist.get(outletcategory_spinners.getSelectedItemPosition()).SubCategoryId+"' , '"
						+outlet_classlist.get(outletclass_spinner.getSelectedItemPosition()).ClassId+"' , '"+supplierid+"')");
					}
			
		});
		
	}

	 // Doubles single quotes so user text can sit inside an SQL string literal
	 private static String sqlText(CharSequence text)
	 {
		// Example: Joe's Shop becomes Joe''s Shop. A null text becomes the four letters null
		// through String.valueOf.
		return String.valueOf(text).replace("'", "''");
	 }

	 /**
	  * super.onBackPressed() is not called, so the system back press neither finishes the activity
	  * nor sets a result.
	  */
	 @Override
	 public void onBackPressed() {
	  //Disable back button
	 }

}
