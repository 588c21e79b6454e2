/*
 * An activity with no layout that binds the Google account named in AuthTokenTool.BindEmail
 * through IGGAccountBind and returns the outcome to its caller with setResult. onCreate starts the
 * bind. When Google Play services are unavailable it shows the services error dialog, and that
 * dialog's result comes back through onActivityResult, which either retries or cancels. Failures
 * return RESULT_CANCELED with an int "ErrorCode" extra: -1 for an empty email, -2 when the user
 * cancelled the services dialog, -4 for a failed bind and -7 when the account was already bound.
 * googleBindInstance points at the live activity between onCreate and onDestroy.
 */
package com.syvitia.galaxy2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvitia.sdk.account.IGGAccountBind;

public class GoogleBindActivity extends Activity {

	public static final String TAG = "GoogleBindActivity";
	
	public static GoogleBindActivity googleBindInstance = null;
	private Toast toast = null;
	
	/**
	 * Request code for the Play services error dialog; onActivityResult only acts on this code.
	 */
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		googleBindInstance = this;
		performBind();
	}
	@Override
	protected void onDestroy() {
		googleBindInstance = null;
		super.onDestroy();
	}

	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo	networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	private void performBind() {
		// Being offline only shows a toast; the bind attempt still goes ahead.
		if (!isDeviceOnline()) {
			showToast("No network connection available!");
		}
		
		// Null and empty are both treated as no email, which ends with ErrorCode -1.
		if(AuthTokenTool.BindEmail != null && !AuthTokenTool.BindEmail.equals("")) {
			final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			if (code != ConnectionResult.SUCCESS) {
				final Activity activity = this;
	            // The dialog is opened with this activity and the request code, so its outcome
	            // arrives in onActivityResult.
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    GooglePlayServicesUtil.getErrorDialog(code, activity,
	                    		REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR).show();
	                }
	            });
			} else {
				new IGGAccountBind().bindToGooglePlay(AuthTokenTool.BindEmail, this, new IGGAccountBind.BindListener() {
					@Override
					public void onBindFinished(boolean isSuccessful,
							boolean isHadBeenBound, boolean isFirstAuthorize) {
						Log.d("hh", "onBindFinished, success = " + isSuccessful + " hadBeenBound = " + isHadBeenBound);
						
						if (isSuccessful){	
										
										runOnUiThread(new Runnable()  
										{  
											public void run() 
											{  
												// Success carries no data, so the caller sees
												// RESULT_OK with a null intent.
												setResult(RESULT_OK, null);
												finish();
											}  
										});  
							
					    	
						} else {
					    	// isFirstAuthorize is not read here; only isHadBeenBound chooses
					    	// between -7 and -4.
					    	if(isHadBeenBound)
					    	{
					    		runOnUiThread(new Runnable()  
								{  
									public void run() 
									{  
										Intent returnData=new Intent();   
						    	    	Bundle bundle=new Bundle();   
						    	    	bundle.putInt("ErrorCode",-7);
						    	    	returnData.putExtras(bundle);
										setResult(RESULT_CANCELED, returnData);
										finish();
									}
								});  
					    		
					    	}
					    	else
					    	{
					    		runOnUiThread(new Runnable()  
								{  
									public void run() 
									{  
										Intent returnData=new Intent();   
					            	    Bundle bundle=new Bundle();   
					            	    bundle.putInt("ErrorCode",-4);
					            	    returnData.putExtras(bundle);
										setResult(RESULT_CANCELED, returnData);
										finish();
									}
								});  
					    	}
					    }
					}
				});
					
			}
		}  else {
		      runOnUiThread(new Runnable()  
			  {  
				  public void run() 
				  {  
					  Log.d("hh", "performBind, BindEmail is empty !");
					  Intent returnData=new Intent();   
		    	      Bundle bundle=new Bundle();   
		    	      bundle.putInt("ErrorCode",-1);
		    	      returnData.putExtras(bundle);
					  setResult(RESULT_CANCELED, returnData);
					  finish();
				   }
			  });  
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("GoogleBindActivity onActivityResult");

        if (requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            // RESULT_OK restarts the whole bind, including the email and availability checks. Any
            // result code other than OK or CANCELED leaves the activity open.
            if (resultCode == Activity.RESULT_OK) {
            	performBind();
            } else if (resultCode == RESULT_CANCELED) {
                showToast("User Canceled!");
                           
				Intent returnData=new Intent();   
    	    	Bundle bundle=new Bundle();   
    	    	bundle.putInt("ErrorCode",-2);
    	    	returnData.putExtras(bundle);
				setResult(RESULT_CANCELED, returnData);
				finish();
            }
        }
    }
	
	private void showToast(String str) {
        // A single Toast is reused, so a repeated message replaces the shown text instead of
        // queueing a new toast.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
	}
}
