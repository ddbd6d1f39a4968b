/*
 * Drives one Google Cast session for a single operation id and reports its state to a listener as
 * JSObject snapshots. It follows session manager events, loads a source onto the receiver, picks
 * an audio track, applies rate, seek and play or pause commands, and sets volume. The counters
 * generation, commandGeneration and audioGeneration are bumped by newer loads, commands, audio
 * choices, suspends and close. Each asynchronous result callback compares the value it captured
 * with the current one and reports "cancelled" once superseded. State changes go through
 * publish(), and close() removes the listeners, ends the session and answers every queued close
 * callback with one final snapshot.
 */
package com.telmetix.anihub;

import android.os.SystemClock;

import com.getcapacitor.JSObject;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;

final class NativeCastController implements SessionManagerListener<CastSession> {
    final CastContext context;
    final String operationId;
    private final Consumer<JSObject> listener;
    private final List<Consumer<JSObject>> closeCallbacks = new ArrayList<>();
    /**
     * Held weakly so the picker activity is not kept alive by the controller; close() finishes it
     * if it still exists.
     */
    private WeakReference<CastPlaybackActivity> picker = new WeakReference<>(null);
    private CastSession session;
    private RemoteMediaClient remote;
    /**
     * The last load request; its "url" is compared with the receiver's content id in ownsMedia().
     */
    private JSONObject source;
    private JSONObject desiredAudio;
    private String resourceId;
    /**
     * Bumped by load, suspend and close; load, audio and suspend callbacks compare against it.
     */
    private long generation;
    /**
     * Bumped by load, apply, suspend and close, so only the newest apply can complete.
     */
    private long commandGeneration;
    /**
     * Bumped for each audio selection, so an audio change made while a load is still configuring
     * its track makes that attempt retry.
     */
    private long audioGeneration;
    /**
     * Token of the last apply whose play, pause or seek succeeded, published as "commandRevision";
     * load resets it to 0.
     */
    private long appliedCommand;
    private boolean loaded;
    /**
     * Set once playback is seen or a playing command succeeds; only load clears it.
     */
    private boolean played;
    private boolean closed;
    private double playbackRate = 1;
    /**
     * Last known position in seconds, kept while the receiver is idle or the media is not owned.
     */
    private double lastPosition;
    private JSObject lastSnapshot;
    /**
     * Set when close finishes; later close calls are answered with it at once.
     */
    private JSObject closedSnapshot;
    /**
     * The newest controller, used by get(); close() clears it only if it still points at this
     * instance.
     */
    private static NativeCastController current;

    /**
     * Becomes current and starts receiving session events at once, so a session started afterwards
     * is picked up.
     */
    NativeCastController(String operationId, CastContext context, Consumer<JSObject> listener) {
        this.operationId = operationId;
        this.context = context;
        this.listener = listener;
        current = this;
        context.getSessionManager().addSessionManagerListener(this, CastSession.class);
    }

    /**
     * Returns null when there is no controller, it is closed, or its id differs, e.g. get("b")
     * while "a" is current.
     */
    static NativeCastController get(String operationId) {
        return current == null || current.closed || !current.operationId.equals(operationId) ? null : current;
    }

    boolean isConnected() {
        return !closed && session != null && session.isConnected();
    }

    void attachPicker(CastPlaybackActivity value) {
        picker = new WeakReference<>(value);
    }

    /**
     * Media whose content id differs from the loaded url counts as not ours, so its status is not
     * reported and close() does not stop it.
     */
    private boolean ownsMedia() {
        return remote != null && source != null && remote.getMediaInfo() != null && source.optString("url").equals(remote.getMediaInfo().getContentId());
    }

