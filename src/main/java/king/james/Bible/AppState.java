/*
 * Holds process-wide flags and counters as plain static fields that live only in memory. They
 * start at false, zero or null, and the text mode and language start at "DEFAULT". AppHelper's
 * init methods set the data, ad and tracking flags.
 */
package king.james.Bible;

import android.location.Location;

/**
 * Process-wide state shared by the screens, the database helper and the ads.
 */
public class AppState {
    public static boolean databaseReady;
    public static boolean appDataLoaded;
    public static boolean adsInitialized;
    public static boolean trackingInitialized;
    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    public static boolean interstitialLoaded;
    public static int interstitialLoadAttempts;
    public static int backPressCount;
    public static int openCount;
    public static String textMode = "DEFAULT";
    public static String language = "DEFAULT";
    public static Location lastLocation;
}
