/*
 * Tests the push receiver through Console's push command, which broadcasts a message and its m_qid
 * to the app, and reads what the notification manager holds. A numbered message shows the matching
 * gcm_msg string under the title Galaxy Online and opens GalaxyOnline2. Setting the push status to
 * 0 stops notifications until it is set back to 1.
 */
package com.syvitia.galaxy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syvitia.android.galaxyonline3.R;
import com.syvitia.host.Console;

import java.util.List;

import org.junit.Test;

public class PushTest extends GameTest {

    List<Notification> notifications() {
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void numberedPushShowsItsText() throws Exception {
        Console.run("push 3 q1");
        Console.await(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals(game.getString(R.string.gcm_msg_3), shadowOf(notification).getContentText());
        assertEquals("Galaxy Online", shadowOf(notification).getContentTitle());
        assertEquals(GalaxyOnline2.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Console.run("push 9 q2");
        Console.await(() -> "9".equals(shadowOf(notifications().get(0)).getContentText()));
    }

    @Test
    public void pushOffShowsNothing() throws Exception {
        InvokeHelper.setGcmStatus(0);
        assertEquals(0, InvokeHelper.getGcmStatus());
        Console.run("push 1 q1");
        Console.pump();
        // There is nothing to await when no notification should come, so the test pumps, gives
        // background work 300 ms and pumps again before counting.
        Thread.sleep(300);
        Console.pump();
        assertEquals(0, notifications().size());
        InvokeHelper.setGcmStatus(1);
        Console.run("push 1 q2");
        Console.await(() -> notifications().size() == 1);
    }
}
