/*
 * Builds chapter number cells from a cursor with SimpleCursorAdapter's binding and tags each new
 * cell with a holder for its number TextView. BookActivity reads that tag both when colouring
 * cells and when a cell is tapped.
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
 * Chapter number cells of a book. Each new cell is tagged with a ChapterViewHolder.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

	public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = super.newView(context, cursor, parent);
		ChapterViewHolder holder = new ChapterViewHolder();
		holder.chapterText = (TextView) row.findViewById(R.id.ltablesEndureth);
		// Reused cells keep the tag, so getView and click code can cast row.getTag() without
		// checking.
		row.setTag(holder);
		return row;
	}

	public static class ChapterViewHolder {
		public TextView chapterText;
	}
}
