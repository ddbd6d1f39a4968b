// Stand-in for the Google Cast sender framework (not served by any registry here): the metadata a
// sender hands the simulated TV with a medium.
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "title";

    private final Map<String, String> values = new HashMap<>();

    /**
     * The simulated TV plays every media type alike, so the type is not kept.
     */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key);
    }
}
