/*
 * Sends one bind request with the current session's access key, the GooglePlay platform and the
 * email on a new thread, and reports through the listener on that thread. The account counts as
 * bound only when errCode is 0 and result 0 returns 1; that also marks the session, and
 * isFirstAuthorize is always false.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.util.Log;

import com.syvitia.galaxy2.NetTool;

import org.json.JSONObject;

/**
 * Binds the current game account to a platform account at the account server.
 */
public class IGGAccountBind {
    public static final String TAG = "IGGAccountBind";

    /**
     * Placeholders: access key, platform name, platform key.
     */
    static private String URL_BIND = "https://api.game.example:9000/public/bind?access_key=%1$s&platform=%2$s&platform_key=%3$s";

    public interface BindListener
    {
        void onBindFinished(boolean isSuccessful, boolean isHadBeenBound, boolean isFirstAuthorize);
    }

    public void bindToGooglePlay(String email, Activity activity, final BindListener listener)
    {
        final IGGAccountSession session = IGGAccountSession.currentSession;
        final String url = String.format(URL_BIND, session == null ? "" : session.getAccesskey(), "GooglePlay", email);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Stays -1 when the request or the parse throws, so a failure is never reported as
                // bound elsewhere.
                int errCode = -1;
                try
                {
                    // A non-200 answer gives a null body, which the JSON parse rejects, landing in
                    // the catch.
                    JSONObject json = new JSONObject(NetTool.getHtml(url, "UTF-8"));
                    errCode = json.getInt("errCode");
                    if (errCode == 0 && json.getJSONObject("result").getJSONObject("0").getInt("return") == 1)
                    {
                        session.setHasBind(true);
                        listener.onBindFinished(true, false, false);
                        return;
                    }
                    Log.d(TAG, "bindToGooglePlay refused, errCode = " + errCode + ", errStr = " + json.getString("errStr"));
                }
                catch (Exception e)
                {
                    Log.e(TAG, "bindToGooglePlay failed: " + e);
                }
                // errCode 2: the email had been bound to another account
                listener.onBindFinished(false, errCode == 2, false);
            }
        }).start();
    }
}
