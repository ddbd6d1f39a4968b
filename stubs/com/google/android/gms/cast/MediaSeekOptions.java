// Stand-in for the Google Cast sender framework (not served by any registry here): a seek sent to
// the simulated TV.
package com.google.android.gms.cast;

/**
 * Only position and resume state are carried; the Cast framework class also has custom data and a
 * seek-to-infinite flag.
 */
public final class MediaSeekOptions {
    public static final int RESUME_STATE_UNCHANGED = 0;
    public static final int RESUME_STATE_PLAY = 1;
    public static final int RESUME_STATE_PAUSE = 2;

    private final long position;
    private final int resumeState;

    private MediaSeekOptions(long position, int resumeState) {
        this.position = position;
        this.resumeState = resumeState;
    }

    public long getPosition() {
        return position;
    }

    public int getResumeState() {
        return resumeState;
    }

    public static final class Builder {
        private long position;
        private int resumeState = RESUME_STATE_UNCHANGED;

        public Builder setPosition(long value) {
            position = value;
            return this;
        }

        public Builder setResumeState(int value) {
            resumeState = value;
            return this;
        }

        public MediaSeekOptions build() {
            return new MediaSeekOptions(position, resumeState);
        }
    }
}
