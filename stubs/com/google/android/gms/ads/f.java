// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

import android.location.Location;

/** Ad request. */
public class f {
    f() {
    }

    /** Request builder. */
    public static class a_2 {
        /** Sets the location hint (ignored). */
        public a_2 d(Location location) {
            return this;
        }

        /** Builds the request. */
        public f c() {
            return new f();
        }
    }
}
