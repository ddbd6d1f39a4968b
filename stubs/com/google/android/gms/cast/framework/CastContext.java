// Stand-in for the Google Cast sender framework (not served by any registry here): the one shared
// context, whose session manager reaches the simulated TV.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class CastContext {
    private static final CastContext SHARED = new CastContext();

    private final SessionManager sessionManager = new SessionManager(SimulatedTv.LIVING_ROOM);

    private CastContext() {
    }

    /**
     * The context goes unused and the instance is fixed here; the real call reads the app's cast
     * options from the context on first use.
     */
    public static Task<CastContext> getSharedInstance(Context context, Executor executor) {
        return Tasks.call(executor, () -> SHARED);
    }

    static CastContext shared() {
        return SHARED;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
