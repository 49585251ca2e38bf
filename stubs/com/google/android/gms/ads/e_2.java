// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Native ad loader. A load answers "no fill" to the listener on the main looper. */
public class e_2 {
    private final c_2 listener;

    e_2(c_2 listener) {
        this.listener = listener;
    }

    /** Loads. */
    public void a(f request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.k(m.noFill());
            }
        });
    }

    /** Loader builder. */
    public static class a_2 {
        private c_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        /** Sets the callback for a loaded native ad (never called here). */
        public a_2 c(com.google.android.gms.ads.nativead.b_2.c_2 onLoaded) {
            return this;
        }

        /** Sets native ad options (ignored). */
        public a_2 g(com.google.android.gms.ads.nativead.c_2 options) {
            return this;
        }

        /** Sets the ad listener. */
        public a_2 e(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(listener);
        }
    }
}
