/*
 * Keeps one login session in the LocalStorage area igg_login_session: the login type, id, access
 * key, bind flag and expiry time, plus any extra pairs. Every setter writes straight through to
 * storage, so storage is the source of truth. quickCreate fills storage through a throwaway
 * instance, and restoreAsCurrent then reads storage into a fresh object held in the static
 * currentSession. The expiry is stored in UTC and turned into local time on restore. verifyIfNeed
 * classifies the stored session as expired, fine or due for a server key login, and reports
 * through IGGSessionListener, on the key-login path from the asynchronous callback.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * IGGAccountSession represents the login session kept in local storage
 */
public class IGGAccountSession {
    /**
     *  TAG description for adb logcat
     */
    public static final String TAG = "IGGLoginSession";

    /**
     * Every instance opens storage under this same name, so all instances read and write the same
     * stored fields.
     */
    public static final String storageName                = "igg_login_session";
    /**
     * Keeps extra entries apart from the fixed keys loginType, IGGId, accesskey, hasBind and
     * timetoverify. For example, setExtra with key "lang" stores the entry under this prefix plus
     * "lang", and getExtra strips the prefix off again.
     */
    private static final String EXTRA_DATA_KEY_PREFIX     = "com.syvitia.sdk.account.session.extra.";
    private LocalStorage storage;
    /**
     * Holds local time after a restore, but setTimeToVerify stores whatever string it is given, so
     * the caller decides whether storage ends up with local time or UTC.
     */
    private String timeToVerify;
    private IGGSDKConstant.IGGLoginType loginType;
    private String IGGId;
    private String accessKey;
    private boolean hasBind;
    /**
     * Replaced on every restoreAsCurrent call and set to null by invalidateCurrentSession. It is a
     * plain static field with no synchronization.
     */
    public static IGGAccountSession currentSession;
    /**
     *  session status listener 
     */
    public interface IGGSessionListener
    {
    	/**
    	 * expired is true only when the stored expiry has passed. shouldGuestAutoLogin is true
    	 * only when the server key login returned no IggId. lastValidSession is the restored
    	 * session object even when it is invalid.
    	 */
    	void onSessionExpired(boolean expired, boolean shouldGuestAutoLogin, IGGAccountSession lastValidSession);
    }
    public IGGAccountSession()
    {
        // Needs IGGSDK.sharedInstance() to supply an Application before any session is built.
        storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);
    }

    /**
     * quick create session
     * @param    loginType
     * @param    IGGId
     * @param    accesskey
     * @param    hasBind
     * @param    timeToVerify (local time, stored as UTC)
     * @return   the session restored from storage
     */
    static public IGGAccountSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String IGGId,
            String accesskey, boolean hasBind, String timeToVerify)
    {
        // The setters on this instance write storage immediately. This object is then discarded in
        // favour of a fresh restore.
        IGGAccountSession lSession  = new IGGAccountSession();
        lSession.setLoginType(loginType);
        lSession.setIGGId(IGGId);
        lSession.setAccesskey(accesskey);
        lSession.setHasBind(hasBind);
        
        // timeToVerify must be non-null here. An empty string skips the UTC conversion and is
        // stored as "", which restoreAsCurrent later reads back as "".
        if (!timeToVerify.equals("")) 
        {
        	timeToVerify  = DeviceUtil.localTimeToUTC(timeToVerify);
		}
        lSession.setTimeToVerify(timeToVerify);
        
        Log.d(TAG, "quickCreate => loginType: " + loginType.name() + "|IGGId: " + IGGId
                + "|hasBind: " + hasBind + "|timeToVerify(UTC):"+timeToVerify);
        
        // Re-reads storage instead of returning lSession, so currentSession is replaced and its
        // time is local again.
        return restoreAsCurrent();
    }

    /**
     * Clears the current session.
     */
    static public IGGAccountSession invalidateCurrentSession()
    {
        Log.d(TAG, "invalidateCurrentSession");
        
        // Only the static reference is dropped. The stored values stay, so a later
        // restoreAsCurrent brings them back.
        currentSession = null;
        
        return currentSession;
    }

    static public IGGAccountSession restoreAsCurrent()
    {
        LocalStorage     lStorage;
        IGGSDKConstant.IGGLoginType   lLoginType;
        IGGAccountSession      lSession;

        lStorage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);

        try
        {
            // A stored name that matches no constant makes valueOf throw IllegalArgumentException,
            // which maps to NONE. isValid then treats a NONE session as invalid.
            lLoginType = IGGSDKConstant.IGGLoginType.valueOf(lStorage.readString("loginType"));
        }
        catch(IllegalArgumentException e)
        {
            lLoginType = IGGSDKConstant.IGGLoginType.NONE;
        }

        lSession  = new IGGAccountSession();
        lSession.loginType = lLoginType;
        lSession.IGGId = lStorage.readString("IGGId");
        lSession.accessKey = lStorage.readString("accesskey");
        lSession.hasBind      = lStorage.readBoolean("hasBind");

        // An empty stored value means no expiry is set, so it stays "" instead of being converted.
        if(!lStorage.readString("timetoverify").equals(""))
        {
        	// convert UTC to Local time
        	lSession.timeToVerify  = DeviceUtil.UTCTimeToLocal(lStorage.readString("timetoverify"));
        }
        else 
        {
        	lSession.timeToVerify = "";
        }
        
        Log.d(TAG, "loginType: " + lLoginType.name() + "|IGGId: " + lSession.IGGId
                + "|hasBind: " + lSession.hasBind + "|timeToVerify(local):"+lSession.timeToVerify);
        // Replaced even when the restored session is invalid.
        currentSession = lSession;
        return currentSession;
    }
    
    /**
     * Ignores this instance's own fields and works on a fresh restore from storage. If the stored
     * time fails to parse, the ParseException is printed and the listener is not called.
     */
    public void verifyIfNeed(final IGGSessionListener listener)
    {
        final IGGAccountSession lSession = IGGAccountSession.restoreAsCurrent();
        if (lSession.isValid()) 
        {
            Log.i(TAG, "Session fetched from local storage is valid:");
            lSession.dumpToLogCat();

            String localVerify = lSession.getTimeToVerify();
            final String  loAccessKey = lSession.getAccesskey();
        	// "1" marks that the access key must be checked by a server key login further down.
        	String validateUrlFlag = "0";
        	
            SimpleDateFormat df = null;
            Date now = null;
            Date time = null;
            long n_time = 0;
            long t_time = 0;
            
            try
			{
                if (!localVerify.equals("")) 
                {
                    now = new Date();
                	df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                	time = df.parse(localVerify);
                	n_time = now.getTime();
                    t_time = time.getTime();
                    // Example with an expiry of 10:00: at 10:00 the session has expired. At 09:30
                    // there are 1,800,000 ms left, which is at most 3,600,000, so a refresh is
                    // triggered. At 08:00 two hours are left, and the session is reported as fine.
                    if (n_time >= t_time) {
                        Log.i(TAG, "The current time is greater than the period of time");
                        // Overwrites storage with an empty guest session and then drops
                        // currentSession. The listener still gets lSession with its old values,
                        // because lSession is a separate object.
                        IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "");
                        invalidateCurrentSession();
                        listener.onSessionExpired(true, false, lSession);
                    }
                    else if ((t_time - n_time) <= (60*60*1000) ) 
                    {
                    	Log.i(TAG,"The current time period of time of less than One hour away");
                        validateUrlFlag = "1";
                    }
                    else 
                    {
                    	Log.i(TAG,"Local seesion normal, not expired");
                        listener.onSessionExpired(false, false, lSession);
                    }
                }
                else if (!loAccessKey.equals("")) 
                {
                	// With no expiry stored but a key present, the key is checked with the server.
                	Log.i(TAG,"Local effective time is empty, Session accessKey is not empty");
                    validateUrlFlag = "1";
                }
                else 
                {
                	Log.i(TAG,"No Local seesion");
                    listener.onSessionExpired(false, false, lSession);
                }
        
                // verify the access key with the server to refresh its expiry time
                if (validateUrlFlag.equals("1"))  
                {
                	// Runs asynchronously, and the listener is called from the callback. When
                	// error.isOccurred() is true, only an error is logged and the listener is not
                	// called.
                	new IGGLoginService().keyLogin(loAccessKey, new IGGLoginService.LoginOperationListener() {

                        @Override
                        public void onLoginOperationFinished(IGGError error,
                                Map<String, Object> responseParams) 
                        {
                            if(error.isOccurred())
                            {
                                Log.e(TAG, " Because the network can not connect, accesskey could not be verified");
                            }
                            else
                            {
                                String iggid = (String)responseParams.get("IggId");
                                if(iggid != null && !iggid.equals(""))
                                {
                                    // left is treated as seconds. For example, keep_time "86400"
                                    // adds 86,400,000 ms, which sets the expiry one day after now,
                                    // formatted in local time.
                                    long     left    = Long.parseLong((String)responseParams.get("keep_time"));
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); //格式化时间  
                                    Date now = new Date();
                                    String timeToVerify = df.format(now.getTime() + 1000 * left);
                                    // Writes local time to storage first. quickCreate then
                                    // converts it to UTC and rewrites it, so storage ends up in
                                    // UTC while lSession keeps the local string in memory.
                                    lSession.setTimeToVerify(timeToVerify);
                                    // Keeps the restored login type and bind flag, and takes the
                                    // new id and access key from the response.
                                    IGGAccountSession.quickCreate(lSession.loginType, responseParams.get("IggId").toString(),
                                            (String)responseParams.get("AccessKey"), lSession.hasBind, timeToVerify);
                                    Log.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                    lSession.dumpToLogCat();
                                    listener.onSessionExpired(false, false, lSession);
                                }
                                else
                                {
                                    Log.i(TAG, "accesskey expirtion from local storage is Invalid");
                                    // Same reset as on the expiry path, but here the listener gets
                                    // shouldGuestAutoLogin set to true.
                                    IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "");
                                    IGGAccountSession.invalidateCurrentSession();
                                    listener.onSessionExpired(false, true, lSession);
                                }
                            }
                        }
                    });
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else 
        {
            // A NONE type or an empty key is reported as neither expired nor due for a guest
            // auto-login.
            listener.onSessionExpired(false, false, lSession);
        }
    }
    
    /**
     * True only when the login type is not NONE and the access key is not empty. The id and the
     * expiry are not checked here.
     */
    public boolean isValid()
    {
        boolean retValue = false;
        Log.i(TAG, "In isValid");
        
        if(loginType == IGGSDKConstant.IGGLoginType.NONE)
        {
            retValue = false;
        }
        else if(accessKey.equals(""))
        {
            retValue = false;
        }
        else
        {
            retValue = true;
        }

        if(retValue)
        {
            Log.i(TAG, "Session is valid");
        }
        else
        {
            Log.w(TAG, "Session is invalid");
        }

        Log.i(TAG, "Out isValid");
        
        return retValue;
    }

    synchronized public String getAccesskey()
    {
        return accessKey;
    }

    synchronized public void setAccesskey(String accesskey)
    {
        // null is stored as "", so the equals checks in isValid and verifyIfNeed compare against
        // an empty string instead of null.
        accessKey = (accesskey == null ? "" : accesskey);
        storage.writeString("accesskey", accessKey);
    }

    synchronized public String getTimeToVerify()
    {
        return timeToVerify;
    }

    synchronized public void setTimeToVerify(String timeToVerify)
    {
    	// No UTC conversion happens here, because quickCreate does that before calling this
    	// setter.
    	this.timeToVerify = (timeToVerify == null ? "" : timeToVerify);
        storage.writeString("timetoverify", this.timeToVerify);
    }

    synchronized public boolean isHasBind()
    {
        return hasBind;
    }

    synchronized public void setHasBind(boolean hasBind)
    {
        this.hasBind = hasBind;
        storage.writeBoolean("hasBind", this.hasBind);
    }

    synchronized public IGGSDKConstant.IGGLoginType getLoginType()
    {
        return loginType;
    }

    synchronized public void setLoginType(IGGSDKConstant.IGGLoginType loginType)
    {
        this.loginType = loginType;
        // Stored by enum name so that restoreAsCurrent can read it back with valueOf.
        storage.writeString("loginType", loginType.name());
    }

    synchronized public String getIGGId()
    {
        return IGGId;
    }

    synchronized public void setIGGId(String IGGId)
    {
        this.IGGId = (IGGId == null ? "" : IGGId);
        storage.writeString("IGGId", this.IGGId);
    }
    
    /**
     * Scans every stored entry, keeps those carrying the prefix and strips it off. Values go
     * through toString, and the result is an empty map when no extras are stored.
     */
    synchronized public Map<String, String> getExtra()
    {
        Map<String, String> data = new HashMap<String, String>();

        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) 
        {
            if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) 
            {
                String realKey = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                String realValue = entry.getValue().toString();

                data.put(realKey, realValue);
            }
        }
        
        return data;
    }
    
    /**
     * Save extra infomation to session
     * @param data
     */
    synchronized public void setExtra(Map<String, String> data)
    {
        // Adds or overwrites entries only. Keys left out of data keep their stored values.
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            storage.writeString(EXTRA_DATA_KEY_PREFIX + entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Dump all data in session to log system, except the access key.
     */
    synchronized public void dumpAll()
    {
        Log.i(TAG, "dumpAll start");
        
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet())
        {
            // Skips only the access key. Every other fixed field and every extra entry is logged
            // with its full stored key.
            if ("accesskey".equals(entry.getKey()))
            {
                continue;
            }
            Log.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
        }
        
        Log.i(TAG, "dumpAll end");
    }
    
    synchronized public void dumpExtra()
    {
        Log.i(TAG, "dumpExtra start");
        String realKey;
        
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) 
        {
            if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) 
            {
                realKey = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                
                // A null value is logged at error level as the text "null".
                if (entry.getValue() != null) 
                {
                    Log.i(TAG, String.format("%s:%s", realKey, entry.getValue().toString()));
                }
                else 
                {
                    Log.e(TAG, String.format("%s:%s", realKey, "null"));
                }
            }
        }
        
        Log.i(TAG, "dumpExtra end");
    }
    
    /**
     * Dump session info to logCat
     */
    synchronized public void dumpToLogCat()
    {
        // String.valueOf prints "null" for an unset field. The access key is left out of this dump
        // as well.
        Log.i(TAG, "Session loginType: " + String.valueOf(this.loginType));
        Log.i(TAG, "Session IGG Id: " + String.valueOf(this.IGGId));
        Log.i(TAG, "Session accessKey timeToVerify: " + String.valueOf(this.timeToVerify));
        Log.i(TAG, "Session bind state: " + String.valueOf(this.hasBind));
        this.dumpExtra();
    }

}
