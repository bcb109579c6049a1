/*
 * Login screen for drivers and administrators. On creation it loads the server address into
 * GlobalOptionsHandler.PublicIP and deletes certain visits. Administrator logins are checked
 * against a server on a worker thread, which posts results back through a Handler made on the UI
 * thread. Driver logins are checked against the local database, saved through GlobalHelper, and
 * open DriverActivity. The close button needs administrator credentials before it sends the user
 * to the home screen. onResume restores a saved driver and opens DriverActivity once per instance.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.GlobalHelper;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.Services.DeleteTMRFbTokenService;

public class LoginActivity extends MainActivity {

	/**
	 * Static so other screens can read the current driver; set on a local login and from the saved
	 * login on each resume.
	 */
	public static Driver Driver;
	/**
	 * Guards against starting DriverActivity again each time onResume runs on this instance.
	 */
	boolean driverLayoutStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		DbHandler db = new DbHandler(getApplicationContext());
		if (db.open()){
			Cursor cursor = db.RowQuery("select * from ServerAddress;");
			String IP = cursor.getString(0);
			String port = cursor.getString(1);
			GlobalOptionsHandler.PublicIP = "http://"+IP+":"+port;
			cursor.close();
		}

		if (db.open()){
			db.deleteNullVisit();
			// Deletes visits with status 2 or 4, and status-1 visits not yet visited. The do-while
			// deletes the row the cursor is on, then advances until moveToNext returns false.
			Cursor c = db.RowQuery("select VisitId from tbVisit where VisitStatus=2 or VisitStatus=4 or (VisitStatus=1 and VisitVisited=0)");
			if (c.getCount() > 0){
				do {
					db.deleteVisit(c.getString(0));
				}while (c.moveToNext());
			}
			c.close();
		}

		Button login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)findViewById(R.id.admin_checkBox);
				TextView username = (TextView)findViewById(R.id.username_editText);
				TextView password = (TextView)findViewById(R.id.password_editText);
				final String userName = username.getText().toString();
				final String passwrod = password.getText().toString();
				// A blank username or password is rejected before either login path runs.
				if(userName.length() < 1 || passwrod.length() < 1){
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields", Toast.LENGTH_SHORT).show();
				}else if(checkBox.isChecked()){
					// Created on the UI thread, so runnables posted from the worker thread below
					// run on the UI thread and can show toasts and start activities.
					final Handler handler = new Handler();
					final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this,handler);
					new Thread(){
						public void run() {
						ApiHandler apiHandler = new ApiHandler();
						ch.showWaitingDialog();
						// When the server check fails, ch shows its error message and no login
						// request is sent.
						if(ch.isAdminsServerRunning()){
							boolean status = apiHandler.AdminLogin(userName, passwrod);
							Log.w("LoginActivity", "Adminlogin "+status);
							if(status){
								handler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(LoginActivity.this,AdminActivity.class);
										startActivityForResult(intent, 0);
									}
								});
							}else{
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}else {
							ch.showErrorMessage();
						}
						// Reached after either outcome, once the success or failure runnable has
						// been posted.
						ch.closeWaitingDialog();
						}
					}.start();
				}else{
					// Driver login needs no network; getDriver returns null when the credentials
					// don't match.
					DbHandler db = new DbHandler(getApplicationContext());
					if (db.open()){
						Driver db_d = db.getDriver(userName, passwrod);
						if (null != db_d){
							// The saved login lets checkLoginState skip the form on a later
							// resume.
							LoginActivity.Driver = db_d;
							GlobalHelper.saveLoginInfo(LoginActivity.this, db_d);
							DbHandler db1 = new DbHandler(LoginActivity.this);
							// Drops tblPendingPosm on each driver login; close() releases the
							// cursor that RowQuery returns.
							db1.RowQuery("DROP TABLE tblPendingPosm").close();
							DeleteTMRFbTokenService.start(getApplicationContext());
							Intent intent = new Intent(LoginActivity.this,DriverActivity.class);
							startActivityForResult(intent, 0);
							if (db_d.DriverName.length() > 0)
								Toast.makeText(getApplicationContext(), "Welcome "+db_d.DriverName, Toast.LENGTH_SHORT).show();
							else 
								Toast.makeText(getApplicationContext(), "Welcome", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getApplicationContext(), "Wrong Username or Password", Toast.LENGTH_SHORT).show();
						}
						db.close();
					}
				}
			}
		});

		final TextView userNameTextView = (TextView)findViewById(R.id.username_editText);
		final TextView passwordTextView = (TextView)findViewById(R.id.password_editText);

		// Only an administrator login closes the app; with the checkbox unticked, a refusal toast
		// is shown.
		Button close_button = (Button) findViewById(R.id.close_button);
		close_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)findViewById(R.id.admin_checkBox);
				final String userName = userNameTextView.getText().toString();
				final String passwrod = passwordTextView.getText().toString();
				if(userName.length() < 1 || passwrod.length() < 1){
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields to close the app.", Toast.LENGTH_SHORT).show();
				}else if(checkBox.isChecked()){
					final Handler handler = new Handler();
					final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this,handler);
					new Thread(){
						public void run() {
						ApiHandler apiHandler = new ApiHandler();
						ch.showWaitingDialog();
						if(ch.isAdminsServerRunning()){
							boolean status = apiHandler.AdminLogin(userName , passwrod);
							Log.w("LoginActivity", "Adminlogin "+status);
							if(status){
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Clearing this package's preferred activities removes any
										// default it holds, so the home intent that follows leads
										// to another home screen, and finish() ends this screen.
										getPackageManager().clearPackagePreferredActivities(getPackageName());
										Intent i = new Intent();
										i.setAction(Intent.ACTION_MAIN);
										i.addCategory(Intent.CATEGORY_HOME);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										finish();
									}
								});
							}else{
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}else {
							ch.showErrorMessage();
						}
						ch.closeWaitingDialog();
						}
					}.start();
				}else{
					Toast.makeText(LoginActivity.this, "You need to be an administrator in order to close the app", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLoginState();
	}

	private void checkLoginState() {
		// When a saved driver exists, the login form is skipped.
		Driver = GlobalHelper.loadLoggedInDriver(getApplicationContext());
		if (Driver != null && !driverLayoutStarted){
			//refresh public IP from database
			DbHandler db = new DbHandler(getApplicationContext());
			if (db.open()){
				Cursor cursor = db.RowQuery("select * from ServerAddress;");
				String IP = cursor.getString(0);
				String port = cursor.getString(1);
				GlobalOptionsHandler.PublicIP = "http://"+IP+":"+port;
				cursor.close();
			}

			// Set before starting DriverActivity so a later resume does not start a second one.
			driverLayoutStarted = true;
			Intent intent = new Intent(getApplicationContext(), DriverActivity.class);
			startActivityForResult(intent, 0);
			
			String name = LoginActivity.Driver.DriverName;
			// Example: name "abc" gives "Welcome abc"; an empty name gives "Welcome!".
			Toast.makeText(getApplicationContext(), "Welcome"+(name.length() > 0 ? " "+name : "!"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ignores the system back key, so this screen can't be left by pressing back.
	 */
	@Override
	public void onBackPressed() {
	}
}
