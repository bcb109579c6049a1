/*
 * Shows the current outlet's name and fills a spinner with sub-category names from the database.
 * It pre-fills a text field with the outlet's category, preferring an earlier choice stored in
 * tbOutletCategoryUpdate over the sub-category stored on tbOutlet. The update button records the
 * chosen sub-category in tbOutletCategoryUpdate and shows it in the field. The finish button reads
 * the route type's flags and opens the first enabled visit step, and the back button closes with
 * RESULT_OK. The outlet id, the outlet name and the route id all come from static fields of
 * OutletActivity, so an outlet must be chosen there before this screen starts.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CategoryActivity extends MainActivity {
	
	/**
	 * Read once when the activity object is created, so a later change to OutletActivity.OutletId
	 * does not reach this screen.
	 */
	private int OutletId = OutletActivity.OutletId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outlet_category);
		@SuppressWarnings("rawtypes")
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		TextView textView = (TextView) findViewById(R.id.outletname_textView);
		textView.setText(OutletActivity.OutletName);
		final EditText initial_editText =
				(EditText) findViewById(R.id.initial_editText);
			
		final DbHandler db = new DbHandler(getApplicationContext());

		// Stays null when the database does not open; the spinner then gets no adapter and reports
		// no selected position.
		List<SubCategory> categorieslist = null;
		if (db.open()) {
			categorieslist = db.getCategories();
			List<String> myList1 = new ArrayList<String>();
			// Names are added in list order, so spinner position i names categorieslist entry i,
			// and the update button relies on that.
			for (int i = 0; i < categorieslist.size(); i++) {
				myList1.add(categorieslist.get(i).SubCategoryName);
			}
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayAdapter myAdapter1 = new ArrayAdapter(
					this,
					android.R.layout.simple_spinner_item, myList1);
			myAdapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(myAdapter1);


			
			if(db.open())
			{
				// An earlier choice recorded for this outlet wins; only when it has none does the
				// second query fall back to the sub-category stored on the outlet row itself.
				Cursor cursor = db.RowQuery("select SubCategoryName from tbOutletCategoryUpdate inner join tbSubCategory on OutletCategoryCategory = SubCategoryId where OutletCategoryOutlet = " + OutletId);
				
				if(cursor.getCount() > 0)
				{
					initial_editText.setText(cursor.getString(0));
				}
				else
				{
					cursor = db.RowQuery("select SubCategoryName from tbOutlet inner join tbSubCategory on SubCategoryId = OutletSubCategory where OutletId = " + OutletId);
					
					if(cursor.getCount() > 0)
						initial_editText.setText(cursor.getString(0));
				}
				
				cursor.close();
			}
		}
		


		// Final copy so the click listener can capture it.
		final List<SubCategory> categorieslist2 = categorieslist;
		final Button categoryupdate_button = (Button)findViewById(R.id.categoryupdate_button);
		categoryupdate_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View view)
			{
				// The spinner position indexes this list directly, because the adapter was built from
				// it in the same order. With no list, or an empty one, nothing is selected and
				// nothing is recorded.
				if(db.open() && spinner.getSelectedItemPosition() >= 0)
				{
					int categoryid = categorieslist2.get(spinner.getSelectedItemPosition()).SubCategoryId;
					String categoryname = categorieslist2.get(spinner.getSelectedItemPosition()).SubCategoryName;
					// Checking first keeps one category row per outlet for this screen: an
					// existing row is overwritten with the new id, otherwise one is inserted.
					Cursor cursor = db.RowQuery("select OutletCategoryId from tbOutletCategoryUpdate where OutletCategoryOutlet = " + OutletId);
					
					if(cursor.getCount() > 0)
					{
						db.RowQuery("update tbOutletCategoryUpdate set OutletCategoryCategory = " + categoryid + " where OutletCategoryOutlet = " + OutletId).close();
					}
					else
					{
						db.RowQuery("insert into tbOutletCategoryUpdate (OutletCategoryCategory,OutletCategoryOutlet) values (" + categoryid +","+ OutletId + ")").close();
					}
					
					// The field shows the new choice at once, the same value onCreate would load
					// from tbOutletCategoryUpdate next time.
					initial_editText.setText(categoryname);
					
					cursor.close();
				}
			}
		}
		);
		//----------------------- Outlet Category next button -----------------------------
		final Button categoryfinish_button = (Button)findViewById(R.id.categoryfinish_button3);
		categoryfinish_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
				{
					DbHandler db = new DbHandler(CategoryActivity.this);
					int RouteId = OutletActivity.RouteId;
					if(db.open())
					{
						// Two lookups: the route's RouteType id, then that type's row, whose flag
						// columns choose the next screen.
						Cursor cursor2 = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
						cursor2 = db.RowQuery("select * from tbRouteType where RouteTypeId = " + cursor2.getString(0));
						// Flags are tried in a fixed order: deliverables, POS material, stock,
						// sales, planogram, visuals. The first one equal to 1 wins, so a type with
						// both deliverables and stock set opens DeliverablesActivity. With no flag
						// set, FinishOutletActivity opens.
						if (cursor2.getInt(cursor2.getColumnIndex("RouteTypeDeliverables")) == 1)
						{
							Intent intent = new Intent(CategoryActivity.this,DeliverablesActivity.class);
							startActivityForResult(intent,0);
						}
						else
						{
							if (cursor2.getInt(cursor2.getColumnIndex("RouteTypeCheckPOSMaterial")) == 1)
							{
								Intent intent = new Intent(CategoryActivity.this,PosActivity.class);
								startActivityForResult(intent,0);
							}
							else
							{
								if(cursor2.getInt(cursor2.getColumnIndex("RouteTypeCheckStock")) == 1)
								{
									Intent intent = new Intent(CategoryActivity.this,ProductsActivity.class);
									startActivityForResult(intent,0);
								}
								else
								{
									if (cursor2.getInt(cursor2.getColumnIndex("RouteTypeSales")) == 1)
									{
										Intent intent = new Intent(CategoryActivity.this,CheckSellActivity.class);
										startActivityForResult(intent,0);
									}
									else
									{
										if (cursor2.getInt(cursor2.getColumnIndex("RouteTypePlanogram")) == 1)
										{
											Intent intent = new Intent(CategoryActivity.this,PlanogramActivity.class);
											startActivityForResult(intent,0);
										}
										else
										{
											if (cursor2.getInt(cursor2.getColumnIndex("RouteTypeVisuals")) == 1)
											{
												Intent intent = new Intent(CategoryActivity.this,VisualActivity.class);
												startActivityForResult(intent,0);
											}
											else
											{
												Intent intent = new Intent(CategoryActivity.this,FinishOutletActivity.class);
												startActivityForResult(intent,0);
											}
										}
									}
								}
							}
						}
					
						cursor2.close();
					}
				
						
				}
		}
		);
		//----------------------- Outlet Category back button -----------------------------
		final Button categoryback_button = (Button)findViewById(R.id.categoryback_button2);
		categoryback_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
				{
					// Hands an empty result intent back with RESULT_OK and closes, returning to
					// the screen that started this one.
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
		}
		);
		
	}
	
}
