package king.james.Bible.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import king.james.Bible.BaseActivity;
import king.james.Bible.R;
import king.james.Bible.adapters.ChapterCursorAdapter;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

/**
 * The chapters of one book in a grid, in the chapter picker's layout. The chapter read last in
 * this book ("last" + book name, as the picker keeps it) is highlighted; a tap opens that chapter.
 */
public class BookActivity extends BaseActivity {
	private final AppHelper helper = AppHelper.INSTANCE;
	private BibleDatabaseHelper database;
	private ChapterCursorAdapter adapter;
	private SharedPreferences prefs;
	private int bookId, chapterCount;
	private String bookName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heathen_purchase);
		helper.applyWindowStyle(this, getWindow());
		prefs = helper.getPreferences(this, getClass().getSimpleName());

		// "Book" is the libros _id.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookId = extras.getInt("Book");
			bookName = extras.getString("BookName");
		}
		((TextView) findViewById(R.id.fbeautifulPrisoner)).setText(bookName);

		// Held until onDestroy, with the chapters cursor.
		database = BibleDatabaseHelper.getInstance(this);
		database.acquireDatabase();
		chapterCount = database.getChapterCount(bookId);

		final String[] from = new String[] { "capitulo" };
		final int[] to = new int[] { R.id.ltablesEndureth };
		GridView grid = findViewById(R.id.yevildoersDwelleth);
		grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// Row views are reused, so both branches below set background and colour.
		adapter = new ChapterCursorAdapter(this, R.layout.therefore_ephraims, database.getChapters(bookId), from, to, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TextView chapText = ((ChapterCursorAdapter.ChapterViewHolder) row.getTag()).chapterText;
				if (chapText.getText().toString().equals(prefs.getString("last" + bookName, null))) {
					chapText.setBackground(ContextCompat.getDrawable(BookActivity.this, R.drawable.violence_pillar));
					chapText.setTextColor(getResources().getColor(android.R.color.white));
				} else {
					chapText.setBackground(ContextCompat.getDrawable(BookActivity.this, R.drawable.hundred_elkanah));
					chapText.setTextColor(getResources().getColor(R.color.ejosedechMeshech));
				}
				return row;
			}
		};
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String chapter = ((ChapterCursorAdapter.ChapterViewHolder) view.getTag()).chapterText.getText().toString();
				prefs.edit().putString("last" + bookName, chapter).apply();
				Intent intent = new Intent(BookActivity.this, ChapterActivity.class);
				intent.putExtra("Book", bookId);
				intent.putExtra("Chap", Integer.parseInt(chapter));
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("BookName", bookName);
				startActivity(intent);
			}
		});

		// Scrolls to the chapter read last; chapter n is at position n - 1.
		String last = prefs.getString("last" + bookName, null);
		if (last != null) {
			grid.setSelection(Integer.parseInt(last) - 1);
		}
	}

	// The chapter screen may have changed the last chapter read.
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		database.releaseDatabase(getClass().getSimpleName());
		super.onDestroy();
	}
}
