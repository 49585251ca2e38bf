/*
 * Builds verse rows from a cursor using SimpleCursorAdapter's column-to-view binding. For each new
 * row it looks up the text, number, commentary, note and subheading views and the two icons once,
 * and keeps them in a holder set as the row's tag. Code that binds rows later reads the tag
 * instead of searching the row again.
 */
package king.james.Bible.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import king.james.Bible.R;

/**
 * Verse rows of a chapter. Each new row is tagged with a BookViewHolder holding its views.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

	public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent inflates the layout; the lookups below run only here, when no old row is
		// being reused.
		View row = super.newView(context, cursor, parent);
		BookViewHolder holder = new BookViewHolder();
		holder.text = (TextView) row.findViewById(R.id.jashamedCovereth);
		holder.number = (TextView) row.findViewById(R.id.gprophetsDeclared);
		holder.commentary = (TextView) row.findViewById(R.id.verse_commentary);
		holder.note = (TextView) row.findViewById(R.id.verse_note);
		holder.subheading = (TextView) row.findViewById(R.id.verse_subheading);
		holder.shareIcon = (ImageView) row.findViewById(R.id.verse_share);
		holder.facebookIcon = (ImageView) row.findViewById(R.id.verse_facebook);
		// Reused rows keep this tag, so any row this adapter returns can be cast to
		// BookViewHolder.
		row.setTag(holder);
		return row;
	}

	/**
	 * A field is null when the row layout has no view with that id.
	 */
	public static class BookViewHolder {
		public TextView text, number, commentary, note, subheading;
		public ImageView shareIcon, facebookIcon;
	}
}
