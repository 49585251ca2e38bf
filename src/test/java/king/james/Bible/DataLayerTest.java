/*
 * Robolectric tests of the data layer. They cover the content provider's book, chapter, verse and
 * list paths, first-start setup and keeping data across a restart, and upgrading an older database
 * with blessing rotation. They also cover round trips for notes, favourites and search, and how
 * analytics events are sent and switched off. The database tests reach the one bible.db file in
 * three ways: through BibleDatabaseHelper, through the provider via query, and directly with
 * SQLiteDatabase via execute and blessCount. So a write made one way can be checked another way.
 * Helper reads and writes come only after helper.acquireDatabase().
 */
package king.james.Bible;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import king.james.Bible.cunninggarment.AnalyticsTracker;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestBase {
    /**
     * The single database file shared by the helper, the provider and the raw connections opened
     * below. A change made through any of them is visible to the others.
     */
    private static final File DB = new File(DB_DIR, "bible.db");

    /**
     * Projection and selection arguments are always null. The provider uses the selection and
     * sortOrder slots as plain numbers, not SQL: query("chaps", null, "1") lists the chapters of
     * book 1, and query("vers", "2", "1") returns Genesis chapter 2.
     */
    private Cursor query(String path, String selection, String sortOrder) {
        return app.getContentResolver().query(Uri.parse("content://king.james.Bible/" + path), null, selection, null, sortOrder);
    }

    /**
     * The row must exist before reading it. getColumnIndexOrThrow makes a misspelled column name
     * fail the test instead of reading column -1.
     */
    private static String cell(Cursor c, int row, String column) {
        c.moveToPosition(row);
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Opens a separate read-write connection for one statement and closes it. The test can then
     * change bless rows while the helper keeps its own connection open.
     */
    private static void execute(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    /**
     * Counts bless rows that match where; a null where counts every row. The read-only connection
     * is closed in finally even if the count throws.
     */
    private long blessCount(String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "bless", where);
        } finally {
            db.close();
        }
    }

    @Test
    public void providerBooksChaptersVersesAndLists() {
        // A favourite on verse 5 and colour 3 on verse 6 are set up first, so the favs and high
        // lists each have exactly one row to return.
        BibleDatabaseHelper helper = prepareDatabase();
        helper.acquireDatabase();
        helper.toggleFavorite("5");
        helper.setVerseMark("6", 3);
        Cursor books = query("books", null, null);
        assertEquals(66, books.getCount());
        assertEquals("1", cell(books, 0, "_id"));
        assertEquals("66", cell(books, 65, "_id"));
        // The two testament lists split the 66 books as 39 + 27, ending at Malachi and starting at
        // Matthew.
        Cursor old = query("books_old", null, null);
        assertEquals(39, old.getCount());
        assertEquals("Genesis", cell(old, 0, "nombre"));
        assertEquals("Malachi", cell(old, 38, "nombre"));
        Cursor nw = query("books_new", null, null);
        assertEquals(27, nw.getCount());
        assertEquals("Matthew", cell(nw, 0, "nombre"));
        assertEquals("Revelation", cell(nw, 26, "nombre"));
        Cursor chaps = query("chaps", null, "1");
        // Genesis has two chapters in the bundled database, so row 1 holds chapter "2".
        assertEquals(2, chaps.getCount());
        assertEquals("2", cell(chaps, 1, "capitulo"));
        Cursor verses = query("vers", "2", "1");
        assertEquals(25, verses.getCount());
        assertTrue(cell(verses, 0, "texto").startsWith("Thus the heavens and the earth were finished"));
        Cursor favs = query("favs", null, null);
        assertEquals(1, favs.getCount());
        assertEquals("5", cell(favs, 0, "_id"));
        Cursor high = query("high", null, null);
        assertEquals(1, high.getCount());
        assertEquals("3", cell(high, 0, "mark"));
        assertFalse(helper.setVerseMark("6", 3)); // marking a marked verse again clears its colour
        assertEquals(0, query("high", null, null).getCount());
        // The notes list joins each note with its verse: row 0 carries the verse text in texto,
        // and row 1 carries the note in notas.
        Cursor notes = query("nots", null, null);
        assertEquals(2, notes.getCount());
        assertEquals("In the beginning God created the heaven and the earth.", cell(notes, 0, "texto"));
        assertTrue(cell(notes, 1, "notas").startsWith("Memorize this verse"));
        // An unknown path gives a null cursor rather than an exception.
        assertNull(query("nothing", null, null));
    }

    @Test
    public void freshStartCopiesAssetAndSetsReady_restartKeepsData() throws Exception {
        // The app is not ready before prepareDatabase. Afterwards the file exists, bookTotal is
        // 66, isUpgraded is set and the bless table holds 10 rows.
        assertFalse(AppHelper.INSTANCE.isAppReady(app));
        BibleDatabaseHelper helper = prepareDatabase();
        assertTrue(DB.length() > 0);
        assertTrue(AppHelper.INSTANCE.isAppReady(app));
        assertEquals(66, prefs().getInt("bookTotal", 0));
        assertTrue(prefs().getBoolean("isUpgraded", false));
        assertEquals(10, blessCount(null));
        // a new process on the same device must keep the user's data, not copy the asset again
        helper.acquireDatabase();
        helper.saveNote(10, 1, 2, "kept");
        // Closing the helper and then clearing its static instance field makes the next
        // prepareDatabase build a new helper, as a new process would. The close comes first so the
        // old connection is released before the reference is lost.
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        helper.close();
        instance.set(null, null);
        AppState.databaseReady = false;
        helper = prepareDatabase();
        helper.acquireDatabase();
        // getNoteText returns "text|date|id", so the "kept|" prefix shows that the saved note
        // survived and the asset was not copied over the file.
        assertTrue(helper.getNoteText(10, 1, 2).startsWith("kept|"));
    }

    @Test
    public void olderDatabaseGetsBlessTableAndBlessingsRotate() throws Exception {
        // Copying the raw asset, dropping bless and setting bis = 1 on verse 3 gives a database of
        // the older shape. prepareDatabase must rebuild bless with 10 unsent rows and still report
        // verse 3 as a favourite.
        try (InputStream in = app.getAssets().open("bible.db"); FileOutputStream out = new FileOutputStream(DB)) {
            in.transferTo(out);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE bless");
        db.execSQL("UPDATE versiculos SET bis = 1 WHERE _id = 3");
        db.close();
        BibleDatabaseHelper helper = prepareDatabase();
        assertTrue(AppHelper.INSTANCE.isAppReady(app));
        assertTrue(prefs().getBoolean("isUpgraded", false));
        assertEquals(10, blessCount("sent = 0"));
        helper.acquireDatabase();
        assertTrue(helper.isFavorite("3"));
        Set<String> seen = new HashSet<>();
        // Ten draws from ten rows, ten distinct references, and all 10 rows with sent = 1 at the
        // end show that no row repeats within a round. Each list is laid out as verse, book id,
        // chapter, book name and text, so Ruth 1:16 reads [16, 8, 1, Ruth, ...].
        for (int i = 0; i < 10; i++) {
            ArrayList<String> b = helper.getRandomBlessing();
            assertEquals(5, b.size());
            seen.add(b.get(3) + " " + b.get(2) + ":" + b.get(0));
            if (b.get(1).equals("8")) {
                assertEquals("[16, 8, 1, Ruth]", b.subList(0, 4).toString());
                assertTrue(b.get(4).startsWith("And Ruth said, Intreat me not"));
            }
        }
        assertEquals(10, seen.size());
        assertTrue(seen.contains("Revelation 22:21"));
        assertEquals(10, blessCount("sent = 1"));
        // blessings whose verse is missing are passed over, and with none that resolves none is given
        execute("UPDATE bless SET chapter = 99 WHERE book != 80");
        for (int i = 0; i < 3; i++) {
            assertEquals("Ruth", helper.getRandomBlessing().get(3));
        }
        execute("UPDATE bless SET chapter = 99");
        // With no row resolving, the result is an empty list, not null.
        assertTrue(helper.getRandomBlessing().isEmpty());
    }

    @Test
    public void notesFavouritesAndSearchRoundTrip() {
        BibleDatabaseHelper helper = prepareDatabase();
        helper.acquireDatabase();
        // findNoteId returns the id of the seeded note, or 0 when no note exists.
        assertEquals(1, helper.findNoteId(10, 1, 1));
        assertEquals(0, helper.findNoteId(10, 1, 2));
        helper.saveNote(10, 1, 2, "first");
        int id = helper.findNoteId(10, 1, 2);
        // The id is above 2 because two notes are seeded. Saving the same verse again keeps the
        // id, so the second save updates the row and does not insert a new one.
        assertTrue(id > 2);
        helper.saveNote(10, 1, 2, "second");
        assertEquals(id, helper.findNoteId(10, 1, 2));
        String[] note = helper.getNoteText(10, 1, 2).split("\\|");
        assertEquals("second", note[0]);
        assertTrue(note[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(String.valueOf(id), note[2]);
        // 3 notes in all: the 2 seeded ones plus the one just saved.
        assertEquals(3, helper.getAllNotes().getCount());
        helper.deleteNote(id);
        assertNull(helper.getNoteText(10, 1, 2));
        assertEquals(0, helper.findNoteId(10, 1, 2));

        // toggleFavorite returns the new state, so two calls return true and then false.
        assertTrue(helper.toggleFavorite("2"));
        assertTrue(helper.isFavorite("2"));
        assertFalse(helper.toggleFavorite("2"));
        assertFalse(helper.isFavorite("2"));

        // The search ignores case: "HEAVEN" finds the lowercase word seven times. Each hit is
        // wrapped in a span and font pair with hex colours, and hits come back in verse order, so
        // the second hit is verse 8.
        Cursor found = helper.searchVerses(1, 1, "HEAVEN");
        assertEquals(7, found.getCount());
        assertTrue(cell(found, 0, "texto").matches("In the beginning God created the <span style='background-color: #[0-9a-f]+'>"
                + "<font color='#[0-9a-f]+'>heaven</font></span> and the earth\\."));
        assertEquals("8", cell(found, 1, "numero"));
    }

    @Test
    public void analyticsReachBothBackendsAndHonourOptOut() {
        // Tracking is set up first. The event is then recorded by both backends.
        AppHelper.INSTANCE.initTracking(app);
        AnalyticsTracker.INSTANCE.trackEvent(app, "Home title", "Click", "Play");
        Pair<String, Bundle> fb = FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1);
        // The first backend replaces the space in the event name with an underscore and stores
        // action and label under fixed keys. The second keeps the raw name and stores the label
        // under the action's name.
        assertEquals("Home_title", fb.first);
        assertEquals("Click", fb.second.getString("Action"));
        assertEquals("Play", fb.second.getString("Label"));
        assertEquals(1, AppEventsLogger.EVENTS.size());
        assertEquals("Home title", AppEventsLogger.EVENTS.get(0).first);
        assertEquals("Play", AppEventsLogger.EVENTS.get(0).second.getString("Click"));

        // Once pref_analytics is false, neither a further event nor a screen view adds anything to
        // either backend's list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_analytics", false).commit();
        int before = FirebaseAnalytics.EVENTS.size();
        AnalyticsTracker.INSTANCE.trackEvent(app, "Home title", "Click", "Play");
        AnalyticsTracker.INSTANCE.trackScreen(Robolectric.buildActivity(Activity.class).get(), "Home");
        assertEquals(before, FirebaseAnalytics.EVENTS.size());
        assertEquals(1, AppEventsLogger.EVENTS.size());
    }
}
