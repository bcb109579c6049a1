/*
 * Login screen that first loads the server host and port from the local ServerAddress table into
 * GlobalOptionsHandler. Login sends admins to a network check on a worker thread, whose results
 * return to the UI thread through a Handler. Drivers are checked against the local database and
 * stored in the static Driver field before DriverActivity opens. The close button needs the same
 * admin network check and then hands control to the home screen. onCreate also starts a background
 * thread that, until the activity is destroyed, posts queued local tables to the server and
 * deletes uploaded image and POS material rows after each successful post.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.Services.DeleteTMRFbTokenService;

public class LoginActivity1 extends MainActivity

{
	/**
	 * Public and static, so it outlives this activity instance; it is overwritten on each
	 * successful driver login and never cleared in this class.
	 */
	public static Driver Driver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		DbHandler db = new DbHandler(this);
		if (db.open())
		{
			Cursor cursor = db.RowQuery("select * from ServerAddress;");
			String ip = cursor.getString(0);
			String port = cursor.getString(1);
			GlobalOptionsHandler.PublicIP = "http://" + ip + ":" + port;
			GlobalOptionsHandler.PORT = port;
			cursor.close();
		}

		Button admin_button = (Button) findViewById(R.id.admin_button);
		// Opens AdminActivity directly with no credential check, using the same request code 0 as
		// both login paths.
		admin_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LoginActivity1.this, AdminActivity.class);
				LoginActivity1.this.startActivityForResult(intent, 0);
			}
		});

		Button login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CheckBox checkBox = (CheckBox) findViewById(R.id.admin_checkBox);
				String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
				String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();
				// Each field needs at least one character, and spaces count, so a single space
				// passes this check.
				if (username.length() >= 1 && passwrod.length() >= 1)
				{
					if (checkBox.isChecked())
					{
						// The Handler is created here in onClick, on the UI thread, so runnables
						// posted to it from the worker thread run on the UI thread where
						// activities and toasts may be started.
						final Handler handler = new Handler();
						final ConnectionHandler ch = new ConnectionHandler(LoginActivity1.this, handler);
						new Thread()
						{
							@Override
							public void run()
							{
								ApiHandler apiHandler = new ApiHandler();
								ch.showWaitingDialog();
								// When the admin server is not reachable, AdminLogin is never
								// called and only the error message is shown; the waiting dialog
								// is closed after either branch.
								if (ch.isAdminsServerRunning())
								{

									boolean f = apiHandler.AdminLogin(username, passwrod);
									Log.w("LoginActivity", "Adminlogin " + f);
									// The worker thread cannot start an activity or show a toast
									// itself, so both outcomes are posted back through the
									// Handler.
									if (f)
									{
										handler.post(new Runnable()
										{

											@Override
											public void run()
											{
												Intent intent = new Intent(LoginActivity1.this, AdminActivity.class);
												LoginActivity1.this.startActivityForResult(intent, 0);
											}
										});
									}
									else
									{
										handler.post(new Runnable()
										{

											@Override
											public void run()
											{
												Toast.makeText(LoginActivity1.this, "Wrong UserName Or Password",
														Toast.LENGTH_SHORT).show();
											}
										});

									}
								}
								else
								{
									ch.showErrorMessage();
								}
								ch.closeWaitingDialog();
							}
						}.start();
					}
					else
					{
						// Driver login works offline: credentials are matched in the local
						// database and no server call is made.
						DbHandler db = new DbHandler(getApplicationContext());
						if (db.open())
						{
							Driver driver = db.getDriver(username, passwrod);
							if (driver != null)
							{
								// Stored before DriverActivity is started, so the field already
								// holds this driver when the next screen runs.
								Driver = driver;
								DeleteTMRFbTokenService.start(getApplicationContext());
								Intent intent = new Intent(LoginActivity1.this, DriverActivity.class);
								LoginActivity1.this.startActivityForResult(intent, 0);
								// An empty DriverName gives the plain "Welcome" toast instead of
								// "Welcome " followed by nothing.
								if (driver.DriverName.length() > 0)
								{
									Toast.makeText(getApplicationContext(), "Welcome " + driver.DriverName,
											Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(getApplicationContext(), "Welcome", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Wrong Username or Password", Toast.LENGTH_SHORT)
										.show();
							}
							// Reached only when open succeeded, so close is never called on a
							// database that failed to open.
							db.close();
						}
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		Button close_button = (Button) findViewById(R.id.close_button);
		close_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Same credential checks as the login button, but only an admin login can close
				// the screen; a driver with the box unchecked gets a refusal toast.
				CheckBox checkBox = (CheckBox) findViewById(R.id.admin_checkBox);
				String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
				String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();
				if (username.length() >= 1 && passwrod.length() >= 1)
				{
					if (checkBox.isChecked())
					{
						final Handler handler = new Handler();
						final ConnectionHandler ch = new ConnectionHandler(LoginActivity1.this, handler);
						new Thread()
						{
							@Override
							public void run()
							{
								ApiHandler apiHandler = new ApiHandler();
								ch.showWaitingDialog();
								if (ch.isAdminsServerRunning())
								{

									boolean f = apiHandler.AdminLogin(username, passwrod);
									Log.w("LoginActivity", "Adminlogin " + f);
									if (f)
									{
										handler.post(new Runnable()
										{

											@Override
											public void run()
											{

												// If this package was set as the default handler for
												// HOME, clearing its preferred activities lets the
												// HOME intent below resolve to another launcher or a
												// chooser instead of reopening this app.
												getPackageManager()
														.clearPackagePreferredActivities(getPackageName());
												Intent i = new Intent();
												i.setAction(Intent.ACTION_MAIN);
												i.addCategory(Intent.CATEGORY_HOME);
												i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);
												// finish removes this login screen after the home
												// screen has been started.
												finish();
											}
										});
									}
									else
									{
										handler.post(new Runnable()
										{

											@Override
											public void run()
											{
												Toast.makeText(LoginActivity1.this, "Wrong UserName Or Password",
														Toast.LENGTH_SHORT).show();
											}
										});

									}
								}
								else
								{
									ch.showErrorMessage();
								}
								ch.closeWaitingDialog();
							}
						}.start();
					}
					else
					{
						Toast.makeText(LoginActivity1.this,
								"You need to be an administrator in order to close the app", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"Please fill both username and password fields to close the app.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Built with the activity context and used only by the background upload loop below.
		final ApiHandler ah = new ApiHandler(this);

		// Its connectionFlag is set on each online pass, and every guarded table upload below
		// first calls isConnectionFlagTrueThenReCheck, so the && skips a table as soon as that
		// call returns false.
		final ConnectionHandler sendConnectionHandler = new ConnectionHandler(this);
		// Background loop that uploads pending local records while a connection is available
		final Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// One DbHandler serves the whole loop and is opened again at the start of each
				// pass.
				DbHandler db = new DbHandler(getApplicationContext());

				// The loop ends once the activity is destroyed, so a recreated screen leaves one
				// uploader running. When online it sleeps 10 s before each batch, and when offline
				// it sleeps 10 s before checking again, so passes come about every 10 s.
				while (!isDestroyed())
				{
					if (sendConnectionHandler.hasActiveInternetConnection())
					{
						sendConnectionHandler.connectionFlag = true;

						try
						{
							Thread.sleep(10000);
						}
						catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}

						// Each flag stays false unless its upload for the current visit reports
						// success. SalesFlag has no initial value, but both branches at
						// PostDismissSale assign it before it is read.
						boolean NewPOSFlag = false;
						boolean POSImageFlag = false;

						boolean StockFlag = false;
						boolean POSVisitFlag = false;
						boolean DeliveryFlag = false;
						boolean SalesFlag;
						boolean VisibilityFlag = false;

						try
						{

							if (db.open())
							{
								// For these general tables the return value of
								// postDataFromDataBase is not used; the empty blocks do nothing
								// either way.
								if (db.isTableNotEmpty("tbComment")
										&& sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									if (ah.postDataFromDataBase("PostComment", new String[]
									{ "CommentId", "CommentDriver", "CommentDate", "CommentDescription" }, "tbComment",
											db))
									{

									}

								}
								if (db.isTableNotEmpty("tbNewOutlet")
										&& sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									if (ah
											.postDataFromDataBase(
													"PostNewOutlet",
													new String[]
													{ "NewOutletId", "NewOutletName", "NewOutletOwnerName",
															"NewOutletPhone", "NewOutletCellPhone", "NewOutletAddress",
															"NewOutletCategoryId", "NewOutletSupplier",
															"NewOutletZoneId", "NewOutletSequence", "NewOutletClassId" },
													"tbNewOutlet", db))
									{

									}
								}
								if (db.isTableNotEmpty("tbOutletCategoryUpdate")
										&& sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									if (ah.postDataFromDataBase(
											"PostOutletCategoryUpdate",
											new String[]
											{ "OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory" },
											"tbOutletCategoryUpdate", db))
									{

									}
								}
								if (db.isTableNotEmpty("tbDeletedPOSMaterial")
										&& sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									if (ah.postDataFromDataBase(
											"PostDeletedPOSMaterial",
											new String[]
											{ "DeletedPOSMaterialId", "DeletedPOSMaterialPOSMaterial",
													"DeletedPOSMaterialOutlet", "DeletedPOSMaterialAmount",
													"DeletedPOSMaterialDate", "DeletedPOSMaterialDriver" },
											"tbDeletedPOSMaterial", db))
									{

									}
								}
								if (db.isTableNotEmpty("tbRouteWorking")
										&& sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									if (ah.postDataFromDataBase("PostRouteWorking", new String[]
									{ "RouteId", "RouteEndingDate" }, "tbRouteWorking", db))
									{

									}
								}
								if (db.isTableNotEmpty("tbDeletedOutlet")
										&& sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									if (ah.postDataFromDataBase(
											"PostDeletedOutlet",
											new String[]
											{ "DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate" },
											"tbDeletedOutlet", db))
									{

									}
								}
								if (db.isTableNotEmpty("tbImage") && sendConnectionHandler.isConnectionFlagTrueThenReCheck())
								{
									// The do-while reads the row the cursor is on before calling
									// moveToNext, so each row in tbImage is posted once per pass.
									Cursor cursor = db.RowQuery("select * from tbImage;");

									do
									{
										String ImageId = cursor.getString(0);
										String ImageComment = cursor.getString(1);
										String ImageOutlet = cursor.getString(2);
										String ImagePath = cursor.getString(3);
										String ImageDriver = cursor.getString(4);
										String ImageDate = cursor.getString(5);
										byte[] ImageByte = cursor.getBlob(6);
										// Column 6 holds the image bytes; Base64.DEFAULT inserts
										// line breaks into long output, and the server receives
										// that text.
										String ImageBase64 = Base64.encodeToString(ImageByte, Base64.DEFAULT);

										String[] n =
										{ "ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath",
												"ImageDriver", "ImageDate" };
										// Values must match names by position, and ImageBase64
										// sits fourth here although the blob is the table's
										// seventh column.
										String[] v =
										{ ImageId, ImageComment, ImageOutlet, ImageBase64, ImagePath, ImageDriver,
												ImageDate };

										if (ah.postData("PostImage", n, v))
										{
											// A row is deleted only after its post succeeds, so
											// failed images stay in tbImage and are retried on a
											// later pass.
											db.DeleteQueryWithArg("tbImage", "ImageId=?", new String[]
											{ ImageId });
										}

									}
									while (cursor.moveToNext());
									cursor.close();
								}
								// This branch is not gated by the connection re-check. It reads
								// one tbVisitPush row per pass, since the cursor is never
								// advanced.
								if (db.isTableNotEmpty("tbVisitPush"))
								{

									String[] names = new String[]
									{ "VisitPK", "VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn",
											"VisitTimeOut", "VisitStatus", "VisitStatusComment", "VisitGPSLattIn",
											"VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment",
											"VisitRoute", "VisitSequence", "VisitVisited", "VsitBarcodeReason" };
									String[] values = new String[names.length];
									Cursor visitscursor = db.RowQuery("select * from tbVisitPush;");
									for (int i = 0; i < values.length; i++)
									{
										// VisitVisited is stored as an integer and sent as text: 1
										// becomes "true", and 0 or any other value becomes
										// "false".
										if (names[i].equals("VisitVisited"))
										{
											values[i] = visitscursor
													.getInt((visitscursor.getColumnIndex(names[i]))) == 1 ? "true"
													: "false";

										}
										else
										{
											values[i] = visitscursor.getString((visitscursor.getColumnIndex(names[i])));
										}
									}
									// names[1] is VisitId, so values[1] is the id used to select
									// each child table's rows for this visit.
									String visitId = values[1];
									if (ah.postDataFromDataBaseAcorrdingToWhere(
											"PostStockQuantity",
											new String[]
											{ "StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette",
													"StockQuantityAmount", "StockQuantityComment" },

											"tbStockQuantity", db, "StockQuantityVisit", visitId))
									{
										StockFlag = true;
									}
									;
									if (ah.postDataFromDataBaseAcorrdingToWhere(
											"PostPOSMaterialVisit",
											new String[]
											{ "POSMaterialVisitId", "POSMaterialVisitVisit",
													"POSMaterialVisitMaterial", "POSMaterialVisitStatus",
													"POSMaterialVisitComment" }, "tbPOSMaterialVisit", db,
											"POSMaterialVisitVisit", visitId))
									{
										POSVisitFlag = true;
									}
									;
									if (ah.postDataFromDataBaseAcorrdingToWhere("PostDelivery", new String[]
									{ "DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit",
											"DeliveryAmount" }, "tbDelivery", db, "DeliveryVisit", visitId))
									{
										DeliveryFlag = true;
									}
									// The PostSale result sets no flag; SalesFlag depends on
									// PostDismissSale alone.
									if (ah.postDataFromDataBaseAcorrdingToWhere(
											"PostSale",
											new String[]
											{ "SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount",
													"SalesDate" }, "tbSales", db, "SalesVisit", visitId))
									{

									}

									if (ah.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", new String[]
									{ "DismissSalesId", "DismissSalesVisit", "DismissSalesProduct",
											"DismissSalesReasonId" }, "tbDismissSales", db, "DismissSalesVisit", visitId))
									{
										SalesFlag = true;
									}
									else
									{
										SalesFlag = false;
									}
									if (ah.postDataFromDataBaseAcorrdingToWhere(
											"PostVisibility",
											new String[]
											{ "VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn",
													"VisibilityOut" }, "tbVisibility", db, "VisibilityVisit", visitId))
									{
										VisibilityFlag = true;
									}
									// Joins tbNewPOSMaterial to tbvisit on the outlet, so it picks
									// up new POS material for the outlet of this visit. Columns
									// are then read by position 0 to 5.
									Cursor csr = db
											.RowQuery("select * from tbNewPOSMaterial ,tbvisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitId='"
													+ visitId + "';");
									// Checked before the do-while because that loop reads a row
									// before testing moveToNext, and an empty cursor has no row to
									// read.
									if (csr.getCount() > 0)

									{
										do
										{
											String NewOutletPOSMaterialId = csr.getString(0);
											String NewOutletPOSMaterialOutlet = csr.getString(1);
											String NewOutletPOSMaterialPOSMaterial = csr.getString(2);
											String NewOutletPOSMaterialCount = csr.getString(3);
											String NewOutletPOSMaterialDate = csr.getString(4);
											String NewOutletPOSMaterialDriver = csr.getString(5);

											String[] n =
											{ "NewOutletPOSMaterialId", "NewOutletPOSMaterialOutlet",
													"NewOutletPOSMaterialPOSMaterial", "NewOutletPOSMaterialCount",
													"NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver" };
											String[] v =
											{ NewOutletPOSMaterialId, NewOutletPOSMaterialOutlet,
													NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount,
													NewOutletPOSMaterialDate, NewOutletPOSMaterialDriver };

											if (ah.postData("PostNewPOSMaterial", n, v))
											{
												db.DeleteQuery("tbNewPOSMaterial", "NewOutletPOSMaterialId='"
														+ NewOutletPOSMaterialId + "'");
											}

										}
										while (csr.moveToNext());
									}
									// Queried again after the deletes: NewPOSFlag becomes true
									// only when no rows remain, either because every post
									// succeeded or because none existed.
									csr = db
											.RowQuery("select * from tbNewPOSMaterial ,tbvisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitId='"
													+ visitId + "';");
									if (csr.getCount() == 0)
									{

										NewPOSFlag = true;
									}

									csr.close();
									Cursor cursor = db.RowQuery("select * from tbPOSImage where VisitId='" + visitId+"';");
									if (cursor.getCount() > 0)

									{
										do
										{
											String POSImageId = cursor.getString(0);
											String OutletId = cursor.getString(1);
											String POSId = cursor.getString(2);
											String POSImagePath = cursor.getString(3);
											String VisitId = cursor.getString(4);
											byte[] ImageByte = cursor.getBlob(5);
											String ImageBase64 = Base64.encodeToString(ImageByte, Base64.DEFAULT);

											String[] n =
											{ "POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId",
													"ImageBase64" };
											String[] v =
											{ POSImageId, OutletId, POSId, POSImagePath, VisitId, ImageBase64 };

											if (ah.postData("PostPOSImage", n, v))
											{
												db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]
												{ POSImageId });
											}

										}
										while (cursor.moveToNext());

									}
									// Same re-query rule as for new POS material: POSImageFlag is
									// true only when no tbPOSImage rows for this visit remain.
									cursor = db.RowQuery("select * from tbPOSImage where VisitId='" + visitId+"';");
									if (cursor.getCount() == 0)

									{
										POSImageFlag = true;
									}
									cursor.close();

									// The visit itself is posted last, and the && short-circuits,
									// so postOutletVisit is sent only when all seven flags are
									// true. For example, if PostDelivery fails, DeliveryFlag stays
									// false and the tbVisitPush row is left for a later pass.
									if (POSImageFlag && NewPOSFlag && SalesFlag && StockFlag && POSVisitFlag && VisibilityFlag && DeliveryFlag &&  ah.postData("postOutletVisit", names,
											values))
									{
										// The condition is built unquoted from the first name and
										// value, e.g. VisitPK 42 gives "VisitPK=42".
										db.DeleteQuery("tbVisitPush", (names[0] + "=" + values[0]));

									}
									visitscursor.close();
								}
								else
								{
									// With no pending visit, the child tables are posted in full
									// through the overload that takes no column list or where
									// clause.
									if (ah.postDataFromDataBase("PostStockQuantity", "tbStockQuantity", db))
									{

									}
									if (ah.postDataFromDataBase("PostPOSMaterialVisit", "tbPOSMaterialVisit", db))
									{

									}
									if (ah.postDataFromDataBase("PostDelivery", "tbDelivery", db))
									{

									}
									if (ah.postDataFromDataBase("PostSale", "tbSales", db))
									{

									}
									if (ah.postDataFromDataBase("PostDismissSale", "tbDismissSales", db))
									{

									}
									if (ah.postDataFromDataBase("PostVisibility", "tbVisibility", db))
									{

									}
									// All POS images, not just one visit's, are posted here, and
									// each is deleted after a successful post.
									Cursor posImages = db.RowQuery("select * from tbPOSImage;");
									if (posImages.getCount() > 0)

									{
										do
										{
											String POSImageId = posImages.getString(0);
											String OutletId = posImages.getString(1);
											String POSId = posImages.getString(2);
											String POSImagePath = posImages.getString(3);
											String VisitId = posImages.getString(4);
											byte[] ImageByte = posImages.getBlob(5);
											String ImageBase64 = Base64.encodeToString(ImageByte, Base64.DEFAULT);

											String[] n =
											{ "POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId",
													"ImageBase64" };
											String[] v =
											{ POSImageId, OutletId, POSId, POSImagePath, VisitId, ImageBase64 };

											if (ah.postData("PostPOSImage", n, v))
											{
												db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]
												{ POSImageId });
											}

										}
										while (posImages.moveToNext());

									}
									posImages.close();
								}
							}
						}
						catch (Exception ex)
						{
							// Any exception ends only the current pass; it is logged and the loop
							// goes on.
							Log.e("LoginActivity", "SendingThread", ex);
						}
						// Skips the offline sleep below, because this online pass already slept 10
						// s at its start.
						continue;
					}
					try
					{
						Thread.sleep(10000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

		});
		thread.start();

	}

	/**
	 * Empty body without a call to super, so the back key does nothing and cannot leave this
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{

	}

}
