/*
 * Tests the game's InvokeHelper bridge end to end. Each test starts from the game that GameTest
 * launches through Console, then calls InvokeHelper statics as the engine would. It then checks
 * the engine calls recorded in ShadowInvokeHelper.calls as "name[arg, arg]" strings, the intents
 * started, and the toasts, dialogs and logs Robolectric keeps. Shared JVM state, such as the
 * default locale, the error log file and ShadowInvokeHelper.subVersion, is put back before a test
 * ends.
 */
package com.syvitia.galaxy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.VideoView;

import com.syvitia.android.galaxyonline3.R;
import com.syvitia.host.Console;
import com.syvitia.host.ShadowInvokeHelper;

import java.io.File;
import java.util.Locale;

import offerwall.AdxTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GalaxyOnline2Test extends GameTest {

    @Test
    public void startTellsTheEngineTheLoginServer() {
        assertEquals(game, GalaxyOnline2.activityInstance);
        assertTrue(ShadowInvokeHelper.calls.contains("initJVM[]"));
        assertTrue(ShadowInvokeHelper.calls.contains("invokeInitLoginServer[api.game.example, 9000]"));
        // Pressing back is how the player leaves, and the game answers by telling the engine to
        // quit.
        game.onBackPressed();
        assertTrue(ShadowInvokeHelper.calls.contains("invokeQuit[]"));
    }

    @Test
    public void infoComesFromSettingsAndDevice() {
        assertEquals("1.0", InvokeHelper.getAppVersion());
        assertFalse(InvokeHelper.getAppDebugable());
        assertFalse(InvokeHelper.getHasBind());
        assertTrue(InvokeHelper.getDeviceInfo().matches(".+,.+"));
        assertEquals(1051019902L, InvokeHelper.getGameID());
        assertFalse(InvokeHelper.isMyCardVersion());
        assertEquals(0, InvokeHelper.getDebugType());
        assertFalse(InvokeHelper.isIgnoreMaintain());
        assertEquals("com.syvitia.android.galaxyonline3", InvokeHelper.getPackageName());
        assertEquals(0, InvokeHelper.getAccountType());
        assertEquals("", InvokeHelper.getAccountName());
        assertEquals(0, InvokeHelper.getLanguage());
        // German maps to 2, while Japanese gives 0, the same value as the starting locale.
        Locale.setDefault(Locale.GERMAN);
        assertEquals(2, InvokeHelper.getLanguage());
        Locale.setDefault(Locale.JAPANESE);
        assertEquals(0, InvokeHelper.getLanguage());
        // The default locale is JVM-wide and outlives this test, so it is set back for the tests
        // that follow.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void nativeCrashedKeepsTheLatestLog() throws Exception {
        Log.w("crash", "before the crash");
        InvokeHelper.nativeCrashed();
        // The second message under the zq tag is read as the saved log. The pattern expects
        // logcat's threadtime layout (date, time, pid, tid, level, tag), which the time supplier
        // set in Console.start produces, and it must end on the crash line.
        String logs = ShadowLog.getLogsForTag("zq").get(1).msg;
        assertTrue(logs, logs.matches("(?s).*\\d\\d-\\d\\d [\\d:.]+ +\\d+ +\\d+ W crash: before the crash\n.*E zq: onNativeCrashed\n"));
        assertTrue(logs.split("\n").length <= 100);
        // The error log file persists between tests, so it is removed here.
        new File(InvokeHelper.PATH_ERROR_LOG).delete();
    }

    @Test
    public void purchasesEndUnpaid() {
        InvokeHelper.BuyProduct("gems_100", 100);
        // Both billing classes answer unpaid, so each purchase ends with one toast, for two in all
        // after the second call.
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        InvokeHelper.MyCardBuyProduct(1, "svc", "sn1", 150);
        assertEquals(2, ShadowToast.shownToastCount());
        // Only the two start-up calls checked in the first test remain, so an unpaid purchase
        // sends the engine nothing.
        assertTrue(ShadowInvokeHelper.calls.size() == 2);
    }

    @Test
    public void urlsOpenInBrowserOrGameAndMailOpens() {
        InvokeHelper.LoadURL(0, "http://news.example/");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/", view.getDataString());
        // Type 0 above leaves the game through an ACTION_VIEW intent, while type 3 opens a dialog
        // holding a WebView, found by walking the dialog's view tree.
        InvokeHelper.LoadURL(3, "http://help.example/");
        WebView page = (WebView) Console.views(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .filter(v -> v instanceof WebView).findFirst().get();
        assertEquals("http://help.example/", shadowOf(page).getLastLoadedUrl());
        InvokeHelper.sendEmail("help@game.example");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.example", mail.getDataString());
    }

    @Test
    public void offersShowAndInstallIsReported() {
        InvokeHelper.showOffers();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        InvokeHelper.showMetapsOffers("u42");
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("u42"));
        InvokeHelper.PostAdxInfo(true, 3);
        assertEquals("upgrade version 3", AdxTracker.reports.get(AdxTracker.reports.size() - 1));
    }

    @Test
    public void patchRunsThePatcherAndRestarts() throws Exception {
        String res = game.getFilesDir() + "/res";
        // The patcher receives the res folder in the files dir, a res_new folder beside it and the
        // sub-version.
        ShadowInvokeHelper.subVersion = "7";
        InvokeHelper.patchAndRestartApp();
        assertTrue(ShadowInvokeHelper.calls.contains("invokePatcher[" + res + ", " + res + "_new, 7]"));
        // The patched activity finishes itself, and pumping runs the restart, so a new
        // GalaxyOnline2 instance takes over.
        assertTrue(game.isFinishing());
        Console.pump();
        assertTrue(GalaxyOnline2.activityInstance != game);
        // subVersion is static and shared by every test, so it goes back to 0.
        ShadowInvokeHelper.subVersion = "0";
    }

    @Test
    public void introPlaysAndCloses() {
        VedioActivity intro = Robolectric.buildActivity(VedioActivity.class).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("android.resource://com.syvitia.android.galaxyonline3/" + R.raw.intro, shadowOf(video).getVideoURIString());
        assertFalse(intro.isFinishing());
        // Ending playback by hand is what finishes the intro activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(intro.isFinishing());
    }
}
