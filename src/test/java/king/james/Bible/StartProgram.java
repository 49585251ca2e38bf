/*
 * Drives the app like a user: from the launcher screen TempleOffered to home, then to the first
 * book and its first chapter. Each step builds the activity from the intent the previous screen
 * started and waits until one of its lists has rows. It then prints the visible texts and writes a
 * PNG of the decor view to target/screens. The native graphics mode makes drawing into the Bitmap
 * produce real pixels.
 */
package king.james.Bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import king.james.Bible.playedgoings.TempleOffered;

/**
 * The start command (see README): launches the app from its launcher, opens a book and a chapter
 * through the screens' own clicks, prints each screen's texts and saves each screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(TempleOffered.class).setup().get();
        // Clicks on the next screens depend on this intent, since each screen is built from the
        // intent the screen before it started.
        Intent toHome = waitForStart(splash);
        Activity home = show("home", toHome);
        AbsListView books = home.findViewById(R.id.btroubleJudah);
        // Clicks position 0, the first book, through the list's own item-click path, as a tap
        // would.
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        Activity book = show("book", shadowOf(home).getNextStartedActivity());
        AbsListView chapters = book.findViewById(R.id.yevildoersDwelleth);
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        show("chapter", shadowOf(book).getNextStartedActivity());
    }

    /**
     * Advances the main looper in 100 ms steps until the given activity has started another; the
     * one-element array lets the lambda hand the intent out.
     */
    private Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private Activity show(String name, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits until list rows exist, so the printed texts and the image show content rather than
        // an empty list.
        idleUntil(() -> listFilled(activity.getWindow().getDecorView()));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + texts);
        // The bitmap takes the root view's laid-out size; Bitmap.createBitmap throws if the width
        // or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /**
     * Depth-first search that returns true at the first AbsListView with child views, so one
     * filled list is enough even if others are empty.
     */
    private static boolean listFilled(View view) {
        if (view instanceof AbsListView) {
            return ((AbsListView) view).getChildCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listFilled(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Only shown, non-empty TextViews are printed, each on its own line, a parent before its
        // children.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
