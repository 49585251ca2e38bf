/*
 * Checks what a launcher start does, from the splash screen TempleOffered to HomeActivity. The
 * launch helper polls until the splash starts home with Ref "Splash" and finishes, then builds
 * home from that same intent. The tests use it to check that ads and tracking are initialized and
 * home lists 66 books. They also check that a screen opened from a toolbar action is not reopened,
 * and that a saved night mode applies while counting one run and one dialog.
 */
package king.james.Bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import king.james.Bible.activities.NotesActivity;
import king.james.Bible.cunninggarment.DecapolisWithout;
import king.james.Bible.playedgoings.TempleOffered;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** A start from the launcher: the splash, then the home screen it opens. */
    private HomeActivity launch() {
        TempleOffered splash = Robolectric.buildActivity(TempleOffered.class).setup().get();
        Intent[] next = new Intent[1];
        // Starting home is delayed, so the looper is advanced in 100 ms steps until the splash has
        // started it.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Splash", next[0].getStringExtra("Ref"));
        assertTrue(splash.isFinishing());
        // Home is built from the splash's own intent so it sees the "Ref" extra.
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    @Test
    public void launcherOpensHomeWithAllBooks() {
        HomeActivity home = launch();
        // ads and tracking start with the splash, before any chapter is opened
        assertTrue(AppState.adsInitialized && AppState.trackingInitialized);
        GridView grid = home.findViewById(R.id.btroubleJudah);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(66, grid.getAdapter().getCount());
    }

    @Test
    public void toolbarScreenIsNotOpenedAgainByTheNextStart() {
        // The service must run for the toolbar action to open NotesActivity directly.
        Robolectric.buildService(DecapolisWithout.class).create().startCommand(0, 1);
        prepareDatabase();
        Intent notes = toolbar("Notes");
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        Robolectric.buildActivity(NotesActivity.class, notes).setup();
        HomeActivity home = launch();
        // After Notes was opened, a new start leaves home as the last screen: home starts no
        // activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void savedNightModeStartCountsOnce() {
        // A modType of 2 must select MODE_NIGHT_YES.
        prefs().edit().putInt("modType", 2).commit();
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // numRun must be 1, although both the splash and home are built.
        assertEquals(1, prefs().getInt("numRun", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the tool dialog, no rate dialog
    }
}
