/*
 * Gathers app-wide helpers into a single enum instance. Flags, counters and config are kept in one
 * private preference file that getPreferences returns whatever the tag. User choices such as
 * analytics, toolbar and audio focus come from the default preference file. The init methods fill
 * AppState, start preparing the database and start loading the interstitial. Leaving the app goes
 * through showAd, which counts exits, sets the exit flag when an interstitial shows and otherwise
 * finishes the task; shouldFinish later reads that flag and clears it.
 */
package king.james.Bible.cunninggarment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import king.james.Bible.AppState;
import king.james.Bible.R;
import king.james.Bible.playedgoings.TempleOffered;

/**
 * App-wide helpers: preferences, text, colours, dialogs, store links, alarms, audio state and the
 * ad and tracking set-up. Config values live in the app's preference file.
 */
public enum AppHelper {
    /**
     * The one instance, so the Random below is shared by every caller.
     */
    INSTANCE;

    // Mark codes 1..10 in this order.
    private static final List<String> COLOR_NAMES = Arrays.asList("SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown");
    /**
     * Must keep the same order and length as COLOR_NAMES, because resolveColor indexes this array
     * by a name's position in that list.
     */
    private static final int[] COLOR_IDS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink, R.color.SoftSkyblue,
            R.color.SoftMarineblue, R.color.SoftYellow, R.color.SoftOrange, R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
    /**
     * Matches the four backgrounds that ShareImageActivity offers.
     */
    private static final int IMAGE_BACKGROUNDS = 4;
    private final Random random = new Random();

    /**
     * The app's one preference file. The tag only names the caller, so values written by one
     * screen are read by the others.
     */
    public SharedPreferences getPreferences(Context context, String tag) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * The user's pref_* settings are kept here, apart from the app's own preference file.
     */
    private SharedPreferences settings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void initAppData(Context context) {
        SharedPreferences prefs = getPreferences(context, "AppHelper");
        // Both ad networks count as enabled until a false value has been stored.
        AppState.admobEnabled = prefs.getBoolean("admobEnabled", true);
        AppState.facebookEnabled = prefs.getBoolean("facebookEnabled", true);
        AppState.appDataLoaded = true;
    }

    public void initDatabase(Context context) {
        BibleDatabaseHelper.getInstance(context).prepareDatabase();
    }

    /** True once prepareDatabase has copied or upgraded the database. */
    public boolean isAppReady(Context context) {
        return getPreferences(context, "AppHelper").getBoolean("hhorsesSamaria", false);
    }

    public void initAds(Context context) {
        // Set before loading starts, so it records that loading was started, not that an ad is
        // ready.
        AppState.adsInitialized = true;
        InterstitialAds.INSTANCE.loadAd(context, context.getString(R.string.interstitial_unit));
    }

    /** Tracking starts only while the user allows analytics. */
    public void initTracking(Context context) {
        if (isAnalyticsEnabled(context)) {
            // trackingInitialized is set only after both calls return.
            AnalyticsTracker.INSTANCE.initFirebase(context);
            AnalyticsTracker.INSTANCE.initFacebook(context);
            AppState.trackingInitialized = true;
        }
    }

    public void setTrackingEnabled(boolean enabled, Context context) {
        // Only the in-memory flag changes; the stored pref_analytics value stays as it is.
        AppState.trackingInitialized = enabled;
    }

    public boolean isAnalyticsEnabled(Context context) {
        // Analytics is on until the user turns pref_analytics off.
        return settings(context).getBoolean("pref_analytics", true);
    }

    /** Stored text is shown as it is stored in the "DEFAULT" mode, the only one the data has. */
    public String formatText(String text, String mode) {
        // Removes leading and trailing whitespace whatever the mode; null is returned as null.
        return text == null ? null : text.trim();
    }

    public String formatBookName(String name, String mode) {
        return formatText(name, mode);
    }

    /** A stored "yyyy-MM-dd HH:mm:ss" date in the locale's format; unparsable text stays as it is. */
    public String formatDate(String stored) {
        try {
            // Parsing uses Locale.US so the digits read the same on every device, while the output
            // uses the device locale with a medium date and a short time.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stored));
        } catch (ParseException | NullPointerException e) {
            // A null input makes parse throw NullPointerException, so null comes back unchanged.
            return stored;
        }
    }

    public int getColorCode(String name) {
        // For example, "SoftPink" is at index 2 and gets code 3; an unknown name gets index -1 and
        // so code 0.
        return COLOR_NAMES.indexOf(name) + 1;
    }

