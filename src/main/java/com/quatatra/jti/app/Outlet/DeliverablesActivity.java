/*
 * Steps through every deliverable one at a time to collect a delivery amount for the current
 * visit. onCreate loads the deliverable names and each one's stored amount into two parallel
 * lists. The field counter indexes both lists and the checked row of a disabled list view, so only
 * Next and Previous move through the items. Next stores the number field into the current slot and
 * advances. After the last item the button reads Finish; pressing it writes every amount to
 * tbDelivery and opens the next enabled step of the route. The up and down buttons and the focus
 * listener only adjust the number field.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Util.Helper;
import com.quatatra.jti.app.DataBase.Deliverable;
import com.quatatra.jti.app.DataBase.Delivery;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DeliverablesActivity extends MainActivity {
	
	/**
	 * Both ids are copied from OutletActivity's static fields when the activity object is created.
	 */
	String VisitId = OutletActivity.VisitId;
	int OutletId = OutletActivity.OutletId;
	int previouspostion = 0;
	/**
	 * Index of the deliverable being edited; it equals values.size() while the next button reads
	 * Finish.
	 */
	int counter = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outlet_deliverables);
		final TextView textView = (TextView) findViewById(R.id.outletname_textView);
		textView.setText(OutletActivity.OutletName);
		final ListView deliverables_listView = (ListView) findViewById(R.id.deliverables_listView);
		final Button deliverablesprevious_button = (Button) findViewById(R.id.deliverablesprevious_button);
		final Button deliverablesback_button = (Button) findViewById(R.id.deliverablesback_button3);
		final Button deliverablesnext_button = (Button) findViewById(R.id.deliverablesnext_button);
		final TextView number_editText = (TextView) findViewById(R.id.number_editText1);
		
		final Button up_button = (Button) findViewById(R.id.up_button1);
		final Button down_button = (Button) findViewById(R.id.down_button1);
		
		List<String> values = new ArrayList<String>();
		final List<Integer> deliveryamount = new ArrayList<Integer>();
		final DbHandler db = new DbHandler(getApplicationContext());
		if(db.open())
		{
			final List<Deliverable> deliverables = db.getDeliverable();
			for (int i = 0; i < deliverables.size(); i++) {
				
				values.add(deliverables.get(i).DeliverableName);
				// The stored amount for this deliverable in this visit, kept at the same index as
				// its name in values.
				deliveryamount.add(db.getDeleverableAmount(deliverables.get(i).DeliverableId,VisitId));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, values);
			deliverables_listView.setAdapter(adapter);

			deliverables_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			// The first deliverable starts checked, with its stored amount shown.
			if(values.size() > 0)
			{
				deliverables_listView.setItemChecked(0, true);
				number_editText.setText(""+String.valueOf(deliveryamount.get(0)));
			}
			// A disabled list ignores taps, and the item listener does nothing, so the selection
			// follows counter alone.
			deliverables_listView.setEnabled(false);
			
			deliverables_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			deliverablesnext_button.setOnClickListener(new Button.OnClickListener()
    		{
				@Override
    			public void onClick(View view)
    			{
					// The button's text is the mode switch: "Next" stores the amount and advances,
					// any other text saves everything.
					if(deliverablesnext_button.getText().equals("Next"))
					{
						
						// A field holding no whole number counts as 0.
						int amount = Helper.parseInt(number_editText.getText(), 0);
				    	// Example with three deliverables: at counter 2 the third amount is
				    	// stored, and counter becomes 3, equal to the size. The button then reads
				    	// Finish and the field is cleared.
				    	deliveryamount.set(counter, amount);
					
						counter ++;
						if(counter == values.size())
						{
							deliverablesnext_button.setText("Finish");
							number_editText.setText("");
						}
						else
							number_editText.setText(""+String.valueOf(deliveryamount.get(counter)));
						deliverables_listView.setItemChecked(counter, true);
						deliverables_listView.setSelection(counter);
					}
					else
					{
						for(int i = 0;i < deliverables.size();i++)
						{
							// The id joins the deliverable id and the visit id, e.g. deliverable 7
							// in visit "12" gives "D7VV12". That gives one row per deliverable per
							// visit: the row is inserted the first time and its amount updated
							// afterwards.
							String deliveryid = "D"+ deliverables.get(i).DeliverableId+"VV"+VisitId;
							int amount = deliveryamount.get(i);
							if(db.RowQuery("select * from tbDelivery where DeliveryId='"+deliveryid+"';").getCount() == 0)
								db.setDeleverableAmount(new Delivery(deliveryid,deliverables.get(i).DeliverableId,OutletId,VisitId,amount));
							else
								db.RowQuery("update tbDelivery set DeliveryAmount = "+amount+" where DeliveryId = '"+deliveryid+"';").close();
						}
						// Same route-type lookup as on the category screen, but the check starts
						// at POS material because deliverables is the current step. With no later
						// flag set, FinishOutletActivity opens.
						int RouteId = OutletActivity.RouteId;
						Cursor cursor2;
						cursor2 = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
						cursor2 = db.RowQuery("select * from tbRouteType where RouteTypeId = " + cursor2.getString(0));
						if(cursor2.getInt(cursor2.getColumnIndex("RouteTypeCheckPOSMaterial")) == 1)
						{
							Intent intent = new Intent(DeliverablesActivity.this,PosActivity.class);
							startActivityForResult(intent,0);
						}
						else
						{
							if(cursor2.getInt(cursor2.getColumnIndex("RouteTypeCheckStock")) == 1)
							{
								Intent intent = new Intent(DeliverablesActivity.this,ProductsActivity.class);
								startActivityForResult(intent,0);
							}
							else
							{
								if(cursor2.getInt(cursor2.getColumnIndex("RouteTypeSales")) == 1)
								{
									Intent intent = new Intent(DeliverablesActivity.this,CheckSellActivity.class);
									startActivityForResult(intent,0);
								}
								else
								{
									if(cursor2.getInt(cursor2.getColumnIndex("RouteTypePlanogram")) == 1)
									{
										Intent intent = new Intent(DeliverablesActivity.this,PlanogramActivity.class);
										startActivityForResult(intent,0);
									}
									else
									{
										if(cursor2.getInt(cursor2.getColumnIndex("RouteTypeVisuals")) == 1)
										{
											Intent intent = new Intent(DeliverablesActivity.this,VisualActivity.class);
											startActivityForResult(intent,0);
										}
										else
										{
											Intent intent = new Intent(DeliverablesActivity.this,FinishOutletActivity.class);
											startActivityForResult(intent,0);
										}
									}
								}
							}
						}
						cursor2.close();
					}
					}
    			
    		});
			deliverablesprevious_button.setOnClickListener(new Button.OnClickListener()
    		{
				@Override
    			public void onClick(View view)
    			{
					// On the first deliverable, Previous does nothing.
					if (counter != 0)
					{
						// On Finish the field is empty and counter is one past the end, so nothing
						// is stored. The button turns back to Next and counter steps back to the
						// last item, whose amount was already stored when Next was pressed.
						// Example with three items: counter goes from 3 to 2, and the field shows
						// amount 2.
						if(deliverablesnext_button.getText().equals("Finish"))
							deliverablesnext_button.setText("Next");
						else
						{
							if (counter > 0)
							{
								// The number in the field is stored before moving back, so an edit
								// on the current item is kept.
								int amount = Helper.parseInt(number_editText.getText(), 0);
						    	deliveryamount.set(counter, amount);
							}
						}
						
					counter --;
					deliverables_listView.setItemChecked(counter, true);
					deliverables_listView.setSelection(counter);
					number_editText.setText(""+String.valueOf(deliveryamount.get(counter)));
				
					}
				}
    			
    		});
			deliverablesback_button.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
					{
						counter = 0;
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
			}
			);
		}
						
		   // Registered outside the database block, so these buttons work even when nothing was
		   // loaded. They change only a non-empty field, so the cleared field shown while the
		   // button reads Finish stays empty.
		   up_button.setOnClickListener(new Button.OnClickListener()
		    		{
						@Override
		    			public void onClick(View view)
		    			{
		    				if(number_editText.getText().length() != 0)
		    				{
			    				// Text that holds no whole number parses as 0, so Up turns it into
			    				// 1.
			    				int num = Helper.parseInt(number_editText.getText(), 0);
								num ++;
								number_editText.setText(""+num);
		    				}
						}
		    			
		    		});
		    
		    	down_button.setOnClickListener(new Button.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View view)
		    			{
		    				if(number_editText.getText().length() != 0)
		    				{
			    				int num = Helper.parseInt(number_editText.getText(), 0);
			    				num --;
								// Down stops at zero: from 0 the value becomes -1 and the field is
								// left as it was.
								if (num < 0)
								{
									;
								}
								else
								{
									number_editText.setText(""+num);
								}
		    				}
						}
		    		});
		    	
		    	number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus) {
		                // On losing focus, non-empty text is rewritten as its parsed value, so
		                // text with no whole number becomes "0". A negative value leaves the field
		                // as typed.
		                if (!hasFocus && number_editText.getText().length() != 0) {
		                	int num = Helper.parseInt(number_editText.getText(), 0);
		    				if (num < 0)
		    				{
		    					;
		    				}
		    				else
		    				{
		    					number_editText.setText("" + num);
		    				}
		            }
		        }
		    	
		    	});
	}
	
}
