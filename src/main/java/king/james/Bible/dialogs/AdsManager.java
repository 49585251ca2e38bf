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

import androidx.appcompat.app.AppCompatActivity;

import king.james.Bible.R;
import king.james.Bible.activities.BookActivity;
import king.james.Bible.adapters.SearchCursorAdapter;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

/**
 * A single instance is shared by all callers. Each show replaces the dialog, adapter and cursor
 * held here.
 */
public enum AdsManager {
	INSTANCE;
	
	private Dialog dialog;
	private SearchCursorAdapter adapter;
	private Cursor cursor;

	public void show(Context context, int bookId) {
		// context must be an AppCompatActivity, or this cast throws ClassCastException.
		AppCompatActivity activity = (AppCompatActivity)context;
		// An earlier dialog closes with its own cursor before this one replaces them.
		release();
		BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
		db.acquireDatabase();
		cursor = db.getBooksInRange(0, 100);
		final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		dialog = new Dialog(context, R.style.popupRationaleStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.perceiveth_service, null);
		// Example: at scaledDensity 2.0, 4000 / 2.0 gives a minimum height of 2000 pixels.
		int minHeight = (int) (4000 / context.getResources().getDisplayMetrics().scaledDensity);
		layout.setMinimumHeight(minHeight);
		dialog.setContentView(layout);
		// Dismissing by back or outside touch also detaches and closes the cursor. The dismissal
		// arrives later, so a dialog that is no longer the current one leaves the fields alone.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (d != dialog) {
					return;
				}
				if (adapter != null) {
					adapter.swapCursor(null);
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		});
		final String[] from = new String[] { "nombre" };
		final int[] to = new int[] { R.id.imultipliedLiveth };
		final GridView grid = (GridView) layout.findViewById(R.id.btroubleJudah);
		grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		// The adapter starts with no cursor. The cursor is swapped in after the listeners are set.
		adapter = new SearchCursorAdapter(context, R.layout.against_beloved, null, from, to, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				// Marks the currently selected book as checked.
				if (AdsManager.this.adapter != null) {
					// The row whose id equals bookId is marked checked in the single-choice grid.
					int itemId = (int) AdsManager.this.adapter.getItemId(position);
					if (itemId == bookId) {
						grid.setItemChecked(position, true);
					}
				}
				return row;
			}
		};

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String bookName = ((SearchCursorAdapter.SearchViewHolder) view.getTag()).bookName.getText().toString();
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("lastBook", (int) id);
				editor.apply();
				view.setSelected(true);
				Intent intent = new Intent(context, BookActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Book", (int) id);
				intent.putExtra("BookName", bookName);
				context.startActivity(intent);
				// Runs after the book screen is started. It closes the cursor and dismisses the
				// dialog.
				release();
			}
		});

		adapter.swapCursor(cursor);
		// The database is released once the cursor is attached. The cursor stays open until
		// dismiss or release.
		db.releaseDatabase(context.getClass().getSimpleName());

		grid.post(new Runnable() {
			public void run() {
				// Posted so it runs after the grid is laid out. Example: bookId 10 scrolls to
				// position 8.
				grid.setSelection(bookId - 2);
			}
		});
		
		// A finishing activity gets no dialog, and the cursor and dialog are released at once.
		if (!activity.isFinishing()){
			dialog.show();
		} else {
			release();
		}
	}

	public void release() {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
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
