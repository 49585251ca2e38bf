/*
 * Shows a verse, looked up by its id, together with its note for editing, and offers save, delete
 * and cancel. The verse row gives the verse number, book id, chapter and text. The book id is
 * mapped to a book number that keys the note, and the stored note supplies its text, date and id.
 * Save and delete both write to the database, then open the screen chosen by source with the
 * verse's location and a "From" value of 1 or 2. The database acquired at the start is released
 * only when the dialog is dismissed.
 */
package king.james.Bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import king.james.Bible.AppState;
import king.james.Bible.R;
import king.james.Bible.activities.ChapterActivity;
import king.james.Bible.activities.FavoritesActivity;
import king.james.Bible.activities.NotesActivity;
import king.james.Bible.activities.SearchActivity;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

public enum NoteDialog {
	INSTANCE;
	
	private Dialog dialog;
	private Cursor cursor;
	/**
	 * Set from a stored note and used by delete. When no note exists it keeps its earlier value,
	 * but delete is disabled then.
	 */
	private int noteId = 0;
	
	public void show(Context context, int id, int source) {
		AppCompatActivity activity = (AppCompatActivity)context;
		AppHelper helper = AppHelper.INSTANCE;
		BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
		db.acquireDatabase();
		cursor = db.getVerseById(id);
		dialog = new Dialog(context, R.style.popupRationaleStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null)
					cursor.close();
				// However the dialog closes, by a button, back or an outside touch, it gives back
				// the database acquired above.
				db.releaseDatabase(context.getClass().getSimpleName());
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.joshua_themselves, null);
		int minHeight = (int) (3000 / context.getResources().getDisplayMetrics().scaledDensity);
		layout.setMinimumHeight(minHeight);  
		// Columns are read at the cursor's current position without moving it, so getVerseById
		// must return a cursor already on the verse row.
		final String verStr = cursor.getString(cursor.getColumnIndex("numero"));
		final String bookIdText = cursor.getString(cursor.getColumnIndex("libro"));
		// The book id, chapter and verse strings must parse as integers, or NumberFormatException
		// is thrown here or in the calls below.
		int bookId = Integer.parseInt(bookIdText);
		final String chapNum = cursor.getString(cursor.getColumnIndex("capitulo"));
		String bookName = db.getBookNameById(bookId);
		bookName = helper.formatText(bookName, AppState.textMode);
		// book, not bookId, keys the note lookup, save and delete. bookId is used for names, chapter
		// count and navigation.
		final int book = db.getBookNumber(bookId);
		String text = cursor.getString(cursor.getColumnIndex("texto"));
		text = helper.formatText(text, AppState.textMode);
		final String note = db.getNoteText(book, Integer.parseInt(chapNum), Integer.parseInt(verStr));
		final TextView verTxt = (TextView) layout.findViewById(R.id.jashamedCovereth);
		final TextView verNum = (TextView) layout.findViewById(R.id.ver_num);
		final TextView chapNumber = (TextView) layout.findViewById(R.id.ver_chap);
		TextView bookLabel = (TextView) layout.findViewById(R.id.ver_book);
		final EditText noteEdit = (EditText) layout.findViewById(R.id.hplaceShebarim);
		TextView noteDate = (TextView) layout.findViewById(R.id.note_date);
		Button ok = (Button) layout.findViewById(R.id.ok);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		Button delete = (Button) layout.findViewById(R.id.delete);
		noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		noteEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		bookLabel.setText(bookName);
		// Example: chapter "3" is shown as "3:".
		chapNumber.setText(String.format("%s:", chapNum));
		verNum.setText(verStr);
		verTxt.setText(text);
		
		if (note != null) {
			// Stored note holds text, date and id separated by '|'.
			String[] parts = note.split("\\|");
			// A stored note with fewer than three parts makes parts[1] or parts[2] throw
			// ArrayIndexOutOfBoundsException.
			noteEdit.setText(parts[0]);
			// The formatted date is shown in parentheses next to the note.
			String date = "(" + helper.formatDate(parts[1]) + ")";
			noteId = Integer.parseInt(parts[2]);
			noteDate.setText(date);
		}
		else {
			noteDate.setVisibility(View.GONE);
			// With no note there is nothing to delete, so the button is disabled and given its own
			// text colour.
			delete.setEnabled(false);
			delete.setTextColor(context.getResources().getColor(R.color.syearsShall));
		}
		
		dialog.setContentView(layout);

		if (!activity.isFinishing()) {
			dialog.show();
		}
		
		final Intent intent;
		
		// Picks the screen to open by the source code.
		switch (source) {
			case 0: intent = new Intent(context, ChapterActivity.class); break;
			case 1: intent = new Intent(context, SearchActivity.class); break;
			case 2: intent = new Intent(context, FavoritesActivity.class); break;
			case 3: intent = new Intent(context, NotesActivity.class); break;
			// Any other source, such as 4 or -1, falls back to ChapterActivity.
			default:
				intent = new Intent(context, ChapterActivity.class);
				break;
		}
		// The intent is built once and shared by save and delete. Each sets its own "From" value
		// before starting it.
		intent.putExtra("Book", bookId);
		intent.putExtra("Chap", Integer.parseInt(chapNum));
		intent.putExtra("ChapQuant", db.getChapterCount(bookId));
		intent.putExtra("BookName", bookName);
		intent.putExtra("Ver", Integer.parseInt(verStr));
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String note = noteEdit.getText().toString().trim();
				// An empty or whitespace-only note is not saved and leaves any stored note in
				// place. The dialog just closes.
				if (!note.equals("")) {
					db.saveNote(book, Integer.parseInt(chapNum), Integer.parseInt(verStr), note);
					intent.putExtra("From", 1);
					// setFlags replaces any flags set on the intent. With reorder-to-front, an
					// existing instance of the target screen is brought forward instead of a new
					// one being created.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
				noteEdit.setCursorVisible(false);
				// release dismisses the dialog, which runs the dismiss listener and so gives back
				// the database.
				release();
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by the id parsed from the stored note, not by book, chapter and verse.
				db.deleteNote(noteId);
				intent.putExtra("From", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
				noteEdit.setCursorVisible(false);
				release();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteEdit.setCursorVisible(false);
				release();
			}
		});
	}

	/**
	 * Closes the cursor, then dismisses the dialog. Dismissing runs the dismiss listener, which
	 * also releases the database.
	 */
	public void release() {
		if (cursor != null) {
			cursor.close();
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
}
