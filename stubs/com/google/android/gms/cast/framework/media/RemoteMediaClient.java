// Stand-in for the Google Cast sender framework (not served by any registry here): the player of the
// simulated TV (framework.SimulatedTv). Each command changes the player later on the main looper, as
// a device answers, then tells the registered callbacks and completes its result. While playing the
// position advances with SystemClock times the rate, progress listeners tick at their interval, and
// at the end the player goes idle with IDLE_REASON_FINISHED.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.SimulatedTv;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMilliseconds, long durationMilliseconds);
    }

    private final SimulatedTv tv;
    private final List<Callback> callbacks = new ArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private double playbackRate = 1;
    private long[] activeTrackIds = {};
    /**
     * The position at anchorTime; while playing the position advances from there.
     */
    private long anchorPosition;
    private long anchorTime;
    /**
     * Changes on every change of the player, so timers set for an earlier state do nothing.
     */
    private int revision;

    public RemoteMediaClient(SimulatedTv tv) {
        this.tv = tv;
    }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        return command(() -> {
            MediaInfo requested = request.getMediaInfo();
            SimulatedTv.Playable playable = tv.playable(requested.getContentId());
            if (playable == null) {
                media = requested;
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                idleReason = MediaStatus.IDLE_REASON_ERROR;
                return false;
            }
            media = new MediaInfo.Builder(requested.getContentId())
                .setContentType(requested.getContentType())
                .setStreamType(requested.getStreamType())
                .setMetadata(requested.getMetadata())
                .setStreamDuration(playable.durationMilliseconds())
                .setMediaTracks(playable.tracks())
                .build();
            playbackRate = 1;
            activeTrackIds = playable.tracks().isEmpty() ? new long[0] : new long[] { playable.tracks().get(0).getId() };
            // Autoplay is on unless the request turns it off.
            moveTo(request.getCurrentTime(), !Boolean.FALSE.equals(request.getAutoplay()));
            return true;
        });
    }

    public PendingResult<MediaChannelResult> play() {
        return command(() -> isLoaded() && moveTo(position(), true));
    }

    public PendingResult<MediaChannelResult> pause() {
        return command(() -> isLoaded() && moveTo(position(), false));
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        return command(() -> {
            if (!isLoaded()) return false;
            int resume = options.getResumeState();
            return moveTo(options.getPosition(), resume == MediaSeekOptions.RESUME_STATE_UNCHANGED ? isPlaying() : resume == MediaSeekOptions.RESUME_STATE_PLAY);
        });
    }

    /**
     * The TV plays at rates from half to twice the normal speed.
     */
    public PendingResult<MediaChannelResult> setPlaybackRate(double rate) {
        return command(() -> {
            if (!isLoaded() || !(rate >= 0.5 && rate <= 2)) return false;
            moveTo(position(), isPlaying());
            playbackRate = rate;
            return true;
        });
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        return command(() -> {
            if (!isLoaded()) return false;
            for (long id : trackIds) {
                if (media.getMediaTracks().stream().noneMatch(track -> track.getId() == id)) return false;
            }
            activeTrackIds = trackIds.clone();
            return true;
        });
    }

    public PendingResult<MediaChannelResult> stop() {
        return command(() -> {
            if (media == null) return false;
            media = null;
            anchorPosition = 0;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_CANCELLED;
            return true;
        });
    }

    public MediaInfo getMediaInfo() {
        return media;
    }

    public MediaStatus getMediaStatus() {
        return media == null ? null : new MediaStatus(playerState, idleReason, playbackRate, activeTrackIds.clone());
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getStreamDuration() {
        return media == null ? 0 : media.getStreamDuration();
    }

    public long getApproximateStreamPosition() {
        return position();
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void addProgressListener(ProgressListener listener, long intervalMilliseconds) {
        progressListeners.put(listener, intervalMilliseconds);
        if (isPlaying()) tick(listener, revision);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private boolean isLoaded() {
        return media != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    private long position() {
        if (!isPlaying()) return anchorPosition;
        long played = Math.round((SystemClock.elapsedRealtime() - anchorTime) * playbackRate);
        return Math.min(getStreamDuration(), anchorPosition + played);
    }

    private boolean moveTo(long position, boolean playing) {
        anchorPosition = Math.max(0, Math.min(getStreamDuration(), position));
        anchorTime = SystemClock.elapsedRealtime();
        playerState = playing ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        return true;
    }

    /**
     * No main-thread check is made here, whereas the real client's commands throw
     * IllegalStateException when called off the main thread.
     */
    private PendingResult<MediaChannelResult> command(BooleanSupplier change) {
        BasePendingResult<MediaChannelResult> result = new BasePendingResult<>(Looper.getMainLooper()) {
            @Override
            protected MediaChannelResult createFailedResult(Status status) {
                return () -> status;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            MediaInfo before = media;
            Status status = change.getAsBoolean() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
            changed(before != media);
            result.setResult(() -> status);
        });
        return result;
    }

    /**
     * Tells the callbacks, and while playing sets the timers for the ticks and the end.
     */
    private void changed(boolean metadata) {
        int current = ++revision;
        for (Callback callback : new ArrayList<>(callbacks)) {
            if (metadata) callback.onMetadataUpdated();
            callback.onStatusUpdated();
        }
        if (!isPlaying()) return;
        long untilEnd = (long) Math.ceil((getStreamDuration() - position()) / playbackRate);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current != revision) return;
            anchorPosition = getStreamDuration();
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            changed(false);
        }, untilEnd);
        for (ProgressListener listener : progressListeners.keySet()) tick(listener, current);
    }

    private void tick(ProgressListener listener, int current) {
        Long interval = progressListeners.get(listener);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current != revision || !progressListeners.containsKey(listener)) return;
            listener.onProgressUpdated(position(), getStreamDuration());
            tick(listener, current);
        }, interval);
    }
}
