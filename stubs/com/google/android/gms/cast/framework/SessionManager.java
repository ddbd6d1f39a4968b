// Stand-in for the Google Cast sender framework (not served by any registry here): starts and ends
// the session with the simulated TV and tells the listeners, later on the main looper as a device
// answers.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SessionManager {
    private final SimulatedTv tv;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;
    private int sessions;

    SessionManager(SimulatedTv tv) {
        this.tv = tv;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        // The type argument is ignored, so every listener hears every CastSession; the real
        // manager only tells listeners whose type matches the session.
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /**
     * The user chose the TV in the route dialog.
     */
    void startSession() {
        join(false);
    }

    /**
     * The framework joins the session that the TV still runs again, as when the app reconnects to
     * it.
     */
    public void resumeSession() {
        join(true);
    }

    private void join(boolean resume) {
        if (current != null) return;
        CastSession session = new CastSession(tv);
        current = session;
        String sessionId = "session-" + (resume ? sessions : ++sessions);
        tell(listener -> {
            if (resume) listener.onSessionResuming(session, sessionId);
            else listener.onSessionStarting(session);
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current != session) return;
            session.connected = true;
            tell(listener -> {
                if (resume) listener.onSessionResumed(session, false);
                else listener.onSessionStarted(session, sessionId);
            });
        });
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        tell(listener -> listener.onSessionEnding(session));
        // Only the loaded medium is stopped here; with stopCasting the real manager stops the
        // receiver application itself.
        if (stopCasting && tv.player.getMediaInfo() != null) tv.player.stop();
        session.connected = false;
        current = null;
        new Handler(Looper.getMainLooper()).post(() -> tell(listener -> listener.onSessionEnded(session, 0)));
    }

    private void tell(Consumer<SessionManagerListener<CastSession>> event) {
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) event.accept(listener);
    }
}
