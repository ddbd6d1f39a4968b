// Stand-in for the Google Cast sender framework (not served by any registry here): a load request
// sent to the simulated TV.
package com.google.android.gms.cast;

public final class MediaLoadRequestData {
    private final MediaInfo mediaInfo;
    private final Boolean autoplay;
    private final long currentTime;

    private MediaLoadRequestData(MediaInfo mediaInfo, Boolean autoplay, long currentTime) {
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.currentTime = currentTime;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public static final class Builder {
        private MediaInfo mediaInfo;
        /**
         * Autoplay stays null unless it is set, whereas the library's builder starts it at true.
         */
        private Boolean autoplay;
        private long currentTime;

        public Builder setMediaInfo(MediaInfo value) {
            mediaInfo = value;
            return this;
        }

        public Builder setAutoplay(Boolean value) {
            autoplay = value;
            return this;
        }

        public Builder setCurrentTime(long value) {
            currentTime = value;
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(mediaInfo, autoplay, currentTime);
        }
    }
}
