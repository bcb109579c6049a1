/*
 * An admin screen that loads the saved server address into two fields and lets the user change it
 * once the IP form and port range pass. It can also export or import the local database file, and
 * it picks one driver from a list fetched from the server. LoadDrivers fetches on a background
 * thread and posts the spinner adapter back through a Handler, so the Drivers list and the spinner
 * entries share one order. Choosing a driver replaces the stored driver row and opens the login
 * screen, and the back key does nothing.
 */
package com.quatatra.jti.app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.Util.Helper;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.Handler.JsonHandler;
import com.quatatra.jti.app.census.models.datebase.UiData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdminActivity extends MainActivity
{
	Spinner spinner;
	Button sync_button;
	DbHandler db;
	/**
	 * Replaced as a whole by LoadDrivers; position i in the spinner names Drivers.get(i), because
	 * the adapter is built from the names in list order.
	 */
	List<Driver> Drivers=new ArrayList<Driver>();
	JsonHandler jh=new JsonHandler();
	boolean syncflag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);
		spinner=(Spinner)findViewById(R.id.spinner);
		EditText et_ip=(EditText)findViewById(R.id.adminip_edittext);
		EditText et_port=(EditText)findViewById(R.id.adminport_edittext);
		DbHandler db=new DbHandler(getApplicationContext());
		if(db.open())
		{  
			// Column 0 is read as the ip and column 1 as the port, the same Ip, Port order the
			// change-ip handler writes.
			Cursor c=db.RowQuery("select * from ServerAddress;");
			String ipstring=c.getString(0);
			String port=c.getString(1);
			et_ip.setText(ipstring);
			et_port.setText(port);
			c.close();
		}
		// The spinner stays empty until the background fetch posts its adapter.
		LoadDrivers();
		Button exit_button=(Button)findViewById(R.id.adminback_button2);
		exit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result=new Intent();

				setResult(RESULT_OK, result);
				finish();
			}
		});
		Button btn_changeip=(Button)findViewById(R.id.admindbchangeip_button);
		btn_changeip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DbHandler db=new DbHandler(view.getContext());
				if(db.open())
				{
					String ip=String.valueOf(((EditText)findViewById(R.id.adminip_edittext)).getText());
					// An empty or non-numeric port reads as -1, which the range check below refuses.
					int port=Helper.parseInt(((EditText)findViewById(R.id.adminport_edittext)).getText(), -1);
					String PATTERN="^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
					Pattern pattern = Pattern.compile(PATTERN);
					Matcher matcher = pattern.matcher(ip);
					if(!matcher.matches())
					{
						Toast.makeText(AdminActivity.this, "Ip in Wrong Form", Toast.LENGTH_LONG).show();
					
					}else
						if(port<0||port>65535)
						{
							Toast.makeText(AdminActivity.this, "Port Should be between 0 and 65535", Toast.LENGTH_LONG).show();
						
						}
					else
					{
						String[] c={"Ip","Port"};
						String[] v={ip,String.valueOf(port)};
						// Clearing the table first leaves a single address row, which is the row
						// onCreate reads back.
						db.DeleteQuery("ServerAddress", null);
						if(db.InsertQuery("ServerAddress", c, v)==1)
						{
							GlobalOptionsHandler.PublicIP="http://"+ip+":"+String.valueOf(port);
							Toast.makeText(AdminActivity.this, "Server Address has been changed successfully", Toast.LENGTH_LONG).show();
							
							LoadDrivers();
						}
					}
				}

			}
		});
		Button btn_export=(Button)findViewById(R.id.admindbexport_button);
		btn_export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DbHandler db=new DbHandler(v.getContext());
				// The toast shows whatever location ExportDb returns.
				Toast.makeText(AdminActivity.this, "DB Backup Location:\n"+db.ExportDb(), Toast.LENGTH_LONG).show();
			}
		});
		Button btn_import=(Button)findViewById(R.id.admindbimport_button);
		btn_import.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DbHandler db=new DbHandler(v.getContext());
				try
				{
					// The path is relative to the external storage root, so the file must already
					// sit in the Import folder under the DB_NAME file name.
					String dbname="JTI/DataBases/Import/"+DbHandler.DB_NAME+".db";
					File importdb=new File(Environment.getExternalStorageDirectory(), dbname);
					if(!importdb.exists())
					{
						Toast.makeText(AdminActivity.this, "DB to import doesn't exist in "+dbname, Toast.LENGTH_LONG).show();
					}
					else
					{
						db.ImportDb(dbname);
						// the imported file is removed once it has been copied in
						importdb.delete();
						Toast.makeText(AdminActivity.this, "DB Import Success", Toast.LENGTH_LONG).show();
					}
				}catch (Exception ex){
					// Because the delete follows ImportDb, a failed import leaves the source file
					// in place.
					Toast.makeText(AdminActivity.this, "DB Import Failed Error Message:\n"+ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		sync_button=(Button)findViewById(R.id.button);
		sync_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until drivers have loaded and at least one exists, which keeps
				// get(position) within the list.
				if((spinner.getAdapter()!=null)&&(spinner.getAdapter().getCount()>0))
				{
					DbHandler db=new DbHandler(getApplicationContext());
					if(db.open())
					{  db.DeleteQuery("tbDriver", null);
						Driver d= Drivers.get(spinner.getSelectedItemPosition());
						ContentValues cv=new ContentValues();
						cv.put("DriverId", d.DriverId);
						cv.put("DriverName", d.DriverName);
						cv.put("DriverFatherName", d.DriverFatherName);
						cv.put("DriverMotherName", d.DriverMotherName);
						cv.put("DriverUsername", d.DriverUsername);
						cv.put("DriverPassword", d.DriverPassword);
						cv.put("DriverZone", d.DriverZone);
						cv.put("DriverCar", d.DriverCar);
						cv.put("DriverLicenseNumber", d.DriverLicenseNumber);
						cv.put("DriverPhone", d.DriverPhone);
						cv.put("DriverCellPhone", d.DriverCellPhone);
						cv.put("DriverAddress", d.DriverAddress);
						cv.put("DriverBlood", d.DriverBlood);
						cv.put("DriverBirthDate", d.DriverBirthDate);
						cv.put("DriverIsActive", d.DriverIsActive);
						cv.put("DriverEndDate", d.DriverEndDate);
						cv.put("DriverGender", d.DriverGender);
						cv.put("DriverEducation", d.DriverEducation);
						cv.put("DriverShirtSize", d.DriverShirtSize);
						cv.put("DriverPantSize", d.DriverPantSize);
						cv.put("DriverOvercoatsize", d.DriverOvercoatsize);
						cv.put("DriverShoeSize", d.DriverShoeSize);
						db.InsertDriver(Drivers.get(spinner.getSelectedItemPosition()));
						db.InsertQuery("tbDriver", cv);
						Toast.makeText(AdminActivity.this, d.DriverName + " is added successfully", Toast.LENGTH_LONG).show();
					}
					// The login screen opens even when the database could not be opened, in which
					// case no driver was saved.
					Intent i = new Intent(AdminActivity.this,LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(i,0);
				}
			}
		});

	}
	/**
	 * Left empty so the back key does nothing; the exit button is the way out and it returns
	 * RESULT_OK.
	 */
	@Override
	public void onBackPressed() {

	}
	/**
	 * Clears the spinner, then fetches drivers off the main thread; the Handler is created here on
	 * the calling thread so the posted adapter is set on that thread.
	 */
	private void LoadDrivers()
	{
		spinner.setAdapter(null);
		final Handler inner_handler=new Handler();
		final ConnectionHandler ch=new ConnectionHandler(this,inner_handler);
		new Thread()
		{
			@Override
			public void run()
			{
				// If the connection check fails, the adapter stays null and the sync button does
				// nothing until a later load succeeds.
				if(ch.checkConnectionAndHandleDialog())
				{
					ApiHandler apih=new ApiHandler();
					Drivers=apih.GetDrivers();
					final List<String> myList=new ArrayList<String>();
					for(int i=0;i<Drivers.size();i++)
					{
						myList.add(Drivers.get(i).DriverName);
					}
					inner_handler.post(new Runnable() {
						@Override
						public void run() {
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AdminActivity.this, android.R.layout.simple_spinner_item, myList);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner.setAdapter(dataAdapter);}
					});
				}
				// The waiting dialog is closed whether or not the connection check passed.
				ch.closeWaitingDialog();
			}
		}.start();
	}
    /**
     * Reads the UiData table, then recreates the request and review tables; exceptions from either
     * step are ignored, and "Done!" shows only when the recreation returns without throwing.
     */
    public void admin_db_drop_new_tables_click(View v){
        DbHandler db = new DbHandler(this);
        try{
            db.selectTable(UiData.class);
        }catch (Exception ex){
        }
        try{
            db.reCreateRequestAndReviewTables();
            Toast.makeText(this, "Done!", Toast.LENGTH_SHORT).show();
        }catch (Exception ex){
        }
    }
}
