package king.james.Bible.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import king.james.Bible.AppState;
import king.james.Bible.BaseActivity;
import king.james.Bible.R;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;
import king.james.Bible.cunninggarment.PeopleAnswered;
import king.james.Bible.dialogs.NoteDialog;

/**
 * Lists the favourite verses from the provider's favs URI. Each row shows the reference and the
 * verse text; a tap opens the verse's note dialog, which comes back here with "From" set.
 * NotesActivity, HighlightsActivity and SearchActivity are the same list with another source of
 * rows and another tap.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	protected final AppHelper helper = AppHelper.INSTANCE;
	protected BibleDatabaseHelper database;
	protected ResourceCursorAdapter adapter;
	private ViewGroup contentRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		helper.applyWindowStyle(this, getWindow());
		setTitle(titleRes());
		contentRoot = findViewById(android.R.id.content);

		// Held until onDestroy: every row looks up its book name.
		database = BibleDatabaseHelper.getInstance(this);
		database.acquireDatabase();

		ListView listView = findViewById(R.id.list_verses);
		listView.setEmptyView(findViewById(R.id.list_empty));
		adapter = new ResourceCursorAdapter(this, R.layout.row_verse, null, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				bindRow(view, cursor);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadList();
	}

	protected int titleRes() {
		return R.string.list_favorites;
	}

	protected Uri listUri() {
		return PeopleAnswered.getInstance().favoritesUri;
	}

	// Restarting the loader queries the provider again, so saved or deleted rows show at once.
	protected void loadList() {
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	// Reference such as "Genesis 1:3" above the verse text.
	protected void bindRow(View row, Cursor cursor) {
		int book = cursor.getInt(cursor.getColumnIndex("libro"));
		String bookName = helper.formatBookName(database.getBookNameById(book), AppState.language);
		String reference = bookName + " " + cursor.getString(cursor.getColumnIndex("capitulo")) + ":" + cursor.getString(cursor.getColumnIndex("numero"));
		((TextView) row.findViewById(R.id.row_reference)).setText(reference);
		String text = helper.formatText(cursor.getString(cursor.getColumnIndex("texto")), AppState.textMode);
		((TextView) row.findViewById(R.id.row_text)).setText(Html.fromHtml(text));
	}

	// The cursor is at the tapped row.
	protected void onVerseClick(Cursor cursor) {
		NoteDialog.INSTANCE.show(this, cursor.getInt(cursor.getColumnIndex("_id")), 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onVerseClick((Cursor) adapter.getItem(position));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, listUri(), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	// "From" is 1 after the note dialog saved a note and 2 after it deleted one; 0 or absent
	// shows nothing.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int code = intent.getIntExtra("From", 0);
		if (code == 0) {
			return;
		}
		loadList();
		int message = (code == 1) ? R.string.ydoingsBenjamin : R.string.hfourteenConcerning;
		helper.showToast(this, contentRoot, getString(message), "LONG", 2);
	}

	// Blanks "ExtraData", as the settings screen does, so that a toolbar action that opened this
	// screen is not opened again by the next start.
	@Override
	protected void onResume() {
		super.onResume();
		helper.getPreferences(this, getClass().getSimpleName()).edit().putString("ExtraData", "").apply();
	}

	@Override
	protected void onDestroy() {
		database.releaseDatabase(getClass().getSimpleName());
		super.onDestroy();
	}
}
