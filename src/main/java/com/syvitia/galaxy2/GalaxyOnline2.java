/*
 * Sets up the native engine link, the SDK's application and the saved account session when
 * created, then serves the engine's requests: guest, Google and Facebook logins and binds,
 * Facebook friends and requests, purchases, web pages, offer walls, patching, app and device info
 * and push status. Results go back to the engine through InvokeHelper's invoke calls, often from
 * callbacks on other threads or from activity results. The static activityInstance and
 * IGGAccountSession.currentSession are the state these methods share, so onCreate has to run
 * before the rest. Guest and Facebook logins create the current session before the engine is told.
 */
package com.syvitia.galaxy2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.GooglePlayBilling;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.syvitia.android.galaxyonline3.R;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import offerwall.AdxTracker;
import offerwall.MetapsOfferWall;
import offerwall.OfferWall;
import tw.com.mycard.MyCardBilling;

/**
 * The game's launcher activity: the game engine (native code) calls it through InvokeHelper.
 */
public class GalaxyOnline2 extends Activity {

	/**
	 * Set in onCreate; the static GCM status methods read preferences through it, so they need the
	 * activity to have been created first.
	 */
	public static GalaxyOnline2 activityInstance = null;
	/**
	 * Name from the last Facebook authorization completed by requestFacebookAccountLogin; empty
	 * until then, and a bind does not change it.
	 */
	public static String g_fbName = "";
	public static final String GO3_Sender_ID = "1051019902";

	/**
	 * Request codes for the two Google activities; onActivityResult tells their results apart by
	 * them.
	 */
	static final int REQUEST_GOOGLE_LOGIN = 1;
	static final int REQUEST_GOOGLE_BIND = 2;
	/** Facebook logins are kept this many seconds, as IGG_URL_FACEBOOK asks. */
	static final long FACEBOOK_KEEP_TIME = 1296000;

	private AuthTokenTool authTokenTool;
	private Facebook facebook = new Facebook();
	/**
	 * Nonzero makes the next requestFacebookAccountLogin log out first; that call resets it to 0,
	 * so one mark acts once.
	 */
	private int changeFacebookAccount = 0;
	/**
	 * Friend ids gathered by startSendRequestFilter until endSendRequestFilter sends one request
	 * to them and empties the list.
	 */
	private List<String> requestFilter = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;

		// The native library is loaded before the first InvokeHelper call.
		System.loadLibrary("galaxy");
		InvokeHelper.initJVM();
		// The login server's address and port come from resources and are handed to the engine.
		InvokeHelper.invokeInitLoginServer(getString(R.string.login_server_url), getResources().getInteger(R.integer.login_server_port));

		// The SDK gets the application before any SDK class is used below, since they keep their
		// data in it.
		IGGSDK.sharedInstance().setApplication(getApplication());
		authTokenTool = AuthTokenTool.getInstance(this);
		// Replaces the static Facebook bind URL template; %1$s takes the access key and %2$s the
		// platform key.
		AuthTokenTool.IGG_BIND_FACEBOOK = "https://api.game.example:9000/public/bind?access_key=%1$s&platform=Facebook&platform_key=%2$s";

		// Restores the saved session as current and checks it if needed; the listener only logs
		// whether it expired.
		IGGAccountSession.restoreAsCurrent().verifyIfNeed(new IGGAccountSession.IGGSessionListener() {
			@Override
			public void onSessionExpired(boolean expired, boolean shouldGuestAutoLogin, IGGAccountSession lastValidSession) {
				Log.d("hh", "onSessionExpired, expired = " + expired + ", shouldGuestAutoLogin = " + shouldGuestAutoLogin);
			}
		});

