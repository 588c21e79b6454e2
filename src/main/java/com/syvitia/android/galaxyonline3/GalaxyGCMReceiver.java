/*
 * First stop for an incoming push. Unless the "GcmStatus" preference is 0 or below, it maps a
 * numeric "msg" to one of seven localized strings and forwards the intent to
 * GalaxyGCMIntentService while holding a wake lock.
 */
package com.syvitia.android.galaxyonline3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class GalaxyGCMReceiver extends IGGGcmBroadcastReceiver {
	
	public static int g_gcmStatus = 1; 
	
	static int[] GALAXY_MSG_LIST = {
		R.string.gcm_msg_1,
		R.string.gcm_msg_2,
		R.string.gcm_msg_3,
		R.string.gcm_msg_4,
		R.string.gcm_msg_5,
		R.string.gcm_msg_6,
		R.string.gcm_msg_7,
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		g_gcmStatus = PreferenceManager.getDefaultSharedPreferences(context).getInt("GcmStatus", 1);
		Log.d("hh", "Step(1) onReceive, status = " + g_gcmStatus);
		if(g_gcmStatus <= 0)return;
		
		String msg = intent.getStringExtra("msg");
		
		String msgId = intent.getStringExtra("m_qid");
		
		Log.e("hh", "msg = " + msg + " msgid = " + msgId);
		
		if(msg != null)
		{
			try
			{
				// Payload numbers start at 1: "3" becomes index 2, which is gcm_msg_3. Values
				// outside 1..7, and text that is not a number, are kept as the raw message.
				int id = Integer.parseInt(msg) - 1;
				if(id >= 0 && id < GALAXY_MSG_LIST.length)
					intent.putExtra("msg", context.getResources().getString(GALAXY_MSG_LIST[id]));
			}
			catch(Exception ex)
			{
				Log.e("hh", "msg not number");
			}
		}
		
		ComponentName comp = new ComponentName(context.getPackageName(), GalaxyGCMIntentService.class.getName());
		
		// The same intent is redirected, so its extras travel along, including the replaced
		// message text.
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
		Log.e("hh", "onReceive End");
	}
}
