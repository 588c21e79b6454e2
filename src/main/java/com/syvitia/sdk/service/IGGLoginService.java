/*
 * Builds a login URL from a template, fetches it on a new thread and reduces the JSON answer to
 * IggId, AccessKey and keep_time strings. A guest login is a platform login with the device id as
 * both id and key. Each request calls its listener once.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.galaxy2.NetTool;
import com.syvitia.sdk.error.IGGError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Logins at the account server. Each request runs on its own thread, and the listener is called
 * there.
 */
public class IGGLoginService {
    public static final String TAG = "IGGLoginService";

    /**
     * Placeholders: platform id, platform key, login type, game id; keep_time is always requested
     * as 1296000 seconds, the same 15 days as FACEBOOK_KEEP_TIME.
     */
    static private String URL_PLATFORM_LOGIN = "https://api.game.example:9000/public/3rd_guest_login_by_key?platform_id=%1$s&platform_key=%2$s&s_type=%3$s&m_game_id=%4$s&keep_time=1296000";
    static private String URL_KEY_LOGIN = "https://api.game.example:9000/public/key_login?access_key=%1$s";

    public interface LoginOperationListener
    {
        /**
         * error is occurred when the server could not be reached. A refused login gives an
         * IggId of "".
         */
        void onLoginOperationFinished(IGGError error, Map<String, Object> responseParams);
    }

    public void guestLogin(String deviceId, String gameId, LoginOperationListener listener)
    {
        platformLogin(deviceId, deviceId, "Guest", gameId, listener);
    }

    public void platformLogin(String platformId, String platformKey, String type, String gameId, LoginOperationListener listener)
    {
        request(String.format(URL_PLATFORM_LOGIN, platformId, platformKey, type, gameId), listener);
    }

    public void keyLogin(String accessKey, LoginOperationListener listener)
    {
        request(String.format(URL_KEY_LOGIN, accessKey), listener);
    }

    private void request(final String url, final LoginOperationListener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // IggId starts empty, so a refused or failed login reads as empty; the other keys
                // are present only on success.
                Map<String, Object> responseParams = new HashMap<String, Object>();
                responseParams.put("IggId", "");
                try
                {
                    JSONObject json = new JSONObject(NetTool.getHtml(url, "UTF-8"));
                    // A refused login still reports no error, only the empty IggId.
                    if (json.getInt("errCode") == 0)
                    {
                        JSONObject result = json.getJSONObject("result");
                        responseParams.put("IggId", result.getString("iggid"));
                        responseParams.put("AccessKey", result.getString("access_key"));
                        responseParams.put("keep_time", result.getString("keep_time"));
                    }
                    else
                    {
                        Log.w(TAG, "login refused, errCode = " + json.getInt("errCode"));
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "login request failed: " + e);
                    // A non-200 answer, where getHtml returns null, or a malformed body lands here
                    // with the exception as the error.
                    listener.onLoginOperationFinished(new IGGError(e), responseParams);
                    return;
                }
                listener.onLoginOperationFinished(new IGGError(null), responseParams);
            }
        }).start();
    }
}
