// Stand-in for the game engine (native code that can't be had): a Robolectric shadow of
// InvokeHelper's natives that prints and records each call with its arguments, and answers the
// natives that return a value from what it was given.
package com.syvitia.host;

import com.syvitia.galaxy2.InvokeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every shadowed native formats its name and arguments with Arrays.deepToString and appends the
 * result to the shared calls list, which nothing here clears, so entries pile up until a caller
 * empties it. Only invokeSetGoogleAccountToLocal changes googleAccount, and
 * invokeGetGoogleAccountFromLocal reads that back. invokeGetSubVersion returns whatever subVersion
 * holds, and invokePatcher answers only from whether newResPath exists.
 */
@Implements(InvokeHelper.class)
public class ShadowInvokeHelper {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static String subVersion = "0";
    private static String googleAccount = "";

    static void call(String name, Object... args) {
        String call = name + Arrays.deepToString(args);
        System.out.println("[engine] " + call);
        calls.add(call);
    }

    @Implementation protected static void initJVM() { call("initJVM"); }
    @Implementation protected static void invokeInitLoginServer(String url, int port) { call("invokeInitLoginServer", url, port); }
    @Implementation protected static void invokeGuestLoginSuccess(String iggId, String accessKey) { call("invokeGuestLoginSuccess", iggId, accessKey); }
    @Implementation protected static void invokeGuestLoginFailed() { call("invokeGuestLoginFailed"); }
    @Implementation protected static void invokeGoogleLoginSuccess(String iggId, String accessKey, String email) { call("invokeGoogleLoginSuccess", iggId, accessKey, email); }
    @Implementation protected static void invokeGoogleLoginFailed(int errorCode) { call("invokeGoogleLoginFailed", errorCode); }
    @Implementation protected static void invokeFacebookLoginSuccess(String iggId, String accessKey, String name) { call("invokeFacebookLoginSuccess", iggId, accessKey, name); }
    @Implementation protected static void invokeFacebookLoginFailed(int errorCode) { call("invokeFacebookLoginFailed", errorCode); }
    @Implementation protected static void invokeBindGoogleAccountError(int errorCode) { call("invokeBindGoogleAccountError", errorCode); }
    @Implementation protected static void invokeBindGoogleAccountSuccess() { call("invokeBindGoogleAccountSuccess"); }
    @Implementation protected static void invokeBindFacebookError(int errorCode) { call("invokeBindFacebookError", errorCode); }
    @Implementation protected static void invokeBindFacebookSuccess() { call("invokeBindFacebookSuccess"); }
    @Implementation protected static void invokeAddFriendEnd() { call("invokeAddFriendEnd"); }
    @Implementation protected static void invokeAddFriend(String openId, String nickName, String uid) { call("invokeAddFriend", openId, nickName, uid); }
    @Implementation protected static void invokeSetFaceBookFriendsNotInGame(String[] ids, String[] names) { call("invokeSetFaceBookFriendsNotInGame", ids, names); }
    @Implementation protected static void invokeSetAllGoogleAccount(String[] emails) { call("invokeSetAllGoogleAccount", (Object) emails); }
    @Implementation protected static void invokeQuit() { call("invokeQuit"); }

    @Implementation protected static void invokeSetGoogleAccountToLocal(String email) {
        call("invokeSetGoogleAccountToLocal", email);
        googleAccount = email;
    }

    @Implementation protected static String invokeGetGoogleAccountFromLocal() {
        call("invokeGetGoogleAccountFromLocal");
        return googleAccount;
    }

    @Implementation protected static String invokeGetSubVersion() {
        call("invokeGetSubVersion");
        return subVersion;
    }

    /** 0 when the new resources are there to patch from, else -1. */
    @Implementation protected static int invokePatcher(String resPath, String newResPath, String version) {
        call("invokePatcher", resPath, newResPath, version);
        return new File(newResPath).exists() ? 0 : -1;
    }
}
