/*
 * Logs in through IGGLoginService.platformLogin with the email as both platform id and key under
 * type GooglePlay, and builds a GOOGLE_PLAY session from the answer with the email as its name
 * extra. The listener runs on the request thread; it gets null on failure, and isFirstAuthorize is
 * always false.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.util.Log;

import com.syvitia.android.galaxyonline3.R;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in to the game account linked to a platform account, creating it on the first login.
 */
public class IGGAccountLogin {
    public static final String TAG = "IGGAccountLogin";

    public interface SwitchLoginListener
    {
        void onSwitchLoginFinished(IGGAccountSession session, boolean isFirstAuthorize);
    }

    public void loginWithGooglePlay(final String email, Activity activity, final SwitchLoginListener listener)
    {
        // The game id comes from the same resource that GalaxyOnline2.getGameID reads.
        String gameId = String.valueOf(activity.getResources().getInteger(R.integer.game_id));
        new IGGLoginService().platformLogin(email, email, "GooglePlay", gameId, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGError error, Map<String, Object> responseParams)
            {
                String iggid = (String)responseParams.get("IggId");
                // An unreachable server, or a refused login that leaves IggId empty, gives a null
                // session.
                if (error.isOccurred() || iggid.equals(""))
                {
                    Log.e(TAG, "loginWithGooglePlay failed");
                    listener.onSwitchLoginFinished(null, false);
                    return;
                }
                // keep_time, in seconds, becomes a local time that far ahead.
                IGGAccountSession session = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY, iggid,
                        (String)responseParams.get("AccessKey"), true, DeviceUtil.localTimeAfter(Long.parseLong((String)responseParams.get("keep_time"))));
                Map<String, String> extra = new HashMap<String, String>();
                // getAccountName later returns this email.
                extra.put("name", email);
                session.setExtra(extra);
                listener.onSwitchLoginFinished(session, false);
            }
        });
    }
}
