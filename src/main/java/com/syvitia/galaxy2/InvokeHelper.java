/*
 * Connects the game's native layer with the Android side through static methods only. The plain
 * static methods forward login, account-binding, friend, purchase, URL and settings calls to the
 * activity held in GalaxyOnline2.activityInstance, or read values back from it. The native
 * declarations are entry points implemented in native code that carry login, bind, friend and
 * account results into that layer. Most forwarders need activityInstance to be set before they are
 * called. nativeCrashed copies the recent logcat output into an error log file, and the setters at
 * the end write static fields of AuthTokenTool that other readers share.
 */
package com.syvitia.galaxy2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * c++及java通用接口
 */
public class InvokeHelper {
    /**
     * Holds only the File target of the last nativeCrashed call. It is replaced on every call and
     * never holds an open stream.
     */
    private static File fileErrorLog;
    public static native void initJVM();
    /**
     * Implemented in native code. The three paths and the version string are passed through
     * unchanged, and the int result comes back from the native side.
     */
    public static native int invokePatcher(String resPath,String newResPath,String version);
    
    /*guest login*/
    public static void RequestGuestLogin()
    {
        System.out.println("requestGuestLogin");
        // Needs GalaxyOnline2.activityInstance to be non-null. When it is null this line throws
        // NullPointerException after the println has already run, and every forwarder below
        // behaves the same way.
        GalaxyOnline2.activityInstance.requestGuestLogin();
    }
    
    public static void RequestSwitchGuestAccount()
    {
        System.out.println("requestSwitchGuestAccount");
        GalaxyOnline2.activityInstance.requestSwitchGuestAccount();
    }
    
    /**
     * Native entry points for the guest login outcome. Success carries the id and key, while
     * failure carries no detail at all.
     */
    public static native void invokeGuestLoginSuccess(String IggId, String AccessKey);
    public static native void invokeGuestLoginFailed();
    
    /*google login*/
    public static void RequestGoogleLogin()
    {
        System.out.println("requestGoogleAccountLogin");
        GalaxyOnline2.activityInstance.requestGoogleAccountLogin();
    }
    
    public static void RequestSwitchGoogleAccount()
    {
        System.out.println("requestSwitchGoogleAccount");
        GalaxyOnline2.activityInstance.requestSwitchGoogleAccount();
    }
    
    public static native void invokeGoogleLoginSuccess(String IggId, String AccessKey, String BindEmail);	
    /**
     * Unlike the guest failure, the Google and Facebook failure entry points carry an int error
     * code.
     */
    public static native void invokeGoogleLoginFailed(int errorCode);
    
    /*facebook login*/
    public static void RequestFacebookLogin()
    {
        System.out.println("requestFacebookAccountLogin");
        GalaxyOnline2.activityInstance.requestFacebookAccountLogin();
    }
    
    public static void RequestSwitchFacebookAccount()
    {
    	System.out.println("RequestSwitchFacebookAccount");
    	GalaxyOnline2.activityInstance.requestSwitchFacebookAccount();
    }
    
    public static native void invokeFacebookLoginSuccess(String IggId, String AccessKey, String BindEmail);
    public static native void invokeFacebookLoginFailed(int errorCode);
    
    /*bind*/
    
    public static void RequestBindGoogleAccount(String strEmail, String strPass)
    {
        Log.d("hh", "id="+strEmail);
        System.out.println("RequestBindGoogleAccount");
        // Both strings reach the activity unchanged. No checking for empty or null values happens
        // here.
        GalaxyOnline2.activityInstance.requestBindGoogleAccount(strEmail, strPass);
    }
    
    public static native void invokeBindGoogleAccountError(int errorCode);
    public static native void invokeBindGoogleAccountSuccess();
    
    public static void RequestBindFacebookAccount(String strEmail, String strPass)
    {
    	Log.d("hh", "id="+strEmail);
    	System.out.println("requestBindFacebookAccount");
    	GalaxyOnline2.activityInstance.requestBindFacebookAccount(strEmail, strPass);
    }
    
    public static native void invokeBindFacebookError(int errorCode);
    public static native void invokeBindFacebookSuccess();
    
    
    
    
    /*initial Login Server*/
    
    public static native void invokeInitLoginServer(String strURL, int nPort);
    
    public static void SendRequest(long cmd, String url)
    {
        GalaxyOnline2.activityInstance.sendRequest(cmd, url);
    }
    
