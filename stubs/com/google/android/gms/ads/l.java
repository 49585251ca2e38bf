// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

/** Full-screen show callback. */
public abstract class l {
    /** Dismissed. */
    public abstract void a();

    /** Show failed. */
    public abstract void b(a_2 error);

    /** Shown. */
    public abstract void d();
}
