/*
 * Lays out one verse with its reference over a chosen background. On a tap it draws that frame
 * into a PNG in the cache and hands it to a share chooser through a FileProvider content URI. All
 * extras are optional: a missing bundle is replaced by an empty one, and each missing field gets a
 * default.
 */
package king.james.Bible.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import king.james.Bible.BaseActivity;
import king.james.Bible.R;
import king.james.Bible.cunninggarment.AppHelper;

/**
 * Shows a verse over one of four backgrounds and shares that frame as a PNG image.
 */
public class ShareImageActivity extends BaseActivity {
	private final AppHelper helper = AppHelper.INSTANCE;
	private final int[] backgrounds = { R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3, R.drawable.verse_bg_4 };
	private View frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image);
		helper.applyWindowStyle(this, getWindow());

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// imgBg 1 to 4 picks the background; values outside are taken as the nearest one.
		int imgBg = Math.max(1, Math.min(backgrounds.length, extras.getInt("imgBg", 1)));
		frame = findViewById(R.id.share_frame);
		// The array is 0-based and imgBg is 1-based. For example, imgBg 7 clamps to 4 and picks
		// backgrounds[3], and imgBg 0 clamps to 1 and picks backgrounds[0].
		frame.setBackgroundResource(backgrounds[imgBg - 1]);
		// Html.fromHtml strips the markup so that plain text is drawn; a missing v_text gives an
		// empty string.
		String text = Html.fromHtml(extras.getString("v_text", "")).toString();
		String reference = extras.getString("b_name") + " " + extras.getInt("c_number") + ":" + extras.getInt("v_number");
		((TextView) findViewById(R.id.share_verse)).setText(text + "\n" + reference);

		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage();
			}
		});
	}

	// Draws the frame as it is on screen into cache/shared/verse.png, the folder res/xml/share_paths
	// opens to the file provider.
	private void shareImage() {
		// Uses the frame's current laid-out size, which is known by the time the share button can
		// be tapped.
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(bitmap));
		File folder = new File(getCacheDir(), "shared");
		// The result of mkdirs is ignored because it is also false when the folder already exists;
		// a folder that really is missing shows up as an IOException below.
		folder.mkdirs();
		// The file name is fixed, so each share overwrites the previous image.
		File file = new File(folder, "verse.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			helper.showToast(this, findViewById(android.R.id.content), getString(R.string.share_image_failed), "SHORT", 0);
			return;
		}
		// The authority must match the provider declared for the app. getUriForFile throws
		// IllegalArgumentException for a file outside the configured paths.
		Uri uri = FileProvider.getUriForFile(this, "king.james.Bible.fileprovider", file);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		// Without this grant the receiving app could not read the content URI.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, getString(R.string.share_image_chooser)));
	}
}
