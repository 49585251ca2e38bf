/*
 * Robolectric tests for the DecapolisWithout service, the daily-verse alarm, commentary links, the
 * book picker, the remove_ads purchase and the chains of ad requests. Each test builds the service
 * or screens it needs through Robolectric controllers. It then drives them by clicks,
 * focus-listener calls or alarm sends, and checks started intents, shared preferences, view
 * visibility and the events recorded in FirebaseAnalytics.EVENTS. Most tests call prepareDatabase
 * first; toolbarActionsOpenScreensOrSplash shows that before this call the toolbar actions lead to
 * TempleOffered instead of their screens. The @After hook clears the test purchase flag, so a
 * purchase made in one test does not remove ads in the next.
 */
package king.james.Bible;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioManager;
import android.text.*;
import android.text.style.URLSpan;
import android.view.*;
import android.widget.*;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.*;

import king.james.Bible.activities.*;
import king.james.Bible.adapters.BookCursorAdapter.BookViewHolder;
import king.james.Bible.cunninggarment.*;
import king.james.Bible.dialogs.AdsManager;
import king.james.Bible.playedgoings.TempleOffered;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndAdsTest extends AppTestBase {
    /**
     * ACTIONS and SCREENS are parallel: ACTIONS[k] must open SCREENS[k], and the loop indexes both
     * by ACTIONS.length, so the two arrays must stay the same length and in the same order;
     * "Daily" and "Random" both lead to RandomVerseActivity.
     */
    private static final String[] ACTIONS = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
    private static final Class<?>[] SCREENS = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class,
            RandomVerseActivity.class, RandomVerseActivity.class, BesideImmediately.class};

    @After
    public void notBought() {
        // bookPickerAndPurchase sets this flag to true, and later tests expect ads and a failed
        // purchase, so every test ends with it reset.
        BillingClient.setPurchasedForTest("remove_ads", false);
    }

    private String audio() {
        return AppHelper.INSTANCE.getAudioState(app);
    }

    /**
     * Reads the explicit component; an implicit intent has no component and would throw a
     * NullPointerException here.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void toolbarActionsOpenScreensOrSplash() {
        // startCommand(0, 1) passes no flags and start id 1; the service must then be in the
        // foreground with notification id 6489.
        ServiceController<DecapolisWithout> controller = Robolectric.buildService(DecapolisWithout.class).create().startCommand(0, 1);
        DecapolisWithout service = controller.get();
        assertEquals(6489, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Before the database is prepared, every action is routed through the splash screen, which
        // receives the action name in the "Action" extra.
        for (String action : ACTIONS) {
            Intent next = toolbar(action);
            assertEquals(TempleOffered.class.getName(), screen(next));
            assertEquals(action, next.getStringExtra("Action"));
        }
        prepareDatabase();
        // Once the database exists, each action opens its own screen directly, carries no
        // "v_text", and the action name is stored under "ExtraData".
        for (int k = 0; k < ACTIONS.length; k++) {
            Intent next = toolbar(ACTIONS[k]);
            assertEquals(SCREENS[k].getName(), screen(next));
            assertFalse(next.hasExtra("v_text"));
            assertEquals(ACTIONS[k], prefs().getString("ExtraData", ""));
        }
        controller.destroy();
        // Destroying the service must also unregister its receiver for "Bible" broadcasts.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("Bible")).isEmpty());
    }

    @Test
    public void audioFocusStates() {
        // The service requests audio focus only when this preference is on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_audio_focus", true).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        var shadowAudio = shadowOf(audio);
        long threads = poolThreads();
        ServiceController<DecapolisWithout> service = Robolectric.buildService(DecapolisWithout.class).create().startCommand(0, 1);
        // The focus request is made asynchronously, so the looper is advanced and the test polls
        // until the shadow has recorded it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> shadowAudio.getLastAudioFocusRequest() != null);
        var focus = shadowAudio.getLastAudioFocusRequest().listener;
        // A transient loss during a call must report "phone"; regaining focus resets the state to
        // "none" and the audio mode to normal.
        audio.setMode(AudioManager.MODE_IN_CALL);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleUntil(() -> audio().equals("phone"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("none", audio());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // With music playing and no call, the same transient loss reports "music".
        shadowAudio.setIsMusicActive(true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleUntil(() -> audio().equals("music"));
        service.destroy(); // no thread of the service outlives it
        idleUntil(() -> poolThreads() <= threads);
    }

    private static long poolThreads() {
        // Threads from an Executors default thread factory are named "pool-N-thread-M", so this
        // counts executor threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void dailyAlarmNotificationOpensVerse() throws Exception {
        prepareDatabase();
        // Opening home with Ref "Splash" is what schedules the daily alarm checked next.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", "Splash")).setup();
        var alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Firing the alarm's PendingIntent and idling the main looper lets the receiver pick the
        // daily verse and post notification 3010.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        // The daily verse is an 8-item list; index 1 is the verse text, index 3 the book name and
        // index 4 the verse number as a string.
        List<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        assertEquals(8, daily.size());
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(notes).getNotification(3010).contentIntent).getSavedIntent();
        assertEquals(ChapterActivity.class.getName(), screen(open));
        assertEquals(1, open.getIntExtra("Daily", 0));
        int verse = Integer.parseInt(daily.get(4));
        assertEquals(verse, open.getIntExtra("Ver", 0));
        // Opening the chapter from the notification must also cancel that notification.
        ChapterActivity chapter = openChapter(open);
        assertNull(shadowOf(notes).getNotification(3010));
        ListView list = chapter.findViewById(android.R.id.list);
        // List positions start at 0 and verses at 1, so verse 5 is read from position 4.
        assertEquals(daily.get(1), ((BookViewHolder) list.getAdapter().getView(verse - 1, null, list).getTag()).text.getText().toString());

        // A newly created service makes the "Daily" toolbar action carry the saved daily verse as
        // extras.
        Robolectric.buildService(DecapolisWithout.class).create();
        Intent random = toolbar("Daily");
        assertEquals(Arrays.asList(daily.get(1), verse, daily.get(3)), Arrays.asList(random.getStringExtra("v_text"),
                random.getIntExtra("v_number", 0), random.getStringExtra("b_name")));
    }

    @Test
    public void commentaryLinkOpensJohn1() {
        prepareDatabase();
        ListView list = openChapter(genesis()).findViewById(android.R.id.list);
        TextView commentary = ((BookViewHolder) list.getChildAt(0).getTag()).commentary;
        Spanned text = (Spanned) commentary.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("B:430 1:1", link.getURL());
        Layout layout = commentary.getLayout();
        // Offset start + 1 puts the touch inside the link's first character rather than on its
        // edge; x and y add the view's padding because layout coordinates exclude it.
        int at = text.getSpanStart(link) + 1, line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + commentary.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + commentary.getTotalPaddingTop();
        // The TextView consumes the ACTION_UP only if the touch lands on the link, and the link
        // then starts the chapter activity checked next.
        assertTrue(commentary.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), screen(next));
        assertEquals(Arrays.asList(43, 1, 1, 2, "John"), Arrays.asList(next.getIntExtra("Book", 0), next.getIntExtra("Chap", 0),
                next.getIntExtra("Ver", 0), next.getIntExtra("ChapQuant", 0), next.getStringExtra("BookName")));
        assertEquals(43, prefs().getInt("lastBook", 0));
    }

    @Test
    public void bookPickerAndPurchase() {
        prepareDatabase();
        ChapterActivity chapter = openChapter(genesis());
        // Mode 1 shows the book picker dialog, whose grid holds all 66 books.
        AdsManager.INSTANCE.show(chapter, 1);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.btroubleJudah);
        assertEquals(66, grid.getAdapter().getCount());
        // Position 42 is the 43rd book, so the started intent must carry Book 43, "John".
        grid.performItemClick(grid.getAdapter().getView(42, null, grid), 42, grid.getItemIdAtPosition(42));
        Intent book = shadowOf(chapter).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), screen(book));
        assertEquals(Arrays.asList(43, "John"), Arrays.asList(book.getIntExtra("Book", 0), book.getStringExtra("BookName")));
        assertEquals(43, prefs().getInt("lastBook", 0));

        shadowOf(chapter).clickMenuItem(R.id.menu_ads);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(chapter).getNextStartedActivity()).setup().get();
        // While billing reports no purchase, buying shows the not-done toast, leaves isPurchased
        // false and keeps ndistressedRemoveth visible in a new chapter.
        purchase.findViewById(R.id.purchase_buy).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(purchase.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isPurchased", false));
        assertEquals(View.VISIBLE, visibility(openChapter(genesis()), R.id.ndistressedRemoveth));
        // Once billing reports remove_ads as bought, the same click saves isPurchased and a new
        // chapter hides ndistressedRemoveth.
        BillingClient.setPurchasedForTest("remove_ads", true);
        purchase.findViewById(R.id.purchase_buy).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs().getBoolean("isPurchased", false));
        assertEquals(View.GONE, visibility(openChapter(genesis()), R.id.ndistressedRemoveth));
    }

    /** The ad networks' tracked results, e.g. "Admob Banner Error". */
    private static List<String> adEvents(String action) {
        List<String> events = new ArrayList<>();
        // Each analytics event becomes "name Action Label": e.first is the event name and e.second
        // the Bundle of its parameters.
        FirebaseAnalytics.EVENTS.forEach(e -> events.add(e.first + " " + e.second.getString("Action") + " " + e.second.getString("Label")));
        // The action argument is a regex fragment, such as "(Native|Banner)", so one call can
        // match several ad types.
        events.removeIf(e -> !e.matches("(Facebook|Admob) " + action + " (Error|Failed):.*"));
        // Everything from the first colon on is cut off, so "Admob Banner Error: timeout" becomes
        // "Admob Banner Error".
        events.replaceAll(e -> e.replaceAll(":.*", ""));
        return events;
    }

    @Test
    public void adChainEndsInWebBannerAndInterstitialStopsAtThree() {
        prepareDatabase();
        AppHelper.INSTANCE.initAppData(app);
        ChapterActivity chapter = openChapter(genesis());
        // xhazarenanAgainst is only shown after the ad chain has run, so the test waits for it
        // before counting events.
        idleUntil(() -> visibility(chapter, R.id.xhazarenanAgainst) == View.VISIBLE);
        // Each round fails in this order: Facebook native, Admob native, then Admob banner; two
        // full rounds are expected.
        String round = "Facebook Native Error, Admob Native Error, Admob Banner Error";
        assertEquals("[" + round + ", " + round + "]", adEvents("(Native|Banner)").toString());
        assertEquals(View.VISIBLE, visibility(chapter, R.id.ndistressedRemoveth));
        // Interstitial loading stops after 3 attempts, and each failed attempt logs one event.
        assertEquals(3, AppState.interstitialLoadAttempts);
        assertEquals(3, adEvents("Interstitial").size());

        // With noBanner set, the new chapter shows neither view and requests no ads, so the total
        // stays at 6 + 3 = 9 events.
        prefs().edit().putBoolean("noBanner", true).apply();
        ChapterActivity plain = openChapter(genesis());
        assertEquals(View.GONE, visibility(plain, R.id.ndistressedRemoveth));
        assertEquals(View.GONE, visibility(plain, R.id.xhazarenanAgainst));
        assertEquals(9, adEvents("(Native|Banner|Interstitial)").size());
    }

    /**
     * Opens home, presses back and confirms the exit dialog; the controller is returned so the
     * caller can check whether the activity finished or can pause and resume it.
     */
    private ActivityController<HomeActivity> exitHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        return home;
    }

    @Test
    public void exitAdShowsOnEveryNthExit() throws Exception {
        prepareDatabase();
        // Preset counters decide which of the following exits shows the ad.
        prefs().edit().putInt("sessionCount", 2).putInt("exits", 2).apply();
        // The ad SDK hands over a loaded interstitial
        Constructor<?> loaded = Class.forName("king.james.Bible.cunninggarment.InterstitialLoadCallback")
                .getDeclaredConstructor(InterstitialAds.class, Context.class, String.class);
        // Reflection with setAccessible lets the test build the callback whatever its access
        // modifier, and onAdLoaded hands it a loaded interstitial.
        loaded.setAccessible(true);
        ((InterstitialAdLoadCallback) loaded.newInstance(InterstitialAds.INSTANCE, app, app.getString(R.string.interstitial_unit))).onAdLoaded(new InterstitialAd());

        // The first exit finishes at once; the second shows the ad instead, so home stays open and
        // exitFlag is set.
        assertTrue(exitHome().get().isFinishing());
        var second = exitHome();
        assertFalse(second.get().isFinishing());
        assertTrue(prefs().getBoolean("exitFlag", false));
        // The shown ad fails: that counts with the two reloads' failures, and loading stops at three.
        idleUntil(() -> AppState.interstitialLoadAttempts == 3);
        // After three attempts the looper is advanced 5 more seconds to show that no fourth load
        // starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, AppState.interstitialLoadAttempts);
        assertEquals(3, adEvents("Interstitial").size());
        // Returning from the ad, seen as a pause and resume, finishes home and clears exitFlag.
        second.pause().resume();
        assertTrue(second.get().isFinishing());
        assertFalse(prefs().getBoolean("exitFlag", false));

        assertTrue(exitHome().get().isFinishing());
        // The fourth exit finds no ad loaded, so the app leaves.
        assertTrue(exitHome().get().isFinishing());
        assertFalse(prefs().getBoolean("exitFlag", false));
    }
}
