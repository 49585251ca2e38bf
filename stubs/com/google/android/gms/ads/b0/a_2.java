// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads.b0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.l;

/** Interstitial ad. Loads always fail, so the SDK never hands one out; tests may build one directly. */
public class a_2 {
    private l showCallback;

    public a_2() {
    }

    /** Loads: the callback gets a(no fill) on the main looper. */
    public static void a(Context context, String adUnitId, f request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.a(new com.google.android.gms.ads.m(com.google.android.gms.ads.m.NO_FILL,
                        "No fill (stand-in: ads are never loaded)")));
    }

    /** Sets the show callback. */
    public void b(l callback) {
        this.showCallback = callback;
    }

    /** Shows: nothing is loaded, so the show callback gets b(error) on the main looper. */
    public void d(Activity activity) {
        final l callback = showCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.b(
                    new com.google.android.gms.ads.a_2(0, "Ad not loaded (stand-in)")));
        }
    }
}
