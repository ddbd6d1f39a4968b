// Stand-in for the Google Cast sender framework (not served by any registry here): a medium as the
// sender describes it and, once loaded, as the simulated TV holds it (its duration and tracks).
package com.google.android.gms.cast;

import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private final String contentType;
    private final int streamType;
    private final MediaMetadata metadata;
    private final long streamDuration;
    private final List<MediaTrack> mediaTracks;

    private MediaInfo(Builder builder) {
        contentId = builder.contentId;
        contentType = builder.contentType;
        streamType = builder.streamType;
        metadata = builder.metadata;
        streamDuration = builder.streamDuration;
        mediaTracks = builder.mediaTracks;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public static final class Builder {
        private final String contentId;
        private String contentType;
        private int streamType;
        private MediaMetadata metadata;
        private long streamDuration;
        private List<MediaTrack> mediaTracks;

        /**
         * This stub accepts any content ID, even null or empty, unlike the library's Builder,
         * which rejects those with IllegalArgumentException.
         */
        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setContentType(String value) {
            contentType = value;
            return this;
        }

        public Builder setStreamType(int value) {
            streamType = value;
            return this;
        }

        public Builder setMetadata(MediaMetadata value) {
            metadata = value;
            return this;
        }

        public Builder setStreamDuration(long value) {
            streamDuration = value;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> value) {
            mediaTracks = value;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
