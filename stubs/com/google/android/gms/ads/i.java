// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Banner view. A load answers "no fill" to the listener on the main looper; it never shows an ad. */
public class i extends FrameLayout {
    private c_2 listener;
    private boolean destroyed;

    public i(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Loads: the listener (read when the post runs, so it may be set after this call) gets k(no fill). */
    public void b(f request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            c_2 current = listener;
            if (!destroyed && current != null) {
                current.k(m.noFill());
            }
        });
    }

    /** Destroy. */
    public void a() {
        destroyed = true;
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
