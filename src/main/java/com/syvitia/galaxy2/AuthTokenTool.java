/*
 * Holds account-linking state and runs the network calls for Facebook login and Facebook binding.
 * Each outcome goes back to the GalaxyOnline2 activity through onFacebookLoginSuccess,
 * onFacebookLoginFailed or onBindFacebookError. The public static strings are shared state:
 * bindFacebookAccount reads IGG_BIND_FACEBOOK and BindToken, while GoogleBindActivity and
 * GoogleLoginActivity read BindEmail and Email and end with an error when these are empty. Network
 * work runs on AsyncTask background threads, and every callback to the activity is made from a
 * background thread, not the UI thread.
 */
package com.syvitia.galaxy2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;


public class AuthTokenTool { 
	
	private static AuthTokenTool instance;
	private GalaxyOnline2 mActivity;
	
	/**
	 * A lazily created singleton. Only the first caller's activity is kept; later calls return the
	 * same instance even when given a different activity.
	 */
	public static AuthTokenTool getInstance(GalaxyOnline2 activity)
	{
	    if(instance == null)
	    	instance = new AuthTokenTool(activity);
	    return instance;
	}
	
	public static String IGG_BIND_FACEBOOK;
	public static String BindToken;
	public static String BindId;
	public static String BindEmail;
	public static String Email;
	
	static private String IGG_URL_FACEBOOK = "https://api.game.example:9000/public/3rd_guest_login_by_key?platform_id=%1$s&platform_key=%2$s&s_type=%3$s&m_game_id=%4$s&keep_time=1296000";	
	
	public void getAllGoogleAccount()
	{
		Log.d("zs", "AuthTokenTool getAllGoogleAccount");

		
		// Only accounts of type "com.google" are collected. Their names go to InvokeHelper as an
		// array, which is empty when the device has none.
		Account[] accounts = AccountManager.get(this.mActivity).getAccountsByType("com.google");
		
		String[] arryAllGoogleAccount = new String[accounts.length];
		for (int i=0; i<accounts.length; i++)
		{
			arryAllGoogleAccount[i] = accounts[i].name;
		}
		
		InvokeHelper.invokeSetAllGoogleAccount(arryAllGoogleAccount);
	}
	
	
    AuthTokenTool(GalaxyOnline2 activity) {
    	mActivity = activity;
    }	

    
    public void bindFacebookAccount(String fbToken) { 
    	final String final_fbToken = fbToken;
    	
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void,Void>() {
			
        @Override
        protected Void doInBackground(Void... arg0) {
           // IGG_BIND_FACEBOOK is used as a format template, filled with BindToken and then the
           // Facebook token. Both statics must be set before this runs.
           String strUrl = String.format(IGG_BIND_FACEBOOK, BindToken, final_fbToken);
           JSONObject jsonParent = null;
          
           String str =null;
           try {
               str = NetTool.getHtml(strUrl,"UTF-8");
               Log.d("hh", "AuthTokenTool,bindFacebookAccount,getHtml: " + str);
           } catch (Exception e) {
               // A request failure is reported as -3 from a newly started thread, and the task
               // returns before any parsing.
               e.printStackTrace();
               (new Thread(new Runnable() 
               {    
                    @Override
                    public void run() 
                    {
         	           mActivity.onBindFacebookError(-3);
         	           }
                } )  ).start();
               return null;
           }
          
           int result;
           try {
               Log.d("hh", "AuthTokenTool,bindFacebookAccount, get response");
               jsonParent = new JSONObject(str);
       
               // The response must hold result."0".return as a numeric string. The value 0 means
               // the server refused the bind and reports -4; any other number reports 0 for
               // success. Missing keys or a non-number fall into the catch and also report -4.
               result = Integer.valueOf(jsonParent.getJSONObject("result").getJSONObject("0").getString("return"));
               Log.d("hh", "AuthTokenTool,bindFacebookAccount, result = " + result);
           
               if(result == 0)
               {
                	 Log.d("hh", "AuthTokenTool,bindFacebookAccount(), errCode=" + jsonParent.getString("errCode") + ", errStr=" + jsonParent.getString("errStr"));
                     mActivity.onBindFacebookError(-4); 
                }
                else
                {
                    Log.d("hh", "AuthTokenTool,bindFacebookAccount, Bind OK"); 
                    mActivity.onBindFacebookError(0);
                }
           } catch (Exception e) {
                Log.d("hh", "AuthTokenTool,bindFacebookAccount, Bind Error");
                e.printStackTrace();
                mActivity.onBindFacebookError(-4); 
           }
           return null;
				}
		};
	
		task.execute(null, null, null);
	}
    
    
    
