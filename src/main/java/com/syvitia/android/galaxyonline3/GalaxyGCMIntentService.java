/*
 * Receives push messages handed over by GalaxyGCMReceiver and shows each as a status-bar
 * notification that opens the activity class returned by getLaunchActivity. The constructor passes
 * GalaxyOnline2.GO3_Sender_ID to the IGGGCMIntentService base. messageHandler reads the
 * "GcmStatus" preference again, so pushes turned off after the receiver ran still show nothing. It
 * then hands the "msg" extra to generateNotification; the receiver has already swapped that extra
 * for localized text when it was a known number. generateNotification picks how to build the
 * Notification from the API level.
 */
package com.syvitia.android.galaxyonline3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvitia.galaxy2.GalaxyOnline2;
import com.syvitia.sdk.push.IGGGCMIntentService;

public class GalaxyGCMIntentService extends IGGGCMIntentService {

	public GalaxyGCMIntentService() {
		super(GalaxyOnline2.GO3_Sender_ID);
	}

	@Override
	protected void messageHandler(Context dst, Intent intent) {

		Bundle b = intent.getExtras();
		// The value is stored in the static field shared with the receiver. A missing key counts
		// as enabled (1).
		GalaxyGCMReceiver.g_gcmStatus = PreferenceManager.getDefaultSharedPreferences(this).getInt("GcmStatus", 1);
		Log.d("hh", "Step(2) messageHandler, status = " + GalaxyGCMReceiver.g_gcmStatus);
		if(GalaxyGCMReceiver.g_gcmStatus > 0)
		{
			try {
				// If getLaunchActivity throws ClassNotFoundException, the message is dropped and
				// no notification is shown.
				generateNotification(dst, b.getString("msg"), getLaunchActivity(dst));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void generateNotification(Context context, String message, Class<?> cls) {
		Log.d("hh", "Step(3) generateNotification");
		
		int icon = R.drawable.ic_launcher;
		String title = notificationTitle(context);

		Intent notificationIntent = new Intent(context, cls);

		// CLEAR_TOP together with SINGLE_TOP brings an existing copy of the target activity
		// forward instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification;

		// Below Honeycomb there is no Notification.Builder. From Honeycomb up to Jelly Bean the
		// builder exists but only offers getNotification(). Jelly Bean and later use build().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(icon, message, System.currentTimeMillis());

			notification.setLatestEventInfo(context, title, message, intent);
		}
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis())
							.setContentTitle(title)
							.setContentText(message)
							.setSmallIcon(R.drawable.ic_launcher)
							.setLargeIcon(bt)
							.setContentIntent(intent);

			notification = builder.getNotification();
		}
		else
		{
			Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			
			Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis())
							.setContentTitle(title)
							.setContentText(message)
							.setSmallIcon(R.drawable.ic_launcher)
							.setLargeIcon(bt)
							.setContentIntent(intent);

			notification = builder.build();
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 0, so each new push replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0, notification);
	}
}