    /**
     * Each filter method only forwards its argument, so any required order between the Start and
     * End calls must be enforced by the activity and not here.
     */
    public static void StartSendRequestFilter(long inc)
    {
        GalaxyOnline2.activityInstance.startSendRequestFilter(inc);
    }
    
    public static void EndSendRequestFilter(String url)
    {
        GalaxyOnline2.activityInstance.endSendRequestFilter(url);
    }
    
    public static native void invokeAddFriendEnd();
    public static native void invokeAddFriend(String openId, String nickName, String uid);
    
    public static void DownloadFacebookImage(long openId)
    {
    }
    
    public static void ClearFacebookToken()
    {
        GalaxyOnline2.activityInstance.clearFacebookToken();
    }
        
    /*buy*/
    public static void BuyProduct(String product_id,long cost)
    {
        // The cost is passed on as a long here, while MyCardBuyProduct takes an int cost.
        GalaxyOnline2.activityInstance.buyItem(product_id, cost);
    }
    
    public static void MyCardBuyProduct(long iggid, String service_code, String sn, int cost)
    {
        GalaxyOnline2.activityInstance.myCardBuyItem(iggid, service_code, sn, cost);

    }
    
    /*url*/
   public static void LoadURL(int x,String url) {
      // Zero selects openUrl with the URL alone, and any other value, including a negative one,
      // goes to showURL together with x. For example, LoadURL(0,"u") calls openUrl("u"), while
      // LoadURL(3,"u") calls showURL(3,"u").
      if(x == 0)
      {
          GalaxyOnline2.activityInstance.openUrl(url);
      }
      else
      {
          GalaxyOnline2.activityInstance.showURL(x,url);
      }
       // Runs on both branches, but only after the dispatch, so nothing is printed if the dispatch
       // throws.
       System.out.println(url);
   }

   public static void showOffers() {
	   GalaxyOnline2.activityInstance.showOffers();
   }
   
   public static void showMetapsOffers(String uid){
	   GalaxyOnline2.activityInstance.showMetapsOffers(uid);
   }
   
   public static void sendEmail(String address){
	   GalaxyOnline2.activityInstance.sendEmail(address);
   }

   /*get store size*/ 
    public static int GetRemainSpace() {
        return 256;
    }

    public static void PostAdxInfo(boolean isUpgrade, int version)
    {
    	GalaxyOnline2.activityInstance.postAdxInfo(isUpgrade, version);
    }

    
    public static String getAppVersion() {
        return GalaxyOnline2.activityInstance.getAppVersion();
    }
    
    public static boolean getAppDebugable() {
        return GalaxyOnline2.activityInstance.getAppDebugable();
    }
	
	public static boolean getHasBind() {
        return GalaxyOnline2.activityInstance.getHasBind();
    }
	
	public static String getDeviceInfo(){
		return GalaxyOnline2.activityInstance.getDeviceInfo();
	}
    /**
     * Dumps the latest logcat lines and replaces the error log's content with them. It throws
     * IOException only when starting logcat or reading its output fails, because write errors are
     * caught inside write2ErrorLog.
     */
    public static void nativeCrashed() throws IOException {
        Log.e("zq", "onNativeCrashed");
        // -d makes logcat dump and exit instead of streaming, so readFromLogcat reaches end of
        // stream. -t 100 keeps only the most recent 100 lines, and threadtime adds date, time, pid
        // and tid to each line.
        String[] command = new String[] { "logcat", "-d", "-t", "100", "-v", "threadtime","tag:I"};

        Process process = Runtime.getRuntime().exec(command);
        InputStream inputStream = process.getInputStream();

        String logs = readFromLogcat(inputStream);
        // Destroyed only after the whole output has been read, so no lines are cut off.
        process.destroy();
        Log.e("zq", logs);
        // A new File is built on every call, and the static field is reassigned to it.
        fileErrorLog = new File(PATH_ERROR_LOG);
        write2ErrorLog(fileErrorLog, logs);
    }

