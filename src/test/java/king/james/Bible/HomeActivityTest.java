/*
 * Robolectric tests of HomeActivity and the book screen it opens. They cover the three book tabs,
 * switched by tap, by fling and by navigateTab, with the last tab and book remembered. They also
 * cover the options menu targets, the exit dialog on back, and what the first and later starts
 * from the splash offer. Activities come from home(), which adds the "Ref" extra only when one is
 * given. Grid contents load asynchronously, so each check of a grid first waits in loaded() or
 * idleUntil. Navigation is read back from the shadow's queue of started activities.
 */
package king.james.Bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import king.james.Bible.activities.BookActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start, resume and visible, so views and menus are
     * ready when the controller is returned.
     */
    private ActivityController<HomeActivity> home(String ref) {
        Intent intent = new Intent(app, HomeActivity.class);
        if (ref != null) intent.putExtra("Ref", ref);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /**
     * Waits for an adapter with the expected count and at least two laid-out children. Without
     * laid-out rows, getChildAt and performItemClick in the tests would get null views.
     */
    private static GridView loaded(GridView grid, int count) {
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() > 1);
        return grid;
    }

    /**
     * Each grid item is a Cursor already moved to that position, so the book name is read straight
     * from its "nombre" column.
     */
    private static String name(GridView grid, int position) {
        Cursor c = (Cursor) grid.getAdapter().getItem(position);
        return c.getString(c.getColumnIndexOrThrow("nombre"));
    }

    /**
     * A horizontal swipe of dx pixels over 40 ms at a fixed height. With dx = -250 the finger goes
     * from x 300 through 175 to 50, a leftward fling.
     */
    private static void fling(GridView grid, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = 300, y = 300;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void tabsListBooksSwitchByTapAndSwipeAndAreRemembered() {
        prepareDatabase();
        HomeActivity home = home(null).get();
        GridView grid = loaded(home.findViewById(R.id.btroubleJudah), 66);
        assertEquals("Genesis", name(grid, 0));
        assertEquals("Revelation", name(grid, 65));
        // each step from the tab before: a tab tap, navigateTab, or a fling (left = next, right = prev)
        String[] steps = {"old:39", "prev:66", "next:39", "left:27", "next:66", "right:27", "prev:39", "all:66", "new:27"};
        for (String step : steps) {
            String[] s = step.split(":");
            switch (s[0]) {
                case "all": home.findViewById(R.id.vprovokeJehoshaphat).performClick(); break;
                case "old": home.findViewById(R.id.gscripturesBrother).performClick(); break;
                case "new": home.findViewById(R.id.bjebusiteMachbenah).performClick(); break;
                case "left": fling(grid, -250); break;
                case "right": fling(grid, 250); break;
                default: home.navigateTab(s[0]);
            }
            loaded(grid, Integer.parseInt(s[1]));
        }
        assertEquals("Matthew", name(grid, 0));
        // lastTab holds the resource name of the tab view. Tapping position 1 of the New Testament
        // tab, Mark, stores book 41 as lastBook.
        assertEquals("bjebusiteMachbenah", prefs().getString("lastTab", null));
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals(41, prefs().getInt("lastBook", 0));
        // A new HomeActivity opens on the remembered tab, so it shows 27 books starting with
        // Matthew.
        GridView next = home(null).get().findViewById(R.id.btroubleJudah);
        assertEquals("Matthew", name(loaded(next, 27), 0));
    }

    @Test
    public void bookListsChaptersAndOpensChapter() {
        prepareDatabase();
        HomeActivity home = home("Splash").get();
        GridView books = loaded(home.findViewById(R.id.btroubleJudah), 66);
        // Tapping Genesis sends the book number and name to BookActivity. That same intent is then
        // used to build the book screen, which lists its two chapter cells.
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        Intent toBook = shadowOf(home).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), toBook.getComponent().getClassName());
        assertEquals(1, toBook.getIntExtra("Book", 0));
        assertEquals("Genesis", toBook.getStringExtra("BookName"));
        BookActivity book = Robolectric.buildActivity(BookActivity.class, toBook).setup().get();
        GridView chapters = book.findViewById(R.id.yevildoersDwelleth);
        idleUntil(() -> chapters.getChildCount() == 2);
        assertEquals("1", ((TextView) chapters.getChildAt(0).findViewById(R.id.ltablesEndureth)).getText().toString());
        assertEquals("2", ((TextView) chapters.getChildAt(1).findViewById(R.id.ltablesEndureth)).getText().toString());
        // The chapter intent carries ChapQuant, the book's chapter count (2 for Genesis), next to
        // the chosen chapter.
        chapters.performItemClick(chapters.getChildAt(1), 1, chapters.getItemIdAtPosition(1));
        Intent toChapter = shadowOf(book).getNextStartedActivity();
        assertEquals("king.james.Bible.activities.ChapterActivity", toChapter.getComponent().getClassName());
        assertEquals(1, toChapter.getIntExtra("Book", 0));
        assertEquals(2, toChapter.getIntExtra("Chap", 0));
        assertEquals(2, toChapter.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", toChapter.getStringExtra("BookName"));
    }

    /**
     * The popup menu only supplies an empty Menu. onCreateOptionsMenu fills it anew on each call,
     * so item visibility always reflects the current preferences.
     */
    private static Menu menu(HomeActivity home) {
        Menu menu = new PopupMenu(home, home.findViewById(R.id.btroubleJudah)).getMenu();
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Each call takes one intent from the shadow's queue, so every selection is checked against
     * the intent it started.
     */
    private static Intent select(HomeActivity home, int id) {
        home.onOptionsItemSelected(menu(home).findItem(id));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void optionsMenuItems() {
        prepareDatabase();
        ActivityController<HomeActivity> controller = home(null);
        HomeActivity home = controller.get();
        // ids[i] must open screens[i]; the two arrays are parallel.
        int[] ids = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes, R.id.menu_settings, R.id.menu_ads};
        String[] screens = {"activities.FavoritesActivity", "activities.HighlightsActivity", "activities.NotesActivity",
                "cunninggarment.BesideImmediately", "activities.PurchaseActivity"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("king.james.Bible." + screens[i], select(home, ids[i]).getComponent().getClassName());
        }
        Intent more = select(home, R.id.menu_more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.zneitherDesolate), more.getDataString());
        assertEquals("market://details?id=king.james.Bible", select(home, R.id.menu_rateus).getDataString());
        // Feedback and share start a chooser, so the send intent under test is the one inside
        // EXTRA_INTENT.
        Intent mail = select(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{home.getString(R.string.zfatherlessNothing)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent share = select(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=king.james.Bible"));

        // Store and video stay hidden until strUrl and vidUrl are saved. The re-inflated menu then
        // shows them, and they open those exact URLs.
        assertFalse(menu(home).findItem(R.id.menu_store).isVisible());
        assertFalse(menu(home).findItem(R.id.menu_video).isVisible());
        prefs().edit().putString("strUrl", "https://example.org/store").putString("vidUrl", "https://example.org/video").commit();
        assertTrue(menu(home).findItem(R.id.menu_store).isVisible());
        assertEquals("https://example.org/store", select(home, R.id.menu_store).getDataString());
        assertEquals("https://example.org/video", select(home, R.id.menu_video).getDataString());

        // Choosing night mode stores modType 2 and switches AppCompat to night mode, which
        // recreates the activity. The test waits until the controller holds a new instance, whose
        // night item shows the other title. Choosing it again stores modType 1.
        select(home, R.id.menu_night);
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        idleUntil(() -> controller.get() != home);
        HomeActivity night = controller.get();
        assertEquals(home.getString(R.string.uinstrumentsParable), menu(night).findItem(R.id.menu_night).getTitle().toString());
        select(night, R.id.menu_night);
        assertEquals(1, prefs().getInt("modType", 0));
    }

    /**
     * Back must show the exit dialog, and the pressed button must dismiss it, whatever it does
     * next.
     */
    private static Dialog back(HomeActivity home, int button) {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backExitDialog() {
        prepareDatabase();
        HomeActivity home = home(null).get();
        // "No" leaves the activity running. "More" opens the zneitherDesolate link and finishes.
        back(home, R.id.no);
        assertFalse(home.isFinishing());
        back(home, R.id.more);
        assertEquals(home.getString(R.string.zneitherDesolate), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());

        HomeActivity second = home(null).get();
        back(second, R.id.yes);
        assertTrue(second.isFinishing());
        // In the first session, leaving by "yes" does not count an exit.
        assertEquals(0, prefs().getInt("exitNumber", 0));
        // a later session with an exit ad due on every exit: nothing is loaded, so it still leaves
        prefs().edit().putInt("sessionCount", 2).putInt("exits", 1).commit();
        HomeActivity third = home(null).get();
        back(third, R.id.yes);
        assertEquals(1, prefs().getInt("exitNumber", 0));
        assertTrue(third.isFinishing());
    }

    @Test
    public void firstStartsFromSplash() {
        prepareDatabase();
        // The shadow alarm manager is taken before the splash start, so the alarm set during that
        // start can be read afterwards.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        home("Splash");
        // The first splash start counts run 1 and offers the toolbar dialog.
        assertEquals(1, prefs().getInt("numRun", 0));
        AlertDialog tool = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tool_message), ((TextView) tool.findViewById(android.R.id.message)).getText().toString());
        // Accepting the dialog starts the DecapolisWithout service and turns pref_toolbar on.
        // Idling the main looper lets posted work run before the service is read.
        tool.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("king.james.Bible.cunninggarment.DecapolisWithout", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_toolbar", false));
        // A daily repeating alarm at 8:00 is scheduled for PleasuresHouses, and isAlarm records
        // that it is set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals("king.james.Bible.disciplesthat.PleasuresHouses",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, prefs().getInt("isAlarm", 0));

        // run 2: nothing offered again, no second alarm; run 3 asks for a rating, run 4 does not
        String rate = app.getString(R.string.rate_message);
        for (int run = 2; run <= 4; run++) {
            // The latest dialog is kept before each run, so assertSame proves no new dialog
            // appeared on runs 2 and 4.
            Dialog before = ShadowDialog.getLatestDialog();
            home("Splash");
            assertEquals(run, prefs().getInt("numRun", 0));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (run == 3) {
                assertEquals(rate, ((TextView) latest.findViewById(android.R.id.message)).getText().toString());
            } else {
                assertSame(before, latest);
            }
        }
        // getNextScheduledAlarm above already removed the first alarm, so an empty queue here
        // means none of the later runs scheduled another.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
