/*
 * Builds book name cells from a cursor with SimpleCursorAdapter's binding and tags each new cell
 * with a holder for its name TextView. Code that shows or taps a cell reads that tag instead of
 * calling findViewById again.
 */
package king.james.Bible.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import king.james.Bible.R;

/**
 * Book name cells of the book grids. Each new cell is tagged with a SearchViewHolder.
 */
public class SearchCursorAdapter extends SimpleCursorAdapter {

	public SearchCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = super.newView(context, cursor, parent);
		SearchViewHolder holder = new SearchViewHolder();
		holder.bookName = (TextView) row.findViewById(R.id.imultipliedLiveth);
		// Reused cells keep this tag, so callers can cast the tag of any cell this adapter
		// returns.
		row.setTag(holder);
		return row;
	}

	public static class SearchViewHolder {
		public TextView bookName;
	}
}
