/*
 * Robolectric tests of the Facebook flows: logins, account switching, cancel, server failure,
 * binds, and the friend lists and requests. Each test waits for the Facebook dialog and answers it
 * from the console, either with ok followed by the user's id, token and name or with cancel, then
 * checks the engine calls that follow.
 */
package com.syvitia.galaxy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.android.Facebook;
import com.syvitia.host.Console;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class FacebookTest extends GameTest {

    static void facebookLogin(String id, String token, String name) throws Exception {
        // The console answer is sent only once the dialog is up; for example ok fb1 token1 Ann.
        Console.await(() -> ShadowDialog.getLatestDialog() != null);
        Console.run("ok " + id + " " + token + " " + name);
    }

    @Test
    public void facebookLoginGivesTheLinkedAccount() throws Exception {
        InvokeHelper.RequestFacebookLogin();
        facebookLogin("fb1", "token1", "Ann");
        String login = call("invokeFacebookLoginSuccess");
        // The Facebook name comes last in the engine call and is kept in g_fbName.
        assertTrue(login, login.endsWith(", Ann]"));
        assertEquals("Ann", GalaxyOnline2.g_fbName);
        assertEquals(IGGLoginType.FACEBOOK.ordinal(), InvokeHelper.getAccountType());
        Dialog first = ShadowDialog.getLatestDialog();
        // Marking an account change makes the next login log out and show a new dialog in place of
        // the first.
        InvokeHelper.setChangeFaceBookAccount(1);
        InvokeHelper.RequestFacebookLogin();
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void canceledFacebookLoginFails() throws Exception {
        // Switching always logs out, so a dialog shows; cancelling it must give -1.
        InvokeHelper.RequestSwitchFacebookAccount();
        Console.await(() -> ShadowDialog.getLatestDialog() != null);
        Console.run("cancel");
        call("invokeFacebookLoginFailed[-1]");
    }

    @Test
    public void facebookLoginFailsWithoutServer() throws Throwable {
        withoutServer(() -> {
            InvokeHelper.RequestFacebookLogin();
            facebookLogin("fb4", "token4", "Di");
            // Without the server the login can't complete, and the engine must get -2.
            call("invokeFacebookLoginFailed[-2]");
        });
    }

    @Test
    public void bindFacebookMarksTheAccountBound() throws Exception {
        AccountsTest.guestLogin();
        InvokeHelper.RequestBindFacebookAccount("a@example.com", "secret");
        facebookLogin("fb2", "token2", "Bea");
        // Binding a Facebook id to a guest account must mark that account bound.
        call("invokeBindFacebookSuccess[]");
        assertTrue(InvokeHelper.getHasBind());
    }

    @Test
    public void bindFacebookRefusesAnIdLinkedElsewhere() throws Exception {
        // fb3 is first linked to its own account by a login, so binding it to a guest account must
        // be refused with -4.
        InvokeHelper.RequestFacebookLogin();
        facebookLogin("fb3", "token3", "Cy");
        call("invokeFacebookLoginSuccess");
        AccountsTest.guestLogin();
        InvokeHelper.RequestBindFacebookAccount("a@example.com", "secret");
        call("invokeBindFacebookError[-4]");
    }

    @Test
    public void friendsReachTheEngineAndGetRequests() throws Exception {
        Facebook.addFriend(new Facebook.Friend("11", "Dee", true));
        Facebook.addFriend(new Facebook.Friend("12", "Eve", false));
        InvokeHelper.getFaceBookFriends(0);
        // Calls 2 to 4: the playing friend 11 with its id twice, the end marker, then the
        // non-playing friend 12 with its name.
        assertEquals("[invokeAddFriend[11, Dee, 11], invokeAddFriendEnd[], invokeSetFaceBookFriendsNotInGame[[12], [Eve]]]",
                com.syvitia.host.ShadowInvokeHelper.calls.subList(2, 5).toString());
        InvokeHelper.inviteFBFriend("Join us");
        InvokeHelper.SendRequest(5, "http://gift.example/");
        InvokeHelper.StartSendRequestFilter(11);
        InvokeHelper.EndSendRequestFilter("http://help.example/");
        InvokeHelper.EndSendRequestFilter("http://none.example/");
        String requests = "";
        // Each Facebook log entry holds the ids, the message and the type: the invite reaches only
        // 12, the gift request reaches both friends with type 5, the first filtered request
        // reaches only 11 with a null type, and the second, sent after the filter was cleared,
        // reaches no one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook"))
            requests += item.msg.replaceAll(".* to ", "") + ";";
        assertEquals("[12]: Join us (invite);[11, 12]: http://gift.example/ (5);[11]: http://help.example/ (null);[]: http://none.example/ (null);", requests);
    }
}
