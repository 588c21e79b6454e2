// Stand-in for the Facebook SDK (a sign-in service that can't be had): a login whose user id, token
// and name are typed in a plain dialog, the user's friends kept in memory, and requests to them
// that are printed and logged.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
    public static final String TAG = "Facebook";

    public interface DialogListener {
        void onComplete(String userId, String accessToken, String userName);

        void onFacebookError(FacebookError e);
    }

    public static class Friend {
        public final String id;
        public final String name;
        public final boolean playsGame;

        public Friend(String id, String name, boolean playsGame) {
            this.id = id;
            this.name = name;
            this.playsGame = playsGame;
        }
    }

    private static final List<Friend> friends = new ArrayList<Friend>();
    private String userId, accessToken, userName;

    public static void addFriend(Friend friend) {
        friends.add(friend);
    }

    public List<Friend> getFriends() {
        return new ArrayList<Friend>(friends);
    }

    /** Completes at once while logged in; else asks for the user in a dialog. */
    public void authorize(Activity activity, final DialogListener listener) {
        if (userId != null) {
            listener.onComplete(userId, accessToken, userName);
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText[] fields = new EditText[3];
        String[] hints = {"Facebook id", "Access token", "Name"};
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            layout.addView(fields[i]);
        }
        new AlertDialog.Builder(activity).setTitle("Log in with Facebook").setView(layout)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Any typed text, even empty, is taken as id, token and name, unlike the
                        // Facebook SDK, whose login gets them from Facebook.
                        userId = fields[0].getText().toString();
                        accessToken = fields[1].getText().toString();
                        userName = fields[2].getText().toString();
                        listener.onComplete(userId, accessToken, userName);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel is reported through onFacebookError, unlike the Facebook SDK, whose
                    // DialogListener has an onCancel callback for this.
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFacebookError(new FacebookError("Login canceled"));
                    }
                })
                .show();
    }

    public void logout() {
        userId = accessToken = userName = null;
    }

    public void sendRequest(String message, String data, List<String> to) {
        String line = "request from " + userId + " to " + to + ": " + message + " (" + data + ")";
        System.out.println("[Facebook] " + line);
        Log.i(TAG, line);
    }
}
