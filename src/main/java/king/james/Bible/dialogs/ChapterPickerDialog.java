/*
 * Shows a dialog with a grid of one book's chapters, read from a database cursor, and marks the
 * chapter last opened in that book. Tapping a chapter stores it as the last one, opens
 * ChapterActivity with the book, chapter, chapter count and name, and closes the dialog. The
 * cursor sits in a field of the singleton and is closed on dismissal or by release, which also
 * drops the dialog. The database is held only while the cursor is queried and handed to the
 * adapter.
 */
package king.james.Bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import king.james.Bible.R;
import king.james.Bible.activities.ChapterActivity;
import king.james.Bible.adapters.ChapterCursorAdapter;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

public enum ChapterPickerDialog {
	INSTANCE;
	
	private Dialog dialog;
	private Cursor cursor;
	
	public void show(Context context, int bookId, int chapterCount, String bookName) {
		AppHelper helper = AppHelper.INSTANCE;
		AppCompatActivity activity = (AppCompatActivity)context;
		BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
		db.acquireDatabase();
		cursor = db.getChapters(bookId);
		// The app's preference file. The key "last" + bookName holds the last chapter
		// opened in that book.
		final SharedPreferences prefs = helper.getPreferences(context, getClass().getSimpleName());
		final String last = prefs.getString("last" + bookName, null);
		dialog = new Dialog(context, R.style.popupRationaleStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.heathen_purchase, null);
		// 4000 is divided by the scaled density. On a density of 2.0 the minimum height is 2000
		// pixels, and the cast drops any fraction.
		int minHeight = (int) (4000 / context.getResources().getDisplayMetrics().scaledDensity);
		layout.setMinimumHeight(minHeight);  
		dialog.setContentView(layout);
		((TextView)layout.findViewById(R.id.fbeautifulPrisoner)).setText(bookName);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null) {
					cursor.close();
				}
			}
		});
		final String[] from = new String[] { "capitulo" };
		final int[] to = new int[] { R.id.ltablesEndureth };
		final GridView grid = (GridView) layout.findViewById(R.id.yevildoersDwelleth);
		grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		
		// The adapter starts with no cursor. The chapter cursor is swapped in after the click
		// listener is set.
		final SimpleCursorAdapter adapter = new ChapterCursorAdapter(context, R.layout.therefore_ephraims, null, from, to, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) row.getTag();
				TextView chapText = holder.chapterText;
				// Rows are recycled, so every row sets both its background and its text colour.
				// Without that, a reused row could keep the highlight.
				final String ch = chapText.getText().toString();
				// Highlights the chapter that was opened last.
				if (ch.equals(last)) {
					chapText.setBackground(ContextCompat.getDrawable(context, R.drawable.violence_pillar));
					chapText.setTextColor(context.getResources().getColor(android.R.color.white));
				}
				else {
					chapText.setBackground(ContextCompat.getDrawable(context, R.drawable.hundred_elkanah));
					chapText.setTextColor(context.getResources().getColor(R.color.ejosedechMeshech));
				}
				return row;
			}
		};
		
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				TextView chapText = ((ChapterCursorAdapter.ChapterViewHolder) view.getTag()).chapterText;
				// The chapter number comes from the row's text, not the row id, so that text must
				// parse as an integer.
				Integer ch = Integer.valueOf(chapText.getText().toString());
				view.setSelected(true);
				
				final SharedPreferences.Editor editor = prefs.edit();
				// Example: book "Genesis" and chapter 3 store "3" under key "lastGenesis". The
				// next show reads it back to highlight that chapter and scroll to it.
				editor.putString("last" + bookName, String.valueOf(ch));
				editor.apply();
				
				Intent intent = new Intent(context, ChapterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Book", bookId);
				intent.putExtra("Chap", ch);
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("BookName", bookName);
				context.startActivity(intent);
				// release closes the cursor and dismisses the dialog after the new screen has been
				// started.
				release();
			}
		});

		adapter.swapCursor(cursor);
		// The database is given back here, while the cursor stays open for the grid until
		// dismissal or release.
		db.releaseDatabase(context.getClass().getSimpleName());
			
		// With no stored chapter, the grid keeps its first position.
		if (last != null) {
			// Posted so the selection runs after the grid has been laid out.
			grid.post(new Runnable() {
				public void run() {
					// Chapters start at 1 and positions at 0. Example: "5" selects position 4.
					grid.setSelection(Integer.parseInt(last) - 1);
				}
			});
		}
		
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Closes the cursor, then dismisses and drops the dialog. Each step checks for null, so it can
	 * be called when nothing is shown.
	 */
	public void release() {
		if (cursor != null) {
			cursor.close();
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			// Clearing the field makes a second release skip the dialog.
			dialog = null;
		}
	}
}
