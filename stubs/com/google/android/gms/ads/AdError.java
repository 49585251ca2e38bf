// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

/** Error handed to show callbacks (and, as LoadAdError, to load callbacks). */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
    }
}