		// The intro video activity opens over this one on every creation.
		startActivity(new Intent(this, VedioActivity.class));
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close the activity; the engine is told to quit
		// instead.
		InvokeHelper.invokeQuit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("hh", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
		// A Google login result carries the account's iggid and token as extras, and the email is
		// taken from AuthTokenTool.Email; any other result reports -1.
		if (requestCode == REQUEST_GOOGLE_LOGIN) {
			if (resultCode == RESULT_OK) {
				InvokeHelper.invokeGoogleLoginSuccess(data.getStringExtra("iggid"), data.getStringExtra("token"), AuthTokenTool.Email);
			} else {
				onGoogleLoginFailed(-1);
			}
		} else if (requestCode == REQUEST_GOOGLE_BIND) {
			if (resultCode == RESULT_OK) {
				InvokeHelper.invokeBindGoogleAccountSuccess();
			} else {
				// A failed bind reports the ErrorCode extra, or -1 when the result has no data or
				// no such extra.
				onRequestBindError(data == null ? -1 : data.getIntExtra("ErrorCode", -1));
			}
		}
	}

	/*account*/
	public static int getAccountType() {
		IGGAccountSession session = IGGAccountSession.currentSession;
		// Ordinal of the login type: with the order NONE, GUEST, GOOGLE_PLAY, FACEBOOK a Facebook
		// session gives 3, and no session gives 0, the same as NONE.
		return session == null ? 0 : session.getLoginType().ordinal();
	}

	public static String getAccountName() {
		IGGAccountSession session = IGGAccountSession.currentSession;
		// The name extra is set by the Facebook and Google Play logins; a missing session or name
		// gives an empty string.
		String name = session == null ? null : session.getExtra().get("name");
		return name == null ? "" : name;
	}

	public boolean getHasBind() {
		// False when there is no session.
		return IGGAccountSession.currentSession != null && IGGAccountSession.currentSession.isHasBind();
	}

	public AuthTokenTool getAuthTokenTool() {
		return authTokenTool;
	}

