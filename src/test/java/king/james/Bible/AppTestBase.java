package king.james.Bible;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import king.james.Bible.activities.ChapterActivity;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

/**
 * Gives each test the fresh process a device would: the database folder Android creates, no
 * database helper yet, and the app's static state at its start values.
 */
public abstract class AppTestBase {
    protected static final File DATA = new File("data");
    protected static final File DB_DIR = new File("data/data/king.james.Bible/databases");
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        closeDatabase();
        deleteTree(DATA);
        DB_DIR.mkdirs();
        for (Field field : AppState.class.getFields()) {
            Class<?> type = field.getType();
            field.set(null, type == boolean.class ? false : type == int.class ? 0 : type == String.class ? "DEFAULT" : null);
        }
        // No screen of an earlier test is alive in a new process, and the night mode is unset.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        Field nightMode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        nightMode.setAccessible(true);
        nightMode.set(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        // nor the speech engine an earlier chapter screen kept
        Field speech = ChapterActivity.class.getDeclaredField("speechRef");
        speech.setAccessible(true);
        speech.set(null, null);
        FirebaseAnalytics.EVENTS.clear();
        AppEventsLogger.EVENTS.clear();
    }

    @After
    public void removeData() throws Exception {
        closeDatabase();
        deleteTree(DATA);
    }

    /** The app's one preference file. */
    protected SharedPreferences prefs() {
        return AppHelper.INSTANCE.getPreferences(app, "test");
    }

    /** Genesis 1, as the book screen opens it. */
    protected static Intent genesis() {
        return new Intent().setClassName("king.james.Bible", ChapterActivity.class.getName()).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
    }

    protected static ChapterActivity openChapter(Intent intent) {
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        idleUntil(() -> ((ListView) chapter.findViewById(android.R.id.list)).getChildCount() > 0);
        return chapter;
    }

    /** A toolbar button: exactly one screen opens. */
    protected Intent toolbar(String action) {
        app.sendBroadcast(new Intent(action));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        return next[0];
    }

    /** Runs the app's own database preparation, as the splash does, and waits for it. */
    protected BibleDatabaseHelper prepareDatabase() {
        king.james.Bible.cunninggarment.AppHelper.INSTANCE.initDatabase(app);
        idleUntil(() -> AppState.databaseReady);
        return BibleDatabaseHelper.getInstance(app);
    }

    /** Lets background work (loaders, AsyncTask) post back to the main looper until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closeDatabase() throws Exception {
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BibleDatabaseHelper helper = (BibleDatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
            instance.set(null, null);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
