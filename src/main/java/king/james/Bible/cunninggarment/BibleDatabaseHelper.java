/*
 * Opens, prepares and queries a SQLite Bible database kept at a fixed path in the app's data
 * folder. One process-wide instance from getInstance holds a single SQLiteDatabase in the database
 * field. acquireDatabase opens it when openCount goes from 0 to 1, and releaseDatabase closes it
 * when the count returns to 0; most query methods use the field directly, so the database must be
 * acquired first. prepareDatabase either marks the data ready at once or starts CopyDatabaseTask,
 * which copies bible.db from the assets or fills the bless table, then sets AppState.databaseReady
 * and caches the book count. Inserts, updates and deletes of rows each run in their own
 * transaction.
 */
package king.james.Bible.cunninggarment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import king.james.Bible.AppState;
import king.james.Bible.R;

public class BibleDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static BibleDatabaseHelper instance;

	/**
	 * Null until acquireDatabase first opens it; after releaseDatabase closes it, the field still
	 * holds the closed object, which is why getBooksInRange also checks isOpen.
	 */
	private SQLiteDatabase database;
	private final AppHelper textHelper;
	private SharedPreferences prefs;
	private final AnalyticsTracker logger;
	private Context context;
    /**
     * Cached copy of the "isUpgraded" preference. populateDatabase and getRandomBlessing read it
     * again because CopyDatabaseTask can set it after this object is built.
     */
    private boolean upgraded;

	/**
	 * Number of acquireDatabase calls not yet matched by releaseDatabase. Each increment and
	 * decrement is atomic.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	// Constructor
	public BibleDatabaseHelper(Context context)
	{
		// Version 1 with empty onCreate and onUpgrade, so the schema comes only from the copied
		// asset file and from populateDatabase.
		super(context, "bible.db", null, 1);
		textHelper = AppHelper.INSTANCE;
		logger = AnalyticsTracker.INSTANCE;
		this.context = context;

        prefs = textHelper.getPreferences(context, getClass().getSimpleName());
        // Both values default when never saved; textMode goes into the global AppState, where
        // every formatText call below reads it.
        upgraded = prefs.getBoolean("isUpgraded", false);
        AppState.textMode = prefs.getString("paztlanguageHusband", "DEFAULT");

        File dbPath = context.getDatabasePath("bible.db");
        if (dbPath != null) {
            String.valueOf(dbPath);
        }
	}

    /**
     * It populates the 'bless' table after the database upgrade
     */
    private void populateDatabase()
    {
        // Check first, again
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (!upgraded) {
            try {
                acquireDatabase();
                // One transaction covers the table creation and every line of bless.sql, so they
                // commit together or not at all.
                database.beginTransactionNonExclusive();

                // IF NOT EXISTS lets a later retry run again after an earlier attempt created the
                // table but did not commit.
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");

                // Holds the commands for the prepopulated table
                InputStream is = context.getResources().getAssets().open("bless.sql");
                // readStream closes the asset stream itself.
                String prepopulatedDatabase = readStream(is);

                // Execute the statements
                Scanner scanner = new Scanner(prepopulatedDatabase);
                // Each line is run as one whole statement, so bless.sql must hold exactly one
                // complete statement per line.
                while (scanner.hasNextLine()) {
                    String query = scanner.nextLine();
                    database.execSQL(query);
                }
                scanner.close();
                // Committed, and marked as done, only when every statement ran; otherwise the
                // next start tries again.
                database.setTransactionSuccessful();

                // Set the preference as needed
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } catch (IOException e) {
                // Only IOException is caught; an SQLException from a statement still passes
                // through the finally block, which ends the transaction without a commit.
                logger.trackEvent(context, "DB Helper", "Add update", "Error: " + e.toString());
                e.printStackTrace();
            } finally {
                // endTransaction rolls back unless setTransactionSuccessful ran, and the release
                // matches the acquire at the top of the try.
                database.endTransaction();
                releaseDatabase(getClass().getSimpleName());
            }
        }
    }

	/**
	 * Returns true only when a file exists at the fixed path and opening it read-write succeeded.
	 * A missing path or a directory gives false, and an open failure is logged and gives false.
	 * The connection opened for the check is closed before returning.
	 */
	private boolean databaseExists()
	{
		SQLiteDatabase existing_database = null;
		try {
			File dbFile = new File("data/data/king.james.Bible/databases/bible.db");
			if (dbFile.exists() && !dbFile.isDirectory()) {
				existing_database = SQLiteDatabase.openDatabase("data/data/king.james.Bible/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);

				existing_database.setLocale(Locale.getDefault());
				existing_database.setLockingEnabled(true);
				// Sets the same version number, 1, that the constructor passes to
				// SQLiteOpenHelper.
				existing_database.setVersion(1);
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			logger.trackEvent(context, "DB Helper", "Db exists?", "Error: " + e.toString());
		}

		if (existing_database != null) {
			existing_database.close();
		}

		return existing_database != null;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	/**
	 * Singleton
	 */
	public static synchronized BibleDatabaseHelper getInstance(Context context)
	{
		// Synchronized so two threads cannot each build an instance. Only the context from the
		// first call is kept; contexts passed later are ignored.
		if (instance == null)
		{
			instance = new BibleDatabaseHelper(context);
		}

		return instance;
	}

	/**
	 * It reads the contents of an InputStream
	 */
	private static String readStream(InputStream is) throws IOException
	{
		// Decodes the whole stream as UTF-8 in chunks of up to 2048 chars. The input is closed in
		// the finally block whether reading succeeds or fails.
		String charset = "UTF-8";
		Writer writer = new StringWriter();
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, charset));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		return writer.toString();
	}

    /**
     * Copies the database to the app's default database folder
     * throws Error
     */
    private void copyDatabaseFromAssets()
    {
        // Copies the asset byte for byte in 1024-byte chunks, replacing any file at the target
        // path. Any IOException is logged and rethrown as an Error, so the background task fails
        // instead of marking the data ready.
        try {
            InputStream myInput = context.getAssets().open("bible.db");

            String outFileName = "data/data/king.james.Bible/databases/bible.db";
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            logger.trackEvent(context, "DB Helper", "Copy db file", "Error: " + e.toString());
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

	/**
	 * Looks up by book_number, not by _id as getBookNameById does; returns null when no row
	 * matches.
	 */
	public String getBookName(int book_number)
	{
		String bookName = null;
		String sql = "SELECT nombre FROM libros WHERE book_number = " + book_number;

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			bookName = cursor.getString(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return bookName;
	}

    /**
     * Returns a cursor already on its first row, or null when no connection could be opened; the
     * caller closes it.
     */
    public Cursor getBooksInRange(int startBookId, int endBookId) {
		String[] columns = { "_id", "nombre" };

		// This acquire raises openCount by one like any other call.
		if(database == null || !database.isOpen()) acquireDatabase();

		Cursor cursor = null;
		if(database != null && database.isOpen()) {
			// BETWEEN includes both ends, so a range of 1 to 3 returns the rows with _id 1, 2 and
			// 3.
			cursor = database.query("libros", columns, "_id BETWEEN " + startBookId + " AND " + endBookId, null, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
			}
		}

		return cursor;
	}

    /**
     * The fast path needs both the file and the saved flag; otherwise the task decides between
     * copying and populating. databaseExists opens and closes the file on the calling thread.
     */
    public void prepareDatabase() {
        if (databaseExists() && upgraded) {
            prefs.edit().putBoolean("hhorsesSamaria", true).apply();
            AppState.databaseReady = true;
        } else {
            new CopyDatabaseTask(this).execute();
        }
    }

	/**
	 * bookNumber is matched against versiculos.libro, which getVerseByReference fills from
	 * libros._id. Returns 0 when the book has no verses.
	 */
	public int getChapterCount(int bookNumber)
	{
		int chapter_count = 0;
		String sql = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookNumber;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			chapter_count = cursor.getInt(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return chapter_count;
	}

    /**
     * Toggles the mark and returns true when a color was stored. An unmarked verse given color 0
     * still stores 0 and returns true, and it still counts as unmarked afterwards.
     */
    public boolean setVerseMark(String verseId, int color)
    {
        String where = "_id = ?";
        String[] whereArgs = { verseId };
        ContentValues values = new ContentValues();
        boolean marked = true;

        // A marked verse, whatever its color, is cleared.
        if (!isMarked(verseId)) {
            values.put("mark", color);
        } else {
            values.put("mark", "0");
            marked = false;
        }

        try {
            database.beginTransaction();
            database.update("versiculos", values, where, whereArgs);
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }

        return marked;
    }

	/**
	 * Keeps at most one note per book_number, chapter and verse reference, stamped with the
	 * current local time in yyyy-MM-dd HH:mm:ss form.
	 */
	public void saveNote(int book, int chapter, int verse, String note)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		String table = "notas";
		// A result of 0 means no note exists yet, which selects the insert branch; otherwise that
		// row is overwritten.
		int note_id = findNoteId(book, chapter, verse);

		ContentValues values = new ContentValues();
		values.put("book_number", book);
		values.put("chapter", chapter);
		values.put("verse", verse);
		values.put("text", note);
		values.put("date", sdf.format(date));

		if (note_id == 0) {
			try {
				database.beginTransaction();
				database.insert(table, null, values);
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		} else {
			try {
				database.beginTransaction();
				database.update(table, values, "_id = " + note_id, null);
				database.setTransactionSuccessful();
			}
			finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Rows whose bis is 1, as set by toggleFavorite; the cursor is returned on its first row and
	 * the caller closes it.
	 */
	public Cursor getBookmarkedVerses()
	{
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String where = "bis = 1";

		Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Converts the verses of a chapter into a new Cursor with their text formatted for display
	 */
	public Cursor getVerses(int book_number, int chapter_number)
	{
		// The tag only names the caller; the preferences are the app's one file.
		prefs = textHelper.getPreferences(context, getClass().getSimpleName());

		// The new cursor has the same seven columns as the query, but its texto values are
		// formatted with the current text mode. Rows follow the query's order, since no ORDER BY
		// is given, and an empty chapter yields an empty cursor.
		MatrixCursor newCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String where = "libro = " + book_number + " AND capitulo = " + chapter_number;

		Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);

		// Populate the new cursors ---
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String text = textHelper.formatText(cursor.getString(cursor.getColumnIndex("texto")), AppState.textMode);
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				int numero = cursor.getInt(cursor.getColumnIndex("numero"));
				int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
				int libro = cursor.getInt(cursor.getColumnIndex("libro"));
				int bis = cursor.getInt(cursor.getColumnIndex("bis"));
				int mark = cursor.getInt(cursor.getColumnIndex("mark"));

				newCursor.addRow(new Object[]{id, numero, capitulo, libro, text, bis, mark});
				cursor.moveToNext();
			}

			cursor.close();
		}
		// ---

		return newCursor;
	}

    /**
     * Returns the _id of the first matching note, or 0 when there is none.
     */
    public int findNoteId(int book, int chapter, int verse)
    {
        int note_id = 0;
        String sql = "SELECT _id FROM " + "notas" + " WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse;

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            note_id = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return note_id;
    }

    /**
	 * Returns the commentary if it exists using its verse reference
	 */
	public String getCommentary(int book_number, int from_chapter, int from_verse)
	{
		String commentary = null;
		// Only the starting chapter and verse are matched, so a commentary is found only from the
		// verse where its range begins.
		String sql = "SELECT text FROM comentarios WHERE book_number = " + book_number + " AND chapter_number_from = " + from_chapter + " AND verse_number_from = " + from_verse;

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			commentary = textHelper.formatText(cursor.getString(0), AppState.textMode);
		}

		if (cursor != null) {
			cursor.close();
		}

		return commentary;
	}

    /**
     * Returns five strings in this order: verse number, book id, chapter, formatted book name and
     * formatted verse text. The list is empty when the flag is unset, the connection is null, or
     * no row resolves to a verse.
     */
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> bless = new ArrayList<>();

        // Check first, again
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (upgraded && database != null) {
            // Sorting by sent first and then by RANDOM() picks randomly among the least-sent rows.
            // For example, with sent counts 0, 0 and 3, one of the two rows at 0 is chosen, and
            // the row at 3 waits until the other two have caught up.
            Cursor cursorBless = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
            Cursor verse = null;

            if (cursorBless != null && cursorBless.moveToFirst()) {
                // SELECT * relies on the column order of the CREATE TABLE above: id, book,
                // chapter, verse, sent. bless.book is a book_number, which getVerseByReference
                // turns into a libros _id.
                verse = getVerseByReference(cursorBless.getInt(1), cursorBless.getInt(2), cursorBless.getInt(3));

                if (verse != null && verse.moveToFirst()) {
                    bless.add(verse.getString(verse.getColumnIndex("numero")));
                    bless.add(verse.getString(verse.getColumnIndex("libro")));
                    bless.add(verse.getString(verse.getColumnIndex("capitulo")));
                    // libro is a libros _id, so the name is looked up with getBookNameById rather
                    // than getBookName.
                    bless.add(textHelper.formatText(getBookNameById(Integer.parseInt(verse.getString(verse.getColumnIndex("libro")))), AppState.textMode));
                    bless.add(textHelper.formatText(verse.getString(verse.getColumnIndex("texto")), AppState.textMode));
                }

                // Increase the sent count of this blessing, also of one whose verse is
                // missing, so that the next pick passes it over
                ContentValues values = new ContentValues();
                values.put("sent", (cursorBless.getInt(4) + 1));

                // Query
                String where = "id=?";
                String[] whereArgs = {String.valueOf(cursorBless.getInt(0))};

                try {
                    database.beginTransaction();
                    database.update("bless", values, where, whereArgs);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

            if (verse != null) {
                verse.close();
            }

            if (cursorBless != null) {
                cursorBless.close();
            }

            // The join counts the rows of bless that map to an existing verse. Because the failed
            // row's sent was just raised, it sorts behind the others on the next call; for
            // example, with row A at 0 and no verse and row B at 0 with one, A moves to 1 and the
            // recursive call picks B.
            if (bless.isEmpty() && DatabaseUtils.longForQuery(database, "SELECT count(*) FROM bless JOIN libros ON libros.book_number = bless.book JOIN versiculos ON libro = libros._id AND capitulo = chapter AND numero = verse", null) > 0) {
                // Calls itself again when no verse could be built for the chosen row, as long as
                // some row of the bless table resolves to a verse.
                bless = getRandomBlessing();
            }
        }

        return bless;
    }

    /**
     * Any mark other than 0 counts as marked, the same rule as isMarked.
     */
    public Cursor getMarkedVerses()
    {
        String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
        String where = "mark != 0";

        Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

	/**
	 * Returns 0 when no connection has been opened; onPostExecute stores the count as bookTotal.
	 */
	public int getBookCount()
	{
		int bookCount = 0;

		if (database != null) {
			String sql = "SELECT count(DISTINCT _id) FROM libros";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				bookCount = cursor.getInt(0);
			}

			if (cursor != null) {
				cursor.close();
			}
		}

		return bookCount;
	}

	/**
	 * Maps a libros _id to its book_number, the reverse of getBookIdByBookNumber; returns 0 when
	 * there is no such row.
	 */
	public int getBookNumber(int bookId)
	{
		int bookNumber = 0;
		String sql = "SELECT book_number FROM libros WHERE _id = " + bookId;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			bookNumber = cursor.getInt(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return bookNumber;
	}

	/**
	 * Builds one row per note, in note _id order, combining the verse's columns with the note text
	 * and date. Unlike getVerses, texto here is not formatted.
	 */
	public Cursor getAllNotes()
	{
		MatrixCursor newCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
		String[] columns = { "_id", "book_number", "chapter", "verse", "text", "date" };
		Cursor verseCursor = null;
		String table = "notas";

		// Fetch the notes from the database
		Cursor cursor = database.query(table, columns, null, null, null, null, "_id");
		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				// Fetch the original verse to which this note belongs to, closing the previous one
				if (verseCursor != null) {
					verseCursor.close();
				}
				// Notes store book_number, so the verse is resolved through getVerseByReference,
				// which returns the cursor on its first row, ready to read.
				verseCursor = getVerseByReference(cursor.getInt(cursor.getColumnIndex("book_number")), cursor.getInt(cursor.getColumnIndex("chapter")), cursor.getInt(cursor.getColumnIndex("verse")));

				// Create a new cursor with the Cursor data type used in the app
				int id = verseCursor.getInt(verseCursor.getColumnIndex("_id"));
				int numero = verseCursor.getInt(verseCursor.getColumnIndex("numero"));
				int capitulo = verseCursor.getInt(verseCursor.getColumnIndex("capitulo"));
				int libro = verseCursor.getInt(verseCursor.getColumnIndex("libro"));
				String texto = verseCursor.getString(verseCursor.getColumnIndex("texto"));
				int bis = verseCursor.getInt(verseCursor.getColumnIndex("bis"));
				int mark = verseCursor.getInt(verseCursor.getColumnIndex("mark"));
				String notas = cursor.getString(cursor.getColumnIndex("text"));
				// The stored date is passed through formatDate and wrapped in parentheses for
				// display.
				String date = "(" + textHelper.formatDate(cursor.getString(cursor.getColumnIndex("date"))) + ")";

				newCursor.addRow(new Object[] { id, numero, capitulo, libro, texto, bis, mark, notas, date });
				cursor.moveToNext();
			}

			cursor.close();
		}

		// The cursor from the last iteration is closed here; earlier ones were closed in the loop.
		if (verseCursor != null) {
			verseCursor.close();
		}

		return newCursor;
	}

	/**
	 * bookNumber is a libros _id matched against versiculos.libro, and the caller closes the
	 * returned cursor.
	 */
	public Cursor getChapters(int bookNumber)
	{
		String[] columns = { "_id", "capitulo" };
		String where = "libro = " + bookNumber;

		// Grouping by capitulo gives one row per chapter; _id comes from one of the verses in that
		// group, as SQLite picks bare columns from an arbitrary row of each group.
		Cursor cursor = database.query("versiculos", columns, where, null, "capitulo", null, null, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
		}

		return cursor;
	}

	public Cursor searchVerses(int book_id, int chapter_id, String query)
	{
		// Masking with 0x00FFFFFF drops the alpha byte, so only the RGB part goes into the HTML
		// color.
		String color = Integer.toHexString(ContextCompat.getColor(context, R.color.searchTextColor) & 0x00FFFFFF);
		String highlight = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightColor) & 0x00FFFFFF);
		// The query is matched literally, case-insensitive
		String findme = "(?i)" + Pattern.quote(query);
		// $0 puts back the matched text as found, so its case is kept. For example, a search for
		// "lord" in "the Lord" wraps "Lord" in the span and font tags.
		String replace = "<span style='background-color: #" + highlight + "'><font color='#" + color + "'>" + "$0" + "</font></span>";
		int count = 0;

		MatrixCursor newCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
		Cursor cursor = getVerses(book_id, chapter_id);

        // Populate the new cursors ---
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String texto = cursor.getString(cursor.getColumnIndex("texto"));
				String textReplaced = texto.replaceAll(findme, replace);
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				int numero = cursor.getInt(cursor.getColumnIndex("numero"));
				int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
				int libro = cursor.getInt(cursor.getColumnIndex("libro"));
				int bis = cursor.getInt(cursor.getColumnIndex("bis"));
				int mark = cursor.getInt(cursor.getColumnIndex("mark"));

				// A verse is kept only when replaceAll changed its text, that is, when it held at
				// least one match. Matching runs on the already formatted text from getVerses.
				if (!textReplaced.equals(texto)) {
					newCursor.addRow(new Object[]{id, numero, capitulo, libro, textReplaced, bis, mark});
					count++;
				}

				cursor.moveToNext();
			}

			if (count == 0) {
				newCursor.close();
			}
		}
		// ---

		return newCursor;
	}

	/**
	 * Closes the shared connection without regard to openCount, then lets SQLiteOpenHelper close
	 * its own.
	 */
	@Override
	public synchronized void close()
	{
		if (database != null) {
			database.close();
		}

		super.close();
	}

	/**
	 * Flips bis between "1" and "0" and returns the new state. An unknown id reads as not
	 * favorite, the update touches no row, and true is returned.
	 */
	public boolean toggleFavorite(String verseId)
	{
		String where = "_id = ?";
		String[] whereArgs = { verseId };
		ContentValues values = new ContentValues();
		boolean isFavorite = true;

		if (!isFavorite(verseId)) {
			values.put("bis", "1");
		} else {
			values.put("bis", "0");
			isFavorite = false;
		}

		try {
			database.beginTransaction();
			database.update("versiculos", values, where, whereArgs);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}

		return isFavorite;
	}

	/**
	 * Each call must match one earlier acquireDatabase. The connection closes only when the last
	 * outstanding acquire is released.
	 */
	public void releaseDatabase(String reason)
	{
		if (openCount.decrementAndGet() == 0) {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Only the call that moves the count from 0 to 1 opens a connection. If that open fails, the
	 * count is still raised and the field keeps its earlier value.
	 */
	public void acquireDatabase()
	{
		if (openCount.incrementAndGet() == 1) {
			try {
				// Opened by path, read-write, bypassing SQLiteOpenHelper; write-ahead logging is
				// switched on for each new connection.
				database = SQLiteDatabase.openDatabase("data/data/king.james.Bible/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
				database.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e){
				logger.trackEvent(context, "DB Helper", "Open db", "Error: " + e.toString());
			}
		}
	}

	/**
	 * Unlike getVerseByReference, the mark column is not selected here.
	 */
	public Cursor getVerseById(int id)
	{
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis" };
		String where = "_id = " + id;

		Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Looks up by libros _id; returns null when no row matches.
	 */
	public String getBookNameById(int bookId)
	{
		String bookName = null;
		String sql = "SELECT nombre FROM libros WHERE _id = " + bookId;

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			bookName = cursor.getString(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return bookName;
	}

	/**
	 * Returns 0 when no book has that book_number, which makes getVerseByReference search for
	 * libro 0.
	 */
	public int getBookIdByBookNumber(int book_number)
	{
		int bookId = 0;
		String sql = "SELECT _id FROM libros WHERE book_number = " + book_number;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			bookId = cursor.getInt(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return bookId;
	}

	public boolean isFavorite(String verseId)
	{
		String[] columns = { "bis" };
		String[] whereArgs = { verseId };
		String where = "_id = ?";
		boolean isFavorite = false;

		Cursor cursor = database.query("versiculos", columns, where, whereArgs, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			// bis is read as a string, so a stored integer 1 compares equal to "1"; no matching
			// row leaves the result false.
			isFavorite = cursor.getString(0).equals("1");
		}

		if (cursor != null) {
			cursor.close();
		}

		return isFavorite;
	}

	/**
	 * The table is created on demand, so a database file without it returns null instead of
	 * failing the query.
	 */
	public String getSubheading(int book_number, int chapter, int verse)
	{
		// Create the subheadings table if it does not exists
		database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

		String subheading = null;
		String sql = "SELECT subheading FROM cabezales WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			subheading = textHelper.formatText(cursor.getString(0), AppState.textMode);
		}

		if (cursor != null) {
			cursor.close();
		}

		return subheading;
	}

	/**
	 * note_id is the notas _id, as returned by findNoteId or as the last field of getNoteText.
	 */
	public void deleteNote(int note_id)
	{
		String table = "notas";

		try {
			database.beginTransaction();
			database.delete(table, "_id = " + note_id, null);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}

	/**
	 * An id with no row returns false.
	 */
	public boolean isMarked(String verseId)
	{
		String[] columns = { "mark" };
		String[] whereArgs = { verseId };
		String where = "_id = ?";
		boolean isMarked = false;

		Cursor cursor = database.query("versiculos", columns, where, whereArgs, null, null, null);

		if(cursor != null && cursor.moveToFirst()) {
			// Any mark other than "0" is a color.
			isMarked = !cursor.getString(0).equals("0");
		}

		if (cursor != null) {
			cursor.close();
		}

		return isMarked;
	}

	/**
	 * Returns the row with libro 1, capitulo 1 and numero 1, positioned on its first row.
	 */
	public Cursor getGenesisFirstVerse()
	{
		Cursor cursor = null;
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis" };
		String where = "libro = 1 AND capitulo = 1 AND numero = 1";

		cursor = database.query("versiculos", columns, where, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public String getNoteText(int book_number, int chapter, int verse)
	{
		String noteAndDate = null;
		String sql = "SELECT _id,text,date FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Joins the text, the stored date string and the note _id with '|', in that order; a
			// note with id 7 ends in "|7". Returns null when the verse has no note.
			noteAndDate = cursor.getString(1) + '|' + cursor.getString(2) + '|' + cursor.getString(0);
		}

		if (cursor != null) {
			cursor.close();
		}

		return noteAndDate;
	}

	/**
	 * Takes a book_number, converts it to the libros _id that versiculos.libro holds, and returns
	 * the cursor positioned on its first row.
	 */
	public Cursor getVerseByReference(int book_number, int chapter, int verse)
	{
		int book_id = getBookIdByBookNumber(book_number);
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String where = "libro = " + book_id + " AND capitulo = " + chapter + " AND numero = " + verse;

		Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Copies the database from the assets to the apps respective folder
	 */
	private class CopyDatabaseTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The task is an inner class and calls the helper's methods and fields directly.
		 */
		private final WeakReference<BibleDatabaseHelper> helperRef;

		CopyDatabaseTask(BibleDatabaseHelper helper)
		{
			helperRef = new WeakReference<>(helper);
		}

		/**
		 * Runs off the main thread. A missing file is copied from the assets and marked upgraded,
		 * so populateDatabase is not run on a fresh copy; an existing file gets the bless table
		 * filled instead.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			if (!databaseExists()) {
				copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
			} else {
				populateDatabase();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			prefs.edit().putBoolean("hhorsesSamaria", true).apply();
			AppState.databaseReady = true;

			// The book count is stored only once, while bookTotal is still 0, using its own
			// acquire and release pair around the query.
			if (prefs.getInt("bookTotal", 0) == 0) {
				acquireDatabase();
				prefs.edit().putInt("bookTotal", getBookCount()).apply();
				releaseDatabase(getClass().getSimpleName());
			}
		}
	}

	/**
	 * The verses whose stored text holds the query, ordered by _id. LIKE ignores the case of
	 * ASCII letters; the query is passed as an argument, never joined into the SQL.
	 */
	public Cursor findVerses(String query)
	{
		// Unlike the query-backed getters above, this cursor is returned before its first row, so
		// callers must move it first.
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		String[] whereArgs = { "%" + query + "%" };

		// The % and _ characters typed in the query act as LIKE wildcards, not as literal
		// characters.
		return database.query("versiculos", columns, "texto LIKE ?", whereArgs, null, null, "_id");
	}
}
