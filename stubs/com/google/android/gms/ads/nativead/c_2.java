// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.w;

/** Native ad options. */
public class c_2 {
    c_2() {
    }

    /** Options builder. */
    public static class a_2 {
        /** Sets video options (ignored). */
        public a_2 g(w videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
