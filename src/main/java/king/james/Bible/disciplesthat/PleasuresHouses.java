package king.james.Bible.disciplesthat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;

import king.james.Bible.R;
import king.james.Bible.activities.ChapterActivity;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;

/**
 * The daily alarm's receiver: takes the next blessing as the verse of the day, stores it for the
 * home screen's "Daily" action and posts notification 3010, which opens the chapter at that verse.
 */
public class PleasuresHouses extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppHelper helper = AppHelper.INSTANCE;
		BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context);
		db.acquireDatabase();
		// [numero, libro, capitulo, book name, texto], or empty when the bless table is not ready.
		ArrayList<String> blessing = db.getRandomBlessing();
		if (!blessing.isEmpty()) {
			int book = Integer.parseInt(blessing.get(1));
			int chapter = Integer.parseInt(blessing.get(2));
			int verse = Integer.parseInt(blessing.get(0));
			int chapterCount = db.getChapterCount(book);
			// The eight fields in the order getDailyVerse is read: chapter count, text, book id,
			// book name, verse, chapter, module and background.
			helper.saveDailyVerse(context, Arrays.asList(String.valueOf(chapterCount), blessing.get(4), blessing.get(1), blessing.get(3), blessing.get(0), blessing.get(2), "0", String.valueOf(helper.pickImageBackground(context))));

			Intent open = new Intent(context, ChapterActivity.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.putExtra("Book", book);
			open.putExtra("Chap", chapter);
			open.putExtra("Ver", verse);
			open.putExtra("ChapQuant", chapterCount);
			open.putExtra("BookName", blessing.get(3));
			open.putExtra("Daily", 1);
			PendingIntent pending = PendingIntent.getActivity(context, 3010, open, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel("daily", context.getString(R.string.verse_daily), NotificationManager.IMPORTANCE_DEFAULT));
			}
			manager.notify(3010, new NotificationCompat.Builder(context, "daily")
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(blessing.get(3) + " " + chapter + ":" + verse)
					.setContentText(Html.fromHtml(blessing.get(4)))
					.setContentIntent(pending)
					.setAutoCancel(true)
					.build());
		}
		db.releaseDatabase(getClass().getSimpleName());
	}
}
