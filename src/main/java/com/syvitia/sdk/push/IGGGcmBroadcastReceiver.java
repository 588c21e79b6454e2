package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receiver of push messages: hands each message on to a service.
 */
public abstract class IGGGcmBroadcastReceiver extends BroadcastReceiver {

	public static ComponentName startWakefulService(Context context, Intent intent) {
		return context.startService(intent);
	}
}