	public void LoginFacebookAccount(String _fbId,String _fbToken,String _gameIdString,String _fbName)
	{
		final String final_fbId = _fbId;
		final String final_fbToken = _fbToken;
		final String final_fbGameIdString = _gameIdString;
		final String final_fbName = _fbName;
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void,Void>() {
		@Override
		protected Void doInBackground(Void... arg0) {
		
		String strUrl =null;
		try
		{
		    // Fills platform_id, platform_key, s_type and m_game_id in that order, with s_type
		    // always set to "Facebook".
		    strUrl =  String.format(IGG_URL_FACEBOOK,final_fbId,final_fbToken,"Facebook",final_fbGameIdString);
		   Log.d("hh", "LoginFacebookAccount:" + final_fbId + ","
		                            + final_fbName + "," + final_fbGameIdString);
		    String iggResult = NetTool.getHtml(strUrl,"utf-8");
		    Log.d("hh", " LoginFacebookAccount: iggResult received");
		    // A null body reports -2, the same code used below for parse errors and other
		    // exceptions.
		    if(iggResult ==null)
		    {
		          mActivity.onFacebookLoginFailed(-2);
		          Log.d("hh", "LoginFacebookAccount iggResult is:null  ");
		    }
		    else
		    {
		           // Drops anything after the last closing brace before parsing. With no brace,
		           // lastIndexOf returns -1 and substring(0, 0) gives an empty string, which fails
		           // parsing and reports -2.
		           iggResult = iggResult.substring(0,iggResult.lastIndexOf("}")+1);
		           JSONObject json=new JSONObject(iggResult);
		           String errCodeStr = json.getString("errCode");
		           int errCode = Integer.valueOf(errCodeStr);
		           // errCode 0 means success. The callback gets result.iggid and result.access_key
		           // along with GalaxyOnline2.g_fbName, not the _fbName argument.
		           if (errCode==0)
		           {
		               Log.d("hh", "LoginFacebookAccount errCode == 0");
		               JSONObject result = json.getJSONObject("result");
		               final String iggId = result.getString("iggid");
		               final String iggToken = result.getString("access_key");
		               final String fbName = GalaxyOnline2.g_fbName;
		              
		                 // Both the success and the failure callback run in a further AsyncTask
		                 // started from this background thread, not directly here.
		                 AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void,Void>() {
		                 @Override
		                 protected Void doInBackground(Void... arg0) {
		                           Log.d("hh", "LoginFacebookAccount:" + iggId + "::" +final_fbId + "::" + fbName);
		                           mActivity.onFacebookLoginSuccess(iggId,fbName,iggToken);
		                           return null;
		                  }     
		             };
		            task.execute();
		           }
		           else 
		           {
		                Log.d("hh", "LoginFacebookAccount() Errcode = " + errCode);
		                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void,Void>() {
		                   @Override
		                   protected Void doInBackground(Void... arg0) {
		                         mActivity.onFacebookLoginFailed(errCode);
		                         return null;
		                   }
		                 };
		                 task.execute();

		            }
		     } 
		}
		catch (JSONException e)
		{
		       e.printStackTrace();
		       mActivity.onFacebookLoginFailed(-2);
		}
		catch (FacebookError e)
		{
		      e.printStackTrace();
		}
		catch (Exception e)
		{
		       e.printStackTrace();
		       mActivity.onFacebookLoginFailed(-2);
		}
		
		return null;
		}
		};
		task.execute();
	}
 
}
