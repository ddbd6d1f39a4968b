/*
 * Exposes Cast to the Capacitor web layer as the "NativeCast" plugin, with at most one operation
 * at a time. connect() opens the picker activity and creates a controller whose snapshots are
 * forwarded as "state" events. Every other method validates its arguments, then runs on the UI
 * thread against the controller whose operation id matches the call. Controller error codes become
 * rejection codes, and pendingOperation covers the time from connect until the picker returns.
 */
package com.telmetix.anihub;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.cast.framework.CastContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

@CapacitorPlugin(name = "NativeCast")
public class NativeCastPlugin extends Plugin {
    /**
     * Passed to CastContext.getSharedInstance for its work; shut down on destroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set when connect creates a controller; cleared when its close completes or on destroy.
     */
    private NativeCastController controller;
    private String pendingOperation;

    @PluginMethod
    public void connect(PluginCall call) {
        String operation = call.getString("operationId");
        if (operation == null || operation.isEmpty()) {
            call.reject("Invalid Cast operation");
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (pendingOperation != null || controller != null) {
                call.reject("Cast operation already active", "busy");
                return;
            }
            pendingOperation = operation;
            try {
                CastContext.getSharedInstance(getContext(), executor)
                    .addOnSuccessListener(context -> {
                        if (!operation.equals(pendingOperation)) {
                            call.reject("Cast cancelled", "cancelled");
                            return;
                        }
                        if (context.getSessionManager().getCurrentCastSession() != null) {
                            pendingOperation = null;
                            call.reject("Cast session already active", "busy");
                            return;
                        }
                        controller = new NativeCastController(operation, context, state -> notifyListeners("state", state));
                        Intent intent = new Intent(getContext(), CastPlaybackActivity.class).putExtra("operationId", operation);
                        startActivityForResult(call, intent, "castSelected");
                    })
                    .addOnFailureListener(error -> {
                        if (operation.equals(pendingOperation)) pendingOperation = null;
                        call.reject("Google Cast unavailable", "unavailable");
                    });
            } catch (RuntimeException error) {
                pendingOperation = null;
                call.reject("Google Cast unavailable", "unavailable");
            }
        });
    }

    @ActivityCallback
    private void castSelected(PluginCall call, ActivityResult result) {
        if (call == null) return;
        String operation = call.getString("operationId");
        if (operation != null && operation.equals(pendingOperation)) pendingOperation = null;
        NativeCastController active = controller;
        if (active == null || !active.operationId.equals(operation)) {
            call.reject("Cast cancelled", "cancelled");
        } else if (result.getResultCode() == Activity.RESULT_OK && active.isConnected()) {
            call.resolve();
        } else {
            active.close(snapshot -> {
                if (controller == active) controller = null;
                call.reject("Cast cancelled", "cancelled");
            });
        }
    }

    /**
     * Calls for a stale operation id are rejected and never reach a newer controller.
     */
    private NativeCastController owned(PluginCall call) {
        NativeCastController active = controller;
        if (active == null || !active.operationId.equals(call.getString("operationId"))) {
            call.reject("Cast operation no longer active", "cancelled");
            return null;
        }
        return active;
    }

    /**
     * The lookup and the controller call both run on the UI thread, where connect and disconnect
     * also change the controller field.
     */
    private void withController(PluginCall call, Consumer<NativeCastController> action) {
        getActivity().runOnUiThread(() -> {
            NativeCastController active = owned(call);
            if (active != null) action.accept(active);
        });
    }

    /**
     * Error codes pass through from the controller: "connection", "media", "audio", "speed" or
     * "cancelled".
     */
    private void complete(PluginCall call, String error) {
        if (error == null) call.resolve();
        else call.reject("Cast command failed", error);
    }

    @PluginMethod
    public void load(PluginCall call) {
        String url = call.getString("url");
        Double position = call.getDouble("position");
        if (url == null || !url.startsWith("https://") || position == null || !Double.isFinite(position) || position < 0) {
            call.reject("Invalid Cast source", "media");
            return;
        }
        withController(call, active -> active.load(call.getData(), error -> complete(call, error)));
    }

    @PluginMethod
    public void apply(PluginCall call) {
        Double position = call.getDouble("position");
        Double rate = call.getDouble("playbackRate");
        // The rate must be positive and finite, since the controller sends it to the receiver as
        // is.
        if (position == null || !Double.isFinite(position) || position < 0 || rate == null || !Double.isFinite(rate) || rate <= 0) {
            call.reject("Invalid Cast timeline", "media");
            return;
        }
        withController(call, active -> active.apply(call.getData(), error -> complete(call, error)));
    }

    @PluginMethod
    public void volume(PluginCall call) {
        Double volume = call.getDouble("volume");
        Boolean muted = call.getBoolean("muted");
        // Volume must lie in 0..1 inclusive, and muted is required.
        if (volume == null || !Double.isFinite(volume) || volume < 0 || volume > 1 || muted == null) {
            call.reject("Invalid Cast volume");
            return;
        }
        withController(call, active -> active.volume(volume, muted, error -> complete(call, error)));
    }

    @PluginMethod
    public void audio(PluginCall call) {
        // Not validated here; the controller rejects a mismatched resourceId.
        withController(call, active -> active.audio(call.getData(), error -> complete(call, error)));
    }

    @PluginMethod
    public void suspend(PluginCall call) {
        withController(call, active -> active.suspend(error -> complete(call, error)));
    }

    @PluginMethod
    public void disconnect(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            String operation = call.getString("operationId");
            if (operation != null && operation.equals(pendingOperation)) pendingOperation = null;
            NativeCastController active = controller;
            if (active == null || !active.operationId.equals(operation)) {
                call.resolve();
                return;
            }
            active.close(snapshot -> {
                if (controller == active) controller = null;
                call.resolve(snapshot);
            });
        });
    }

    @Override
    protected void handleOnDestroy() {
        pendingOperation = null;
        NativeCastController active = controller;
        controller = null;
        if (active != null) active.close(snapshot -> {});
        executor.shutdown();
    }
}
