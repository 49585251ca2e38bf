/*
 * Robolectric tests that open ChapterActivity on Genesis 1 and drive its verse actions: the colour
 * sheet shown on a tap, the long-press context menu, text-to-speech reading, and the note dialog.
 * Helpers read bible.db directly with raw SQL, so each assertion checks what the activity wrote.
 * Started intents, the clipboard, toasts and the latest dialog are read through Robolectric
 * shadows. The activity posts its work, so each action is followed by idling the main looper.
 * openGenesis1 must run first in every test, because it sets controller, chapter and list.
 */
package king.james.Bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import king.james.Bible.activities.ChapterActivity;
import king.james.Bible.activities.ShareImageActivity;
import king.james.Bible.adapters.BookCursorAdapter.BookViewHolder;
import king.james.Bible.cunninggarment.AppHelper;

/** Verse actions of Genesis 1 (row 0: verse 1 with note and commentary; row 1: verse 2, bare). */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest extends AppTestBase {
    /**
     * Expected suffix of shared and copied verse text; the leading newline puts it on its own line
     * after the verse.
     */
    private static final String LINK = "\nhttps://play.google.com/store/apps/details?id=king.james.Bible";
    private ActivityController<ChapterActivity> controller;
    private ChapterActivity chapter;
    private ListView list;

    /** isSpeaking as the test sets it (Robolectric's is false without an engine). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTts extends ShadowTextToSpeech {
        /**
         * Static because Robolectric creates the shadow instances itself; the test flips it so
         * that a click on the sound button takes the stop branch.
         */
        static boolean speaking;

        @Implementation
        protected boolean isSpeaking() {
            return speaking;
        }
    }

    private void openGenesis1() {
        prepareDatabase();
        // Extras select book 1, chapter 1 of a book with two chapters; setup() runs the activity
        // through create, start and resume.
        controller = Robolectric.buildActivity(ChapterActivity.class, new Intent(app, ChapterActivity.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis")).setup();
        chapter = controller.get();
        list = chapter.findViewById(android.R.id.list);
        // Rows may arrive after setup, so it waits until at least one child exists before any
        // getChildAt call.
        idleUntil(() -> list.getChildCount() > 0);
    }

    private static String query(String sql) {
        // A fresh read-only connection is opened per call, and try-with-resources closes both the
        // cursor and the database.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(DB_DIR + "/bible.db", null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when no row matches; saveNote
            // maps that null to "".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String verse(int id, String column) {
        // _id 2 is verse 2, which the list shows at row 1.
        return query("SELECT " + column + " FROM versiculos WHERE _id = " + id);
    }

    /** A column of the note(s) of Genesis 1:2. */
    private static String note(String column) {
        return query("SELECT " + column + " FROM notas WHERE book_number = 10 AND chapter = 1 AND verse = 2");
    }

    private String listMark(int position) {
        // The adapter's cursor reflects the list's last load, not the database, so callers wrap
        // this in idleUntil after a change.
        Cursor c = (Cursor) list.getAdapter().getItem(position);
        return c.getString(c.getColumnIndex("mark"));
    }

    private static void idle() {
        // Runs tasks already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps an unmarked verse and presses a button of the colour sheet that opens. */
    private void sheet(int position, int button) {
        tap(position);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only an unmarked verse opens the sheet; tapping a marked one clears its mark instead.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(button).performClick();
        idle();
    }

    /** Long-press on a row: the ids in the context menu the window shows. */
    private List<Integer> menuIds(int position) {
        // Robolectric shows the context menu as an AlertDialog whose list adapter holds the
        // MenuItems.
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        idle();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            ids.add(((MenuItem) items.getItem(i)).getItemId());
        }
        return ids;
    }

    private void pick(int position, int id) {
        // The menu is reopened on each pick, so an id missing from that row's menu fails the
        // assert instead of clicking a wrong item.
        int index = menuIds(position).indexOf(id);
        assertTrue(index >= 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }

    private String clip() {
        return String.valueOf(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    private Intent started() {
        // Consumes the next started intent, so each call sees a new one; returns null when nothing
        // was started.
        return shadowOf(chapter).getNextStartedActivity();
    }

    private void assertChooser(String text) {
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = started(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND + " text/plain " + text,
                chooser.getAction() + send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void assertShareImage(String text) {
        Intent image = started();
        // The expected " Genesis 2 1 1" reads as b_name Genesis, v_number 2, c_number 1, b_id 1.
        assertEquals(ShareImageActivity.class.getName() + text + " Genesis 2 1 1", image.getComponent().getClassName() + image.getStringExtra("v_text")
                + " " + image.getStringExtra("b_name") + " " + image.getIntExtra("v_number", 0) + " " + image.getIntExtra("c_number", 0) + " " + image.getIntExtra("b_id", 0));
    }

    @Test
    public void tapVerseMarksWithEachColourAndTapAgainClears() {
        openGenesis1();
        // Button i stores mark code i + 1, so gray gives "1" and green (index 8) gives "9".
        int[] buttons = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue, R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};
        for (int i = 0; i < buttons.length; i++) {
            String code = String.valueOf(i + 1);
            sheet(1, buttons[i]);
            assertEquals(code, verse(2, "mark"));
            idleUntil(() -> code.equals(listMark(1)));
            // Advances the clock 400 ms so delayed row updates finish before the background colour
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(AppHelper.INSTANCE.resolveColor(app, AppHelper.INSTANCE.getColorName(i + 1)),
                    ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
            // A second tap on the now-marked verse resets mark to "0" and shows that toast.
            tap(1);
            assertEquals("0", verse(2, "mark"));
            assertEquals(app.getString(R.string.qsaithBefore), ShadowToast.getTextOfLatestToast());
            idleUntil(() -> "0".equals(listMark(1)));
        }
    }

    @Test
    public void sheetFavouriteNoteCopyShareAndImage() {
        openGenesis1();
        String text = verse(2, "texto");
        sheet(1, R.id.foverthrownSeparation);
        // The button toggles bis: the first press sets "1", the second sets "0", each with its own
        // toast.
        assertEquals("1" + app.getString(R.string.ilyingDisquieted), verse(2, "bis") + ShadowToast.getTextOfLatestToast());
        sheet(1, R.id.foverthrownSeparation);
        assertEquals("0" + app.getString(R.string.tailethSaying), verse(2, "bis") + ShadowToast.getTextOfLatestToast());
        sheet(1, R.id.lpracticesIsles);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.hplaceShebarim).isShown());
        sheet(1, R.id.gphilistinesUnclean);
        // Copy from the sheet stores only the verse text; the menu's copy at the end adds the
        // reference and LINK.
        assertEquals(text, clip());
        sheet(1, R.id.okindnessCompany);
        assertChooser("Genesis 1:2 " + text + LINK);
        sheet(1, R.id.aseethingWhither);
        assertShareImage(text);
    }

    @Test
    public void contextMenuOfAVerse() {
        openGenesis1();
        String text = verse(2, "texto");
        List<Integer> withNote = menuIds(0), plain = menuIds(1);
        // Row 0 has a note and commentary, so its menu offers 7777 and copycom; the whats item is
        // absent before the package is installed.
        assertTrue(withNote.containsAll(Arrays.asList(7777, R.id.copycom)) && !withNote.contains(R.id.whats));
        assertFalse(plain.contains(7777) || plain.contains(R.id.copycom));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp); // WhatsApp now shows
        pick(1, R.id.whats);
        Intent wa = started();
        // The WhatsApp text wraps the reference in asterisks, then a space, the verse and LINK.
        assertEquals(Intent.ACTION_SEND + "com.whatsapp*Genesis 1:2* " + text + LINK, wa.getAction() + wa.getPackage() + wa.getStringExtra(Intent.EXTRA_TEXT));
        pick(1, R.id.fav);
        assertEquals("1", verse(2, "bis"));
        pick(1, R.id.mark);
        // Green stores code 9, and picking mark again on the marked verse clears it.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        idleUntil(() -> "9".equals(listMark(1)));
        pick(1, R.id.mark);
        assertEquals("0" + app.getString(R.string.qsaithBefore), verse(2, "mark") + ShadowToast.getTextOfLatestToast());
        pick(0, 7777);
        // Item 7777 copies the note text of row 0, which is the notas row with _id 1.
        assertEquals(query("SELECT text FROM notas WHERE _id = 1"), clip());
        pick(1, R.id.share);
        assertChooser("Genesis 1:2 " + text + LINK);
        pick(1, R.id.face);
        assertEquals(text + " (Genesis 1:2)", ShareDialog.lastShared.getQuote());
        // The content URL is LINK without its newline, followed by a referrer parameter.
        assertTrue(ShareDialog.lastShared.getContentUrl().toString().startsWith(LINK.trim() + "&referrer="));
        pick(1, R.id.copy);
        assertEquals("Genesis 1:2 " + text + LINK, clip());
        pick(0, R.id.copycom);
        assertEquals("In the beginning: compare John 1:1", clip());
        pick(1, R.id.share_as_img);
        assertShareImage(text);
    }

    @Test
    @Config(shadows = SpeakingTts.class)
    public void listenToChapterStopAndVerse() {
        openGenesis1();
        View sound = chapter.findViewById(R.id.sound);
        sound.performClick();
        TextToSpeech failing = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // An init ERROR must show the first string of that array as a toast.
        shadowOf(failing).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(app.getResources().getStringArray(R.array.tmyselfGreat)[0], ShadowToast.getTextOfLatestToast());

        sound.performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Each click builds a new engine; SUCCESS on this one starts reading the chapter.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        shadowOf(engine).getUtteranceProgressListener().onDone("Silence"); // the pause after the last verse
        List<String> texts = new ArrayList<>(Arrays.asList("Genesis 1", "The Creation"));
        // Spoken order is the title, the heading, then verses 1 to 31 trimmed, giving 33 texts.
        for (int id = 1; id <= 31; id++) {
            texts.add(verse(id, "texto").trim());
        }
        assertEquals(texts, shadowOf(engine).getSpokenTextList());
        SpeakingTts.speaking = true;
        sound.performClick();
        // While speaking reports true, a click stops the engine instead of starting again.
        assertTrue(shadowOf(engine).isStopped());

        SpeakingTts.speaking = false;
        sound.performClick(); // listen again, from the title
        idle();
        pick(0, R.id.listen);
        List<String> expected = new ArrayList<>(texts);
        expected.addAll(texts);
        // The same engine is reused, so the list holds two full readings; listen on row 0 then
        // adds "Genesis 1 1", the heading and verse 1 (texts index 2).
        expected.addAll(Arrays.asList("Genesis 1 1", "The Creation", texts.get(2)));
        assertEquals(expected, shadowOf(engine).getSpokenTextList());
    }

    private Dialog noteDialog() {
        pick(1, R.id.note);
        return ShadowDialog.getLatestDialog();
    }

    /** Writes over the note of Genesis 1:2 that the dialog shows (checked against the database). */
    private void saveNote(String text) {
        Dialog dialog = noteDialog();
        EditText edit = dialog.findViewById(R.id.hplaceShebarim);
        // The edit field starts with the stored note text, or empty when there is none.
        assertEquals(note("text") == null ? "" : note("text"), edit.getText().toString());
        edit.setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    private void backToChapter(int from, int message) {
        Intent back = started();
        // Saving relaunches ChapterActivity with From, BookName, Chap and Ver and the
        // reorder-to-front flag; From is 1 after a save and 2 after a delete.
        assertEquals(ChapterActivity.class.getName() + " " + from + " Genesis 1:2 " + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                back.getComponent().getClassName() + " " + back.getIntExtra("From", 0) + " " + back.getStringExtra("BookName") + " "
                + back.getIntExtra("Chap", 0) + ":" + back.getIntExtra("Ver", 0) + " " + back.getFlags());
        // Delivers the intent to the running activity, then waits 300 ms for its delayed toast.
        controller.newIntent(back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteDialogAddsEditsAndDeletes() {
        openGenesis1();
        // Delete is disabled while the verse has no note.
        assertFalse(noteDialog().findViewById(R.id.delete).isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        saveNote("   ");
        assertEquals("0", note("count(*)"));
        // Blank text stores nothing and starts no activity.
        assertNull(started());

        saveNote("Void and dark");
        assertEquals("Void and dark", note("text"));
        backToChapter(1, R.string.ydoingsBenjamin);
        // The row's view holder must show the new note once the list reloads.
        idleUntil(() -> "Void and dark".equals(String.valueOf(((BookViewHolder) list.getChildAt(1).getTag()).note.getText())));

        saveNote("Without form");
        // Editing replaces the text in place, so the count stays at 1.
        assertEquals("1 Without form", note("count(*)") + " " + note("text"));
        backToChapter(1, R.string.ydoingsBenjamin);

        noteDialog().findViewById(R.id.delete).performClick();
        assertEquals("0", note("count(*)"));
        backToChapter(2, R.string.hfourteenConcerning);
    }
}
