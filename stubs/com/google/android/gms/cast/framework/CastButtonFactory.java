// Stand-in for the Google Cast sender framework (not served by any registry here): joins a route
// button to the shared context, so its dialog lists the simulated TV and choosing it starts a session.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        // The context argument goes unused here, unlike the real factory, which gets the
        // CastContext from it.
        SessionManager sessions = CastContext.shared().getSessionManager();
        button.setRoutes(new CharSequence[] { SimulatedTv.LIVING_ROOM.name }, (dialog, which) -> sessions.startSession());
    }
}
