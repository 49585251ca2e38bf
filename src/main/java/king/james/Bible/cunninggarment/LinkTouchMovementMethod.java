/*
 * Handles taps on URLSpan links in a TextView. When a touch lifts over a verse link, it looks the
 * book up in BibleDatabaseHelper, saves the chapter and book id to preferences, and opens
 * ChapterActivity at that verse. Every other touch goes to a gesture detector. getInstance creates
 * one shared instance lazily.
 */
package king.james.Bible.cunninggarment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import king.james.Bible.AppState;
import king.james.Bible.BibleApplication;
import king.james.Bible.activities.ChapterActivity;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private static LinkTouchMovementMethod instance;
    /**
     * Only onFling reports an event as handled, and onLongPress does nothing. For touches that
     * don't open a verse, onTouchEvent returns whatever this detector reports.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    });

    public static LinkTouchMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only ACTION_UP resolves a link. Other events, a touch that misses a link, and links
        // not starting with "B" go to the gesture detector, so the superclass never opens any
        // link.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Converts the touch into layout coordinates: subtract padding to reach the text area,
            // then add scroll to reach the scrolled content. For example, x 120 with left padding
            // 20 and scroll 0 gives x2 = 100.
            int x = ((int) event.getX()) - widget.getTotalPaddingLeft();
            int y = ((int) event.getY()) - widget.getTotalPaddingTop();
            int x2 = x + widget.getScrollX();
            int y2 = y + widget.getScrollY();
            Layout layout = widget.getLayout();
            // The same offset is used as start and end, so this returns spans that cover that
            // character. The offset is the character nearest x2 on the line under y2, so a tap
            // past a line's end can still hit a link that ends the line.
            URLSpan[] link = buffer.getSpans(layout.getOffsetForHorizontal(layout.getLineForVertical(y2), x2), layout.getOffsetForHorizontal(layout.getLineForVertical(y2), x2), URLSpan.class);
            if (link.length != 0) {
                // When spans overlap, only the first one returned is used.
                String url = link[0].getURL();
                // Verse links look like "B...:<book> <chapter>:<verse>[-<verse>]"
                if (url.startsWith("B")) {
                    Context context = BibleApplication.getAppContext();
                    AppHelper helper = AppHelper.INSTANCE;
                    SharedPreferences sharedPref = helper.getPreferences(context, "LinkTouchMovementMethod");
                    BibleDatabaseHelper database = BibleDatabaseHelper.getInstance(context);
                    // Acquired before the lookups and paired with releaseDatabase just before
                    // returning.
                    database.acquireDatabase();
                    // For "B:43 3:16-18", parts gives "B:43" and "3:16-18": bookNumber "43", chap
                    // 3, ver 16, and the range end 18 is dropped. A URL with no space, or with no
                    // colon in either part, throws ArrayIndexOutOfBoundsException.
                    String[] parts = url.split(" ");
                    String[] bookParts = parts[0].split(":");
                    String bookNumber = bookParts[1];
                    String[] chapterVerse = parts[1].split(":");
                    int chap = Integer.parseInt(chapterVerse[0]);
                    int ver = Integer.parseInt(chapterVerse[1].split("-")[0]);
                    String bookName = helper.formatBookName(database.getBookName(Integer.parseInt(bookNumber)), AppState.language);
                    // The number in the link is turned into the database's own book id; that id,
                    // not the link number, goes to "lastBook" and to ChapterActivity.
                    int bookId = database.getBookIdByBookNumber(Integer.parseInt(bookNumber));
                    int chapterCount = database.getChapterCount(bookId);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The chapter is saved per book name in the app's preferences before the verse
                    // screen opens.
                    editor.putString("last" + bookName, String.valueOf(chap));
                    editor.putInt("lastBook", bookId);
                    editor.apply();
                    Intent goToVerse = new Intent(context, ChapterActivity.class);
                    // NEW_TASK is needed because the application context, not an activity, starts
                    // ChapterActivity.
                    goToVerse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToVerse.putExtra("Book", bookId);
                    goToVerse.putExtra("Chap", chap);
                    goToVerse.putExtra("Ver", ver);
                    goToVerse.putExtra("ChapQuant", chapterCount);
                    goToVerse.putExtra("BookName", bookName);
                    context.startActivity(goToVerse);
                    database.releaseDatabase(context.getClass().getSimpleName());
                    // Consuming the tap here keeps the superclass from opening the URL.
                    return true;
                }
            }
        }
        return this.gestureDetector.onTouchEvent(event);
    }
}
