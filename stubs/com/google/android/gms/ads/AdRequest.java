// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

import android.location.Location;

/** Ad request. */
public class AdRequest {
    AdRequest() {
    }

    /** Request builder. */
    public static class Builder {
        /** Sets the location hint (ignored). */
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
