package king.james.Bible.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import king.james.Bible.BaseActivity;
import king.james.Bible.R;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

/**
 * Shows one verse: the daily verse given in the extras, or else the next random blessing. A tap on
 * the verse opens its chapter at that verse.
 */
public class RandomVerseActivity extends BaseActivity {
	private final AppHelper helper = AppHelper.INSTANCE;
	private int bookId, chapter, verse, chapterCount;
	private String bookName, text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random_verse);
		helper.applyWindowStyle(this, getWindow());
		setTitle("daily".equals(getIntent().getStringExtra("from")) ? R.string.verse_daily : R.string.verse_random);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("v_text")) {
			chapterCount = extras.getInt("ChapQuant");
			text = extras.getString("v_text");
			bookName = extras.getString("b_name");
			verse = extras.getInt("v_number");
			chapter = extras.getInt("c_number");
			bookId = extras.getInt("b_id");
		} else {
			// The blessing is [numero, libro, capitulo, book name, texto], or empty when the bless
			// table is not ready.
			BibleDatabaseHelper database = BibleDatabaseHelper.getInstance(this);
			database.acquireDatabase();
			ArrayList<String> blessing = database.getRandomBlessing();
			if (!blessing.isEmpty()) {
				verse = Integer.parseInt(blessing.get(0));
				bookId = Integer.parseInt(blessing.get(1));
				chapter = Integer.parseInt(blessing.get(2));
				bookName = blessing.get(3);
				text = blessing.get(4);
				chapterCount = database.getChapterCount(bookId);
			}
			database.releaseDatabase(getClass().getSimpleName());
		}

		// Without a verse the layout's default text stays and nothing opens.
		if (text == null) {
			return;
		}
		((TextView) findViewById(R.id.random_reference)).setText(bookName + " " + chapter + ":" + verse);
		((TextView) findViewById(R.id.random_text)).setText(Html.fromHtml(text));
		findViewById(R.id.random_verse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RandomVerseActivity.this, ChapterActivity.class);
				intent.putExtra("Book", bookId);
				intent.putExtra("Chap", chapter);
				intent.putExtra("Ver", verse);
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("BookName", bookName);
				startActivity(intent);
			}
		});
	}

	// Blanks "ExtraData", as the settings screen does, so that a toolbar action that opened this
	// screen is not opened again by the next start.
	@Override
	protected void onResume() {
		super.onResume();
		helper.getPreferences(this, getClass().getSimpleName()).edit().putString("ExtraData", "").apply();
	}
}
