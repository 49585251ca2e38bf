/*
 * Shows a font size slider seeded from the stored "fontSize" value, which defaults to 0. Slider
 * moves are written to one editor created for each show, and OK applies them. Cancel, back or an
 * outside touch closes without applying, so the stored size stays as it was. On OK, unless daily
 * is 7, ChapterActivity is started again with the given verse, book, chapter, chapter count, name
 * and daily value, using a custom transition. The cursor opened at the start is closed on
 * dismissal or by release.
 */
package king.james.Bible.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import king.james.Bible.R;
import king.james.Bible.activities.ChapterActivity;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

public enum FontSizeDialog {
	INSTANCE;
	
	private Dialog dialog;
	private Cursor cursor;
	
	public void show(final Context context, final int firstVerse, final int book, final int chap, final int chapterCount, final String bookName, final int daily) {
		AppHelper helper = AppHelper.INSTANCE;
		AppCompatActivity activity = (AppCompatActivity)context;
		final BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
		db.acquireDatabase();
		cursor = db.getGenesisFirstVerse();
		final SharedPreferences prefs = helper.getPreferences(context, getClass().getSimpleName());
		final SharedPreferences.Editor editor = prefs.edit();
		dialog = new Dialog(context, R.style.popupRationaleStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.reward_because, null);
		// With a scaled density of 2.0 this is 1000 pixels, and the cast drops any fraction.
		int minHeight = (int) (2000 / context.getResources().getDisplayMetrics().scaledDensity);
		layout.setMinimumHeight(minHeight);  
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null)
					cursor.close();
			}
		});
		
		final int savedValue = prefs.getInt("fontSize", 0);
		Button ok = (Button) layout.findViewById(R.id.ok);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		dialog.setContentView(layout);

		if (!activity.isFinishing()) {
			dialog.show();
		}
		
		final SeekBar sizeBar = (SeekBar) layout.findViewById(R.id.lkirjathjeariFamilies);
		// The progress is set before the listener is attached, so seeding the bar writes nothing
		// to the editor.
		sizeBar.setProgress(savedValue);
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The new size is saved only when OK is pressed.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				editor.putInt("fontSize", progress);
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.apply();
				// When daily is 7, OK only saves the size and closes the dialog.
				if (daily != 7) {
					Intent intent = new Intent(context, ChapterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Ver", firstVerse);
					intent.putExtra("Book", book);
					intent.putExtra("Chap", chap);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("Daily", daily);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.people_thanksgiving, R.anim.minded_childless);
				}
				// The dialog closes whether or not a screen was started.
				release();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				release();
			}
		});

		// The database is given back as soon as the dialog is built. None of the listeners use it.
		db.releaseDatabase(context.getClass().getSimpleName());
	}

	/**
	 * Closes the cursor, then dismisses and drops the dialog. The null checks let it be called
	 * more than once.
	 */
	public void release() {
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
