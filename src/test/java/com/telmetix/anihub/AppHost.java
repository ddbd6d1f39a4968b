/*
 * Builds MainActivity under Robolectric and acts as the JavaScript side of the Capacitor bridge
 * for tests. send posts a JSON message to the androidBridge interface. settle drains the bridge's
 * plugin thread and the main looper in turn, and every evaluated script that starts with the
 * fromNative call is parsed into the shared answers list. answer and events only read that list,
 * so after send a caller must settle, or use call or advance, before an answer can appear.
 * startedForResult and returnFrom act for the system around an activity the app starts for a
 * result, and must be used in that order for one pending start.
 */
package com.telmetix.anihub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app in its host, Robolectric standing in for the device, and does the web layer's part:
 * it posts plugin calls to the bridge as the JavaScript side does and keeps every answer the bridge
 * sends back through window.Capacitor.fromNative.
 */
final class AppHost {
    /**
     * Prefix of the scripts that carry answers; runMainLooper cuts it and the closing parenthesis
     * off to leave the JSON argument.
     */
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    final ActivityController<MainActivity> main;
    final Bridge bridge;
    /**
     * Every answer seen so far, in arrival order and never cleared; answer and events scan it from
     * the start, so a kept call's later answers come after its earlier ones.
     */
    final List<JSONObject> answers = new ArrayList<>();
    private final ShadowWebView webView;
    private final MessageHandler messages;
    /**
     * The script seen after the previous task. It is compared by reference, so only a string
     * object not seen after the previous task counts as a new answer.
     */
    private String lastScript;
    private int callbacks;

    AppHost() {
        // A device has a WebView installed; the bridge reads its version.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "131.0.6778.39";
        // Set before buildActivity so the package is in place when the bridge starts.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // setup() takes the activity through create, start and resume, so the bridge exists when
        // getBridge is read next.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = main.get().getBridge();
        webView = shadowOf(bridge.getWebView());
        // The object the bridge registered under the name androidBridge; posting to it is how the
        // web layer reaches plugins.
        messages = (MessageHandler) webView.getJavascriptInterface("androidBridge");
        // Runs the start-up work the bridge queued, so every test begins from a quiet app.
        settle();
    }

    /**
     * Posts a plugin call as the web layer does and returns its callbackId.
     */
    String send(String pluginId, String methodName, JSONObject options) {
        // Pre-increment from zero, so the first send gives "call1", the second "call2", and so on
        // for this host.
        String callbackId = "call" + ++callbacks;
        try {
            messages.postMessage(new JSONObject().put("callbackId", callbackId).put("pluginId", pluginId)
                .put("methodName", methodName).put("options", options).toString());
        } catch (JSONException error) {
            // A JSONException can come only from building the message here, so it is rethrown
            // unchecked.
            throw new IllegalArgumentException(error);
        }
        return callbackId;
    }

    /**
     * Posts a plugin call, lets the app answer and returns the answer.
     */
    JSONObject call(String pluginId, String methodName, JSONObject options) {
        // One settle only: an answer sent later, after a timer or from other background work, is
        // not seen, and answer then gives null.
        String callbackId = send(pluginId, methodName, options);
        settle();
        return answer(callbackId);
    }

    /**
     * The last answer to the call, or null while it has none.
     */
    JSONObject answer(String callbackId) {
        JSONObject last = null;
        for (JSONObject answer : answers) {
            // Later matches overwrite earlier ones, so a listener's latest event wins; optString
            // gives "" for an answer without a callbackId, which matches no ID that send makes.
            if (answer.optString("callbackId").equals(callbackId)) last = answer;
        }
        return last;
    }

    /**
     * The data of every answer to a kept call, such as the events sent to a listener.
     */
    List<JSONObject> events(String callbackId) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject answer : answers) {
            // optJSONObject gives null for an answer without a data object, and that null is still
            // added, keeping one entry per answer.
            if (answer.optString("callbackId").equals(callbackId)) events.add(answer.optJSONObject("data"));
        }
        return events;
    }

    /**
     * Lets the plugins' thread and the main looper run until both are quiet.
     */
    void settle() {
        // Repeats until a pass runs no main-looper task, because main-looper work can queue plugin
        // work and the other way round.
        do {
            // A destroyed bridge has stopped its plugins' thread.
            if (main.get().isDestroyed()) continue;
            CountDownLatch pluginThread = new CountDownLatch(1);
            // A marker task queued through execute behind the work already posted there; its
            // countdown shows that the earlier work has been reached.
            bridge.execute(pluginThread::countDown);
            // Waits at most five seconds; on a timeout the loop goes on rather than failing.
            await(() -> pluginThread.await(5, TimeUnit.SECONDS));
        } while (runMainLooper());
    }

    /**
     * Lets the given time pass on the device's clock, running what falls due on the way.
     */
    void advance(long milliseconds) {
        // Steps the clock 10 ms at a time and runs the looper between steps, so timers fire in
        // order. 2500 ms makes 250 steps, and an amount that is not a multiple of 10 rounds up, so
        // 25 runs as 30.
        for (long passed = 0; passed < milliseconds; passed += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            runMainLooper();
        }
        // A last settle lets plugin work started by those timers finish and answer.
        settle();
    }

    /**
     * Starts the activity that the app started for a result, as the system does.
     */
    <T extends Activity> ActivityController<T> startedForResult(Class<T> type) {
        // The app may start it from background work, such as loading the Cast context.
        for (int waits = 0; shadowOf(main.get()).peekNextStartedActivityForResult() == null && waits < 500; waits++) {
            // Up to 500 polls, each a 10 ms sleep and a settle, so roughly five seconds plus
            // settling; if no start came, the peek below yields null and the line fails with a
            // NullPointerException.
            await(() -> Thread.sleep(10));
            settle();
        }
        // peek leaves the start pending, so returnFrom can take it later.
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        settle();
        return started;
    }

    /**
     * Hands the finished activity's result back to the app, as the system does.
     */
    void returnFrom(ActivityController<? extends Activity> finished) {
        // get removes the pending start, so each returnFrom answers one startedForResult.
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        shadowOf(main.get()).receiveResult(request, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
        // Tears the finished activity down as the system would once its result has been delivered.
        finished.pause().stop().destroy();
        settle();
    }

    private interface Wait {
        void run() throws InterruptedException;
    }

    /**
     * Turns an interruption into a restored interrupt flag rather than a checked exception, so
     * waits can be written as lambdas; the wait then simply ends early.
     */
    private static void await(Wait wait) {
        try {
            wait.run();
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs each task due on the main looper one at a time, keeping every answer; true if any ran.
     */
    private boolean runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean ran = false;
        // Runs one task at a time so each evaluated script can be read before the next task
        // replaces it as the last one.
        while (!looper.isIdle()) {
            looper.runOneTask();
            ran = true;
            String script = webView.getLastEvaluatedJavascript();
            if (script != lastScript && script != null && script.startsWith(FROM_NATIVE)) {
                try {
                    // Strips the prefix and the final character, the closing parenthesis:
                    // window.Capacitor.fromNative({...}) leaves {...}.
                    answers.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                } catch (JSONException error) {
                    // A malformed answer fails the test with the whole script as the message.
                    throw new IllegalStateException(script, error);
                }
            }
            lastScript = script;
        }
        return ran;
    }
}
