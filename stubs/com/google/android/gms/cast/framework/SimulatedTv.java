// Stand-in for a Cast receiver (a TV), which is a device and is not rebuilt: the one TV that the
// stand-in Cast framework finds on the network. It plays only the media a run or a test tells it it
// can reach (serve), each with its duration and tracks; it keeps its volume and mute.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SimulatedTv {
    public static final SimulatedTv LIVING_ROOM = new SimulatedTv("Living room TV");

    public record Playable(long durationMilliseconds, List<MediaTrack> tracks) {
    }

    final String name;
    public final RemoteMediaClient player = new RemoteMediaClient(this);
    private final Map<String, Playable> reachable = new ConcurrentHashMap<>();
    double volume = 1;
    boolean muted;

    private SimulatedTv(String name) {
        this.name = name;
    }

    public void serve(String url, long durationMilliseconds, MediaTrack... tracks) {
        reachable.put(url, new Playable(durationMilliseconds, List.of(tracks)));
    }

    /**
     * Null for a URL the TV cannot reach.
     */
    public Playable playable(String url) {
        return url == null ? null : reachable.get(url);
    }
}
