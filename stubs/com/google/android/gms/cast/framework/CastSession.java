// Stand-in for the Google Cast sender framework (not served by any registry here): a session with
// the simulated TV.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

public class CastSession {
    private final SimulatedTv tv;
    boolean connected;

    CastSession(SimulatedTv tv) {
        this.tv = tv;
    }

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? tv.player : null;
    }

    /**
     * No main-thread check is made here, unlike the Cast framework, which requires session calls
     * on the main thread.
     */
    public void setVolume(double volume) throws IOException {
        if (!connected) throw new IOException("Not connected to " + tv.name);
        tv.volume = volume;
    }

    public double getVolume() {
        return tv.volume;
    }

    public void setMute(boolean muted) throws IOException {
        if (!connected) throw new IOException("Not connected to " + tv.name);
        tv.muted = muted;
    }

    public boolean isMute() {
        return tv.muted;
    }
}
