/*
 * Robolectric tests that drive account flows through InvokeHelper, as the engine does, then check
 * the recorded engine calls and IGGAccountSession.currentSession. They cover guest and Google
 * logins, Google binds, the device's accounts and the restore at start, where a kept session is
 * renewed and one with a refused key is ended. Helpers log in as guest and build time strings in
 * the sessions' format.
 */
package com.syvitia.galaxy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvitia.host.Console;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountsTest extends GameTest {

    /**
     * Uses the same local yyyy-MM-dd HH:mm:ss format as DeviceUtil, so results compare as strings
     * with the session's times; inMinutes(30) is half an hour from now.
     */
    static String inMinutes(long minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date().getTime() + 60000 * minutes);
    }

    /** Logs in as the device's guest; returns the engine's [iggId, accessKey]. */
    static String[] guestLogin() throws Exception {
        InvokeHelper.RequestSwitchGuestAccount();
        // Keeps the text between the last [ and the ]: a recorded call such as
        // invokeGuestLoginSuccess[100, abc] becomes the array 100, abc.
        return call("invokeGuestLoginSuccess").replaceAll(".*\\[|\\]", "").split(", ");
    }

    @Test
    public void guestLoginKeepsTheSession() throws Exception {
        String[] guest = guestLogin();
        // The access key the engine got must be the current session's, and the login type must be
        // GUEST.
        assertEquals(guest[1], IGGAccountSession.currentSession.getAccesskey());
        assertEquals(IGGLoginType.GUEST.ordinal(), InvokeHelper.getAccountType());
        com.syvitia.host.ShadowInvokeHelper.calls.clear();
        // A second guest login on the same device must give the same IggId.
        assertEquals(guest[0], guestLogin()[0]);
    }

    @Test
    public void guestLoginFailsWithoutServer() throws Throwable {
        // With no server, the guest login must end in failure instead of succeeding with an empty
        // account.
        withoutServer(() -> {
            InvokeHelper.RequestGuestLogin();
            call("invokeGuestLoginFailed[]");
        });
    }

    @Test
    public void googleLoginGivesTheAccountOfTheEmail() throws Exception {
        InvokeHelper.setEmail("login@example.com");
        InvokeHelper.RequestGoogleLogin();
        String login = call("invokeGoogleLoginSuccess");
        // The email must be the engine call's last argument, which onActivityResult takes from
        // AuthTokenTool.Email.
        assertTrue(login, login.endsWith(", login@example.com]"));
        assertTrue(login.contains(IGGAccountSession.currentSession.getAccesskey()));
        // The email also becomes the session's name, and the account counts as bound.
        assertEquals("login@example.com", InvokeHelper.getAccountName());
        assertTrue(InvokeHelper.getHasBind());
        // A failure code passed in reaches the engine unchanged.
        InvokeHelper.onGoogleLoginFailed(-5);
        call("invokeGoogleLoginFailed[-5]");
    }

    @Test
    public void googleLoginWithoutPlayServicesFails() throws Exception {
        // With the Play services package removed, a dialog appears; confirming it must end in the
        // -1 that onActivityResult reports for a failed Google login.
        shadowOf(game.getPackageManager()).removePackage("com.google.android.gms");
        InvokeHelper.setEmail("login@example.com");
        InvokeHelper.RequestGoogleLogin();
        Console.await(() -> ShadowDialog.getLatestDialog() != null);
        Console.run("ok");
        call("invokeGoogleLoginFailed[-1]");
    }

    @Test
    public void bindGoogleMarksTheAccountBound() throws Exception {
        guestLogin();
        InvokeHelper.setBindEmail("bind@example.com");
        InvokeHelper.RequestBindGoogleAccount("bind@example.com", "secret");
        call("invokeBindGoogleAccountSuccess[]");
        assertTrue(InvokeHelper.getHasBind());
    }

    @Test
    public void bindGoogleRefusesAnEmailBoundElsewhere() throws Exception {
        // Logging in with the email first links it to its own account, so binding it to a new
        // guest account must fail with an error code.
        InvokeHelper.setEmail("taken@example.com");
        InvokeHelper.RequestGoogleLogin();
        call("invokeGoogleLoginSuccess");
        guestLogin();
        InvokeHelper.setBindEmail("taken@example.com");
        InvokeHelper.RequestBindGoogleAccount("taken@example.com", "secret");
        call("invokeBindGoogleAccountError[-7]");
    }

    @Test
    public void deviceGoogleAccountsReachTheEngine() throws Exception {
        InvokeHelper.getAllGoogleAccount();
        // Both of the device's Google accounts reach the engine in one list.
        call("invokeSetAllGoogleAccount[[player.one@example.com, player.two@example.com]]");
    }

    @Test
    public void keptSessionIsRenewedByKeyAtStart() throws Exception {
        String[] guest = guestLogin();
        // Stores a session whose time to verify is 30 minutes away, with the access key of a real
        // guest login.
        IGGAccountSession.quickCreate(IGGLoginType.GUEST, guest[0], guest[1], false, inMinutes(30));
        Console.start();
        // Time strings in this fixed-width format sort in time order, so this waits until the
        // verify time lies more than a day ahead.
        Console.await(() -> IGGAccountSession.currentSession.getTimeToVerify().compareTo(inMinutes(24 * 60)) > 0);
        assertEquals(guest[0], IGGAccountSession.currentSession.getIGGId());
    }

    @Test
    public void refusedKeyEndsTheSession() throws Exception {
        // The server doesn't know this access key, so after start the session must be dropped and
        // the stored one must come back with an empty IggId.
        IGGAccountSession.quickCreate(IGGLoginType.GUEST, "10000999", "unknownkey", false, inMinutes(30));
        Console.start();
        Console.await(() -> IGGAccountSession.currentSession == null);
        assertEquals("", IGGAccountSession.restoreAsCurrent().getIGGId());
    }
}
