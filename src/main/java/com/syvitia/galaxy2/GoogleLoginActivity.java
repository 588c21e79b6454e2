/*
 * An activity with no layout that logs in with the Google account in AuthTokenTool.Email through
 * IGGAccountLogin and returns the resulting access key and iggid to its caller. onCreate starts
 * the attempt. When Google Play services are unavailable it shows an error dialog under request
 * code 1001, and onActivityResult retries on OK or cancels on CANCELED. A valid session saves the
 * email locally through InvokeHelper and finishes with RESULT_OK carrying "token" and "iggid"
 * extras. switchInstance points at the live activity between onCreate and onDestroy.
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
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;

public class GoogleLoginActivity extends Activity {

	public static final String TAG = "GoogleLoginActivity";
	
	public static GoogleLoginActivity switchInstance = null;
	private Toast toast = null;
	
	
	/**
	 * Static holders for the session values, cleared at the start of every attempt so values from
	 * an earlier attempt don't linger.
	 */
	private static String googleAccessKey = "";
	private static String googleIggId = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switchInstance = this;
		performSpecificLogin();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("GoogleLoginActivity onActivityResult");

        // 1001 matches the request code given to the services error dialog in
        // performSpecificLogin.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                performSpecificLogin();
            } else if (resultCode == RESULT_CANCELED) {
                showToast("User Canceled!");
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }
    }
	
	
	@Override
	protected void onDestroy() {
		switchInstance = null;
		super.onDestroy();
	}

	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo	networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}	
	
	private void performSpecificLogin() {
		googleAccessKey = "";
		googleIggId = "";
		// Being offline only shows a toast; the login still goes ahead.
		if (!isDeviceOnline()) {
			showToast("No network connection available!");
		}
		
		if(AuthTokenTool.Email != null && !AuthTokenTool.Email.equals("")) {
			final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			if (code != ConnectionResult.SUCCESS) {
				final Activity activity = this;
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    GooglePlayServicesUtil.getErrorDialog(code, activity,
	                            1001).show();
	                }
	            });
			} else {
				new IGGAccountLogin().loginWithGooglePlay(AuthTokenTool.Email, this, new IGGAccountLogin.SwitchLoginListener() {
					@Override
					public void onSwitchLoginFinished(IGGAccountSession session, boolean isFirstAuthorize) {
						// A null session without first authorization finishes with no result set,
						// which the caller receives as RESULT_CANCELED. A null session on first
						// authorization leaves the activity open.
						if (session == null && !isFirstAuthorize) {
							Log.e(TAG, "切换账户出错！");
							finish();
						} else if (session == null && isFirstAuthorize) {
							// no session yet on first authorization: nothing to do
						} else {
					        if (session.isValid()) {
					    		Log.e(TAG, "切换账户登录成功跳转，Accesskey 已经变化！");
					        	
					        	// The values are copied into the statics before posting to the UI
					        	// thread, so the Runnable reads them there.
					        	googleAccessKey = session.getAccesskey();
					        	googleIggId = session.getIGGId();
								runOnUiThread(new Runnable()  
					            {  
					            	public void run() {
										
					            		Log.d("hh", "onLoginFinished, Email = " + AuthTokenTool.Email);
					            		
					            		// The email is saved locally only on success, and before
					            		// the result is returned.
					            		InvokeHelper.invokeSetGoogleAccountToLocal(AuthTokenTool.Email);
					            		
					            		Intent data = new Intent();
					            		Bundle bundle=new Bundle();   
					            		bundle.putString("token", googleAccessKey);
					            		bundle.putString("iggid", googleIggId);
					            		
					            		data.putExtras(bundle);
										setResult(RESULT_OK, data);
										finish();
					                }  
					            });  
					        } else {
					        	Log.d("hh", " session NOT valid!!!");
					        	// An invalid session also finishes without a result, so the caller
					        	// gets RESULT_CANCELED with no data.
					        	finish();
					        }
						}
					}
				});
			} 
		} else {
              runOnUiThread(new Runnable()  
	          {  
	        	  public void run() 
	        	  {  
					    Log.d("hh", "performSpecificLogin, Email is empty !");
					    // A null or empty Email cancels with no "ErrorCode" extra, unlike the same
					    // case in GoogleBindActivity.
					    setResult(RESULT_CANCELED, null);
					    finish();
				   }
	          });  
		}
	}
	
	private void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
	}
}
