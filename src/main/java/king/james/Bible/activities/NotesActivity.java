package king.james.Bible.activities;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import king.james.Bible.R;
import king.james.Bible.cunninggarment.PeopleAnswered;
import king.james.Bible.dialogs.NoteDialog;

/**
 * Lists the verses that have a note, from the provider's nots URI, with the note text and its
 * date under each verse. A tap opens the note dialog, which comes back here with "From" set.
 */
public class NotesActivity extends FavoritesActivity {

	@Override
	protected int titleRes() {
		return R.string.list_notes;
	}

	@Override
	protected Uri listUri() {
		return PeopleAnswered.getInstance().notesUri;
	}

	// The notes cursor carries the note as "notas" and its date, already formatted, as "date".
	@Override
	protected void bindRow(View row, Cursor cursor) {
		super.bindRow(row, cursor);
		TextView note = row.findViewById(R.id.row_note);
		TextView date = row.findViewById(R.id.row_date);
		note.setText(cursor.getString(cursor.getColumnIndex("notas")));
		date.setText(cursor.getString(cursor.getColumnIndex("date")));
		note.setVisibility(View.VISIBLE);
		date.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onVerseClick(Cursor cursor) {
		NoteDialog.INSTANCE.show(this, cursor.getInt(cursor.getColumnIndex("_id")), 3);
	}
}
