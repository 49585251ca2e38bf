package king.james.Bible.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;

import king.james.Bible.R;
import king.james.Bible.dialogs.NoteDialog;

/**
 * The searchable activity: lists the verses whose text holds the submitted query. A tap opens the
 * note dialog, which comes back here with "From" set; the last query is then run again.
 */
public class SearchActivity extends FavoritesActivity {
	private String query;

	@Override
	protected int titleRes() {
		return R.string.list_search;
	}

	@Override
	protected void loadList() {
		if (query == null) {
			query = getIntent().getStringExtra(SearchManager.QUERY);
		}
		if (query == null) {
			return;
		}
		setTitle(getString(R.string.list_search_title, query));
		adapter.changeCursor(database.findVerses(query));
	}

	@Override
	protected void onVerseClick(Cursor cursor) {
		NoteDialog.INSTANCE.show(this, cursor.getInt(cursor.getColumnIndex("_id")), 1);
	}

	// A new search from the chapter screen replaces the list; the note dialog's "From" is handled
	// as in the other lists.
	@Override
	protected void onNewIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			loadList();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
