package king.james.Bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import king.james.Bible.playedgoings.TempleOffered;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void issue3_launcherOpensHomeWithAllBooks() {
        TempleOffered splash = Robolectric.buildActivity(TempleOffered.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Splash", next[0].getStringExtra("Ref"));
        assertTrue(splash.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        GridView grid = home.findViewById(R.id.btroubleJudah);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(66, grid.getAdapter().getCount());
    }
}
