// Stand-in for the Google Cast sender framework (not served by any registry here): the state of the
// simulated TV's player at one moment.
package com.google.android.gms.cast;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELLED = 2;
    public static final int IDLE_REASON_ERROR = 4;

    /**
     * The status holds only these four values; the Cast framework class also reports stream
     * position, media info, volume and queue.
     */
    private final int playerState;
    private final int idleReason;
    private final double playbackRate;
    private final long[] activeTrackIds;

    public MediaStatus(int playerState, int idleReason, double playbackRate, long[] activeTrackIds) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.playbackRate = playbackRate;
        this.activeTrackIds = activeTrackIds;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }
}
