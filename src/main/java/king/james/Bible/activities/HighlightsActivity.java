/*
 * Reuses the favourites list with the highlights URI, and a tap opens the chapter at the tapped
 * verse instead of the note dialog.
 */
package king.james.Bible.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import king.james.Bible.AppState;
import king.james.Bible.R;
import king.james.Bible.cunninggarment.PeopleAnswered;

/**
 * Lists the marked verses, from the provider's high URI. A tap opens the chapter at that verse.
 */
public class HighlightsActivity extends FavoritesActivity {

	@Override
	protected int titleRes() {
		return R.string.list_highlights;
	}

	@Override
	protected Uri listUri() {
		return PeopleAnswered.getInstance().highlightsUri;
	}

	@Override
	protected void onVerseClick(Cursor cursor) {
		int book = cursor.getInt(cursor.getColumnIndex("libro"));
		Intent intent = new Intent(this, ChapterActivity.class);
		intent.putExtra("Book", book);
		intent.putExtra("Chap", cursor.getInt(cursor.getColumnIndex("capitulo")));
		intent.putExtra("Ver", cursor.getInt(cursor.getColumnIndex("numero")));
		// ChapQuant and the formatted book name are looked up in the database that
		// FavoritesActivity keeps acquired from onCreate to onDestroy.
		intent.putExtra("ChapQuant", database.getChapterCount(book));
		intent.putExtra("BookName", helper.formatBookName(database.getBookNameById(book), AppState.language));
		startActivity(intent);
	}
}
