/*
 * Exercises the chapter screen under Robolectric against the database the app itself builds. The
 * tests check what each verse row shows, and how the toggles, chapter navigation, chapter picker,
 * font dialog, search, options menu and back-press exit dialog behave, including what each leaves
 * in the shared preferences. Every test starts from the fresh process the base class sets up and
 * calls prepareDatabase before opening a screen. It then waits through idleUntil, so rows are read
 * only after loading ends. The helpers fold several results into one string or number, so one
 * assertEquals checks them together.
 */
package king.james.Bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import king.james.Bible.activities.*;
import king.james.Bible.adapters.BookCursorAdapter.BookViewHolder;
import king.james.Bible.adapters.ChapterCursorAdapter.ChapterViewHolder;
import king.james.Bible.cunninggarment.*;

@RunWith(RobolectricTestRunner.class)
public class ChapterReadingTest extends AppTestBase {
    /**
     * Used only to compute the background colour that a verse marked with colour 3 is expected to
     * get.
     */
    private final AppHelper h = AppHelper.INSTANCE;
    /**
     * Holds the controller of the screen opened last: the font test pauses and resumes it, and the
     * menu test reads it again to reach the screen recreated by the night-mode switch.
     */
    private ActivityController<ChapterActivity> ctl;

    /**
     * setup() takes the activity through create, start and resume, and shown then blocks until its
     * verses are laid out.
     */
    private ChapterActivity open(Intent i) {
        ctl = Robolectric.buildActivity(ChapterActivity.class, i).setup();
        ChapterActivity a = ctl.get();
        shown(a);
        return a;
    }

    private ChapterActivity open(int book, int chap, int quant, String name) {
        return open(new Intent(app, ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chap).putExtra("ChapQuant", quant).putExtra("BookName", name));
    }

    /**
     * Both conditions must hold, so rows read afterwards come from a finished load rather than
     * from one still running after a toggle or a query.
     */
    private static void shown(ChapterActivity a) {
        idleUntil(() -> !LoaderManager.getInstance(a).hasRunningLoaders() && list(a).getChildCount() > 0);
    }

    private static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /**
     * Reads the holder from the i-th laid-out child view, so i counts visible rows, not adapter
     * positions.
     */
    private static BookViewHolder row(Activity a, int i) {
        return (BookViewHolder) list(a).getChildAt(i).getTag();
    }

    /**
     * Checks the target class and four extras in one string, e.g. "1 2 2 Genesis" means book 1,
     * chapter 2, 2 chapters, named Genesis; a missing int extra reads as 0.
     */
    private static void chapter(Intent i, String bookChapCountName) {
        assertEquals(ChapterActivity.class.getName() + " " + bookChapCountName, i.getComponent().getClassName() + " " + i.getIntExtra("Book", 0) + " "
                + i.getIntExtra("Chap", 0) + " " + i.getIntExtra("ChapQuant", 0) + " " + i.getStringExtra("BookName"));
    }

    /**
     * Each flag reads false when it was never saved, so "false false false" cannot tell saved
     * false from absent.
     */
    private String shows() {
        SharedPreferences p = prefs();
        return p.getBoolean("showComments", false) + " " + p.getBoolean("showNotes", false) + " " + p.getBoolean("showNumbers", false);
    }

