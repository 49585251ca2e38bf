// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

/** Ad listener for banners and native loaders; every method is an empty hook. */
public class c_2 {
    /** Clicked. */
    public void H() {
    }

    /** Closed. */
    public void j() {
    }

    /** Load failed. */
    public void k(m error) {
    }

    /** Impression. */
    public void q() {
    }

    /** Loaded. */
    public void r() {
    }
}
