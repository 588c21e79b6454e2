/*
 * IntentService hands each incoming intent to the subclass's messageHandler on its worker thread.
 * The helpers supply the app's label as a notification title and the class of the launcher
 * activity.
 */
package com.syvitia.sdk.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the service that turns push messages into notifications.
 */
public abstract class IGGGCMIntentService extends IntentService {

	/**
	 * The sender id becomes the worker thread's name.
	 */
	public IGGGCMIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		messageHandler(this, intent);
	}

	protected abstract void messageHandler(Context context, Intent intent);

	protected String notificationTitle(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	protected Class<?> getLaunchActivity(Context context) throws ClassNotFoundException {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Class.forName(launch.getComponent().getClassName());
	}
}