    /**
     * Pops the next started activity, or null when the last action started none.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Feeds the list's touch listener a down at x 300, a move halfway and an up at 300 + dx; dx
     * -200 is a left swipe (next chapter), +200 a right swipe (previous).
     */
    private static void swipe(Activity a, int dx) {
        View l = list(a);
        View.OnTouchListener t = shadowOf(l).getOnTouchListener();
        t.onTouch(l, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        t.onTouch(l, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        t.onTouch(l, MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    }

    /**
     * Packs three visibilities into decimal digits: commentary, note, number. For example GONE,
     * GONE, INVISIBLE gives 8*100 + 8*10 + 4 = 884, and 0 means all visible.
     */
    private static int visibility(Activity a) {
        BookViewHolder v = row(a, 0); // VISIBLE 0, INVISIBLE 4, GONE 8
        return v.commentary.getVisibility() * 100 + v.note.getVisibility() * 10 + v.number.getVisibility();
    }

    @Test
    public void versesWithSubheadingCommentaryNoteMarkAndFavourite() {
        BibleDatabaseHelper db = prepareDatabase();
        db.acquireDatabase();
        // Verse "1" gets mark colour 3 and verse "2" becomes a favourite, before the screen loads,
        // so both show on the first load.
        db.setVerseMark("1", 3);
        db.toggleFavorite("2");
        ChapterActivity a = open(1, 1, 2, "Genesis");
        // The title comes from the BookName extra plus the chapter, and the list count is the 31
        // verses of Genesis 1.
        assertEquals("Genesis 1 31", ((TextView) a.findViewById(R.id.uhonorTributaries)).getText() + " " + list(a).getCount());
        BookViewHolder v1 = row(a, 0), v2 = row(a, 1);
        assertEquals("1 The Creation", v1.number.getText() + " " + v1.subheading.getText());
        Spanned c = (Spanned) v1.commentary.getText();
        // Joins the commentary text with the URL of its first link span, which encodes the
        // cross-reference.
        assertEquals("In the beginning: compare John 1:1 B:430 1:1", c + " " + c.getSpans(0, 99, URLSpan.class)[0].getURL());
        assertTrue(v1.note.getText().toString().startsWith("The first verse of the Bible"));
        for (int r = 0; r < 2; r++) { // verse 1 marked 3, verse 2 plain
            int bg = r == 0 ? h.resolveColor(app, h.getColorName(3)) : app.getColor(R.color.pgarrisonsChildren);
            assertEquals(bg, ((ColorDrawable) list(a).getChildAt(r).getBackground()).getColor());
        }
        // The favourite verse is italic while the plain first verse keeps no typeface.
        assertEquals(Typeface.ITALIC, v2.text.getTypeface().getStyle());
        assertNull(v1.text.getTypeface());
        // Verse 2 has no subheading and no commentary, so both are GONE (8).
        assertEquals("2 8 8", v2.number.getText() + " " + v2.subheading.getVisibility() + " " + v2.commentary.getVisibility());
    }

    @Test
    public void togglesHideAndShowAndSave() {
        prepareDatabase();
        ChapterActivity a = open(1, 1, 2, "Genesis");
        assertEquals(0, visibility(a));
        // The three toolbar buttons hide their parts and store false for each.
        for (int id : new int[] {R.id.comments, R.id.notes, R.id.numbers}) {
            a.findViewById(id).performClick();
        }
        shown(a);
        assertEquals(884, visibility(a));
        assertEquals("false false false", shows());
        // The menu items turn the same three parts back on and store true.
        for (int id : new int[] {R.id.comen, R.id.note, R.id.numbers}) {
            shadowOf(a).clickMenuItem(id);
        }
        shown(a);
        assertEquals(0, visibility(a));
        assertEquals("true true true", shows());
    }

    @Test
    public void previousNextByButtonsAndSwipesAcrossBooks() {
        prepareDatabase();
        // Preparing the database also stores the book count used to stop navigation past
        // Revelation.
        assertEquals(66, prefs().getInt("bookTotal", 0));
        ChapterActivity a = open(1, 1, 2, "Genesis");
        a.findViewById(R.id.next).performClick();
        chapter(next(a), "1 2 2 Genesis");
        assertEquals("2", prefs().getString("lastGenesis", null));
        // Previous from the first chapter of the first book opens nothing.
        a.findViewById(R.id.prev).performClick();
        assertNull(next(a));
        a = open(1, 2, 2, "Genesis");
        a.findViewById(R.id.prev).performClick();
        chapter(next(a), "1 1 2 Genesis");
        assertEquals("1", prefs().getString("lastGenesis", null));
        // From Genesis 2, a left swipe crosses into the next book and stores its last-read
        // chapter.
        swipe(a, -200);
        chapter(next(a), "2 1 1 Exodus");
        assertEquals("1", prefs().getString("lastExodus", null));
        a = open(2, 1, 1, "Exodus");
        // Previous from Exodus 1 goes to the last chapter of Genesis, taken from its chapter
        // count.
        a.findViewById(R.id.prev).performClick();
        chapter(next(a), "1 2 2 Genesis");
        assertEquals("2", prefs().getString("lastGenesis", null));
        swipe(a, 200);
        chapter(next(a), "1 2 2 Genesis");
        // Next from the last chapter of the last book opens nothing.
        a = open(66, 22, 22, "Revelation");
        a.findViewById(R.id.next).performClick();
        assertNull(next(a));
    }

    @Test
    public void chapterPickerFromTitle() {
        prepareDatabase();
        // The stored last chapter decides which picker cell is drawn with white text.
        prefs().edit().putString("lastGenesis", "2").apply();
        ChapterActivity a = open(1, 1, 2, "Genesis");
        a.findViewById(R.id.uhonorTributaries).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        GridView g = d.findViewById(R.id.yevildoersDwelleth);
        idleUntil(() -> g.getChildCount() == 2);
        for (int c = 0; c < 2; c++) { // the last chapter read (2) is highlighted
            assertEquals(c == 1, ((ChapterViewHolder) g.getChildAt(c).getTag()).chapterText.getCurrentTextColor() == Color.WHITE);
        }
        // Picking chapter 1 opens it, stores it as the last read and closes the picker.
        g.performItemClick(g.getChildAt(0), 0, g.getItemIdAtPosition(0));
        chapter(next(a), "1 1 2 Genesis");
        assertEquals("1", prefs().getString("lastGenesis", null));
        assertFalse(d.isShowing());
    }

    @Test
    public void fontSizeDialogSavedAndApplied() {
        prepareDatabase();
        ChapterActivity a = open(1, 1, 2, "Genesis");
        a.findViewById(R.id.text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.lkirjathjeariFamilies)).setProgress(5);
        // Cancel stores no size and restarts nothing.
        d.findViewById(R.id.cancel).performClick();
        assertFalse(prefs().contains("fontSize") || d.isShowing());
        assertNull(next(a));
        a.findViewById(R.id.text).performClick();
        d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.lkirjathjeariFamilies)).setProgress(3);
        // OK stores the progress and restarts the current chapter; progress 3 shows as font scale
        // 1.3 on any new screen.
        d.findViewById(R.id.ok).performClick();
        assertEquals(3, prefs().getInt("fontSize", 0));
        Intent i = next(a);
        chapter(i, "1 1 2 Genesis");
        assertEquals(1.3f, Robolectric.buildActivity(HomeActivity.class).setup().get().getResources().getConfiguration().fontScale, 0.001f);
        // The old screen is paused and resumed before the restarted one is opened with the same
        // intent.
        ctl.pause().resume();
        assertEquals(1.3f, open(i).getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchFiltersChapterAndSubmitOpensSearchActivity() throws Exception {
        prepareDatabase();
        ChapterActivity a = open(1, 1, 2, "Genesis");
        a.findViewById(R.id.numbers).performClick();
        shown(a);
        a.findViewById(R.id.gmerodachbalaLion).performClick();
        shown(a);
        TextView q = a.findViewById(androidx.appcompat.R.id.search_src_text);
        q.setText("LIGHT");
        // The filter ignores case: "LIGHT" keeps 8 verses and marks the matched "light" with a
        // background span.
        idleUntil(() -> list(a).getCount() == 8);
        shown(a);
        Spanned t = (Spanned) row(a, 0).text.getText();
        BackgroundColorSpan h = t.getSpans(0, 999, BackgroundColorSpan.class)[0];
        assertEquals("light", t.subSequence(t.getSpanStart(h), t.getSpanEnd(h)).toString());
        // A query with no match leaves an empty list, "L" keeps all 31, and clearing the query
        // restores them.
        q.setText("zzz");
        idleUntil(() -> list(a).getCount() == 0);
        q.setText("L");
        idleUntil(() -> list(a).getCount() == 31);
        q.setText("LIGHT");
        idleUntil(() -> list(a).getCount() == 8);
        q.setText("");
        idleUntil(() -> list(a).getCount() == 31);
        // Submit returns false, so the system search launch declared in the manifest metadata
        // takes over.
        assertFalse(a.onQueryTextSubmit("light"));
        PackageManager pm = app.getPackageManager();
        Bundle meta = pm.getActivityInfo(a.getComponentName(), PackageManager.GET_META_DATA).metaData;
        assertEquals(".activities.SearchActivity", meta.getString("android.app.default_searchable"));
        Intent s = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "light");
        // Resolves ACTION_SEARCH inside the package to find the activity that handles it.
        s.setClassName(app, pm.resolveActivity(s, 0).activityInfo.name);
        Activity sa = Robolectric.buildActivity(SearchActivity.class, s).setup().get();
        ListView l = sa.findViewById(R.id.list_verses);
        idleUntil(() -> l.getChildCount() > 0);
        // The full-Bible search finds 17 verses, the first being Genesis 1:3.
        assertEquals("17 Genesis 1:3", l.getCount() + " " + ((TextView) l.getChildAt(0).findViewById(R.id.row_reference)).getText());
        l.performItemClick(l.getChildAt(0), 0, l.getItemIdAtPosition(0));
        // Tapping a result opens a note dialog; saving it restarts the search screen.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.hplaceShebarim)).setText("seen");
        d.findViewById(R.id.ok).performClick();
        assertEquals(SearchActivity.class.getName(), next(sa).getComponent().getClassName());
    }

    @Test
    public void optionsMenu() {
        prepareDatabase();
        ChapterActivity a = open(1, 1, 2, "Genesis");
        // ids and to are parallel arrays: each menu item must start the class at the same index.
        int[] ids = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_ads, R.id.menu_settings};
        Class<?>[] to = {HomeActivity.class, FavoritesActivity.class, NotesActivity.class, HighlightsActivity.class, PurchaseActivity.class, BesideImmediately.class};
        var m = shadowOf(a);
        for (int i = 0; i < ids.length; i++) {
            m.clickMenuItem(ids[i]);
            assertEquals(to[i].getName(), next(a).getComponent().getClassName());
        }
        m.clickMenuItem(R.id.chapters);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.yevildoersDwelleth));
        m.clickMenuItem(R.id.text_size);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lkirjathjeariFamilies));
        m.clickMenuItem(R.id.listen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // text to speech starting
        // Night mode stores 2 and sets MODE_NIGHT_YES, which recreates the screen; the wait lets
        // the controller hold the new one.
        m.clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        idleUntil(() -> ctl.get() != a);
        shadowOf(ctl.get()).clickMenuItem(R.id.menu_night);
        // Toggling again on the recreated screen stores 1.
        assertEquals(1, prefs().getInt("modType", 0));
    }

    @Test
    public void exitDialogAtTenthBack() {
        prepareDatabase();
        // With the count at 8, the next back press finishes the screen without a dialog.
        AppState.backPressCount = 8;
        ChapterActivity a = open(1, 1, 2, "Genesis");
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // With the count at 9, the tenth press shows the dialog; each button then finishes the
        // screen, closes the dialog and resets the count to 0.
        for (int b : new int[] {R.id.no, R.id.yes, R.id.more}) {
            a = open(1, 1, 2, "Genesis");
            a.onBackPressed();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing() && !a.isFinishing());
            d.findViewById(b).performClick();
            assertTrue(a.isFinishing() && !d.isShowing());
            assertEquals(0, AppState.backPressCount);
            AppState.backPressCount = 9;
        }
        // The last button clicked, "more", started an intent whose data is that string resource.
        assertEquals(app.getString(R.string.zneitherDesolate), next(a).getDataString());
    }
}