    /**
     * Reads line by line until end of stream and appends "\n" after each line, including the last
     * one. For example, lines "a" and "b" give "a\nb\n", and an empty stream gives "". It blocks
     * until the source closes.
     */
    public static String readFromLogcat(InputStream inputStream)
            throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(
                inputStream), 8096);
        String line = "";
        StringBuilder strLogs = new StringBuilder();
        while ((line = br.readLine()) != null) {
            strLogs.append(line);
            strLogs.append("\n");
        }
        return strLogs.toString();
    }

    /**
     * Absolute path joined with File.separator, which gives
     * /data/data/com.syvitia.android.galaxyonline3/files/error.log on Android, this app's own
     * files folder.
     */
    public static final String PATH_ERROR_LOG = File.separator + "data"
            + File.separator + "data" + File.separator + "com.syvitia.android.galaxyonline3"
            + File.separator + "files" + File.separator + "error.log";

    /**
     * Replaces the file instead of appending to it. Any exception is printed and dropped, so the
     * caller is never told that the write failed.
     */
    private static void write2ErrorLog(File fileError, String strLogs) {
        FileOutputStream fos = null;
        try {
            if (fileError.exists()) {
                fileError.delete();
            } else {
                // Parent folders are created only when the file is missing. An existing file is
                // deleted first, and createNewFile then makes it again.
                fileError.getParentFile().mkdirs();
            }
            fileError.createNewFile();
            fos = new FileOutputStream(fileError);
            // getBytes encodes with the platform default charset.
            fos.write(strLogs.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fos stays null when a failure happens before the stream opens, so close is attempted
            // only on a stream that was actually opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public static native String invokeGetGoogleAccountFromLocal();
    
    public static native void invokeSetGoogleAccountToLocal(String strEmail);
    
    public static native void invokeSetFaceBookFriendsNotInGame(String[] openIDs, String[] openIDsName);
    
    public static native void invokeSetAllGoogleAccount(String[] strEmails);
    
    public static void getAllGoogleAccount()
    {
        // Only triggers the tool through the activity. Nothing is returned to the caller here.
        GalaxyOnline2.activityInstance.getAuthTokenTool().getAllGoogleAccount();
    }

    public static native void invokeQuit();

    public static void onRequestBindError(int nError)
    {
        GalaxyOnline2.activityInstance.onRequestBindError(nError);
        
    }
    
    public static void setBindEmail(String strBindEmail)
    {
        // Writes a static field of AuthTokenTool, so no activity instance is needed and every
        // later reader sees the new value. setEmail below works the same way.
        AuthTokenTool.BindEmail = strBindEmail;
    }
    
    public static native String invokeGetSubVersion();
    
    public static void onGoogleLoginFailed(int nError)
    {
        GalaxyOnline2.activityInstance.onGoogleLoginFailed(nError);
    }
    
    public static void setEmail(String strEmail)
    {
        AuthTokenTool.Email = strEmail;
    }
    
    public static long getGameID()
    {
        return GalaxyOnline2.activityInstance.getGameID();
    }
    
    public static void setChangeFaceBookAccount(int nMark)
    {
        GalaxyOnline2.activityInstance.setChangeFaceBookAccount(nMark);
        
    }
    
    public static void patchAndRestartApp(){
    	GalaxyOnline2.activityInstance.patchAndRestartApp();
    }
    
    public static void getFaceBookFriends(int nType){
    	GalaxyOnline2.activityInstance.requestFriends(nType);
    }
    
    public static void inviteFBFriend(String szInviteMsg){
    	GalaxyOnline2.activityInstance.inviteFBFriend(szInviteMsg);
    }

    public static int getLanguage(){
    	return GalaxyOnline2.activityInstance.getLanguage();
    }
    
    public static boolean isMyCardVersion(){
    	return GalaxyOnline2.activityInstance.isMyCardVersion();
    }
    
    public static int getDebugType(){
    	return GalaxyOnline2.activityInstance.getDebugType();
    }
    public static boolean isIgnoreMaintain(){
    	return GalaxyOnline2.activityInstance.isIgnoreMaintain();
    }
    public static String getPackageName() {
        return GalaxyOnline2.activityInstance.getPackageName();
    }
    
    public static int getAccountType() {
        // These four call static methods of GalaxyOnline2 rather than the activity instance, so
        // they work even before activityInstance is set.
        return GalaxyOnline2.getAccountType();
    }
    
    public static String getAccountName() {
        return GalaxyOnline2.getAccountName();
    }
    
    public static int getGcmStatus() {
        return GalaxyOnline2.getGcmStatus();
    }
    
    public static void setGcmStatus(int nStatus) {
        GalaxyOnline2.setGcmStatus(nStatus);
    }
}
