// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

/** Video options. */
public class w {
    w() {
    }

    /** Video options builder. */
    public static class a_2 {
        /** Start muted (ignored). */
        public a_2 b(boolean startMuted) {
            return this;
        }

        public w a() {
            return new w();
        }
    }
}
