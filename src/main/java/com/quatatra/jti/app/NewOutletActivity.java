/*
 * Form that records a new outlet for the driver's current route as a row of tbNewOutlet in the
 * local database. Class, category and supplier lists are read from the database at creation and
 * shown in spinners in the same order. On add, all six text fields must be filled; GetSequence
 * then looks up the driver's open route to choose the stored sequence value and may refuse with an
 * alert, otherwise the row is inserted and the screen finishes with RESULT_OK. Because it extends
 * MainActivity, super.onCreate first runs MainActivity's whole start-up before this layout
 * replaces its view, and the inherited onDestroy stops the shared logcat capture.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.Handler.DbHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NewOutletActivity extends MainActivity {

	/**
	 * These flags, the route type and the route and driver ids are copied from static fields when
	 * the activity object is constructed, so later changes to those fields are not seen here.
	 */
	int VisualFlag=com.quatatra.jti.app.DriverActivity.VisualFlag;
	int RentalFlag=com.quatatra.jti.app.DriverActivity.RentalFlag;
	private String RouteTypeName =DriverActivity.RouteTypeName;
	/**
	 * Starts as the route template id; GetSequence overwrites it with the id of the driver's open
	 * route built from that template.
	 */
	private  int RouteId=DriverActivity.RouteId;
	/**
	 * LoginActivity.Driver must already be set when this activity is constructed, or construction
	 * throws a NullPointerException.
	 */
	private  int DriverId=LoginActivity.Driver.DriverId;
	/** Set by GetSequence when it has told the driver that no outlet can be added now. */
	private boolean sequenceRefused;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newoutlet);
		DbHandler db = new DbHandler(getApplicationContext());
		List<com.quatatra.jti.app.DataBase.Class> outlet_classlist = new ArrayList<>();
		List<SubCategory> categorieslist = new ArrayList<>();
		List<Supplier> supplierslist = new ArrayList<>();
		// If the database does not open, the three lists stay empty, the spinners show nothing and
		// the click handler keeps category and class id 0.
		if (db.open()) {
			outlet_classlist = db.getClasses();
			categorieslist = db.getCategories();
			supplierslist = db.getSuppliers();
		}
		Button close_newoutlet_button = (Button) findViewById(R.id.close_newoutlet_button);
		close_newoutlet_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without saving also reports RESULT_OK, so the caller cannot tell a close
				// from a save by the result code.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		final Spinner outletclass_spinner1 = (Spinner) findViewById(R.id.outletclass_spinner1);
		List<String> myList = new ArrayList<>();
		// Names are added in list order, which lets the click handler map a spinner position
		// straight back to the list entry.
		for (int i = 0; i < outlet_classlist.size(); i++)
			myList.add(outlet_classlist.get(i).ClassName);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(NewOutletActivity.this,
				android.R.layout.simple_spinner_item, myList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outletclass_spinner1.setAdapter(adapter);
		final Spinner outletcategory_spinners = (Spinner) findViewById(R.id.outletcategory_spinners);
		List<String> myList1 = new ArrayList<>();
		for (int i = 0; i < categorieslist.size(); i++)
			myList1.add(categorieslist.get(i).SubCategoryName);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(NewOutletActivity.this,
				android.R.layout.simple_spinner_item, myList1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outletcategory_spinners.setAdapter(adapter1);

		final Spinner outletsupplier_spinner = (Spinner) findViewById(R.id.outletsupplier_spinner);
		List<String> myList2 = new ArrayList<>();
		for (int i = 0; i < supplierslist.size(); i++)
			myList2.add(supplierslist.get(i).SupplierName);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<>(NewOutletActivity.this,
				android.R.layout.simple_spinner_item, myList2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outletsupplier_spinner.setAdapter(adapter2);

		final AutoCompleteTextView outletsupplier_autoCompletetextview = (AutoCompleteTextView)findViewById(R.id.outletsupplier_autoCompletetextview);

		final List<com.quatatra.jti.app.DataBase.Class> outlet_classlist1 = outlet_classlist;
		final List<SubCategory> categorieslist1 = categorieslist;
		final List<Supplier> supplierslist1 = supplierslist;
		Button addoutlet_button = (Button) findViewById(R.id.addoutlet_button);
		addoutlet_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name, owner, phone, cellphone, address;
				int outletcat=0,outletclass=0;
				String outletsup="";
				EditText name_edittext = (EditText) findViewById(R.id.outletname_edittext);
				name = name_edittext.getText().toString();

				EditText outletowner_edittext = (EditText) findViewById(R.id.outletowner_edittext);
				owner = outletowner_edittext.getText().toString();

				EditText outletphone_edittext = (EditText) findViewById(R.id.outletphone_edittext);
				phone = outletphone_edittext.getText().toString();

				EditText outletcellphone_edittext = (EditText) findViewById(R.id.outletcellphone_edittext);
				cellphone = outletcellphone_edittext.getText().toString();
				// Each lookup runs only when its list has entries; a spinner holding items has one
				// selected, so the position is a valid index.
				if (categorieslist1.size() > 0) {
					Spinner outletcategory_spinners = (Spinner) findViewById(R.id.outletcategory_spinners);
					int currectCat = outletcategory_spinners.getSelectedItemPosition();
					com.quatatra.jti.app.DataBase.SubCategory x = categorieslist1.get(currectCat);
					outletcat = x.SubCategoryId;
				}
				if (outlet_classlist1.size() > 0) {
					Spinner outletclass_spinner1 = (Spinner) findViewById(R.id.outletclass_spinner1);
					int currectclass = outletclass_spinner1.getSelectedItemPosition();
					com.quatatra.jti.app.DataBase.Class x = outlet_classlist1.get(currectclass);
					outletclass = x.ClassId;
				}
				if (supplierslist1.size() > 0) {
					Spinner outletsupplier_spinner = (Spinner) findViewById(R.id.outletsupplier_spinner);
					int currectsup = outletsupplier_spinner.getSelectedItemPosition();
					com.quatatra.jti.app.DataBase.Supplier x = supplierslist1.get(currectsup);
					outletsup = x.SupplierName;
				}
				// The supplier value that is checked and saved is the text typed in the
				// autocomplete field.
				outletsup=String.valueOf(outletsupplier_autoCompletetextview.getText());
				EditText outletaddress_edittext = (EditText) findViewById(R.id.outletaddress_edittext);
				address = outletaddress_edittext.getText().toString();
				// Only emptiness is tested, so a field holding just spaces counts as filled.
				if (name.length() != 0 && owner.length() != 0 && phone.length() != 0 && 
		cellphone.length() != 0 && outletsup.length() != 0 && address.length() != 0) 
				{
					int Zone = com.quatatra.jti.app.LoginActivity.Driver.DriverZone;
					// The result may be -1. After an alert that refuses the outlet nothing is
					// saved; otherwise the outlet is saved with that value.
					int seq = GetSequence();
					if (sequenceRefused)
						return;
					// The id is the driver's zone, the letter D and a 14-digit yyyyMMddHHmmss
					// timestamp, so zone 4 gives "4D" followed by 14 digits; two saves in one zone
					// within the same second get the same id.
					com.quatatra.jti.app.DataBase.NewOutlet newoutlet 
	= new com.quatatra.jti.app.DataBase.NewOutlet(Zone + "D"+db.getDateTime("yyyyMMddHHmmss"),
							name, owner, phone, cellphone, address, outletcat, outletsup, 
				Zone, seq,outletclass);

					// Keys are tbNewOutlet column names; HttpAsyncTask reads rows back by column
					// positions 0 to 10 under these names, so the pairing relies on the table's
					// columns being in this order.
					ContentValues initialValues = new ContentValues();
					initialValues.put("NewOutletId", newoutlet.NewOutletId);
					initialValues.put("NewOutletName", newoutlet.NewOutletName);
					initialValues.put("NewOutletOwnerName", newoutlet.NewOutletOwnerName);
					initialValues.put("NewOutletPhone", newoutlet.NewOutletPhone);
					initialValues.put("NewOutletCellPhone", newoutlet.NewOutletCellPhone);
					initialValues.put("NewOutletAddress", newoutlet.NewOutletAddress);
					initialValues.put("NewOutletCategoryId", newoutlet.NewOutletCategoryId);
					initialValues.put("NewOutletSupplier", newoutlet.NewOutletSupplier);
					initialValues.put("NewOutletZoneId", newoutlet.NewOutletZoneId);
					initialValues.put("NewOutletSequence", newoutlet.NewOutletSequence);
					initialValues.put("NewOutletClassId", newoutlet.NewOutletClassId);
					Log.w("NewOutletActivity", "Supplier: " + newoutlet.NewOutletSupplier);

					// 	insert
					if (db.open()) {
						db.InsertQuery("tbNewOutlet", initialValues);

						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				}

				else 
				{
					Toast.makeText(NewOutletActivity.this,"Please Fill All The Boxes." ,Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Returns an outlet id to store as the new outlet's sequence, or -1 when the database does not
	 * open, no open route matches, or the outlet is refused. With start sequence 3 and visits at 3
	 * (outlet 11, visited), 4 (outlet 12, visited) and 5 (outlet 13, unvisited), the first
	 * unvisited stop is outlet 13 at 5, and the latest visited stop before it, outlet 12, is
	 * returned.
	 */
	private int GetSequence() {
		DbHandler db = new DbHandler(NewOutletActivity.this);
		int StartSequence=0,Sequence=-1,OutletSequence;
		int FirstOutletId=0;
		Cursor ds;
		sequenceRefused = false;
		if (db.open()) {
			// An open route has no ending date and is matched on template, driver and route type
			// name; cursors are read with getInt(0) directly, so RowQuery's cursor must already
			// sit on its first row.
			ds = db.RowQuery("select RouteId from " +
					"tbRoute inner join tbRouteType on " +
					"RouteType = RouteTypeId where RouteTemplate = " 
+RouteId + " and RouteDriver = "+DriverId+" and RouteEndingDate is null and RouteTypeName = '"+RouteTypeName+"'");

			if(ds.getCount()!=0){
				RouteId=ds.getInt(0);
				try {
					// With no row, or if the query throws, the start sequence stays 0 and every
					// visit sequence qualifies.
					ds = db.RowQuery("select VisitStartSequence from tbVisitStart");
					if (ds.getCount()>0)
						StartSequence = ds.getInt(0);
				}
				catch (Exception e)
				{
				}
				//new outlets can't be added during visual or rental routes
				if(VisualFlag!=1 && RentalFlag!=1){
					// The earliest unvisited visit at or after the start sequence marks how far
					// the route has got.
					ds = db.RowQuery("select OutletId,VisitSequence from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited = 0 and VisitRoute = " +
							RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
					if (ds.getCount() > 0) {
						FirstOutletId = ds.getInt(0);
						OutletSequence = ds.getInt(1);
						// Among visited stops between the start and that first unvisited one, the
						// latest by sequence wins; if none was visited, the first unvisited
						// outlet's id is used.
						ds = db.RowQuery("select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited != 0 and VisitRoute = " + RouteId
								+ " and VisitSequence >= " + StartSequence + " and VisitSequence < " + OutletSequence + " order by VisitSequence desc");
						if (ds.getCount() > 0) {
							Sequence = ds.getInt(0);
						} else {
							Sequence = FirstOutletId;
						}

					} else {
						// When every qualifying visit is done, the last visited outlet is
						// returned; with no visited ones either, the outlet is refused.
						ds = db.RowQuery("select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited != 0 and VisitRoute = " + RouteId +
								" and VisitSequence >= " + StartSequence + " order by VisitSequence desc");
						if (ds.getCount() > 0) {
							Sequence= ds.getInt(0);
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(NewOutletActivity.this);
							alert.setTitle("Error");
							alert.setMessage("You cant't add new outlet now");
							alert.setPositiveButton("OK", null);
							alert.show();
							sequenceRefused = true;
						}
					}

				}
				else
				{

					AlertDialog.Builder alert = new AlertDialog.Builder(NewOutletActivity.this);
					alert.setTitle("Error");
					alert.setMessage("Can't add new outlet during visual or rental route");
					alert.setPositiveButton("OK", null);
					alert.show();
					sequenceRefused = true;
				}
				ds.close();
			}
		}
		return Sequence;
	}

	@Override
	public void onBackPressed() {
		//disable backpress
	}

	/**
	 * Posts each tbNewOutlet row as a form-encoded request to urls[0], one request per row,
	 * reusing the same HttpPost with its entity replaced; result keeps the last response, and a
	 * protocol or I/O error ends the loop and leaves result as it was.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, HttpResponse> {
		@Override
		protected HttpResponse doInBackground(String... urls) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);
			HttpResponse result = null;
			try {
				DbHandler db = new DbHandler(getApplicationContext());
				Cursor ds;
				if (db.open()) {
					ds = db.RowQuery("select * from tbNewOutlet;");

					// The do-while reads a row before moving, so it relies on the cursor starting
					// on the first row; fields are taken by column position.
					do {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						nameValuePairs.add(new BasicNameValuePair("NewOutletId", ds.getString(0)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletName", ds.getString(1)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletOwnerName", ds.getString(2)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletPhone", ds.getString(3)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletCellPhone", ds.getString(4)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletAddress", ds.getString(5)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletCategoryId", ds.getString(6)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletSupplier", ds.getString(7)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletZoneId", ds.getString(8)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletSequence", ds.getString(9)));
						nameValuePairs.add(new BasicNameValuePair("NewOutletClassId", ds.getString(10)));

						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						result = httpclient.execute(httppost);
					} while (ds.moveToNext());
					ds.close();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// Only the last response is checked; a non-200 status shows its reason phrase in a
			// toast.
			if (result.getStatusLine().getStatusCode() != 200) {
				Toast.makeText(NewOutletActivity.this, result.getStatusLine().getReasonPhrase(), Toast.LENGTH_LONG).show();
			}
			DbHandler db = new DbHandler(NewOutletActivity.this);
			if (db.open()) {
				try {
					// Every row of tbNewOutlet is then deleted, and the screen finishes with
					// RESULT_OK.
					db.DeleteQuery("tbNewOutlet", null);
					Log.w("NewOutlet", result.getStatusLine().getReasonPhrase());

				} catch (Exception e) {
				}
			}
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