    public String getColorName(int code) {
        // Codes outside 1..10 make the list throw IndexOutOfBoundsException.
        return COLOR_NAMES.get(code - 1);
    }

    public int resolveColor(Context context, String name) {
        // The name must be one of COLOR_NAMES; otherwise the index is -1 and the array lookup
        // throws.
        return ContextCompat.getColor(context, COLOR_IDS[COLOR_NAMES.indexOf(name)]);
    }

    /** The eight fields of the day's verse that the daily-verse receiver stored, or an empty list. */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> fields = new ArrayList<>();
        try {
            // When nothing is stored, "[]" is parsed and the result is an empty list.
            JSONArray saved = new JSONArray(getPreferences(context, "AppHelper").getString("dailyVerse", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                fields.add(saved.getString(i));
            }
        } catch (JSONException e) {
            // Clearing means a corrupt value gives an empty list rather than only the fields read
            // before the error.
            fields.clear();
        }
        return fields;
    }

    public void saveDailyVerse(Context context, List<String> fields) {
        // Stored as a JSON array string so that getDailyVerse reads the fields back in the same
        // order.
        getPreferences(context, "AppHelper").edit().putString("dailyVerse", new JSONArray(fields).toString()).apply();
    }

    public int pickImageBackground(Context context) {
        // nextInt(4) gives 0..3, so the result is 1..4, the range ShareImageActivity's imgBg
        // expects.
        return 1 + random.nextInt(IMAGE_BACKGROUNDS);
    }

    public String defaultVerseTime() {
        return "08:00";
    }

    /**
     * A repeating alarm at "H:M" whose broadcast goes to the receiver named relative to the
     * package, e.g. "disciplesthat.PleasuresHouses".
     */
    public void scheduleAlarm(int type, String time, Context context, String interval, String receiver, int requestCode, String key) {
        // The time must be "H:M" with numeric parts or parseInt throws; for example, "08:00" gives
        // hour 8 and minute 0.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        // A time that has already passed today moves to tomorrow: called at 09:30 with "08:00",
        // the first alarm fires at 08:00 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiver);
        // The same requestCode and receiver give an equal PendingIntent, and setRepeating cancels
        // any alarm already set for it, so rescheduling replaces the old alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Any interval other than "day" repeats every hour.
        long repeat = interval.equals("day") ? AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_HOUR;
        // The start time is wall-clock time, so type is expected to be one of the RTC alarm types.
        alarmManager.setRepeating(type, calendar.getTimeInMillis(), repeat, pendingIntent);
    }