    /**
     * Fails with "connection" when there is no session or media client. Otherwise both generations
     * are bumped, which cancels pending load, apply and suspend callbacks, and state is reset and
     * published before the request. The start time is the position in milliseconds, e.g. 12.3456 s
     * becomes 12346. done finally receives null, "cancelled", "media" or "audio".
     */
    void load(JSONObject value, Consumer<String> done) {
        if (!isConnected() || remote == null) {
            done.accept("connection");
            return;
        }
        final long loadGeneration = ++generation;
        ++commandGeneration;
        source = value;
        desiredAudio = value.optJSONObject("audioTrack");
        resourceId = value.optString("resourceId");
        loaded = false;
        played = false;
        appliedCommand = 0;
        playbackRate = 1;
        lastPosition = value.optDouble("position");
        publish();
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, value.optString("title"));
        MediaInfo media = new MediaInfo.Builder(value.optString("url")).setContentType(value.optString("contentType")).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build();
        remote.load(new MediaLoadRequestData.Builder().setMediaInfo(media).setAutoplay(false).setCurrentTime(Math.round(value.optDouble("position") * 1000)).build())
            .setResultCallback(result -> {
                // A newer load, a suspend or close happened since this request.
                if (closed || loadGeneration != generation) {
                    done.accept("cancelled");
                } else if (result.getStatus().isSuccess()) {
                    configureAudio(loadGeneration, done);
                } else done.accept("media");
            });
    }

    /**
     * Each attempt takes a new audio token. If it is cancelled only because audio() changed the
     * choice while this load is still current, it retries with the newer desiredAudio. loaded
     * becomes true only after the track is set, or at once when there is no audioTrack.
     */
    private void configureAudio(long loadGeneration, Consumer<String> done) {
        selectAudio(loadGeneration, ++audioGeneration, desiredAudio, error -> {
            if ("cancelled".equals(error) && !closed && loadGeneration == generation) {
                configureAudio(loadGeneration, done);
            } else {
                if (error == null) {
                    loaded = true;
                    publish();
                }
                done.accept(error);
            }
        });
    }

    /**
     * Picks the first audio track whose name and language match the selection. A null or missing
     * "language" matches a track with no language. No media info or no match gives "audio".
     */
    private void selectAudio(long loadGeneration, long audioToken, JSONObject selection, Consumer<String> done) {
        if (selection == null) {
            done.accept(null);
            return;
        }
        List<MediaTrack> tracks = remote.getMediaInfo() == null ? null : remote.getMediaInfo().getMediaTracks();
        if (tracks != null) for (MediaTrack track : tracks) {
            if (track.getType() == MediaTrack.TYPE_AUDIO &&
                Objects.equals(track.getName(), selection.optString("name")) &&
                Objects.equals(track.getLanguage(), selection.isNull("language") ? null : selection.optString("language"))) {
                remote.setActiveMediaTracks(new long[] { track.getId() })
                    .setResultCallback(result -> {
                        // Superseded by close, a newer load or a newer audio choice.
                        if (closed || loadGeneration != generation || audioToken != audioGeneration) done.accept("cancelled");
                        else done.accept(result.getStatus().isSuccess() ? null : "audio");
                    });
                return;
            }
        }
        done.accept("audio");
    }

    /**
     * A different resourceId is "cancelled". Before loading finishes the choice is only recorded,
     * because configureAudio retries with it. Afterwards it is selected under the current load
     * generation.
     */
    void audio(JSONObject value, Consumer<String> done) {
        if (!Objects.equals(resourceId, value.optString("resourceId"))) {
            done.accept("cancelled");
            return;
        }
        desiredAudio = value.optJSONObject("audioTrack");
        final long audioToken = ++audioGeneration;
        if (!loaded) {
            done.accept(null);
            return;
        }
        selectAudio(generation, audioToken, desiredAudio, done);
    }

    /**
     * Needs a connection, a finished load and a matching resourceId. It sets the rate first, then
     * either plays or pauses when "seek" is false, or seeks with a resume state ("seek" defaults
     * to true). Every stage is cancelled by a later apply, load, suspend or close.
     */
    void apply(JSONObject value, Consumer<String> done) {
        if (!isConnected() || !loaded || !Objects.equals(resourceId, value.optString("resourceId"))) {
            done.accept("cancelled");
            return;
        }
        final long token = ++commandGeneration;
        final long snapshotGeneration = generation;
        final long timerBase = SystemClock.elapsedRealtime();
        final double requestedRate = value.optDouble("playbackRate");
        remote.setPlaybackRate(requestedRate).setResultCallback(speedResult -> {
            if (closed || token != commandGeneration || snapshotGeneration != generation) {
                done.accept("cancelled");
                return;
            }
            if (!speedResult.getStatus().isSuccess()) {
                done.accept("speed");
                return;
            }
            // The rate is stored only after the receiver confirms it.
            playbackRate = requestedRate;
            final boolean playing = value.optBoolean("playing");
            if (!value.optBoolean("seek", true)) {
                (playing ? remote.play() : remote.pause()).setResultCallback(result -> {
                    if (closed || token != commandGeneration || snapshotGeneration != generation) {
                        done.accept("cancelled");
                        return;
                    }
                    if (result.getStatus().isSuccess()) {
                        appliedCommand = token;
                        if (playing) played = true;
                    }
                    publish();
                    done.accept(result.getStatus().isSuccess() ? null : "media");
                });
                return;
            }
            double position = value.optDouble("position");
            // Checked before compensation, e.g. 125 s against a 120000 ms stream gives "media".
            if (position * 1000 > remote.getStreamDuration()) {
                done.accept("media");
                return;
            }
            // Example: 30 s requested, rate 1.5, callback after 400 ms gives 30 + 0.4 × 1.5 = 30.6
            // s.
            if (playing) {
                // Compensate for the time spent waiting on the playback rate change.
                position += (SystemClock.elapsedRealtime() - timerBase) / 1000.0 * requestedRate;
            }
            long durationMilliseconds = remote.getStreamDuration();
            // An unknown or zero duration, or a negative or non-finite position, cannot be seeked
            // to.
            if (durationMilliseconds <= 0 || position < 0 || !Double.isFinite(position)) {
                done.accept("media");
                return;
            }
            // Compensation can pass the end, e.g. 119.9 s + 0.6 s gives 120500 ms, capped to
            // 120000.
            remote.seek(new MediaSeekOptions.Builder()
                    .setPosition(Math.min(durationMilliseconds, Math.round(position * 1000)))
                    .setResumeState(playing ? MediaSeekOptions.RESUME_STATE_PLAY : MediaSeekOptions.RESUME_STATE_PAUSE)
                    .build())
                .setResultCallback(result -> {
                    if (closed || token != commandGeneration || snapshotGeneration != generation) {
                        done.accept("cancelled");
                        return;
                    }
                    // The revision and played flag advance only on success, but state is published
                    // either way.
                    if (result.getStatus().isSuccess()) {
                        appliedCommand = token;
                        if (playing) played = true;
                    }
                    publish();
                    done.accept(result.getStatus().isSuccess() ? null : "media");
                });
        });
    }

    /**
     * Runs synchronously; an IOException from the session becomes "connection".
     */
    void volume(double level, boolean muted, Consumer<String> done) {
        if (!isConnected()) {
            done.accept("connection");
            return;
        }
        try {
            session.setVolume(level);
            session.setMute(muted);
            done.accept(null);
        } catch (IOException error) {
            done.accept("connection");
        }
    }

    /**
     * Cancels in-flight load and apply callbacks, and clearing loaded and resourceId makes later
     * apply and audio calls "cancelled". It publishes before pausing the receiver, and with no
     * media client it succeeds at once.
     */
    void suspend(Consumer<String> done) {
        long token = ++generation;
        commandGeneration++;
        loaded = false;
        resourceId = null;
        publish();
        if (remote == null) {
            done.accept(null);
            return;
        }
        remote.pause().setResultCallback(result -> done.accept(closed || token != generation ? "cancelled" : (result.getStatus().isSuccess() ? null : "connection")));
    }

    /**
     * Media fields come from the receiver only when loaded and owned. Otherwise paused and
     * buffering are true, duration is 0 and the last position is kept. It also updates
     * lastPosition, played and playbackRate as side effects.
     */
    private JSObject snapshot() {
        JSObject value = new JSObject();
        value.put("operationId", operationId);
        value.put("resourceId", resourceId == null ? JSONObject.NULL : resourceId);
        value.put("connected", isConnected());
        boolean owned = loaded && ownsMedia();
        MediaStatus status = owned ? remote.getMediaStatus() : null;
        int playerState = status == null ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState();
        // Ended only when idle with a finished reason; the position then becomes the full
        // duration.
        boolean ended = status != null && playerState == MediaStatus.PLAYER_STATE_IDLE && status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED;
        if (owned && remote.isPlaying()) played = true;
        value.put("ready", owned && remote.getStreamDuration() > 0);
        if (owned && playerState != MediaStatus.PLAYER_STATE_IDLE) {
            lastPosition = remote.getApproximateStreamPosition() / 1000.0;
        }
        if (ended) {
            lastPosition = remote.getStreamDuration() / 1000.0;
        }
        value.put("position", lastPosition);
        value.put("duration", owned ? remote.getStreamDuration() / 1000.0 : 0.0);
        value.put("paused", !owned || !remote.isPlaying());
        value.put("ended", ended);
        value.put("buffering", !owned || playerState == MediaStatus.PLAYER_STATE_BUFFERING || playerState == MediaStatus.PLAYER_STATE_LOADING);
        // The receiver's rate is taken only when positive and finite; otherwise the last confirmed
        // rate, or 1, is kept.
        if (status != null && status.getPlaybackRate() > 0 && Double.isFinite(status.getPlaybackRate())) {
            playbackRate = status.getPlaybackRate();
        }
        value.put("playbackRate", playbackRate);
        value.put("volume", session == null ? 1.0 : session.getVolume());
        value.put("muted", session != null && session.isMute());
        value.put("played", played);
        value.put("commandRevision", appliedCommand);
        return value;
    }

    /**
     * If owned media sits idle with an error reason, the same snapshot is sent a second time with
     * error "media".
     */
    private void publish() {
        if (closed) return;
        lastSnapshot = snapshot();
        listener.accept(lastSnapshot);
        if (loaded && ownsMedia() && remote.getMediaStatus() != null && remote.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE &&
            remote.getMediaStatus().getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
            lastSnapshot.put("error", "media");
            listener.accept(lastSnapshot);
        }
    }

    /**
     * Repeatable: while a stop is pending, further callbacks are queued and all are answered
     * together. After finishing, calls are answered at once. Owned, non-idle media is stopped
     * first, and a failed stop marks the completion paused with error "connection".
     */
    void close(Consumer<JSObject> done) {
        if (closedSnapshot != null) {
            done.accept(closedSnapshot);
            return;
        }
        closeCallbacks.add(done);
        if (closed) return;
        // Taken before closed is set, because isConnected() is false once closed; a disconnected
        // session reuses the cached snapshot.
        JSObject completion = isConnected() || lastSnapshot == null ? snapshot() : lastSnapshot;
        closed = true;
        CastPlaybackActivity activity = picker.get();
        if (activity != null) activity.finish();
        // Makes every in-flight load, apply, audio and suspend callback report "cancelled".
        generation++;
        commandGeneration++;
        Runnable finish = () -> {
            context.getSessionManager().removeSessionManagerListener(this, CastSession.class);
            if (remote != null) {
                remote.unregisterCallback(callback);
                remote.removeProgressListener(progress);
            }
            // Ends the session only if it is still the current one, also stopping casting on the
            // receiver.
            if (session != null && context.getSessionManager().getCurrentCastSession() == session) {
                context.getSessionManager().endCurrentSession(true);
            }
            if (current == this) current = null;
            closedSnapshot = completion;
            for (Consumer<JSObject> callback : closeCallbacks) callback.accept(completion);
            closeCallbacks.clear();
        };
        if (remote == null || !ownsMedia() || remote.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            finish.run();
        } else {
            remote.stop().setResultCallback(result -> {
                if (!result.getStatus().isSuccess()) {
                    completion.put("paused", true);
                    completion.put("error", "connection");
                }
                finish.run();
            });
        }
    }

    /**
     * Every status or metadata change on the receiver republishes state.
     */
    private final RemoteMediaClient.Callback callback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            publish();
        }

        @Override
        public void onMetadataUpdated() {
            publish();
        }
    };

    /**
     * Registered with a one-second interval, so playing media republishes about once a second.
     */
    private final RemoteMediaClient.ProgressListener progress = (milliseconds, durationMilliseconds) -> publish();

    @Override
    public void onSessionStarting(CastSession value) {
        session = value;
    }

    @Override
    public void onSessionStarted(CastSession value, String sessionId) {
        session = value;
        remote = value.getRemoteMediaClient();
        if (remote != null) {
            remote.registerCallback(callback);
            remote.addProgressListener(progress, TimeUnit.SECONDS.toMillis(1));
        }
        publish();
    }

    @Override
    public void onSessionStartFailed(CastSession value, int error) {
        JSObject failed = snapshot();
        failed.put("error", "connection");
        listener.accept(failed);
    }

    @Override
    public void onSessionEnding(CastSession value) {
        if (value == session) {
            lastSnapshot = snapshot();
        }
    }

    @Override
    public void onSessionEnded(CastSession value, int error) {
        if (value != session || closed) return;
        JSObject ended = lastSnapshot == null ? snapshot() : lastSnapshot;
        ended.put("connected", false);
        if (error != 0) ended.put("error", "connection");
        listener.accept(ended);
    }

    @Override
    public void onSessionSuspended(CastSession value, int reason) {
        if (value == session) {
            JSObject suspended = snapshot();
            suspended.put("error", "connection");
            listener.accept(suspended);
        }
    }

    @Override
    public void onSessionResumed(CastSession value, boolean wasSuspended) {
        // Taken up like a started session; the callbacks of a client held before are dropped
        // first, so they are not registered twice.
        if (remote != null) {
            remote.unregisterCallback(callback);
            remote.removeProgressListener(progress);
        }
        onSessionStarted(value, null);
    }

    @Override
    public void onSessionResumeFailed(CastSession value, int error) {
        onSessionStartFailed(value, error);
    }

    @Override
    public void onSessionResuming(CastSession value, String sessionId) {
    }
}
