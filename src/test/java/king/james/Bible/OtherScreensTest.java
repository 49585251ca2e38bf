/*
 * Robolectric tests of the secondary screens. They cover the favourites, notes and highlights
 * lists with their note dialog, the daily and random verse screen, and sharing a verse as a PNG.
 * They also cover the settings entry with night mode, pending toolbar actions stored under
 * ExtraData, the daily-verse time preference and the text-to-speech voice preference. List screens
 * are built through list(), which keeps the controller in screen so tapAndSave can read what that
 * screen starts. assertVerse then compares all verse extras as one joined string, so a failure
 * shows every field at once. Settings tests go through settings() and preferenceDialog(), which
 * idle the main looper so dialogs exist before they are read.
 */
package king.james.Bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import java.io.*;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import king.james.Bible.activities.*;
import king.james.Bible.cunninggarment.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestBase {
    /**
     * Holds the most recently built list screen. tapAndSave and the notes test's newIntent calls
     * act on it, so list() must run first.
     */
    private ActivityController<? extends Activity> screen;

    /**
     * Waits until exactly the given number of rows are laid out, so tests can reach rows with
     * getChildAt.
     */
    private ListView list(Class<? extends Activity> type, int rows) {
        screen = Robolectric.buildActivity(type).setup();
        ListView list = screen.get().findViewById(R.id.list_verses);
        idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Accepts an Activity or a View so that activities, list rows and dialog content are searched
     * the same way. The id must belong to a TextView.
     */
    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps a row, checks the note dialog, presses a button and returns the screen it sends back to. */
    private Intent tapAndSave(ListView list, int row, String verse, String note, int button) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog repeats the tapped verse's text, and its edit field starts with the stored
        // note, or "" when there is none.
        assertEquals(verse, text(dialog.findViewById(android.R.id.content), R.id.jashamedCovereth));
        EditText edit = dialog.findViewById(R.id.hplaceShebarim);
        assertEquals(note, edit.getText().toString()); // the stored note, if any
        // Every call types "kept". The notes test later waits for that exact text to appear in the
        // row.
        edit.setText("kept");
        dialog.findViewById(button).performClick();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    /**
     * Joins the extras as "book chap:ver of quant name", for example "43 3:16 of 2 John". Any
     * missing int extra reads as 0.
     */
    private static void assertVerse(Intent intent, Class<?> screen, int book, int chap, int ver, int quant, String name) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(book + " " + chap + ":" + ver + " of " + quant + " " + name, intent.getIntExtra("Book", 0) + " " + intent.getIntExtra("Chap", 0)
                + ":" + intent.getIntExtra("Ver", 0) + " of " + intent.getIntExtra("ChapQuant", 0) + " " + intent.getStringExtra("BookName"));
    }

    @Test
    public void favoritesListAndNoteDialog() {
        BibleDatabaseHelper db = prepareDatabase();
        db.acquireDatabase();
        // Marking verse 3 as a favourite gives one row, Genesis 1:3. Pressing ok sends the
        // favourites screen an intent with From 1 and the verse's location.
        db.toggleFavorite("3");
        ListView list = list(FavoritesActivity.class, 1);
        assertEquals("Genesis 1:3", text(list.getChildAt(0), R.id.row_reference));
        assertEquals("And God said, Let there be light: and there was light.", text(list.getChildAt(0), R.id.row_text));
        Intent back = tapAndSave(list, 0, text(list.getChildAt(0), R.id.row_text), "", R.id.ok);
        assertVerse(back, FavoritesActivity.class, 1, 1, 3, 2, "Genesis");
        assertEquals(1, back.getIntExtra("From", 0));
    }

    @Test
    public void notesListAndNoteDialog() {
        prepareDatabase();
        ListView list = list(NotesActivity.class, 2);
        assertEquals("Genesis 1:1", text(list.getChildAt(0), R.id.row_reference));
        assertEquals("John 3:16", text(list.getChildAt(1), R.id.row_reference));
        String note = "Memorize this verse and share it with the family.", date = text(list.getChildAt(1), R.id.row_date);
        assertEquals(note, text(list.getChildAt(1), R.id.row_note));
        // The stored date is shown reformatted inside parentheses, not in the stored dash form.
        assertTrue(date, date.startsWith("(") && date.contains("2024") && !date.contains("2024-02-01"));
        Intent back = tapAndSave(list, 1, text(list.getChildAt(1), R.id.row_text), note, R.id.ok);
        assertVerse(back, NotesActivity.class, 43, 3, 16, 2, "John");
        // Feeding the returned intent back through newIntent makes NotesActivity save "kept",
        // reload the row and show the toast. The second tap uses the delete button, which leaves
        // only the John note.
        screen.newIntent(back);
        idleUntil(() -> "kept".equals(text(list.getChildAt(1), R.id.row_note)));
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        screen.newIntent(tapAndSave(list, 0, "In the beginning God created the heaven and the earth.",
                "The first verse of the Bible: God is the Creator of all things.", R.id.delete));
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("John 3:16", text(list.getChildAt(0), R.id.row_reference));
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highlightsListOpensChapter() {
        BibleDatabaseHelper db = prepareDatabase();
        db.acquireDatabase();
        // Verse row 33 is listed as Genesis 2:2. A tap on a highlight opens the chapter at that
        // verse directly, with no dialog.
        db.setVerseMark("33", 4);
        ListView list = list(HighlightsActivity.class, 1);
        assertEquals("Genesis 2:2", text(list.getChildAt(0), R.id.row_reference));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertVerse(shadowOf(screen.get()).getNextStartedActivity(), ChapterActivity.class, 1, 2, 2, 2, "Genesis");
    }

    @Test
    public void dailyAndRandomVerse() {
        // With no database, the screen shows verse_missing, and its button starts nothing.
        Activity screen = Robolectric.buildActivity(RandomVerseActivity.class).setup().get(); // no database yet
        assertEquals(app.getString(R.string.verse_missing), text(screen, R.id.random_text));
        screen.findViewById(R.id.random_verse).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        prepareDatabase();
        // With the daily extras, the screen takes its title, reference and text from the intent.
        // The button opens that chapter at verse 16.
        screen = Robolectric.buildActivity(RandomVerseActivity.class, new Intent(app, RandomVerseActivity.class).putExtra("ChapQuant", 2)
                .putExtra("v_text", "For God so loved").putExtra("b_name", "John").putExtra("v_number", 16).putExtra("c_number", 3)
                .putExtra("b_id", 43).putExtra("imgBg", 2).putExtra("from", "daily")).setup().get();
        assertEquals(app.getString(R.string.verse_daily), screen.getTitle().toString());
        assertEquals("John 3:16", text(screen, R.id.random_reference));
        assertEquals("For God so loved", text(screen, R.id.random_text));
        screen.findViewById(R.id.random_verse).performClick();
        assertVerse(shadowOf(screen).getNextStartedActivity(), ChapterActivity.class, 43, 3, 16, 2, "John");

        // Without extras, a random blessing is drawn. The chapter intent must point at the same
        // reference the screen shows.
        screen = Robolectric.buildActivity(RandomVerseActivity.class).setup().get();
        assertEquals(app.getString(R.string.verse_random), screen.getTitle().toString());
        String reference = text(screen, R.id.random_reference);
        screen.findViewById(R.id.random_verse).performClick();
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(reference, chapter.getStringExtra("BookName") + " " + chapter.getIntExtra("Chap", 0) + ":" + chapter.getIntExtra("Ver", 0));
        // the blessing shown is the one row whose sent count went up
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_DIR + "/bible.db", null, 0);
        assertEquals(text(screen, R.id.random_text), DatabaseUtils.stringForQuery(db, "SELECT group_concat(texto) FROM bless b, libros l, versiculos v"
                + " WHERE b.sent = 1 AND l.book_number = b.book AND v.libro = l._id AND v.capitulo = b.chapter AND v.numero = b.verse", null));
        db.close();
    }

    @Test
    public void shareVerseAsImage() throws Exception {
        // The b tags in v_text are dropped from the display, and the reference is added on its own
        // line. imgBg 3 selects verse_bg_3 as the frame background.
        Activity screen = Robolectric.buildActivity(ShareImageActivity.class, new Intent(app, ShareImageActivity.class).putExtra("ChapQuant", 2)
                .putExtra("v_text", "In the <b>beginning</b>").putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1)
                .putExtra("b_id", 1).putExtra("imgBg", 3).putExtra("ref", "Verses").putExtra("from", "verse").setAction("1")).setup().get();
        assertTrue(screen.findViewById(R.id.share_verse) instanceof PhilistinesMessengers);
        assertEquals("In the beginning\nGenesis 1:1", text(screen, R.id.share_verse));
        assertEquals(R.drawable.verse_bg_3, shadowOf(screen.findViewById(R.id.share_frame).getBackground()).getCreatedFromResId());
        // Sharing writes shared/verse.png under the cache dir and sends it through the file
        // provider URI inside a chooser.
        screen.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        assertEquals(Uri.parse("content://king.james.Bible.fileprovider/shared/verse.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(app.getCacheDir(), "shared/verse.png")))) {
            assertEquals(0x89504E47, in.readInt()); // PNG signature
        }
    }

    @Test
    public void settingsScreenAndNightModeEntry() {
        // modType 2 at startup puts AppCompat into night mode, and IsraelAbihail then forwards to
        // the settings screen.
        prefs().edit().putInt("modType", 2).apply();
        ActivityController<IsraelAbihail> abihail = Robolectric.buildActivity(IsraelAbihail.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent next = shadowOf(abihail.get()).getNextStartedActivity();
        assertEquals(BesideImmediately.class.getName(), next.getComponent().getClassName());

        // set after the night-mode switch, which recreates every live activity (HomeActivity.onDestroy blanks it)
        prefs().edit().putString("ExtraData", "Random").apply();
        ActivityController<BesideImmediately> settings = Robolectric.buildActivity(BesideImmediately.class, next).setup();
        // Opening settings clears a pending ExtraData action to "".
        assertEquals("", prefs().getString("ExtraData", null));
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // Each listed key must be present on the settings fragment; the key is the failure
        // message.
        for (String key : ("verTime pref_audio_lang pref_audio_voices pref_audio_speed pref_audio_voice pref_audio_focus pref_analytics"
                + " pref_toolbar pref_perm_location pref_perm_state pref_perm_overlay").split(" ")) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // The home button finishes settings. Both controllers are destroyed so their activities do
        // not carry into other tests.
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
        settings.destroy();
        abihail.destroy();
    }

    @Test
    public void pendingToolbarActionOpensOnceOnResume() {
        prepareDatabase();
        // actions[i] should open screens[i]; "-" means nothing is started. Daily appears twice,
        // without and then with a saved verse.
        String[] actions = {"Random", "Settings", "Favorites", "Notes", "Daily", "Daily", "Bible"};
        String[] screens = "RandomVerseActivity BesideImmediately FavoritesActivity NotesActivity RandomVerseActivity RandomVerseActivity -".split(" ");
        for (int i = 0; i < actions.length; i++) {
            if (i == 5) { // Daily first with no saved verse, then with the eight fields
                // The eight fields map as ChapQuant 2, v_text, b_id 43, b_name John, v_number 16,
                // c_number 3, an unchecked "0", and imgBg 4. That gives the joined string checked
                // below.
                AppHelper.INSTANCE.saveDailyVerse(app, Arrays.asList("2", "For God so loved", "43", "John", "16", "3", "0", "4"));
            }
            prefs().edit().putString("ExtraData", actions[i]).apply();
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(app, HomeActivity.class).putExtra("Ref", "Splash")).setup();
            Intent opened = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(actions[i], screens[i], opened == null ? "-" : opened.getComponent().getShortClassName().replaceAll(".*[.]", ""));
            // an action Home does not list stays for later
            assertEquals(i == 6 ? "Bible" : "", prefs().getString("ExtraData", null));
            assertTrue(i == 5 || opened == null || opened.getExtras() == null); // no verse extras without a saved verse
            if (i == 5) {
                assertEquals("daily For God so loved John 3:16 43 2 4", opened.getStringExtra("from") + " " + opened.getStringExtra("v_text") + " "
                        + opened.getStringExtra("b_name") + " " + opened.getIntExtra("c_number", 0) + ":" + opened.getIntExtra("v_number", 0)
                        + " " + opened.getIntExtra("b_id", 0) + " " + opened.getIntExtra("ChapQuant", 0) + " " + opened.getIntExtra("imgBg", 0));
            }
            // Pausing and resuming starts nothing again, because the action was cleared on the
            // first start.
            home.pause().resume();
            assertNull(shadowOf(home.get()).getNextStartedActivity());
            home.destroy();
        }
    }

    /**
     * Each call builds a new settings activity and returns its preference fragment.
     */
    private static PreferenceFragmentCompat settings() {
        BesideImmediately screen = Robolectric.buildActivity(BesideImmediately.class).setup().get();
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a preference of the settings screen and returns the dialog it opens. */
    private static AlertDialog preferenceDialog(PreferenceFragmentCompat settings, String key) {
        // The click only commits the dialog fragment. Idling the main looper lets it attach, so it
        // can be found under the androidx preference dialog tag.
        settings.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) settings.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    @Test
    public void verseTimeReschedulesTheDailyAlarm() {
        prepareDatabase();
        // A first start from the splash schedules the 8:00 alarm that the new time must replace.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", "Splash")).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PreferenceFragmentCompat settings = settings();
        // "21:30" is accepted. The later "7:65" is rejected, so the stored value and the alarm
        // both stay at 21:30.
        for (String time : new String[]{"21:30", "7:65"}) {
            AlertDialog dialog = preferenceDialog(settings, "verTime");
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(time);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("21:30", androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
            assertEquals(1, alarms.getScheduledAlarms().size()); // the 8:00 alarm of the first start is replaced
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals("21:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
    }

    @Test
    public void voiceChosenInSettingsReadsTheChapter() {
        // The voice is registered with the shadow engine. Calling onInit with SUCCESS lets the
        // settings screen list it as the first entry.
        Voice voice = new Voice("en-us-x-test", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, Collections.singleton("embeddedTts"));
        ShadowTextToSpeech.addVoice(voice);
        PreferenceFragmentCompat settings = settings();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListView voices = preferenceDialog(settings, "pref_audio_voices").getListView();
        assertEquals(voice.getName(), voices.getAdapter().getItem(0).toString());
        // Picking the voice stores it. The chapter's sound button then creates a new engine, which
        // uses that voice once its own init succeeds.
        voices.performItemClick(voices.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        prepareDatabase();
        openChapter(genesis()).findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(voice, shadowOf(engine).getCurrentVoice());
    }
}