    /** Offers the notification toolbar once; yes starts DecapolisWithout, as does a later start after a yes. */
    public Dialog showToolDialog(final Context context, final AnalyticsTracker tracker, final String source) {
        final SharedPreferences prefs = getPreferences(context, "AppHelper");
        // Both buttons set toolAsked, so the question is asked at most once.
        if (prefs.getBoolean("toolAsked", false)) {
            if (settings(context).getBoolean("pref_toolbar", false)) {
                context.startService(new Intent(context, DecapolisWithout.class));
            }
            // Null tells the caller that no dialog was shown.
            return null;
        }
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tool_title)
                .setMessage(R.string.tool_message)
                .setPositiveButton(R.string.tool_yes, (d, which) -> {
                    prefs.edit().putBoolean("toolAsked", true).apply();
                    settings(context).edit().putBoolean("pref_toolbar", true).apply();
                    tracker.trackEvent(context, "Tool dialog", "Button", "Yes");
                    context.startService(new Intent(context, DecapolisWithout.class));
                })
                .setNegativeButton(R.string.tool_no, (d, which) -> {
                    prefs.edit().putBoolean("toolAsked", true).apply();
                    settings(context).edit().putBoolean("pref_toolbar", false).apply();
                    tracker.trackEvent(context, "Tool dialog", "Button", "No");
                })
                .create();
        dialog.show();
        return dialog;
    }

    public Dialog showRateDialog(final AnalyticsTracker tracker, final Context context, Activity activity) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, (d, which) -> {
                    tracker.trackEvent(context, "Rate dialog", "Button", "Rate");
                    rateApp(context);
                })
                .setNegativeButton(R.string.rate_no, (d, which) -> tracker.trackEvent(context, "Rate dialog", "Button", "Later"))
                .create();
        // Showing a dialog on a finishing activity can fail, so in that case the dialog is built
        // and returned but not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Ads and the store need a connection. */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The exit ad shows on every exitCount-th exit while an interstitial is loaded; the exit flag
     * then makes HomeActivity finish when the ad closes. Otherwise the app leaves at once.
     */
    public void showAd(int exitCount, Context context, AppCompatActivity activity) {
        SharedPreferences prefs = getPreferences(context, "AppHelper");
        // Every exit is counted, whether or not an ad shows. With exitCount 3, the ad is tried on
        // exits 3, 6, 9 and so on. exitCount must not be 0, or the modulo below divides by zero.
        int exits = prefs.getInt("exitNumber", 0) + 1;
        prefs.edit().putInt("exitNumber", exits).apply();
        // Because && short-circuits, showInterstitial is called only on counted exits; when it
        // returns false (no ad ready), the app leaves at once.
        boolean shown = exits % exitCount == 0 && InterstitialAds.INSTANCE.showInterstitial(context, activity);
        // The flag is written on every exit, so a true value left from an earlier exit is cleared
        // when no ad shows.
        setExitFlag(context, shown);
        if (!shown) {
            activity.finishAffinity();
        }
    }

    public void setExitFlag(Context context, boolean exit) {
        getPreferences(context, "AppHelper").edit().putBoolean("exitFlag", exit).apply();
    }

    /** Reads and clears the exit flag. */
    public boolean shouldFinish(Context context) {
        SharedPreferences prefs = getPreferences(context, "AppHelper");
        boolean exit = prefs.getBoolean("exitFlag", false);
        if (exit) {
            // Clearing on read means one ad close finishes the app once, not again on a later
            // start.
            prefs.edit().putBoolean("exitFlag", false).apply();
        }
        return exit;
    }

    public boolean shouldSkipInterstitial(Context context) {
        // Any non-empty value means skip; an empty or missing value means the interstitial may
        // show.
        return !getPreferences(context, "AppHelper").getString("skipInterstitial", "").isEmpty();
    }

    public void setSkipInterstitial(Context context, String value) {
        getPreferences(context, "AppHelper").edit().putString("skipInterstitial", value).apply();
    }

    public int getAdNetwork(Context context) {
        return getPreferences(context, "AppHelper").getInt("adNetwork", 1);
    }

    public int getNativeAdSource(Context context) {
        return getPreferences(context, "AppHelper").getInt("nativeAdSource", 1);
    }

    public boolean isFacebookAdsEnabled(Context context) {
        return getPreferences(context, "AppHelper").getBoolean("facebookAds", true);
    }

    public boolean shouldShowWebBanner(Context context) {
        return getPreferences(context, "AppHelper").getBoolean("webBanner", true);
    }

    /** A banner as wide as the screen. */
    public AdSize getAdSize(Context context, Activity activity) {
        // Width in dp is the pixel width divided by density; for example, 1080 px at density 3.0
        // gives 360 dp. The height is fixed at 50 dp.
        return new AdSize((int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density), 50);
    }

    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean withMedia) {
        view.setNativeAd(ad);
    }

    /** "str" (store) and "vid" (video) are shown only when their address is configured. */
    public boolean isFeatureEnabled(Context context, String feature) {
        // For example, feature "str" reads the "strUrl" key.
        return !getPreferences(context, "AppHelper").getString(feature + "Url", "").isEmpty();
    }

    public void openStore(Context context, String feature) {
        openUrl(context, getPreferences(context, "AppHelper").getString(feature + "Url", ""));
    }

    public void rateApp(Context context) {
        try {
            // The market: scheme opens the store app; when no app handles it, the https store page
            // is tried instead.
            viewUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public void openUrl(Context context, String url) {
        try {
            viewUrl(context, url);
        } catch (ActivityNotFoundException e) {
            // Passes a null root; showToast builds a plain toast from the context.
            showToast(context, null, context.getString(R.string.no_app_for_link), "SHORT", 0);
        }
    }

    // Throws ActivityNotFoundException when no app opens the address.
    private void viewUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isWhatsAppInstalled(Context context) {
        try {
            // Only whether the package is installed matters; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "FB" gives the quote for a link share; "WA" and the others add the app's store link. */
    public String buildShareText(Context context, String target, String book, String chapter, String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // With book "John", chapter "3", verse "16" and text T: "FB" gives "T (John 3:16)", "WA"
        // gives "*John 3:16* T" followed by the link on a new line, and any other target gives
        // "John 3:16 T" followed by the link. A null target throws NullPointerException.
        switch (target) {
            case "FB":
                return text + " (" + reference + ")";
            case "WA":
                return "*" + reference + "* " + text + "\n" + link;
            default:
                return reference + " " + text + "\n" + link;
        }
    }

    public int getShortcutState(Context context) {
        return getPreferences(context, "AppHelper").getInt("shortcutState", 1);
    }

    public boolean canCreateShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void createShortcut(Context context, AnalyticsTracker tracker) {
        // A shortcut intent must have an action, so ACTION_MAIN is set.
        Intent launch = new Intent(context, TempleOffered.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "home" makes a repeated request refer to the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_notification))
                .setIntent(launch)
                .build();
        // True means the request reached the launcher, not that the user accepted it; the current
        // shortcut state is stored under "ShorcutInstalled" at that point.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context, "AppHelper").edit().putInt("ShorcutInstalled", getShortcutState(context)).apply();
            tracker.trackEvent(context, "Shortcut", "Create", "Home");
        }
    }

    public String getAudioState(Context context) {
        // "none" until a state has been saved.
        return getPreferences(context, "AppHelper").getString("audioState", "none");
    }

    public void setAudioState(Context context, String state) {
        getPreferences(context, "AppHelper").edit().putString("audioState", state).apply();
    }

    public boolean isAudioFocusEnabled(Context context) {
        // Off until the user turns it on.
        return settings(context).getBoolean("pref_audio_focus", false);
    }

    /** True while a call rings or is under way. */
    public boolean isInCall(int slot) {
        // Uses the static application context, so BibleApplication.onCreate must have run before
        // this is called.
        TelephonyManager telephony = (TelephonyManager) king.james.Bible.BibleApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Both ringing and off-hook count as in a call. Without phone-state permission,
            // getCallState can throw SecurityException, which is treated as not in a call.
            return telephony != null && telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Puts the audio back in normal mode after a call. */
    public void restoreAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public void setToolbarServiceRunning(Context context, boolean running) {
        getPreferences(context, "AppHelper").edit().putBoolean("toolbarRunning", running).apply();
    }

    public void setServiceActive(Context context, boolean active) {
        getPreferences(context, "AppHelper").edit().putBoolean("serviceActive", active).apply();
    }

    /** The speaking hint shows the first three times only. */
    public boolean shouldShowSpeechHint(Context context) {
        SharedPreferences prefs = getPreferences(context, "AppHelper");
        // Each call counts as a showing: the first three calls see 0, 1 and 2 and return true, and
        // every later call returns false.
        int shown = prefs.getInt("speechHints", 0);
        prefs.edit().putInt("speechHints", shown + 1).apply();
        return shown < 3;
    }

    public void showToast(Context context, View root, String text, String length, int type) {
        // Any length other than "LONG" gives a short toast.
        Toast.makeText(context, text, length.equals("LONG") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void animateHighlight(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        if (view == null) {
            return;
        }
        // ArgbEvaluator blends each colour channel, so the background fades between the two
        // colours; the duration is in milliseconds.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    /** The row of the given adapter position, or null when it is not on screen. */
    public View findVerseView(int position, ListView listView) {
        // The child index is relative to the first visible row: position 12 with row 10 first
        // gives child 2. An off-screen position returns null from getChildAt.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    public void smoothScroll(AbsListView view, int duration) {
        // Scrolls to the first item, with its top at the top of the list.
        view.smoothScrollToPositionFromTop(0, 0, duration);
    }

    /** Keeps the list at the verse it showed once the new adapter has laid out. */
    public void scrollListView(final ListView listView, int delay) {
        // The position is read now, before the delay, so the later setSelection returns the list
        // to where it was when this was called.
        final int position = listView.getFirstVisiblePosition();
        listView.postDelayed(() -> listView.setSelection(position), delay);
    }

    public int dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    public void applyFontSize(Activity activity, Configuration configuration, float scale) {
        // Changes only this activity's resources, so only text sizes read after this call use the
        // new scale.
        configuration.fontScale = scale;
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    /** A saved language other than "DEFAULT" becomes the default locale. */
    public void applyLanguage(String language) {
        if (language != null && !language.equals("DEFAULT")) {
            // Only Locale.getDefault changes; the resources' configuration keeps its old locale.
            Locale.setDefault(new Locale(language));
        }
    }

    public void applyWindowStyle(Context context, Window window) {
        // Setting the status bar colour needs API 21, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.windowBar));
        }
    }

    public void applyTheme(Context context, AppCompatActivity activity) {
        // Null when the activity's theme has no action bar, in which case nothing is changed.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.windowBar)));
        }
    }
}
