// The start: a small console that plays the game engine's and Android's side under Robolectric.
// It starts GalaxyOnline2 as the launcher, reads typed lines that name an InvokeHelper static
// method and its arguments and calls it, starts each activity and service the app starts and hands
// results back, and prints what the engine receives and what the app shows. More commands:
// push <msg> [m_qid], friend <id> <name> <0|1 plays>, ok [text...] (fill in and confirm the
// latest dialog), cancel, back, quit.
package com.syvitia.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.facebook.android.Facebook;
import com.syvitia.galaxy2.GalaxyOnline2;
import com.syvitia.galaxy2.InvokeHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Console {
    /** An activity that runs, who started it and for which request code. */
    static class Running {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        int requestCode;
    }

    static final List<Running> stack = new ArrayList<>();
    static final Set<Object> seen = new HashSet<>();
    /** Who started each activity intent. */
    static final Map<Intent, Activity> callers = Collections.synchronizedMap(new IdentityHashMap<>());
    static int toasts;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
    }

    public static Application app() {
        return (Application) org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Sets the device up as the app finds it, and starts the launcher activity. */
    public static GalaxyOnline2 start() throws Exception {
        ShadowLog.setTimeSupplier(() -> new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + android.os.Process.myPid() + " " + android.os.Process.myTid());
        AccountServer.start();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(playServices);
        for (String email : new String[] {"player.one@example.com", "player.two@example.com"})
            shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
        stack.clear();
        seen.clear();
        toasts = 0;
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor((IntentFilter) null, null, false) {
            // called for every activity start (Android 8 and later) with who starts it
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                callers.put(intent, (Activity) who);
                return null;
            }
        };
        ReflectionHelpers.setField(monitor, "mIgnoreMatchingSpecificIntents", true);
        ShadowInstrumentation.getInstrumentation().addMonitor(monitor);
        launch(null, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), -1);
        pump();
        return GalaxyOnline2.activityInstance;
    }

    static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    static void launch(Activity caller, Intent intent, int requestCode) throws Exception {
        Running running = new Running();
        running.caller = caller;
        running.intent = intent;
        running.requestCode = requestCode;
        stack.add(running);
        System.out.println("[android] start " + intent.getComponent().getShortClassName());
        running.controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Does what Android does until nothing is left to do. */
    public static void pump() throws Exception {
        boolean busy = true;
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null)
                started.add(0, next);
            for (ShadowActivity.IntentForResult request : started) {
                busy = true;
                Activity caller = callers.getOrDefault(request.intent, top());
                if (request.intent.getComponent() != null) {
                    launch(caller, request.intent, request.requestCode);
                } else {
                    System.out.println("[android] " + request.intent.getAction() + " " + request.intent.getDataString());
                    // Unlike Android, an intent with no component is not resolved to another app.
                    // It is only printed, and a caller waiting for a result gets RESULT_CANCELED
                    // with no data.
                    if (request.requestCode >= 0)
                        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
                }
            }
            for (Running running : new ArrayList<>(stack)) {
                Activity activity = running.controller.get();
                View content = activity.findViewById(android.R.id.content);
                View view = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0 ? ((ViewGroup) content).getChildAt(0) : null;
                // Unlike Android, the video is not played: it is printed once and its completion
                // listener is called at once, as if playback had ended.
                if (view instanceof VideoView && seen.add(view)) {
                    System.out.println("[android] video " + shadowOf((VideoView) view).getVideoURIString() + " played");
                    shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
                    busy = true;
                }
                if (activity.isFinishing()) {
                    busy = true;
                    stack.remove(running);
                    running.controller.pause().stop().destroy();
                    System.out.println("[android] finish " + activity.getLocalClassName());
                    if (running.requestCode >= 0)
                        shadowOf(running.caller).receiveResult(running.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
            }
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                busy = true;
                // Unlike Android, which reuses a running service and gives each start a new start
                // id, every start here builds a new service instance and calls onStartCommand with
                // flags 0 and start id 1.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            busy |= show();
        }
    }

    /** Prints the toasts, dialogs and notifications not shown yet. */
    static boolean show() {
        boolean shown = false;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
            shown = true;
            if (dialog instanceof AlertDialog)
                System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            else if (dialog.findViewById(android.R.id.content) != null)
                for (View view : views(dialog.getWindow().getDecorView()))
                    if (view instanceof WebView)
                        System.out.println("[dialog] web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification notification : all) {
            if (!seen.add(notification))
                continue;
            System.out.println("[notification] " + shadowOf(notification).getContentTitle() + ": "
                    + shadowOf(notification).getContentText() + " -> "
                    + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());
        }
        return shown;
    }

    public static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
        return all;
    }

    /** Pumps until the condition holds, for at most 10 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; the engine got " + ShadowInvokeHelper.calls);
            pump();
        }
    }

    /** Waits for the engine call that starts with prefix and returns it. */
    public static String awaitCall(String prefix) throws Exception {
        String[] found = new String[1];
        await(() -> {
            for (String call : new ArrayList<>(ShadowInvokeHelper.calls))
                if (call.startsWith(prefix))
                    found[0] = call;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs one typed line. */
    public static void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "push":
                // On a device this broadcast comes from Google's push service, but here the app
                // sends it to itself with no sender permission. With two or more words the last
                // one becomes m_qid; otherwise m_qid is 0.
                Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
                push.addCategory(app().getPackageName());
                push.putExtra("msg", String.join(" ", args.length > 1 ? java.util.Arrays.copyOf(args, args.length - 1) : args));
                push.putExtra("m_qid", args.length > 1 ? args[args.length - 1] : "0");
                app().sendOrderedBroadcast(push, null);
                break;
            case "friend":
                Facebook.addFriend(new Facebook.Friend(args[0], args[1], args[2].equals("1")));
                break;
            case "ok":
            case "cancel":
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                int field = 0;
                for (View view : views(dialog.getWindow().getDecorView()))
                    if (view instanceof EditText && field < args.length)
                        ((EditText) view).setText(args[field++]);
                dialog.getButton(words[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                top().onBackPressed();
                break;
            default:
                for (Method method : InvokeHelper.class.getMethods())
                    if (method.getName().equals(words[0]) && method.getParameterCount() == args.length) {
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            values[i] = type == int.class ? Integer.valueOf(args[i]) : type == long.class ? Long.valueOf(args[i])
                                    : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                        }
                        Object result = method.invoke(null, values);
                        if (method.getReturnType() != void.class)
                            System.out.println("= " + result);
                        return;
                    }
                System.out.println("no InvokeHelper." + words[0] + " with " + args.length + " arguments");
        }
    }

    @Test
    public void console() throws Exception {
        start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("GalaxyOnline2 runs. Type an InvokeHelper method and its arguments, or quit.");
        for (String line; !"quit".equals(line = lines.poll(100, TimeUnit.MILLISECONDS)); pump()) {
            if (line == null || line.isBlank())
                continue;
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