	/*guest login*/
	public void requestGuestLogin() {
		// guestLogin uses the ANDROID_ID as both platform id and platform key.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new IGGLoginService().guestLogin(deviceId, String.valueOf(getGameID()), new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> responseParams) {
				String iggId = (String) responseParams.get("IggId");
				// Runs on the request thread. An unreachable server sets the error and a refused
				// login leaves IggId empty; both report failure.
				if (error.isOccurred() || iggId.equals("")) {
					InvokeHelper.invokeGuestLoginFailed();
					return;
				}
				String accessKey = (String) responseParams.get("AccessKey");
				// localTimeAfter turns the server's keep_time, in seconds, into a local time
				// string that far ahead; 1296000 gives 15 days from now.
				IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, iggId, accessKey, false,
						DeviceUtil.localTimeAfter(Long.parseLong((String) responseParams.get("keep_time"))));
				InvokeHelper.invokeGuestLoginSuccess(iggId, accessKey);
			}
		});
	}

	public void requestSwitchGuestAccount() {
		// Switching just runs a new guest login.
		requestGuestLogin();
	}

	/*google login*/
	public void requestGoogleAccountLogin() {
		// The result arrives in onActivityResult under REQUEST_GOOGLE_LOGIN.
		startActivityForResult(new Intent(this, GoogleLoginActivity.class), REQUEST_GOOGLE_LOGIN);
	}

	public void requestSwitchGoogleAccount() {
		requestGoogleAccountLogin();
	}

	public void onGoogleLoginFailed(int nError) {
		InvokeHelper.invokeGoogleLoginFailed(nError);
	}

	public void requestBindGoogleAccount(String strEmail, String strPass) {
		// GoogleBindActivity's result comes back in onActivityResult under REQUEST_GOOGLE_BIND.
		startActivityForResult(new Intent(this, GoogleBindActivity.class), REQUEST_GOOGLE_BIND);
	}

	public void onRequestBindError(int nError) {
		InvokeHelper.invokeBindGoogleAccountError(nError);
	}

	/*facebook login*/
	public void setChangeFaceBookAccount(int nMark) {
		changeFacebookAccount = nMark;
	}

	public void requestFacebookAccountLogin() {
		// A pending account change logs out first, so authorize asks again instead of reusing the
		// last login, and the flag is cleared for later logins.
		if (changeFacebookAccount != 0) {
			facebook.logout();
			changeFacebookAccount = 0;
		}
		facebook.authorize(this, new Facebook.DialogListener() {
			@Override
			public void onComplete(String userId, String accessToken, String userName) {
				g_fbName = userName;
				authTokenTool.LoginFacebookAccount(userId, accessToken, String.valueOf(getGameID()), userName);
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Log.d("hh", "requestFacebookAccountLogin, " + e.getMessage());
				// Any Facebook error, a cancel included as FacebookTest shows, reaches the engine
				// as -1.
				onFacebookLoginFailed(-1);
			}
		});
	}

	public void requestSwitchFacebookAccount() {
		// Logs out every time, whatever changeFacebookAccount holds; the login's own check then
		// finds nothing to do.
		facebook.logout();
		requestFacebookAccountLogin();
	}

	public void onFacebookLoginSuccess(String iggId, String fbName, String token) {
		// Facebook sessions are kept for FACEBOOK_KEEP_TIME, 1296000 seconds or 15 days, instead
		// of a keep_time from the server, and get the name extra that getAccountName returns.
		IGGAccountSession session = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.FACEBOOK, iggId, token, true, DeviceUtil.localTimeAfter(FACEBOOK_KEEP_TIME));
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("name", fbName);
		session.setExtra(extra);
		InvokeHelper.invokeFacebookLoginSuccess(iggId, token, fbName);
	}

	public void onFacebookLoginFailed(int nError) {
		InvokeHelper.invokeFacebookLoginFailed(nError);
	}

	public void clearFacebookToken() {
		facebook.logout();
	}

	public void requestBindFacebookAccount(String strEmail, String strPass) {
		facebook.authorize(this, new Facebook.DialogListener() {
			@Override
			public void onComplete(String userId, String accessToken, String userName) {
				// The bind needs the current game account's access key, empty without a session,
				// and the Facebook user id; both are set as statics before bindFacebookAccount
				// runs.
				AuthTokenTool.BindToken = IGGAccountSession.currentSession == null ? "" : IGGAccountSession.currentSession.getAccesskey();
				AuthTokenTool.BindId = userId;
				authTokenTool.bindFacebookAccount(accessToken);
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Log.d("hh", "requestBindFacebookAccount, " + e.getMessage());
				// An authorization error during a bind reports -2.
				onBindFacebookError(-2);
			}
		});
	}

	public void onBindFacebookError(int nError) {
		// A code of 0 means the bind succeeded: the current session is marked bound before the
		// engine is told.
		if (nError == 0) {
			IGGAccountSession.currentSession.setHasBind(true);
			InvokeHelper.invokeBindFacebookSuccess();
		} else {
			InvokeHelper.invokeBindFacebookError(nError);
		}
	}

	/*facebook friends*/
	public void requestFriends(int nType) {
		Log.d("hh", "requestFriends, nType = " + nType);
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		// Friends who play go to the engine one at a time, with the id as both first and third
		// argument; the rest are gathered and sent as two matching arrays after
		// invokeAddFriendEnd. nType is only logged.
		for (Facebook.Friend friend : facebook.getFriends()) {
			if (friend.playsGame) {
				InvokeHelper.invokeAddFriend(friend.id, friend.name, friend.id);
			} else {
				ids.add(friend.id);
				names.add(friend.name);
			}
		}
		InvokeHelper.invokeAddFriendEnd();
		InvokeHelper.invokeSetFaceBookFriendsNotInGame(ids.toArray(new String[0]), names.toArray(new String[0]));
	}

	public void inviteFBFriend(String szInviteMsg) {
		List<String> ids = new ArrayList<String>();
		for (Facebook.Friend friend : facebook.getFriends()) {
			if (!friend.playsGame)
				ids.add(friend.id);
		}
		// Invitations go only to friends who don't play, with request type invite.
		facebook.sendRequest(szInviteMsg, "invite", ids);
	}

	public void sendRequest(long cmd, String url) {
		List<String> ids = new ArrayList<String>();
		for (Facebook.Friend friend : facebook.getFriends()) {
			ids.add(friend.id);
		}
		// Goes to every friend, with cmd as the request type text; cmd 5 gives 5.
		facebook.sendRequest(url, String.valueOf(cmd), ids);
	}

	public void startSendRequestFilter(long inc) {
		requestFilter.add(String.valueOf(inc));
	}

	public void endSendRequestFilter(String url) {
		// A copy is sent, so clearing the filter right after leaves the sent list intact; an empty
		// filter sends to no one, with no request type.
		facebook.sendRequest(url, null, new ArrayList<String>(requestFilter));
		requestFilter.clear();
	}

	/*buy*/
	public void buyItem(String productId, long cost) {
		// A false return from the billing call shows a short toast; nothing is sent to the engine
		// here.
		if (!GooglePlayBilling.purchase(productId, cost))
			showToast("The purchase did not go through.");
	}

	public void myCardBuyItem(long iggid, String serviceCode, String sn, int cost) {
		if (!MyCardBilling.purchase(iggid, serviceCode, sn, cost))
			showToast("The purchase did not go through.");
	}

	private void showToast(final String str) {
		// A toast needs a thread with a looper, so it is posted to the UI thread and callers on
		// any thread can use it.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*url*/
	public void openUrl(String url) {
		// Opens the URL in whichever app handles ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void showURL(int x, final String url) {
		Log.d("hh", "showURL, x = " + x);
		// Views and dialogs have to be built on the UI thread; x is only logged.
		runOnUiThread(new Runnable() {
			public void run() {
				WebView webView = new WebView(GalaxyOnline2.this);
				webView.loadUrl(url);
				Dialog dialog = new Dialog(GalaxyOnline2.this);
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}

	public void sendEmail(String address) {
		// A mailto URI with ACTION_SENDTO lets mail apps handle it.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	/*offers*/
	public void showOffers() {
		// Both offer walls are opened on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				OfferWall.show(GalaxyOnline2.this);
			}
		});
	}

	public void showMetapsOffers(final String uid) {
		runOnUiThread(new Runnable() {
			public void run() {
				MetapsOfferWall.show(GalaxyOnline2.this, uid);
			}
		});
	}

	public void postAdxInfo(boolean isUpgrade, int version) {
		AdxTracker.report(isUpgrade, version);
	}

	/*patch*/
	public void patchAndRestartApp() {
		// The patcher gets the current res folder, a res_new path beside it and the engine's
		// sub-version; its result is only logged, and the app restarts either way.
		String resPath = getFilesDir().getAbsolutePath() + "/res";
		int result = InvokeHelper.invokePatcher(resPath, resPath + "_new", InvokeHelper.invokeGetSubVersion());
		Log.d("hh", "patchAndRestartApp, invokePatcher = " + result);
		Intent intent = new Intent(this, GalaxyOnline2.class);
		// CLEAR_TOP with NEW_TASK starts this activity again, and finish() closes the current one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/*info*/
	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Empty when the package info can't be found.
			return "";
		}
	}

	public boolean getAppDebugable() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public String getDeviceInfo() {
		// Model and Android release joined by a comma.
		return Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	public long getGameID() {
		return getResources().getInteger(R.integer.game_id);
	}

	public int getLanguage() {
		// Position of the device's language code in the languages array; if the array holds en,
		// fr, a French device gives 1, and a language not in the array gives 0.
		int index = Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(Locale.getDefault().getLanguage());
		return index < 0 ? 0 : index;
	}

	public boolean isMyCardVersion() {
		return getResources().getBoolean(R.bool.my_card_version);
	}

	public int getDebugType() {
		return getResources().getInteger(R.integer.debug_type);
	}

	public boolean isIgnoreMaintain() {
		return getResources().getBoolean(R.bool.ignore_maintain);
	}

	/*push*/
	public static int getGcmStatus() {
		// Defaults to 1 when no status was saved.
		return PreferenceManager.getDefaultSharedPreferences(activityInstance).getInt("GcmStatus", 1);
	}

	public static void setGcmStatus(int nStatus) {
		// commit writes synchronously, so a read right after sees the value.
		PreferenceManager.getDefaultSharedPreferences(activityInstance).edit().putInt("GcmStatus", nStatus).commit();
	}
}
