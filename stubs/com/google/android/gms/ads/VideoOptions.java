// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

/** Video options. */
public class VideoOptions {
    VideoOptions() {
    }

    /** Video options builder. */
    public static class Builder {
        /** Start muted (ignored). */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
