/*
 * Serves read-only Bible data as a content provider. query matches the path after the
 * "king.james.Bible" authority to a number and returns a cursor from BibleDatabaseHelper for it.
 * delete and update return 0, and insert and getType return null. On every query the book list's
 * split point is read from a string resource, and it divides the "books_old" and "books_new"
 * ranges.
 */
package king.james.Bible.cunninggarment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import king.james.Bible.BibleApplication;
import king.james.Bible.R;

public class PeopleAnswered extends ContentProvider {
    /**
     * Rewritten from a string resource on each query. It is public static, so other classes see
     * the last value read.
     */
    public static int splitIndex;
    /**
     * getInstance builds this object with new. The system does not attach such an object, so its
     * onCreate is not called, and database stays null unless something else sets it.
     */
    private static PeopleAnswered instance;
    public final String authority = "king.james.Bible";
    public final String baseUri = "content://king.james.Bible";
    public final Uri booksUri = Uri.parse("content://king.james.Bible/books");
    public final Uri chaptersUri = Uri.parse("content://king.james.Bible/chaps");
    public final Uri versesUri = Uri.parse("content://king.james.Bible/vers");
    public final Uri favoritesUri = Uri.parse("content://king.james.Bible/favs");
    public final Uri notesUri = Uri.parse("content://king.james.Bible/nots");
    public final Uri highlightsUri = Uri.parse("content://king.james.Bible/high");
    public final Uri booksOldUri = Uri.parse("content://king.james.Bible/books_old");
    public final Uri booksNewUri = Uri.parse("content://king.james.Bible/books_new");
    private final UriMatcher uriMatcher;
    BibleDatabaseHelper database;

    public PeopleAnswered() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher = uriMatcher;
        // Codes 6 and 7 are the two halves of the book list, and "high" uses 8; the codes need not
        // follow the order of the calls.
        uriMatcher.addURI(this.authority, "books", 1);
        this.uriMatcher.addURI(this.authority, "chaps", 2);
        this.uriMatcher.addURI(this.authority, "vers", 3);
        this.uriMatcher.addURI(this.authority, "favs", 4);
        this.uriMatcher.addURI(this.authority, "nots", 5);
        this.uriMatcher.addURI(this.authority, "high", 8);
        this.uriMatcher.addURI(this.authority, "books_old", 6);
        this.uriMatcher.addURI(this.authority, "books_new", 7);
    }

    public static synchronized PeopleAnswered getInstance() {
        PeopleAnswered peopleAnswered;
        synchronized (PeopleAnswered.class) {
            if (instance == null) {
                instance = new PeopleAnswered();
            }
            peopleAnswered = instance;
        }
        return peopleAnswered;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only the provider the system creates gets here, so database is set for that instance.
        this.database = BibleDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = this.uriMatcher.match(uri);
        // Parsed on every call; a non-numeric resource throws NumberFormatException before the
        // database is touched.
        splitIndex = Integer.parseInt(BibleApplication.getAppContext().getString(R.string.ldepartedBeersheba));
        // Acquired before the switch, so even an unmatched URI acquires the database.
        this.database.acquireDatabase();
        switch (match) {
            case 1:
                return this.database.getBooksInRange(0, 100);
            case 2:
                // sortOrder and selection carry integers here, not SQL. getChapters takes
                // sortOrder, and getVerses takes sortOrder then selection. A null or non-numeric
                // value throws NumberFormatException.
                return this.database.getChapters(Integer.parseInt(sortOrder));
            case 3:
                return this.database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
            case 4:
                return this.database.getBookmarkedVerses();
            case 5:
                return this.database.getAllNotes();
            case 6:
                // The two halves meet without overlap: with splitIndex s, books_old asks for 0 to
                // s and books_new for s + 1 to 100.
                return this.database.getBooksInRange(0, splitIndex);
            case 7:
                return this.database.getBooksInRange(splitIndex + 1, 100);
            case 8:
                return this.database.getMarkedVerses();
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
