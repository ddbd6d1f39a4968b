// Stand-in for the Google Cast sender framework (not served by any registry here): a track of a
// medium that the simulated TV (framework.SimulatedTv) can play.
package com.google.android.gms.cast;

public final class MediaTrack {
    public static final int TYPE_AUDIO = 2;

    private final long id;
    private final int type;
    private final String name;
    private final String language;

    public MediaTrack(long id, int type, String name, String language) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.language = language;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }
}
