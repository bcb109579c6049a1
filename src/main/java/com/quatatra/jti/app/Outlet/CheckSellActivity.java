/*
 * Runs the stock check screen for one outlet visit. It lists the visit's products with stock,
 * sales and reason columns, and lets the user either record sale quantities and per-product
 * reasons or apply one general reason to every product. Two radio buttons switch between those
 * modes; when sales or reasons already exist, switching asks before deleting rows from tbSales
 * and/or tbDismissSales. After each add or delete, the product table is rebuilt from GetCigarettes
 * and a row is selected again through DetectProductRowConfig, which resets SelectedRow and
 * minnumber_edittext. The Next button checks that products needing a reason have one, then opens
 * the screen chosen by the route type.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Util.Helper;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class CheckSellActivity  extends MainActivity {
	/**
	 * Copied from static fields of the login and outlet screens when the activity object is
	 * constructed, so later changes to those statics are not seen by this instance.
	 */
	public int DriverId = LoginActivity.Driver.DriverId;
	public int OutletId = OutletActivity.OutletId;
	public String VisitId = OutletActivity.VisitId;
	public int RouteId = OutletActivity.RouteId;
	
	/**
	 * Set just before a dialog's No button re-checks the other radio button, so the listener run
	 * that this programmatic change causes skips its confirmation and only clears the flag.
	 */
	public boolean GeneralReasonRadioWasCheckedAndCancelled = false;
	public boolean SellProductsRadioWasCheckedAndCancelled = false;
	
	/**
	 * Lowest value the quantity field may hold. SetProductsRowConfig sets it to minus the selected
	 * product's SalesAmount, so a product with 5 sold allows down to -5, which lets a recorded
	 * sale be undone.
	 */
	int minnumber_edittext = 0;
	
	/**
	 * Currently highlighted data row of products_tableLayout. Data row ids equal their child
	 * index, because rows are numbered from 1 after the header row at index 0.
	 */
	TableRow SelectedRow;

	RadioButton SellProductsRadioBtn;
	RadioButton GeneralReasonRadioBtn;
	LinearLayout generalreason_linearLayout;
	LinearLayout sellproducts_linearLayout;
	LinearLayout sellproducts_linearLayout1;
	Spinner generalreason_spinner;
	Spinner dismisssalesreason_spinner;
	Button sellproductsadd_button;
	Button sellproductsnext_button;
	Button sellproductsdelete_button;
	Button sellproductsback_button;
	ListView listView;
	TableLayout products_tableLayout;
	EditText number_editText;
	
	/**
	 * Shared by both spinners: GetDismissSalesReasons rebuilds it for whichever spinner it fills,
	 * so it matches only the spinner loaded last.
	 */
	List<Integer> DismissSalesReasonIds = new ArrayList<Integer>();//Reason ids in the order of the spinner items
	/**
	 * Kept parallel to the ListView items built by GetSales: index i holds the tbSales SalesId of
	 * list item i, which the Delete button uses to find its row.
	 */
	List<String> SelectedSalesIds = new ArrayList<String>();//Dedomena apo ti list, pianoyme ta ids gia na diagrapsoyme
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outlet_checksell);
		
		 TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
		 outletname_textView.setText(OutletActivity.OutletName);
		
		SellProductsRadioBtn = (RadioButton) findViewById(R.id.sellProductsRadioBtn);
		GeneralReasonRadioBtn = (RadioButton) findViewById(R.id.generalReasonRadioBtn);
		generalreason_spinner = (Spinner) findViewById(R.id.generalreason_spinner);
		dismisssalesreason_spinner = (Spinner) findViewById(R.id.dismisssalesreason_spinner);
		sellproductsadd_button = (Button) findViewById(R.id.sellproductsadd_button3);
		sellproductsnext_button = (Button) findViewById(R.id.sellproductsnext_button4);
		sellproductsdelete_button = (Button) findViewById(R.id.sellproductsdelete_button);
		sellproductsback_button = (Button) findViewById(R.id.sellproductsback_button2);
		sellproducts_linearLayout = (LinearLayout) findViewById(R.id.sellproducts_linearLayout);
		sellproducts_linearLayout1 = (LinearLayout) findViewById(R.id.sellproducts_linearLayout1);
		generalreason_linearLayout = (LinearLayout) findViewById(R.id.generalreason_linearLayout);
		listView = (ListView) findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		products_tableLayout = (TableLayout) findViewById(R.id.products_tableLayout); 
		Button up_button= (Button) findViewById(R.id.up_button);
		Button down_button = (Button) findViewById(R.id.down_button);
		number_editText= (EditText) findViewById(R.id.number_editText);
		
		Log.w("CheckSellActivity", "OutletId: " + OutletId);
		Log.w("CheckSellActivity", "OutletVisit: " + VisitId);
		
		// The same handler is captured by the listeners below; the add, delete and back listeners
		// are registered outside the open() check.
		final DbHandler db=new DbHandler(getApplicationContext());
		// With both checks on, the first table build deletes reasons that no longer apply (and
		// alerts the user), then reports whether the stored reasons form a single general reason,
		// which picks the starting mode.
		if (db.open()){
			//If General Reason exists
			if (GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, true, true)){
				// The general-reason listener is registered further down, so this setChecked does
				// not fire it, and the flag stays clear for the listener's next checked event.
				SellProductsRadioWasCheckedAndCancelled = false;
				GeneralReasonRadioBtn.setChecked(true);
				SetGeneralReasonConfig(db);
				SetProductsRowConfigForGeneralReason(1);
			}
			else{
				// Per-item reasons feed the item spinner. Row 1 is the first product, because row
				// 0 is the column header.
				GetDismissSalesReasons(db, true);
				GetSales(db);
				SetProductsRowConfig(1);
			}
			
			//Any reason other than id 1 resets the quantity
			dismisssalesreason_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position,
						long id) {
					// Choosing any reason whose id is not 1 forces the quantity to 0, since the
					// add button stores a reason only when the quantity is 0.
					if (DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition()) != 1)
						number_editText.setText("0");
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
					
				}
			});		
			
			// Runs both when this button gains its check and when it loses it; the else branch
			// below, run on losing it, handles the switch to per-product sales.
			GeneralReasonRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	//If this radio button is selected
			    	if (GeneralReasonRadioBtn.isChecked()){

						//If it has not been checked and cancelled
						if (SellProductsRadioWasCheckedAndCancelled == false){
							// Asks only when some product already has a sale or a reason;
							// otherwise the mode switches at once.
							Cursor dt=GetCigarettes(db);
							if (CheckIfAnyProductIsSelledOrReasonIsSpecified(db, dt)){
								//Ask before deleting all the Selled Products and all the specified Reasons.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){
								        case DialogInterface.BUTTON_POSITIVE:
								        	{
								        	//DELETE Products & Salses List!!!
								        	DeleteAllReasonsAndOrSales(db, dt, true);
								        	//Refresh the products table
								        	GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);
								        	// Everything was deleted, so the table is rebuilt
								        	// without checks before all reasons are loaded into
								        	// the general spinner.
								        	SetGeneralReasonConfig(db);
											break;
											}
								        case DialogInterface.BUTTON_NEGATIVE:
								        	//No button
	        								GeneralReasonRadioWasCheckedAndCancelled = true;
	        								// If checking the sell button unchecks this one, this
	        								// listener runs again in its else branch, and the flag
	        								// set above makes that run do nothing but clear it.
	        								SellProductsRadioBtn.setChecked(true);
								            break;
								        }
								    }
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(CheckSellActivity.this);
								// setCancelable(false) leaves Yes or No as the only ways to close
								// the dialog, so one of the two branches above settles the radio
								// state.
								builder.setMessage("This switch will delete all Selled Products and all the specified Reasons.").setCancelable(false).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
							}
							else{
								//Don't Delete anything!!!
								SelectedRow.setBackgroundColor(Color.TRANSPARENT);
								// Clears the previous highlight; SetGeneralReasonConfig then
								// highlights row 1 again.
								SelectedRow = null;
								SetGeneralReasonConfig(db);
				    		}
						}
						else{
							//If it has been checked and cancelled
							SellProductsRadioWasCheckedAndCancelled = false;
						}
			    	}
			    	//If Specific Reason for each Product is selected
			    	else{										
			    		// Mirrors the guard in the checked branch: the general branch's No button
			    		// sets this flag, so this run only clears it.
			    		if (!GeneralReasonRadioWasCheckedAndCancelled){
							Cursor dt=GetCigarettes(db);
				    		if (CheckIfAnyProductIsSelledOrReasonIsSpecified(db, dt)){
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){
								        case DialogInterface.BUTTON_POSITIVE:
								        	{
								        	//Delete the Reasons only
								        	DeleteAllReasonsAndOrSales(db, dt, false);
								        	//Refresh the products table
								        	GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);
								        	// Only reasons were deleted, so the existing sales
								        	// list is reloaded and the per-item spinner, the row 1
								        	// selection and the delete button come back.
								        	GetSales(db);
											SetSellProductsConfig(db);
											break;
											}
								        case DialogInterface.BUTTON_NEGATIVE:
								        	//No button
	        								SellProductsRadioWasCheckedAndCancelled = true;
	        								// Restoring the general button makes the checked
	        								// branch run, which sees
	        								// SellProductsRadioWasCheckedAndCancelled and only
	        								// clears it.
	        								GeneralReasonRadioBtn.setChecked(true);
								            break;
								        }
								    }
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(CheckSellActivity.this);
								builder.setMessage("This switch will delete the General Reason for all Products.").setCancelable(false).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
							}
				    		else{
								//Don't Delete anything!!!
								SelectedRow.setBackgroundColor(Color.TRANSPARENT);
								SelectedRow = null;
				    			// Nothing was stored, so the sales list and per-item controls load
				    			// as they are.
				    			GetSales(db);
								SetSellProductsConfig(db);
				    		}
			    		}
			    		else{
			    			GeneralReasonRadioWasCheckedAndCancelled = false;
			    		}
			    	}
			    }
			});
			
			//Button next - FINISH!
			final Button sellproductsnext_button4= (Button) findViewById(R.id.sellproductsnext_button4);
			sellproductsnext_button4.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	//Every Product/Brand that is not affected and also no reason is set, must be checked for limitations and any violation must be handled by the user. 
			    	Cursor dt=GetCigarettes(db);
			    	boolean shouldContinue = false;
			    	// Stops at the first product whose QtyAfterSale is above the AvailibilityCode
			    	// and that has no reason; these are the rows the (*) message refers to.
			    	do{
			    		int QtyAfterSale=dt.getInt(dt.getColumnIndex("QtyAfterSale"));
			    		int DismissSalesReasonId = dt.getInt(dt.getColumnIndex("DismissSalesReasonId"));
			    		//Quantity above the AvailibilityCode and no reason set
			    		if (QtyAfterSale > GlobalOptionsHandler.AvailibilityCode && DismissSalesReasonId == 0){
		    				shouldContinue = true;
			    			break;
			    		}

			    	}while (dt.moveToNext());

		    		// When OutOfStockCorrectionIsRequired is false, the check result is ignored
		    		// and the visit moves on.
		    		if (shouldContinue && GlobalOptionsHandler.OutOfStockCorrectionIsRequired){
		    			//Data are Incorect mark the *
						AlertDialog.Builder alert = new AlertDialog.Builder(CheckSellActivity.this);

						alert.setTitle("");
						alert.setMessage("Quantities should be more than " + GlobalOptionsHandler.CigarettesQtyLimit + " Packs unless you specify a reason for every required Item marked by a (*) Sign.");
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						  }
						});
						alert.show();
		    		}
		    		else{
		    			//Correct Data
		    			Cursor dt1; 
						int RouteId = OutletActivity.RouteId;
						// The RouteType read here becomes the key for the tbRouteType lookup on
						// the next line.
						dt1 = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
						dt1 = db.RowQuery("select * from tbRouteType where RouteTypeId = " + dt1.getString(0));
						// Flags are tested in the order planogram, visibility, visuals. The first
						// one equal to 1 picks the next screen, and FinishOutletActivity is used
						// when none is set.
						if (dt1.getInt(dt1.getColumnIndex("RouteTypePlanogram")) == 1) {
							 Intent intent = new Intent(CheckSellActivity.this, PlanogramActivity.class);
							 startActivityForResult(intent, 0);									        									    
						} else if (dt1.getInt(dt1.getColumnIndex("RouteTypeVisibility")) == 1) {
							 Intent intent = new Intent(CheckSellActivity.this, VisibilityOutActivity.class);
							 startActivityForResult(intent, 0);										    
						} else if (dt1.getInt(dt1.getColumnIndex("RouteTypeVisuals")) == 1) {
							 Intent intent = new Intent(CheckSellActivity.this, VisualActivity.class);
							 startActivityForResult(intent, 0);										    
						} else {
							 Intent intent = new Intent(CheckSellActivity.this, FinishOutletActivity.class);
							 startActivityForResult(intent, 0);
						}
						dt1.close();
		    		}	
			    }

			});
		}
		
		//Button Add
		sellproductsadd_button.setOnClickListener(new View.OnClickListener() {
		    // Integer.valueOf throws on an empty or non-numeric quantity field; the catch at the
		    // end logs it and nothing is written.
		    public void onClick(View v) {
			    try
			    {
			    	//If Sell Products is selected
			    	if (SellProductsRadioBtn.isChecked()){
			    		//If Quantity = 0 AND Reason is not selected
				    	if(Integer.valueOf(String.valueOf(number_editText.getText())) == 0 && dismisssalesreason_spinner.getSelectedItemPosition()==0){
				    		//Reason OR Quantity must be specified
							AlertDialog.Builder alert = new AlertDialog.Builder(CheckSellActivity.this);
							
							alert.setTitle("");
							alert.setMessage("Please enter a number in the Quantity or specify a reason.");
	        				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        				  public void onClick(DialogInterface dialog, int whichButton) {
	        				  }
	        				});
	        				alert.show();
				    	}
				    	else{
				    		//Reason OR Quantity is specified
					    	String SalesId = GetCellValue(SelectedRow, 6);
					    	String DismissSalesId = GetCellValue(SelectedRow, 7);
					    	
					    	if (!String.valueOf(number_editText.getText()).equals("0")){
					    		// Cell 11 is QtyAfterSale and cell 10 is SalesAmount in the
					    		// GetCigarettes column order.
					    		int StockQuantityAmount = Integer.parseInt(GetCellValue(SelectedRow, 11));
					    		int SalesAmount = Integer.parseInt(GetCellValue(SelectedRow, 10));
					    		//The reason is dropped once the quantity goes above the limit
					    		if (!TextUtils.isEmpty(DismissSalesId)){
					    			// A stored reason is deleted when the cell 11 value is not the
					    			// AvailibilityCode and adding the entered quantity lifts it
					    			// above CigarettesQtyLimit. For example, with a limit of 10, a
					    			// value of 8 plus 3 entered gives 11, and the reason is
					    			// dropped.
					    			if (StockQuantityAmount != GlobalOptionsHandler.AvailibilityCode){
							    		if ((Integer.valueOf(String.valueOf(number_editText.getText())) + StockQuantityAmount) > GlobalOptionsHandler.CigarettesQtyLimit){
							    			db.RowQuery("delete from tbDismissSales where DismissSalesId = '" + DismissSalesId + "'").close();
							    		}
					    			}
					    		}
					    		
						    	// The SalesId key is VisitId + 'O' + OutletId + 'C' +
						    	// CigarettesId, so a product has one sale row per visit and
						    	// outlet. Visit V1, outlet 12 and product 305 give V1O12C305.
						    	if (TextUtils.isEmpty(SalesId)){
						    		db.RowQuery("insert into tbSales (SalesId,SalesOutlet,SalesVisit,SalesProduct,SalesAmount,SalesDate) values ('" + VisitId + "O" + OutletId + "C" + GetCellValue(SelectedRow,0) + "'," + OutletId + ",'" + VisitId + "'," + GetCellValue(SelectedRow,0) + "," + Integer.valueOf(String.valueOf(number_editText.getText())) + ",'" + db.getDateTime() + "')").close();				    						    		
						    	}
						    	else{
						    		// A negative entry can cancel a sale: 5 sold and -5 entered
						    		// sum to 0, so the row is deleted instead of being kept at 0.
						    		if (Integer.valueOf(String.valueOf(number_editText.getText())) + SalesAmount == 0){
							    		DeleteSalesProduct(db, SalesId);
						    		}
							    	else{		
										//The new set quantity = old quantity + new quantity
										db.RowQuery("update tbSales set SalesAmount = SalesAmount + " + Integer.valueOf(String.valueOf(number_editText.getText())) + " where SalesId = '" + SalesId + "'").close();
						    		}
						    	}
						    	//list update
						    	GetSales(db);
							}
							else{
								// A quantity of 0 means a reason is being saved. Its key is
								// VisitId + 'C' + CigarettesId, which gives one reason row per
								// product and visit.
								if (TextUtils.isEmpty(DismissSalesId)){
						    		db.RowQuery("insert into tbDismissSales (DismissSalesId,DismissSalesVisit,DismissSalesProduct,DismissSalesReasonId) values ('" + VisitId + "C" + GetCellValue(SelectedRow,0) + "','" + VisitId + "'," + GetCellValue(SelectedRow,0) + "," + String.valueOf(DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition())) + ")").close();
						    	}
						    	else{
						    		// Cell 8 holds the current reason id, so the update is skipped
						    		// when the same reason is chosen again.
						    		int CurrentDismissSalesReasonId = Integer.parseInt(GetCellValue(SelectedRow, 8));
						    		if (CurrentDismissSalesReasonId != DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition()))
						    			db.RowQuery("update tbDismissSales set DismissSalesReasonId = " + String.valueOf(DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition())) + " where DismissSalesId = '" + DismissSalesId + "'").close();
						    	}
						    	// Returns the spinner to position 0, which this handler treats as
						    	// no reason.
						    	dismisssalesreason_spinner.setSelection(0);
							}
				    		
					    	//Get selected row id
							int rowId = SelectedRow.getId();
							
							//Refresh the products table
							GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);

							//Select the row again for the current mode
							DetectProductRowConfig(GeneralReasonRadioBtn.isChecked(),rowId);
					    }
			    	}
			    	//If General Reason is selected
			    	else{
			    		//If General Reason selected in spinner is null
			    		if (generalreason_spinner.getSelectedItemPosition()==0){//If REASON = null
			    			//Reason must be specified
							AlertDialog.Builder alert = new AlertDialog.Builder(CheckSellActivity.this);
							
							alert.setTitle("");
							alert.setMessage("Please specify a reason.");
	        				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        				  public void onClick(DialogInterface dialog, int whichButton) {
	        				  }
	        				});
	        				alert.show();
			    		}
			    		else{
			    			//If REASON != null
				        	Cursor dt=GetCigarettes(db);
				    		// Only products above the AvailibilityCode get the general reason. The
				    		// generalreason_spinner position indexes DismissSalesReasonIds, which
				    		// holds every reason in this mode.
				    		do{
				    			//For each item that is not in stock quantity, set the reason. The others will ignore this set.
				    			int StockQuantityAmount=dt.getInt(dt.getColumnIndex("StockQuantityAmount"));
				    			if (StockQuantityAmount > GlobalOptionsHandler.AvailibilityCode){
				    				//Item is not no-stock
					    			String DismissSalesId = dt.getString(dt.getColumnIndex("DismissSalesId"));
					    			
					    			if (TextUtils.isEmpty(DismissSalesId)){
					    				// Uses the same VisitId + 'C' + CigarettesId key as the
					    				// per-item path, so both modes write the same
					    				// tbDismissSales rows.
					    				db.RowQuery("insert into tbDismissSales (DismissSalesId,DismissSalesVisit,DismissSalesProduct,DismissSalesReasonId) values ('" + VisitId + "C" + String.valueOf(dt.getInt(dt.getColumnIndex("CigarettesId"))) + "','" + VisitId + "'," + String.valueOf(dt.getInt(dt.getColumnIndex("CigarettesId"))) + "," + String.valueOf(DismissSalesReasonIds.get(generalreason_spinner.getSelectedItemPosition())) + ")").close();
					    			}
					    			else{
					    				db.RowQuery("update tbDismissSales set DismissSalesReasonId = " + String.valueOf(DismissSalesReasonIds.get(generalreason_spinner.getSelectedItemPosition())) + " where DismissSalesId = '" + DismissSalesId + "'").close();
					    			}
					    			
				    			}
				    			
					    	}while (dt.moveToNext());
					    	
					    	//Get selected row id
							int rowId = SelectedRow.getId();

							//Refresh the products table
							GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);
							
							//Select the row again for the current mode
							DetectProductRowConfig(GeneralReasonRadioBtn.isChecked(),rowId);
			    		}
			    	}
			    }
			    catch(Exception ex){
					// Parse failures and any other errors from the add path end here, after any
					// database writes already made by that click.
					Log.e("CheckSellActivity", "sellproductsadd_button", ex);
			    }
		    	
		    }
		});
		//Button Delete
		sellproductsdelete_button.setOnClickListener(new View.OnClickListener() {
		    // The checked list position indexes SelectedSalesIds, which GetSales fills in the same
		    // order as the list items.
		    public void onClick(View v) {
		    	
		    	//If an item is checked
		    	if (listView.getCheckedItemPosition() > -1){
		    		//Get Selected Index
		    		int selectedlistviewIndex = listView.getCheckedItemPosition(); 
		    		//Delete Selected Row
		    		DeleteSalesProduct(db,SelectedSalesIds.get(selectedlistviewIndex));
		    		//Get New List
		    		GetSales(db);
			    	
					//Refresh the products table
					GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);
					
					//Select the row again for the current mode
					DetectProductRowConfig(GeneralReasonRadioBtn.isChecked(),SelectedRow.getId());
		    	}
		    	else{
					AlertDialog.Builder alert = new AlertDialog.Builder(CheckSellActivity.this);
					
					alert.setTitle("");
					alert.setMessage("Please select a Product from the List");
    				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    				  public void onClick(DialogInterface dialog, int whichButton) {
    				  }
    				});
    				alert.show();
		    	}
		    }
		});
		
		//Button Back	
		sellproductsback_button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				// Discards every sale and reason stored for this visit before returning RESULT_OK,
				// so leaving by Back keeps nothing from this screen.
				if (db.open()){
					db.DeleteQuery("tbDismissSales", "DismissSalesVisit = '" + VisitId + "'");
					db.DeleteQuery("tbSales", "SalesVisit = '" + VisitId + "'");
				}
			 	Intent intent=new Intent();
		        setResult(RESULT_OK, intent);
		        finish();
		    }
		});		
		//Button Up
		up_button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	int num=Helper.parseInt(number_editText.getText(), 0)+1;
		    	number_editText.setText(""+num);
		    }
		});	
		//Button Down
		down_button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Down stops at minnumber_edittext, so a sale can be reduced to zero but not below
		    	// it.
		    	int num=Helper.parseInt(number_editText.getText(), 0)-1;
		    	//Only go down to the minimum
		    	if(num>=minnumber_edittext){
		    		number_editText.setText(""+num);
		    	}
		    }
		});		

		// Any nonzero quantity clears the reason choice. Together with the reason spinner
		// listener, which zeroes the quantity, this keeps a quantity and a reason from being
		// entered together.
		number_editText.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {

		    	if (!String.valueOf(number_editText.getText()).equals("0")){
		    		dismisssalesreason_spinner.setSelection(0);

		    	}

		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int num;
				// The value is clamped only on losing focus; typing may pass below the minimum
				// until then. An emptied field is set to the minimum.
				if (!hasFocus) {
					num=Helper.parseInt(number_editText.getText(), Integer.MIN_VALUE);
					if(num<minnumber_edittext){
						number_editText.setText(""+minnumber_edittext);
					}
				}
			}
		});
	}
	/**
	 * Walks the cursor from its first row and stops at the first product with a SalesId or a
	 * DismissSalesId; an empty cursor gives false. The cursor is left on the matching row or past
	 * the end, and DeleteAllReasonsAndOrSales rewinds it with moveToFirst before using it.
	 */
	private boolean CheckIfAnyProductIsSelledOrReasonIsSpecified(DbHandler db, Cursor dt) {
		boolean found = false;
    	if (dt.moveToFirst()){
	    	do{
	    		String SalesId = dt.getString(dt.getColumnIndex("SalesId"));
    			String DismissSalesId = dt.getString(dt.getColumnIndex("DismissSalesId"));
	    		if (!TextUtils.isEmpty(SalesId) || !TextUtils.isEmpty(DismissSalesId)){
	    			found = true;
	    			break;
	    		}
	    	}while (dt.moveToNext());
    	}
		return found;
	}
	
	/**
	 * Same walk as CheckIfAnyProductIsSelledOrReasonIsSpecified, but only DismissSalesId is looked
	 * at.
	 */
	private boolean CheckIfAnyReasonIsSpecified(DbHandler db, Cursor dt) {
		boolean found = false;
    	if (dt.moveToFirst()){
	    	do{
    			String DismissSalesId = dt.getString(dt.getColumnIndex("DismissSalesId"));
	    		if (!TextUtils.isEmpty(DismissSalesId)){
	    			found = true;
	    			break;
	    		}
	    	}while (dt.moveToNext());
    	}
		return found;
	}

	/**
	 * Loads every reason into generalreason_spinner, which also replaces DismissSalesReasonIds. It
	 * then highlights row 1 and hides the quantity controls, the sales list area and the delete
	 * button.
	 */
	private void SetGeneralReasonConfig(DbHandler db){
		GetDismissSalesReasons(db,false);
		SetProductsRowConfigForGeneralReason(1);
		generalreason_linearLayout.setVisibility(View.VISIBLE);
		sellproducts_linearLayout.setVisibility(View.GONE);
		sellproducts_linearLayout1.setVisibility(View.INVISIBLE);
		sellproductsdelete_button.setVisibility(View.GONE);
	}
	/**
	 * Counterpart of SetGeneralReasonConfig: reloads per-item reasons, selects row 1 with its
	 * quantity minimum and spinner state, and shows the sales controls.
	 */
	private void SetSellProductsConfig(DbHandler db){
		GetDismissSalesReasons(db,true);
		SetProductsRowConfig(1);
		generalreason_linearLayout.setVisibility(View.GONE);
		sellproducts_linearLayout.setVisibility(View.VISIBLE);
		sellproducts_linearLayout1.setVisibility(View.VISIBLE);
		sellproductsdelete_button.setVisibility(View.VISIBLE);
	}

	/**
	 * For every product row, deletes its reason and, when DeleteSales is true, also its sale; ids
	 * that are '' are skipped. The cursor keeps the old values, so callers rebuild the table
	 * afterwards.
	 */
	private void DeleteAllReasonsAndOrSales(DbHandler db, Cursor dt, boolean DeleteSales) {
    	if (dt.moveToFirst()){
	    	do{
	    		if (DeleteSales){
		    		String SalesId = dt.getString(dt.getColumnIndex("SalesId"));
		    		
		    		if (!TextUtils.isEmpty(SalesId)){
		    			db.DeleteQuery("tbSales", "SalesId = '" + SalesId + "'");
		    		}
	    		}
	    		String DismissSalesId = dt.getString(dt.getColumnIndex("DismissSalesId"));
	    		if (!TextUtils.isEmpty(DismissSalesId)){
	    			db.DeleteQuery("tbDismissSales", "DismissSalesId = '" + DismissSalesId + "'");
	    		}
	    	}while (dt.moveToNext());
    	}
	}
	
	/**
	 * The item spinner is enabled only when cell 11, QtyAfterSale, is above the AvailibilityCode.
	 * Either way it goes back to position 0.
	 */
	private void CheckIfCanDismiss() {
		int x = Integer.parseInt(GetCellValue(SelectedRow, 11));
		if (x > GlobalOptionsHandler.AvailibilityCode) {
			dismisssalesreason_spinner.setEnabled(true);
		} else {
			dismisssalesreason_spinner.setEnabled(false);
		}
		dismisssalesreason_spinner.setSelection(0);
	}

	/**
	 * Highlights the data row at currentRowIndex and prepares the quantity input for it: the field
	 * is set to 0 and its minimum to minus the row's SalesAmount. When no row exists at that
	 * index, as in an empty table, SelectedRow becomes null and nothing else changes.
	 */
	private void SetProductsRowConfig(int currentRowIndex){
		//Select the requested Row
		SelectedRow = (TableRow) products_tableLayout.getChildAt(currentRowIndex);
		if (SelectedRow!=null){
			SelectedRow.setSelected(true);
			SelectedRow.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
			int SalesAmount = Integer.parseInt(GetCellValue(SelectedRow, 10));
			minnumber_edittext = -SalesAmount;
			number_editText.setText("0");
			CheckIfCanDismiss();
		}
	}
	
	/**
	 * Only highlights the row; general mode does not use the quantity field, so its value and
	 * minimum are left as they were.
	 */
	private void SetProductsRowConfigForGeneralReason(int currentRowIndex){
		//Select the requested Row
		SelectedRow = (TableRow) products_tableLayout.getChildAt(currentRowIndex);
		SelectedRow.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	}
	
	/**
	 * Removes one sale by its id; callers refresh the sales list and product table themselves.
	 */
	private void DeleteSalesProduct(DbHandler db,String SalesId) {
		db.DeleteQuery("tbSales", "SalesId = '" + SalesId + "'");			
	}

	/**
	 * Both spinners lose their adapter and the shared id list is rebuilt, so only the spinner
	 * filled here has items, and DismissSalesReasonIds matches it position for position. True
	 * loads only reasons flagged for each item into the item spinner; false loads every reason
	 * into the general spinner. Both lists are ordered by ascending id, so position 0 holds the
	 * lowest id, which the add button treats as no reason.
	 */
	private void GetDismissSalesReasons(DbHandler db, boolean ShowAllReasons){
		dismisssalesreason_spinner.setAdapter(null);
		generalreason_spinner.setAdapter(null);
    	DismissSalesReasonIds.clear();
    	List<String> DismissSalesReasons = new ArrayList<String>();
    	Cursor ds;
    	//load the reasons (only the per item ones for the item spinner)
    	if (ShowAllReasons)
    		ds=db.RowQuery("select * from tbDismissSalesReason where DismissSalesReasonForEachItem = '1' Order by DismissSalesReasonId Asc");
       	else
       		ds=db.RowQuery("select * from tbDismissSalesReason Order by DismissSalesReasonId Asc");
    	if (ds.getCount()>0){
    		do {
    			DismissSalesReasonIds.add(ds.getInt(ds.getColumnIndex("DismissSalesReasonId")));
    			DismissSalesReasons.add(ds.getString(ds.getColumnIndex("DismissSalesReasonText")));
    		}while (ds.moveToNext());
		}
    	ds.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, DismissSalesReasons);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (ShowAllReasons)
			dismisssalesreason_spinner.setAdapter(adapter);
		else
			generalreason_spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds products_tableLayout from GetCigarettes and returns whether a general reason is in
	 * force. When asked, it first deletes reasons that no longer apply and re-queries so the table
	 * shows the change, then tests for a general reason on that cursor. Row 0 is a header of
	 * column names, and data rows get ids 1, 2 and so on, equal to their child index. Any
	 * exception is logged and reported as no general reason.
	 */
	private boolean GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(DbHandler db, boolean DoCheckAllProductsIfAffected, boolean DoCheckIfWeHaveGeneralReason){
    	String [] cnames;
    	boolean IsGeneralReason = false;
    	try
        {
	    	Cursor dt=GetCigarettes(db);
	    	
	    	//Check all products if we need to delete Reasons
	    	if (DoCheckAllProductsIfAffected){
		    	//If Affected Delete is need
			    	if (CheckAllProductsIfWeNeedToDeleteReasons(db, dt)){
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					
					alert.setTitle("");
					alert.setMessage("Some products Reasons are affected due to your Changes.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					  }
					});
					alert.show();
					// The earlier cursor still holds the deleted reasons, so a fresh query is
					// needed for the table and the general reason check.
					dt=GetCigarettes(db);
				}
	    	}
	    	//check if we have General Reason
	    	if (DoCheckIfWeHaveGeneralReason){
		    	if (CheckIfWeHaveGeneralReason(dt)){
		    		IsGeneralReason = true;
		    	}
	    	}
	    	
	    	//Fill table with rows
	    	products_tableLayout.removeAllViews();
	    	cnames =dt.getColumnNames();
	    	TableRow headertr = new TableRow(this);
	    	headertr.layout(0, 0, 0, 0);
	    	for(String Cullom:cnames){
	    		headertr.addView(CreateTextView(Cullom));
	    	}
	    	products_tableLayout.addView(headertr);
	    	Log.w("CheckSellActivity","Count"+dt.getCount());
	    	// moveToFirst is needed because the checks above may have left the cursor past its
	    	// last row.
	    	if(dt.moveToFirst())
	    	{
	    		int k=1;
	    		do{
	    			TableRow tr =new TableRow(this);
	    			for(String Cullom:cnames){
	    				tr.layout(0, 0, 0, 0);
	    				String d=dt.getString(dt.getColumnIndex(Cullom));
	    				tr.addView(CreateTextView(d));
	    			}
	    			tr.setId(k++);
	    			tr.setClickable(true);
	    			// Tapping a row clears the old highlight. In general mode the row is only
	    			// highlighted; in sales mode the quantity field, its minimum and the reason
	    			// spinner are also reset for the tapped product.
	    			tr.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    	//Clean the previous selected row
					    	if (SelectedRow!= null){
					    		SelectedRow.setBackgroundColor(0);
					    	}
					    	//Select the requested Row
		    				SelectedRow = (TableRow) v;
		    				
		    				if (GeneralReasonRadioBtn.isChecked())
		    					SelectedRow.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
		    				else
		    					SetProductsRowConfig(SelectedRow.getId());
					    }
					});
                  products_tableLayout.addView(tr);
	    		}while (dt.moveToNext());
	    	}
        }
    	catch(Exception ex)
        {
			Log.e("CheckSellActivity", "GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls", ex);
			IsGeneralReason = false;
        }
    	return IsGeneralReason;
	}
	
	/**
	 * RowId comes from the row selected before the rebuild, so the row at that position in the new
	 * table is selected, whichever product it now holds.
	 */
	private void DetectProductRowConfig(boolean GeneralReasonRadioBtnIsChecked, int RowId){
		//Select the row according to the current mode
		if (!GeneralReasonRadioBtnIsChecked)
			SetProductsRowConfig(RowId);
		else
			SetProductsRowConfigForGeneralReason(RowId);
	}
	
	/**
	 * Returns one row per product stocked in this visit for the configured company, each joined to
	 * its optional sale and reason. GetCellValue indexes and the Required markers depend on the
	 * column order listed below.
	 */
	private Cursor GetCigarettes(DbHandler db) {
		//0-CigarettesId, 1-Required [* and -], 2-CigarettesCode, 3-StockQuantityDisplay, 4-QtyAfterSaleDisplay, 5-DismissSalesReasonText, 6-SalesId, 7-DismissSalesId, 8-DismissSalesReasonId, 9-StockQuantityAmount, 10-SalesAmount, 11-QtyAfterSale
		Cursor ds=db.RowQuery("Select CigarettesId, Case When r.DismissSalesReasonId > 0 then '-' Else (Case When StockQuantityAmount = "+ GlobalOptionsHandler.AvailibilityCode + " then '' else  (Case When (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) <= "+ GlobalOptionsHandler.CigarettesQtyLimit + " then '*' else '' End) End) End as [Required], CigarettesCode, (Case When StockQuantityAmount = "+ GlobalOptionsHandler.AvailibilityCode + " then "+ GlobalOptionsHandler.AvailibilityName + " else cast(StockQuantityAmount as nvarchar) End) as [StockQuantityDisplay],(Case when StockQuantityAmount = "+ GlobalOptionsHandler.AvailibilityCode + " Then "+ GlobalOptionsHandler.AvailibilityName + " else (Case When (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) > "+ GlobalOptionsHandler.CigarettesQtyLimit + " then "+ GlobalOptionsHandler.AvailibilityName+" else Cast((StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) as nvarchar) End) End) as [QtyAfterSaleDisplay], (Case When r.DismissSalesReasonText is null then '' else r.DismissSalesReasonText End) as [DismissSalesReasonText], (Case When SalesId is null Then '' else SalesId End) as [SalesId], (Case When ds.DismissSalesId is null then '' else ds.DismissSalesId End) as [DismissSalesId], (Case When r.DismissSalesReasonId is null then 0 else r.DismissSalesReasonId End) as [DismissSalesReasonId], StockQuantityAmount, (Case When SalesAmount is null then 0 else SalesAmount End) as [SalesAmount], (Case when StockQuantityAmount = "+ GlobalOptionsHandler.AvailibilityCode + " Then "+ GlobalOptionsHandler.AvailibilityCode + " else (Case When (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) > "+ GlobalOptionsHandler.CigarettesQtyLimit + " then "+ GlobalOptionsHandler.AvailibilityCode+" else (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End))End) End) as [QtyAfterSale] From tbStockQuantity inner join tbVisit on StockQuantityVisit = VisitId inner join tbCigarettes on CigarettesId = StockQuantityCigarette Left Join tbSales on SalesOutlet= VisitOutlet and SalesVisit = VisitId and SalesProduct = StockQuantityCigarette Left Join tbDismissSales as ds on  DismissSalesVisit = VisitId and DismissSalesProduct = StockQuantityCigarette Left join tbDismissSalesReason as r on r.DismissSalesReasonId = ds.DismissSalesReasonId Where StockQuantityVisit= '" + VisitId + "' and CigarettesCompany= "+ GlobalOptionsHandler.CigarettesCompany+ " Order by [Required] desc, CigarettesCode, StockQuantityAmount, [QtyAfterSale], r.DismissSalesReasonText");
 		return ds;
	}

	private void GetSales(DbHandler db) {
		// Fills the sales list with 'code   amount' lines for this visit and outlet and keeps
		// SelectedSalesIds in step; item 0 is pre-checked so Delete has a target.
		Cursor ds=db.RowQuery("select SalesId,CigarettesCode , SalesAmount from tbSales inner join tbCigarettes on CigarettesId = SalesProduct where SalesOutlet = " + OutletId + " and SalesVisit = '" + VisitId + "'");
		int k=0;
		if (ds.getCount()>0){
			String [] values = new String[ds.getCount()];
			SelectedSalesIds.clear();
			//Fill the arrays
			do {
				SelectedSalesIds.add(ds.getString(0));
				values[k++] = ds.getString(1) + "   " + ds.getString(2);
			} while (ds.moveToNext());
			
			//Close the Cursor ds!
			ds.close();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, values);
		    listView.setAdapter(adapter);
		    listView.setItemChecked(0, true);
			adapter.notifyDataSetChanged();
		}
		else{
			//Clean the listview
			listView.setAdapter(null);
		}
	}
	
	/**
	 * Deletes the reason of every product whose QtyAfterSale equals the AvailibilityCode, which
	 * happens when the stock already is that code or stock plus sales exceeds CigarettesQtyLimit.
	 * Returns true if any reason was deleted; false when none was or the cursor is empty.
	 */
	private boolean CheckAllProductsIfWeNeedToDeleteReasons(DbHandler db, Cursor dt) {
		//A product whose QtyAfterSale equals the AvailibilityCode must not keep a reason: the reason is deleted

		if (dt.moveToFirst()){
			boolean found = false;
			do{
				int QtyAfterSale = dt.getInt(dt.getColumnIndex("QtyAfterSale"));
				int DismissSalesReasonId = dt.getInt(dt.getColumnIndex("DismissSalesReasonId"));
				
				if (QtyAfterSale == GlobalOptionsHandler.AvailibilityCode){
					if (DismissSalesReasonId > 0)
					{ 
		    			String DismissSalesId = dt.getString(dt.getColumnIndex("DismissSalesId"));
		    			//Delete the reason	and allow!
		    			db.RowQuery("delete from tbDismissSales where DismissSalesId = '" + DismissSalesId + "'").close();
		    			found = true;
					}
				}
			}
			while (dt.moveToNext());
			return found;
		}
		else
			return false;
	}
	
	/**
	 * True only when at least one product has a reason, all reasons share one id, and every row is
	 * either reasoned with QtyAfterSale equal to StockQuantityAmount and above the
	 * AvailibilityCode, or reasonless with both equal to the AvailibilityCode. For example, reason
	 * 4 on two such products plus one reasonless no-stock product gives true, while any row whose
	 * QtyAfterSale differs from its StockQuantityAmount fails both cases and gives false.
	 */
	private boolean CheckIfWeHaveGeneralReason(Cursor dt) {
		if (dt.moveToFirst()){
			boolean found = false;
			int first=0;
			do{
				int StockQuantityAmount = dt.getInt(dt.getColumnIndex("StockQuantityAmount"));
				int QtyAfterSale = dt.getInt(dt.getColumnIndex("QtyAfterSale"));
				int DismissSalesReasonId = dt.getInt(dt.getColumnIndex("DismissSalesReasonId"));
				//Αν το DismissSalesReasonId !=0 Και το first ειναι 0 τοτε το first = DismissSalesReasonId
				if (DismissSalesReasonId > 0 && first == 0){
					first = DismissSalesReasonId;
				}
				//Αν το DismissSalesReasonId !=0 Και το first ειναι !=0 Και το first διαφορετικο απο το DismissSalesReasonId
				if ((DismissSalesReasonId > 0 && first > 0 && first != DismissSalesReasonId)){
					//Not General Reason
					return false;
				}
				//Αν το DismissSalesReasonId == 0 Και ΟΛΑMazi το QtyAfterSale ειναι ιστα με το StockQuantityAmount Και το QtyAfterSale ειναι ισο με το AvailibilityCode τοτε General Reason
				if (DismissSalesReasonId == 0  && StockQuantityAmount==QtyAfterSale && QtyAfterSale == GlobalOptionsHandler.AvailibilityCode){
					//'If we have no reason but Item is no stock then it's ok to have General Reason!!! - Check if we have same reasons
				}
				else{
					//Αν το DismissSalesReasonId !=0 Και το StockQuantityAmount ειναι ισο με το QtyAfterSale Και το QtyAfterSale ειναι μεγαλυτερο απο το AvailibilityCode τοτε πάλι General!!!
					if (DismissSalesReasonId > 0  && (StockQuantityAmount==QtyAfterSale && QtyAfterSale > GlobalOptionsHandler.AvailibilityCode)){
						//The reason applies to an item that was not sold
					}
					else
					{
						//Not General Reason
						return false;
					}
				}
			}
			while (dt.moveToNext());
			// first stays 0 when no row had a reason, so a table of only reasonless no-stock items
			// does not count as a general reason.
			if (first != 0)
				found = true;
			return found;
		}
		else
			return false;
	}
	
	/**
	 * rowi is a child index of products_tableLayout, where 0 is the header row. The last character
	 * is dropped because CreateTextView appends a space, so a stored '' comes back as ''.
	 */
	public String GetCellValue(int rowi,int coli)
	{
		TableRow tableRow =(TableRow) products_tableLayout.getChildAt(rowi);
		TextView cell = (TextView) tableRow.getChildAt(coli);
		String val = String.valueOf(cell.getText());
		val= val.substring(0, val.length()-1);
		return val;
	}
	/**
	 * Same as the index overload, for a row already in hand such as SelectedRow.
	 */
	public String GetCellValue(TableRow tableRow ,int coli)
	{
		TextView cell = (TextView) tableRow.getChildAt(coli);
		String val = String.valueOf(cell.getText());
		val= val.substring(0, val.length()-1);
		return val;
	}
	/**
	 * The trailing space added here is what both GetCellValue overloads strip again.
	 */
	public TextView CreateTextView(String t)
	{
		TextView tv= new TextView(this);
		tv.setText(t+" ");
		return tv;	
	}
}
