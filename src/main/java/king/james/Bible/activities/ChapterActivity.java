/*
 * Shows one chapter as a list of verses read through a cursor loader, and lets the user page
 * between chapters, search, highlight, annotate, share and listen to verses. onCreate reads the
 * book, chapter and verse from the intent extras, wires buttons, swipes and menus, and starts
 * loader 112, whose cursor onLoadFinished swaps into the adapter built by createVerseAdapter;
 * changes to marks, favorites or display options restart that loader so rows are rebound from
 * fresh data. Speech goes through one static soft-referenced engine that initSpeech rebuilds and
 * that speakChapter or speakVerse fill, while its utterance listener counts finished verses to
 * reset the sound icon. Ads walk a waterfall between native and banner loaders, counting failures
 * in adAttempt and falling back to a web banner once the count passes maxAdAttempts.
 * showVerseColorSheet and onBottomMenuClick share the chosen verse through preference keys.
 */
package king.james.Bible.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import king.james.Bible.AppState;
import king.james.Bible.BaseActivity;
import king.james.Bible.HomeActivity;
import king.james.Bible.R;
import king.james.Bible.adapters.BookCursorAdapter;
import king.james.Bible.dialogs.ChapterPickerDialog;
import king.james.Bible.dialogs.FontSizeDialog;
import king.james.Bible.dialogs.NoteDialog;
import king.james.Bible.cunninggarment.AnalyticsTracker;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BesideImmediately;
import king.james.Bible.cunninggarment.BibleDatabaseHelper;
import king.james.Bible.cunninggarment.LinkTouchMovementMethod;
import king.james.Bible.cunninggarment.PeopleAnswered;
import king.james.Bible.cunninggarment.SwipeTouchListener;

/**
 * ChapterActivity shows a chapter content on a listview
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Kept from onCreateOptionsMenu so toggleOption can retitle the menu items; it stays null
	 * until the menu is built, and toggleOption checks for that.
	 */
	private Menu optionsMenu;
	private Context appContext;
	private BookCursorAdapter adapter;
	/**
	 * Both activity and appContext point at this instance; activity is the one passed to
	 * LoaderManager and checked with isFinishing before dialogs are shown.
	 */
	private AppCompatActivity activity;
	/**
	 * Per-activity preferences file from helper.getPreferences, holding the display flags, the
	 * last chapter per book and the verse picked for the color sheet; initSpeech reads the audio
	 * settings from the default preferences instead.
	 */
	private SharedPreferences prefs;
	private BibleDatabaseHelper database;
	/**
	 * bookId and chapterNumber identify the chapter shown; verseOffset is the 1-based verse from
	 * the extras, with 0 meaning no scroll target; dailyFlag 1 marks a launch from the daily
	 * verse; ttsVerseIndex counts finished chapter verses and cursorCount holds the row count of
	 * the last chapter queued.
	 */
	private int bookId, chapterNumber, verseOffset, chapterCount, bookNumber, fontSize, bookTotal, backgroundColor, verseTextColor, highlightColor, highlightTextColor, subheadingColor, dailyFlag, themeMode, imageBackground, ttsVerseIndex, cursorCount;
	/**
	 * Each ad loader proceeds only while adAttempt is at most maxAdAttempts; starting from 1, six
	 * counted failures raise it to 7, after which the next loader call goes to loadWebBanner.
	 */
	private int adAttempt = 1;
	private final int maxAdAttempts = 6;
	/**
	 * fontChanged, noteChanged and chaptersChanged record that a singleton dialog was shown, so
	 * its release runs in onStop, onPause or onDestroy.
	 */
	private boolean searchActive, showComments, showNotes, showNumbers, fontChanged, noteChanged, chaptersChanged;
	private TextView emptyView, titleView;
	private WebView webView;
	private ImageView commentsIcon, notesIcon, numbersIcon, soundIcon;
	private ListView listView;
	private ProgressDialog progressDialog;
	private String bookName;
	/**
	 * currentViewHolder and currentCursor are overwritten by getView, item clicks and context menu
	 * handling, so they hold the last row touched rather than a fixed selection.
	 */
	private BookCursorAdapter.BookViewHolder currentViewHolder;
	private Cursor currentCursor;
	/**
	 * Static, so the engine is shared with the next ChapterActivity opened by navigateChapter;
	 * soft, so it may be cleared under memory pressure, which is why every use checks get() for
	 * null.
	 */
	private static SoftReference<TextToSpeech> speechRef;
	private Dialog exitDialog;
	private AdView adView;
	private NativeBannerAd nativeBannerAd;
	private LinearLayout adContainer, nativeAdContent;
	private NativeAdLayout nativeAdLayout;
	/**
	 * Assigned in initSpeech at the moment the listener is registered on the engine; onStop,
	 * onPause and releaseSpeech set the field back to null.
	 */
	private UtteranceProgressListener utteranceListener;
	/**
	 * Derived in initSpeech from integer preferences divided by ten, with fallbacks when the
	 * stored value is 0.
	 */
	private double speechRate, speechPitch;
	private String audioVoices, audioLanguage;
	/**
	 * True only after onInit reported success and before releaseSpeech or an utterance error;
	 * while it is false the sound actions call initSpeech instead of speaking.
	 */
	private boolean ttsReady;
	private NativeAd nativeAd;
	private NativeAdView nativeAdView;
	private BottomSheetDialog bottomSheet;
	private RelativeLayout loadingLayout;
	private ViewGroup contentRoot;
	private LinearLayout bottomMenuLayout;
	/**
	 * Delayed toast posted by onNewIntent; onPause and onDestroy remove it so it does not run
	 * after the activity leaves the foreground.
	 */
	private Runnable pendingRunnable;

	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper helper = AppHelper.INSTANCE;
	/**
	 * columnNames maps the cursor columns numero and texto, in this order, onto the two view ids
	 * in viewIds for the adapter's own binding.
	 */
	private final String[] columnNames = { "numero", "texto" };
	private final int[] viewIds = { R.id.gprophetsDeclared, R.id.jashamedCovereth };
	/**
	 * Built while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	private final ChapterHandler handler = new ChapterHandler(this);

	/**
	 * Reads the extras and preferences, sets up the ad waterfall, the loading overlay, the loader
	 * and the adapter, then attaches every click, swipe and filter handler; the loader and adapter
	 * must exist before any handler that restarts the loader or reads adapter.getCursor() can
	 * fire.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familiar_purchase);
		appContext = this;
		activity = this;

		// The AppState flags are static, so these checks span every activity in the process; both
		// initializers receive the application context rather than this activity.
		if (!AppState.adsInitialized) {
			helper.initAds(getApplicationContext());
		}

		if (!AppState.trackingInitialized) {
			helper.initTracking(appContext.getApplicationContext());
		}

		helper.applyTheme(appContext, activity);

		final ActionBar actionBar = getSupportActionBar();
		helper.applyWindowStyle(appContext, getWindow());
		contentRoot = findViewById(android.R.id.content);
		bottomMenuLayout = findViewById(R.id.qfellowservanMasters);
		adContainer = findViewById(R.id.ndistressedRemoveth);
		emptyView = findViewById(android.R.id.empty);

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// The custom navigation view carries the title that shows book and chapter and opens
			// the chapter picker when tapped.
			View customNav = LayoutInflater.from(this).inflate(R.layout.answered_righteousnes, null);
			titleView = customNav.findViewById(R.id.uhonorTributaries);
			actionBar.setCustomView(customNav);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Get preferences values
		prefs = helper.getPreferences(appContext, getClass().getSimpleName());
		// onResume appends this number to "1." to form the font scale, so 0 gives 1.0 and 3 gives
		// 1.3.
		fontSize = prefs.getInt("fontSize", 0);
		// bookTotal bounds next-book paging and the next-arrow tint; with the default 0, every
		// move past a book's last chapter returns early in navigateChapter.
		bookTotal = prefs.getInt("bookTotal", 0);
		showComments = prefs.getBoolean("showComments", true);
		showNotes = prefs.getBoolean("showNotes", true);
		showNumbers = prefs.getBoolean("showNumbers", true);
		boolean disableBanner = prefs.getBoolean("noBanner", false);
		// Applied further down with setDefaultNightMode and compared again in getView and the
		// night menu item.
		themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
		boolean isPurchased = prefs.getBoolean("isPurchased", false);
		// The key is read exactly as spelled; the stored value is compared with
		// helper.getShortcutState below.
		int shortcutState = prefs.getInt("ShorcutInstalled", 0);

		// openCount is static process state, so it counts every ChapterActivity opened since the
		// process started.
		AppState.openCount++;
		AppState.language = prefs.getString("paztlanguageHusband", "DEFAULT");

		// On the first open openCount is 1 and nothing happens; from the second open on, the
		// shortcut is created only when the stored state differs from the helper's current state
		// and the helper allows creation.
		if ((AppState.openCount >= 2) && (shortcutState != helper.getShortcutState(appContext)) && helper.canCreateShortcut(appContext)){
			helper.createShortcut(appContext,analytics);
		}

		// Send screen tracking
		if (analytics != null) {
			analytics.trackScreen(this, "Verses");
		}

		// Layout contents
		LinearLayout adLayout = findViewById(R.id.contenido);

		// Check whether to show banners or not
		if (helper.shouldShowWebBanner(appContext) && !disableBanner && !isPurchased) {
			// Networks 0 and 1 both start with the Facebook native banner, but 0 first empties and
			// hides adContainer and drops adLayout's padding, since that banner is shown in its
			// own layout rather than adContainer; 2 starts with AdMob native, 3 goes straight to
			// the web banner, and any other value loads nothing.
			int adNetwork = helper.getAdNetwork(this);
			switch (adNetwork) {
				case 0:
					if (adContainer != null) {
						adContainer.removeAllViews();
						adContainer.setVisibility(View.GONE);
						adLayout.setPadding(0, 0, 0, 0);
					}
					loadFacebookNative();
					break;
				case 1:
					loadFacebookNative();
					break;
				case 2:
					loadAdmobNative();
					break;
				case 3:
					loadWebBanner();
					break;
			}
		}

		// Hide banners if disabled
		if (disableBanner || isPurchased) {
			// When either flag is set the switch above was skipped; this hides the container and
			// removes the padding kept for it.
			adContainer.setVisibility(View.GONE);
			adLayout.setPadding(0, 0, 0, 0);
		}

		// Initialize colors
		backgroundColor = getResources().getColor(R.color.pgarrisonsChildren);
		// Read once per activity; getView and the click handlers compare row backgrounds against
		// backgroundColor to tell a plain row from a highlighted one.
		verseTextColor = getResources().getColor(R.color.ejosedechMeshech);
		highlightColor = getResources().getColor(R.color.nfatherlessVinegar);
		highlightTextColor = getResources().getColor(R.color.vacknowledginWhich);
		subheadingColor = getResources().getColor(R.color.vtravailethDivinations);

		// Set Night and Day mode
		AppCompatDelegate.setDefaultNightMode(themeMode);

		// Get arguments
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Extras missing from the intent read as 0, or null for BookName; navigateChapter
			// builds intents without Ver and Daily, so chapters reached by paging start with
			// verseOffset and dailyFlag at 0.
			bookId = extras.getInt("Book");
			chapterNumber = extras.getInt("Chap");
			verseOffset = extras.getInt("Ver");
			chapterCount = extras.getInt("ChapQuant");
			bookName = extras.getString("BookName");
			dailyFlag = extras.getInt("Daily");

			// Store reference when verse arrived from daily verse
			if (dailyFlag == 1) {
				// Storing the chapter under "last" plus the book name, and the book id under
				// lastBook, records the daily verse as the last read position.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("last" + bookName, String.valueOf(chapterNumber));
				editor.putInt("lastBook", bookId);
				editor.apply();

				// Cancel notification
				final NotificationManager manager = (NotificationManager) ChapterActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
				if (manager != null) {
					// Cancels notification 3010; cancelling an id with nothing posted has no
					// effect.
					manager.cancel(3010);
				}
			}
		}

		// Reference to the ListView
		listView = findViewById(android.R.id.list);

		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		// Single choice mode lets the setSelected calls in the click handlers mark the tapped row.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.ylongsufferinLord);

		// loadingLayout overlays the content root with a centered 100 by 100 spinner until
		// onLoadFinished hides it; the same spinner is also registered as the list's empty view.
		loadingLayout = new RelativeLayout(appContext);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.pgarrisonsChildren));
		ProgressBar spinner = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
		spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		spinner.setIndeterminate(true);
		listView.setEmptyView(spinner);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(spinner, params);
		contentRoot.addView(loadingLayout);

		// Every restartLoader call in this class uses id 112; onCreateLoader builds its query from
		// bookId and chapterNumber, which are already set from the extras above.
		LoaderManager.getInstance(activity).initLoader(112, null, this);

		// Setting up database
		database = BibleDatabaseHelper.getInstance(appContext);

		// Acquire database
		database.acquireDatabase();

		// Setting the title
		titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));

		// Get the book number
		bookNumber = database.getBookNumber(bookId);

		// Setup verses adapter
		adapter = createVerseAdapter(showComments, showNotes, showNumbers);

		// The adapter starts without a cursor; rows appear once onLoadFinished swaps in the
		// loader's cursor, and its subheading, commentary and note lookups take bookNumber, read
		// above from bookId, not bookId itself.
		listView.setAdapter(adapter);

		// Scroll to verse
		if (verseOffset != 0) {
			// Posting defers the scroll until the list is attached; list positions are 0-based, so
			// verse 5 becomes position 4.
			listView.post(new Runnable() {
				@Override
				public void run() {
					try {
						listView.smoothScrollToPositionFromTop(verseOffset - 1, 0, 120);
						listView.setSelection(verseOffset - 1);
					} catch (Exception e) {
						// Scrolling failed
					}
				}
			});
		}

		// Handle home button
		final ImageView homeBtn = findViewById(R.id.home);
		// Home starts HomeActivity without finishing this one.
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChapterActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

		// Handle "previous" button
		final ImageView prevBtn = findViewById(R.id.prev);
		final ImageView nextBtn = findViewById(R.id.next);

		// The previous arrow takes the kephraimitesAccording tint at chapter 1 of book 1, and the
		// next arrow at the last chapter of book bookTotal; navigateChapter keeps the same bounds
		// by returning early.
		prevBtn.setColorFilter((bookId == 1 && chapterNumber == 1) ? getResources().getColor(R.color.kephraimitesAccording) : getResources().getColor(R.color.nfatherlessVinegar));
		nextBtn.setColorFilter((bookId == bookTotal && chapterNumber == chapterCount) ? getResources().getColor(R.color.kephraimitesAccording) : getResources().getColor(R.color.nfatherlessVinegar));

		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("prev");
			}
		});

		// Handle "next" button
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("next");
			}
		});

		// Handle tts icon (sound)
		soundIcon = findViewById(R.id.sound);
		soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
		soundIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound icon toggles: a speaking engine is stopped and the icon reset, a ready
				// engine speaks the current chapter, and otherwise initSpeech builds an engine and
				// speaks the chapter (method 1) once it initializes.
				if ((speechRef != null) && (speechRef.get() != null) && speechRef.get().isSpeaking()) {
					speechRef.get().stop();
					soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
				} else if (ttsReady) {
					speakChapter(adapter.getCursor());
				} else {
					initSpeech(1, "", "");
				}
			}
		});

		// Handle comments
		commentsIcon = findViewById(R.id.comments);
		// When the resource string wutterlyDaughters is "0" the comments icon is hidden here, the
		// copy-commentary item is hidden in the context menu, and getView, which needs "1", never
		// shows commentary.
		if (getResources().getString(R.string.wutterlyDaughters).equals("0")) {
			commentsIcon.setVisibility(View.GONE);
		} else {
			commentsIcon.setColorFilter((showComments) ? getResources().getColor(R.color.nfatherlessVinegar) : getResources().getColor(R.color.syearsShall));
			commentsIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOption(1);
				}
			});
		}

		// Handle notes
		notesIcon = findViewById(R.id.notes);
		// gthievesHeaven plays the same role for notes: "0" hides the icon and the note menu item,
		// and getView shows notes only when it is "1".
		if (getResources().getString(R.string.gthievesHeaven).equals("0")) {
			notesIcon.setVisibility(View.GONE);
		} else {
			notesIcon.setColorFilter((showNotes) ? getResources().getColor(R.color.nfatherlessVinegar) : getResources().getColor(R.color.syearsShall));
			notesIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOption(2);
				}
			});
		}

		// Handle numbers
		numbersIcon = findViewById(R.id.numbers);
		numbersIcon.setColorFilter((showNumbers) ? getResources().getColor(R.color.nfatherlessVinegar) : getResources().getColor(R.color.syearsShall));
		numbersIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOption(3);
			}
		});

		// Handle text size
		ImageView sizeIcon = findViewById(R.id.text);
		sizeIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
		sizeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (analytics != null) {
					analytics.trackEvent(appContext, "Chapter", "Click", "Font");
				}
				// FontSizeDialog is a singleton; fontChanged makes onStop and onDestroy call its
				// release.
				FontSizeDialog.INSTANCE.show(appContext, verseOffset, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
				fontChanged = true;
			}
		});

		// Register context menu
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// CursorAdapter.getItem moves the adapter's cursor to the clicked position and
				// returns it, so the mark column read below belongs to this row.
				currentCursor = (Cursor) adapter.getItem(position);
				BookCursorAdapter.BookViewHolder selectedRowViewHolder = (BookCursorAdapter.BookViewHolder) view.getTag();
				String vText = String.valueOf(selectedRowViewHolder.text.getText());
				String vNumber = String.valueOf(selectedRowViewHolder.number.getText());
				String verseIdS = String.valueOf(id);
				String mark = currentCursor.getString(currentCursor.getColumnIndex("mark"));
				// getView gives every row its background through setBackgroundColor, which makes
				// the background a ColorDrawable for this cast.
				int priorColor = ((ColorDrawable) view.getBackground()).getColor();

				// Mark "0" means no highlight, so the color sheet opens to pick one; any other
				// value is cleared to 0 in the database, the row animates back to backgroundColor,
				// and a toast confirms.
				if (mark.equals("0")) {
					showVerseColorSheet(verseIdS, position, priorColor, vNumber, vText);
				} else {
					database.setVerseMark(verseIdS, 0);
					helper.animateHighlight(appContext, view, priorColor, backgroundColor, 300, dailyFlag);
					helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.qsaithBefore)), "SHORT", 3);
				}

				view.setSelected(true);
				// Restarting the loader rereads the mark column so the rebound rows match the
				// database.
				LoaderManager.getInstance(activity).restartLoader(112, null, ChapterActivity.this);
			}
		});

		// Specify the query to run the filtering
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor;

				// An empty constraint keeps the current cursor, a single character such as "a"
				// reloads the whole chapter, and two or more such as "ab" run searchVerses within
				// this chapter.
				if (constraint == null || constraint.length() == 0) {
					cursor = adapter.getCursor();
				} else if (constraint.length() > 1) {
					cursor = database.searchVerses(bookId, chapterNumber, constraint.toString());
				} else {
					cursor = database.getVerses(bookId, chapterNumber);
				}

				return cursor;
			}
		});

		// Handle click on the title
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chaptersChanged makes onPause and onDestroy release the picker singleton.
				ChapterPickerDialog.INSTANCE.show(appContext, bookId, chapterCount, bookName);
				chaptersChanged = true;
			}
		});

		// Horizontal swipes page chapters, right for previous and left for next; vertical swipes
		// show or hide the bottom menu.
		listView.setOnTouchListener(new SwipeTouchListener(appContext) {
			@Override
			public void onSwipeRight() {
				navigateChapter("prev");
			}

			@Override
			public void onSwipeLeft() {
				navigateChapter("next");
			}

			@Override
			public void onSwipeDown() {
				bottomMenuLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSwipeUp() {
				bottomMenuLayout.setVisibility(View.GONE);
			}
		});

		// Chosen once per activity and passed to ShareImageActivity as imgBg.
		imageBackground = helper.pickImageBackground(appContext);
	}

	/**
	 * Loads an AdMob banner into adContainer while attempts remain; a failed load removes the
	 * view, counts one attempt and moves to the Facebook native banner. Without AdMob enabled or a
	 * container it moves there without counting, and past the limit it calls loadWebBanner.
	 */
	private void loadAdmobBanner() {
		if (adAttempt <= maxAdAttempts) {
			if (AppState.admobEnabled && adContainer != null) {
				adView = new AdView(appContext);
				adView.setAdSize(helper.getAdSize(appContext, activity));
				adView.setAdUnitId(getString(R.string.utemptationsStubble));
				adContainer.setGravity(Gravity.CENTER);
				AdRequest.Builder requestBuilder = new AdRequest.Builder();
				// The last known location, when AppState holds one, is attached to the request.
				Location location = AppState.lastLocation;
				if (location != null) {
					requestBuilder.setLocation(location);
				}
				adContainer.addView(adView);
				adView.loadAd(requestBuilder.build());
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdClicked() {
						analytics.trackEvent(appContext, "Admob", "Banner", "Click");
					}

					@Override
					public void onAdClosed() {
						analytics.trackEvent(appContext, "Admob", "Banner", "Closed");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						adContainer.removeView(adView);
						analytics.trackEvent(appContext, "Admob", "Banner", "Error: " + error.toString());
						nextAdAttempt();
						loadFacebookNative();
					}

					@Override
					public void onAdImpression() {
					}

					@Override
					public void onAdLoaded() {
					}
				});
			} else {
				loadFacebookNative();
			}
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Loads an AdMob native ad when the helper reports native source 1, otherwise goes to the
	 * banner without counting; with AdMob off or no container it counts an attempt and moves to
	 * the Facebook native banner. A failed native load counts an attempt and falls back to the
	 * AdMob banner.
	 */
	@SuppressLint("InflateParams")
	private void loadAdmobNative() {
		if (adAttempt <= maxAdAttempts) {
			if (AppState.admobEnabled && adContainer != null) {
				if (helper.getNativeAdSource(appContext) == 1) {
					AdLoader.Builder loaderBuilder = new AdLoader.Builder(appContext, getString(R.string.kengraverBefore));
					loaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd loadedAd) {
							// Only show the ad while the activity is still alive
							if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isDestroyed() : true)
									&& !isFinishing() && !isChangingConfigurations()) {
								// Destroying the previous native ad before storing the new one
								// keeps a single ad alive; an ad that arrives while the activity
								// is destroyed, finishing or being recreated is destroyed instead
								// of shown.
								if (nativeAd != null) {
									nativeAd.destroy();
								}
								nativeAd = loadedAd;
								nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.concerning_aramitess, null);
								helper.populateNativeAdView(loadedAd, nativeAdView, false);
								adContainer.removeAllViews();
								adContainer.addView(nativeAdView);
								return;
							}
							loadedAd.destroy();
						}
					});
					// Video assets in native ads start muted.
					VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
					loaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
					AdRequest.Builder requestBuilder = new AdRequest.Builder();
					Location location = AppState.lastLocation;
					if (location != null) {
						requestBuilder.setLocation(location);
					}
					loaderBuilder.withAdListener(new AdListener() {
						@Override
						public void onAdClicked() {
							analytics.trackEvent(appContext, "Admob", "Native", "Click");
						}

						@Override
						public void onAdClosed() {
							analytics.trackEvent(appContext, "Admob", "Native", "Closed");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError error) {
							// The failure path removes the inflated view, which is still null when
							// no ad was shown before, then moves on.
							adContainer.removeView(nativeAdView);
							analytics.trackEvent(appContext, "Admob", "Native", "Error: " + error.toString());
							nextAdAttempt();
							loadAdmobBanner();
						}
					}).build().loadAd(requestBuilder.build());
				} else {
					loadAdmobBanner();
				}
			} else {
				nextAdAttempt();
				loadFacebookNative();
			}
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Loads the Facebook native banner when both the helper and AppState allow it. With every
	 * loader enabled and failing, attempts go Facebook (1 to 2), AdMob native (2 to 3), AdMob
	 * banner (3 to 4), Facebook (4 to 5), AdMob native (5 to 6), AdMob banner (6 to 7), and the
	 * next Facebook call sees 7 above 6 and loads the web banner.
	 */
	private void loadFacebookNative() {
		if (adAttempt <= maxAdAttempts) {
			if (helper.isFacebookAdsEnabled(this) && AppState.facebookEnabled && adContainer != null) {
				nativeBannerAd = new NativeBannerAd(appContext, getString(R.string.iquenchedAfraid));
				NativeAdListener listener = new NativeAdListener() {
					@Override
					public void onAdClicked(Ad ad) {
						analytics.trackEvent(appContext, "Facebook", "Native", "Click");
					}

					@Override
					public void onAdLoaded(Ad ad) {
						// Any earlier registration is undone before the layout is filled again for
						// this ad.
						if (nativeBannerAd != null) {
							nativeBannerAd.unregisterView();
							nativeAdLayout = findViewById(R.id.hfilledSackcloth);
							nativeAdLayout.setVisibility(View.VISIBLE);
							LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
							nativeAdContent = (LinearLayout) inflater.inflate(R.layout.before_israel, nativeAdLayout, false);
							if (nativeAdContent != null && nativeAdLayout != null) {
								nativeAdLayout.addView(nativeAdContent);
								MediaView iconView = nativeAdContent.findViewById(R.id.ezebahEnough);
								TextView advertiserText = nativeAdContent.findViewById(R.id.yvesselsThyself);
								TextView bodyText = nativeAdContent.findViewById(R.id.bagainLikewise);
								Button actionButton = nativeAdContent.findViewById(R.id.ibeseechCaptains);
								advertiserText.setText(nativeBannerAd.getAdvertiserName());
								bodyText.setText(nativeBannerAd.getAdBodyText());
								actionButton.setText(nativeBannerAd.getAdCallToAction());
								LinearLayout choicesContainer = findViewById(R.id.hcreepethNagge);
								// The choices container is cleared before the options icon is
								// placed at index 0, so repeated loads do not stack icons.
								AdOptionsView optionsView = new AdOptionsView(ChapterActivity.this, nativeBannerAd, nativeAdLayout);
								optionsView.setIconColor(ContextCompat.getColor(appContext, R.color.nfatherlessVinegar));
								optionsView.setSingleIcon(true);
								optionsView.setIconSizeDp(14);
								choicesContainer.removeAllViews();
								choicesContainer.addView(optionsView, 0);
								List<View> clickableViews = new ArrayList<>();
								clickableViews.add(iconView);
								clickableViews.add(advertiserText);
								clickableViews.add(bodyText);
								clickableViews.add(actionButton);
								// Registering the icon, advertiser, body and button makes a tap on
								// any of them an ad interaction.
								nativeBannerAd.registerViewForInteraction(nativeAdContent, iconView, clickableViews);
							}
						} else {
							// This fallback moves on without counting an attempt.
							analytics.trackEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
							adContainer.removeView(nativeAdContent);
							loadAdmobNative();
						}
					}

					@Override
					public void onError(Ad ad, AdError error) {
						// The error message is sent to analytics before the counted fallback to
						// AdMob native.
						analytics.trackEvent(appContext, "Facebook", "Native", "Error: " + error.getErrorMessage());
						adContainer.removeView(nativeAdContent);
						nextAdAttempt();
						loadAdmobNative();
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}

					@Override
					public void onMediaDownloaded(Ad ad) {
					}
				};
				nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(listener).build());
			} else {
				nextAdAttempt();
				loadAdmobNative();
			}
		} else {
			loadWebBanner();
		}
	}

	/**
	 * Shows the web banner only when the helper allows it and the layout contains the web view; it
	 * neither reads nor changes adAttempt.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebBanner() {
		if (helper.shouldShowWebBanner(this)) {
			webView = findViewById(R.id.xhazarenanAgainst);
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
				// Hardware layering from KitKat on, software layering on older releases.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				WebSettings settings = webView.getSettings();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The third-party cookie setting only exists from Lollipop.
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setLoadWithOverviewMode(true);
				settings.setPluginState(WebSettings.PluginState.ON);
				settings.setAppCacheEnabled(true);
				settings.setDomStorageEnabled(true);
				settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				settings.setSupportMultipleWindows(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Open web and store links outside the banner
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
							helper.openUrl(appContext, url);
							return true;
						}
						return false;
					}
				});
				// The address is the resource dbeholdJerusalem followed by "a/", the package name
				// and ".banner.html"; links tapped in it with http, https or market schemes leave
				// through helper.openUrl, other schemes load in place.
				webView.loadUrl(getResources().getString(R.string.dbeholdJerusalem) + "a/" + getPackageName() + ".banner.html");
			}
		}
	}

	/**
	 * A plain increment with no upper bound; the loaders compare the result against maxAdAttempts.
	 */
	private void nextAdAttempt() {
		adAttempt++;
	}

	/**
	 * Builds the long-press menu for one row, hiding or retitling items from the row's displayed
	 * commentary, note and background and from the database favorite flag.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.against_children, menu);

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem noteDialog = menu.findItem(R.id.note);
		MenuItem copyCom = menu.findItem(R.id.copycom);
		// The cast holds because the menu is registered on the ListView, whose menu info is
		// AdapterContextMenuInfo; info.id is the row id used as the verse id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout listItem = (LinearLayout) info.targetView;
		BookCursorAdapter.BookViewHolder selectedRowViewHolder = (BookCursorAdapter.BookViewHolder) listItem.getTag();
		TextView commentaryView = selectedRowViewHolder.commentary, noteView = selectedRowViewHolder.note;
		String commentaryStr = String.valueOf(commentaryView.getText());
		String noteStr = String.valueOf(noteView.getText());
		String verseIdS = String.valueOf(info.id);

		// Check if comments are enabled on settings
		if (getResources().getString(R.string.wutterlyDaughters).equals("0")) {
			copyCom.setVisible(false);
		}

		// Hide copy comments if none is present
		if (commentaryStr.equals("") || commentaryStr.contentEquals(appContext.getResources().getText(R.string.sneverthelessScales))) {
			// Commentary that is empty or equals the sneverthelessScales text counts as none, so
			// the copy item is hidden as well.
			copyCom.setVisible(false);
		}

		// Check if notes are enabled on settings
		if (getResources().getString(R.string.gthievesHeaven).equals("0")) {
			noteDialog.setVisible(false);
		} else if (!noteStr.equals("") && !noteStr.contentEquals(appContext.getResources().getText(R.string.jtransparentInhabited))) {
			// When notes are enabled and the row shows a real note, neither empty nor the
			// jtransparentInhabited text, the note item is retitled and item 7777 is added at
			// order 9; onContextItemSelected copies the note for that id.
			noteDialog.setTitle(getResources().getText(R.string.isufferingsDigged));
			menu.add(0, 7777, 9, appContext.getResources().getText(R.string.zgreatestBeloved));
		}

		// Check if whatsapp is installed
		whats.setVisible(helper.isWhatsAppInstalled(appContext));

		// Check if verse is favorite
		if (database.isFavorite(verseIdS)) {
			// A favorite verse gets the rsheepmasterEver title on the favorites item.
			fav.setTitle(getResources().getText(R.string.rsheepmasterEver));
		}

		// Determine which color we should use
		int verseColor = ((ColorDrawable) listItem.getBackground()).getColor();
		// The title follows whether the row still has the plain background color, not the mark
		// stored in the database.
		mark.setTitle((verseColor == backgroundColor) ? getResources().getText(R.string.rnumberConfederacy) : getResources().getText(R.string.xjeremiahVisitation));
	}

	/**
	 * Handles the long-press items; each branch works from the texts shown in the pressed row's
	 * view holder and the row id, and returns true for the ids it handles.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int optionPosition = info.position;

		// Only checked for being null or empty here; the row texts come from the view holder, not
		// from this cursor.
		currentCursor = adapter.getCursor();

		// This could be null when using background loader
		if ((currentCursor == null) || (currentCursor.getCount() == 0)) {
			return super.onContextItemSelected(item);
		}

		LinearLayout listItem = (LinearLayout) info.targetView;
		BookCursorAdapter.BookViewHolder viewHolder = (BookCursorAdapter.BookViewHolder) listItem.getTag();
		TextView verseNumber = viewHolder.number, verseText = viewHolder.text;
		TextView commentaryView = viewHolder.commentary, noteView = viewHolder.note;
		String verseIdS = String.valueOf(info.id);
		String numberStr = String.valueOf(verseNumber.getText());
		String textStr = String.valueOf(verseText.getText());
		String commentaryStr = String.valueOf(commentaryView.getText());
		String noteStr = String.valueOf(noteView.getText());
		// Three variants of the share text are built up front, keyed "FB", "Other" and "WA", for
		// the branches below.
		String shareFB = helper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), numberStr, textStr);
		String shareOthers = helper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), numberStr, textStr);
		String shareWhats = helper.buildShareText(appContext, "WA", bookName, String.valueOf(chapterNumber), numberStr, textStr);

		int itemId = item.getItemId();

		if (itemId == R.id.fav) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Favorites");
			}

			// The boolean returned by toggleFavorite picks which of two toasts is shown; the
			// loader restart then rereads the favorite state.
			if (database.toggleFavorite(verseIdS))
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.ilyingDisquieted)), "SHORT", 1);
			else
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.tailethSaying)), "SHORT", 1);
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
			return true;
		} else if (itemId == R.id.mark) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Mark");
			}

			int verseColor = ((ColorDrawable) listItem.getBackground()).getColor();
			// As in the item click, "0" opens the color sheet and any other mark is cleared, but
			// here 0 is passed to animateHighlight where the click passes dailyFlag.
			String coloredRow = currentCursor.getString(currentCursor.getColumnIndex("mark"));

			if (coloredRow.equals("0")) {
				showVerseColorSheet(verseIdS, optionPosition, verseColor, numberStr, textStr);
			} else {
				database.setVerseMark(verseIdS, 0);
				helper.animateHighlight(appContext, listItem, verseColor, backgroundColor, 300, 0);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.qsaithBefore)), "SHORT", 3);
			}

			LoaderManager.getInstance(activity).restartLoader(112, null, this);

			return true;
		} else if (itemId == R.id.listen) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Listen");
			}

			// Same toggle as the sound icon, except a fresh engine speaks only this verse (method
			// 2) with its number.
			if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
				speechRef.get().stop();
				soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
			} else if (ttsReady) {
				speakVerse(textStr, numberStr);
			} else {
				initSpeech(2, textStr, numberStr);
			}

			return true;
		} else if (itemId == R.id.note) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Notes");
			}

			// verseIdS comes from the row id, so parseInt gets a numeric string here.
			NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseIdS), 0);
			noteChanged = true;

			return true;
		} else if (itemId == 7777) {
			// 7777 is the note-copy item added in onCreateContextMenu; the full note text shown in
			// the row is copied.
			ClipboardManager clipManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipManager != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteStr);
				clipManager.setPrimaryClip(clip);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.sneverthelessScales)), "SHORT", 0);
			}
			return true;
		} else if (itemId == R.id.whats) {
			if (helper.isWhatsAppInstalled(appContext)) {
				try {
					if (analytics != null) {
						analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
					}

					// setPackage limits the share to com.whatsapp; starting it when that package
					// has gone throws ActivityNotFoundException, which is caught.
					Intent whatsAppIntent = new Intent();
					whatsAppIntent.setAction(Intent.ACTION_SEND);
					whatsAppIntent.setPackage("com.whatsapp");
					whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shareWhats);
					whatsAppIntent.setType("text/plain");
					startActivity(whatsAppIntent);
				} catch (ActivityNotFoundException ignored) {
					// There was an ActivityNotFoundException
				}
			}
			return true;
		} else if (itemId == R.id.share) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ahonorableJerusalem));
			intent.putExtra(Intent.EXTRA_TEXT, shareOthers);
			intent.setType("text/plain");

			startActivity(Intent.createChooser(intent, getResources().getString(R.string.jbartimaeusLion)));
			return true;
		} else if (itemId == R.id.face) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
			}

			// The shared link points to this package's store page with referrer parameters, and
			// the verse travels as the quote.
			final String url = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName();
			final ShareLinkContent shareContent = new ShareLinkContent.Builder().setQuote(shareFB).setContentUrl(Uri.parse(url)).build();
			final ShareDialog shareFBDialog = new ShareDialog(this);
			shareFBDialog.show(shareContent);
			return true;
		} else if (itemId == R.id.copy) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
			}

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareOthers);
				clipboard.setPrimaryClip(clip);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.sneverthelessScales)), "SHORT", 0);
			}
			return true;
		} else if (itemId == R.id.copycom) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Copy commentary");
			}

			if (!commentaryStr.equals("")) {
				ClipboardManager clipboardmanager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboardmanager != null) {
					ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), commentaryStr);
					clipboardmanager.setPrimaryClip(clipData);
					helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.sneverthelessScales)), "SHORT", 0);
				}
			}
			return true;
		} else if (itemId == R.id.share_as_img) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
			}

			// A time-based action makes each intent distinct from earlier ones; v_number is parsed
			// from the displayed number, so it must be numeric.
			final Intent intentq = new Intent(appContext, ShareImageActivity.class);
			intentq.putExtra("ChapQuant", chapterCount);
			intentq.putExtra("v_text", textStr);
			intentq.putExtra("b_name", bookName);
			intentq.putExtra("v_number", Integer.parseInt(numberStr));
			intentq.putExtra("c_number", chapterNumber);
			intentq.putExtra("b_id", bookId);
			intentq.putExtra("imgBg", imageBackground);
			intentq.putExtra("ref", "Verses");
			intentq.putExtra("from", "verse");
			intentq.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intentq);

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/** Opens the previous or next chapter. */
	public void navigateChapter(String way) {
		// The color sheet belongs to this chapter, so it is closed before any new chapter opens.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// A way other than "next" or "prev" only closes the sheet.
		switch (way) {
			case "next":
				stopSpeech();
				// Chapter 3 of 50 opens chapter 4 of the same book; at chapter 50 the next book
				// opens at chapter 1 with its own chapter count, unless bookId + 1 is beyond
				// bookTotal, which ends the call.
				if (chapterNumber != chapterCount) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
					editor.apply();
					Intent nextintent = new Intent(this, ChapterActivity.class);
					nextintent.putExtra("Book", bookId);
					nextintent.putExtra("Chap", chapterNumber + 1);
					nextintent.putExtra("ChapQuant", chapterCount);
					nextintent.putExtra("BookName", bookName);

					// After a daily-verse launch this activity finishes, so back from the new
					// chapter skips it; otherwise chapters stack on the back stack.
					if (dailyFlag != 0) {
						this.finish();
					}
					startActivity(nextintent);
				} else {
					int mBookId = bookId + 1;

					if (mBookId > bookTotal) {
						return;
					}

					// This local bookName shadows the field; it is the formatted name of the next
					// book, used for the preference key and the BookName extra.
					final String bookName = helper.formatBookName(database.getBookNameById(mBookId), AppState.language);
					int chapCount = database.getChapterCount(mBookId);
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("last" + bookName, String.valueOf(1));
					editor.apply();

					Intent nextintent = new Intent(this, ChapterActivity.class);

					nextintent.putExtra("Book", mBookId);
					nextintent.putExtra("Chap", 1);
					nextintent.putExtra("ChapQuant", chapCount);
					nextintent.putExtra("BookName", bookName);

					if (dailyFlag != 0) {
						this.finish();
					}
					startActivity(nextintent);
				}
				// Enter and exit animations differ by direction: this pair for next, another pair
				// for previous.
				overridePendingTransition(R.anim.their_contended, R.anim.their_jerusalem);
				break;
			case "prev":
				stopSpeech();
				// Chapter 7 opens chapter 6 of the same book and stores 6 as its last chapter.
				if (chapterNumber != 1) {
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
					editor.apply();
					Intent nextintent = new Intent(this, ChapterActivity.class);
					nextintent.putExtra("Book", bookId);
					nextintent.putExtra("Chap", chapterNumber - 1);
					nextintent.putExtra("ChapQuant", chapterCount);
					nextintent.putExtra("BookName", bookName);

					if (dailyFlag != 0) {
						this.finish();
					}
					startActivity(nextintent);
				} else {
					// At chapter 1 the previous book opens at its last chapter, so chapCount is
					// passed both as Chap and as ChapQuant; from book 1 the id becomes 0 and the
					// call ends.
					int mBookId = bookId - 1;

					if (mBookId == 0) {
						return;
					}

					final String bookName = helper.formatBookName(database.getBookNameById(mBookId), AppState.language);
					int chapCount = database.getChapterCount(mBookId);
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("last" + bookName, String.valueOf(chapCount));
					editor.apply();

					Intent nextintent = new Intent(this, ChapterActivity.class);

					nextintent.putExtra("Book", mBookId);
					nextintent.putExtra("Chap", chapCount);
					nextintent.putExtra("ChapQuant", chapCount);
					nextintent.putExtra("BookName", bookName);

					if (dailyFlag != 0) {
						this.finish();
					}

					startActivity(nextintent);
				}
				overridePendingTransition(R.anim.israel_grievous, R.anim.considered_priests);
				break;
		}
	}

	/**
	 * Creates the TTS engine with the stored language, voice, pitch and rate, then speaks
	 * according to method once the engine reports SUCCESS. Each call shuts down the engine it
	 * replaces and builds a new one.
	 */
	public void initSpeech(final int method, final String text, final String verseNumber) {
		progressDialog = new ProgressDialog(appContext);
		// The verse title is chosen when verseNumber holds text, the chapter title when it is null
		// or empty.
		progressDialog.setTitle(((verseNumber == null) || verseNumber.equals("")) ? getResources().getString(R.string.aeverlastingShall) : getResources().getString(R.string.sfoundationsAbiezrites));
		progressDialog.setMessage(getResources().getString(R.string.cnationCovered));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		if ((activity != null) && !activity.isFinishing()) {
			progressDialog.show();
		}

		// This local prefs shadows the field: the audio keys live in the default shared
		// preferences, not in the per-activity file.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		audioLanguage = prefs.getString("pref_audio_lang", getString(R.string.adivinethPoverty));
		audioVoices = prefs.getString("pref_audio_voices", null);
		speechRate = prefs.getInt("pref_audio_speed", 0);
		speechPitch = prefs.getInt("pref_audio_voice", 0);
		// A stored speed of 0 gives rate 1.1 and 15 gives 1.5; a stored pitch of 0 gives 0.8 and
		// 12 gives 1.2.
		speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
		speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10;

		// Stops and shuts down any earlier engine and clears ttsReady, which stays false until the
		// new engine's onInit succeeds.
		releaseSpeech();
		// The engine is built on the application context, and the third argument names the engine
		// package to use.
		speechRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// A NullPointerException anywhere in this block ends setup silently; if it
					// comes before ttsReady is set, the next tap calls initSpeech again.
					try {
						if ((speechRef != null) && (speechRef.get() != null)) {
							speechRef.get().setLanguage(new Locale(audioLanguage));
							speechRef.get().setPitch((float) speechPitch);
						}

						// The stored voice is a ';' separated description of a Voice
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";")) {
							// Fields by index: 0 name, 1 locale as language_country, 2 quality, 3
							// latency, 4 network flag, and 5 features wrapped in one leading and
							// one trailing character that substring strips, so "[a,b]" gives the
							// set {a, b}.
							final String[] voiceParts = audioVoices.split(";");
							final String[] localeParts = voiceParts[1].split("_");
							final String[] required = voiceParts[5].substring(1, voiceParts[5].length() - 1).split(",");
							final Set<String> features = new HashSet<String>(Arrays.asList(required));

							// "female" contains "male", so it is checked first.
							if (voiceParts[0].contains("female")) {
								features.add("female");
							} else if (voiceParts[0].contains("male")) {
								features.add("male");
							}

							Voice voice = new Voice(voiceParts[0], new Locale(localeParts[0], localeParts[1]), Integer.parseInt(voiceParts[2]), Integer.parseInt(voiceParts[3]), Boolean.parseBoolean(voiceParts[4]), features);

							if ((speechRef != null) && (speechRef.get() != null)) {
								speechRef.get().setVoice(voice);
							}
						}
						if ((speechRef != null) && (speechRef.get() != null)) {
							speechRef.get().setSpeechRate((float) speechRate);
						}
						ttsReady = true;
						// Method 1 speaks the chapter from the adapter's current cursor, 2 speaks
						// the verse passed in, and any other value only closes the progress
						// dialog.
						if (method == 1) {
							speakChapter(adapter.getCursor());
						} else if (method == 2) {
							speakVerse(text, verseNumber);
						} else {
							progressDialog.dismiss();
						}
					} catch (NullPointerException npe) {
						// There was an exception
					}
				} else if (status == TextToSpeech.ERROR) {
					// On ERROR the dialog closes and the first entry of the tmyselfGreat array is
					// shown.
					ttsReady = false;
					progressDialog.dismiss();
					Toast.makeText(activity, getResources().getStringArray(R.array.tmyselfGreat)[0], Toast.LENGTH_LONG).show();
				}
			}
		}, "com.google.android.tts"));

		// Registered right after construction, before onInit runs, so it is in place for the first
		// utterance.
		if (speechRef.get() != null) {
			speechRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {
				@Override
				public void onDone(String utteranceId) {
					progressDialog.dismiss();

					// ttsVerseIndex counts finished chapter verses ("Chapter" utterances, not the
					// title or pauses), so playback ends when it reaches the row count of the last
					// chapter spoken. A single-verse utterance ends playback at once. Resetting the
					// index to 0 makes the next chapter playback start with the title again.
					if ("Chapter".equals(utteranceId)) {
						ttsVerseIndex++;
					}
					if (ttsVerseIndex == cursorCount || utteranceId.equals("Verse")) {
						// Posted to the list so the icon changes on the UI thread, as progress
						// callbacks need not arrive there.
						listView.post(new Runnable() {
							@Override
							public void run() {
								try {
									soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
								} catch(Exception e) {
									// There was an exception
								}
							}
						});
						ttsVerseIndex = 0;
					}
				}

				@Override
				public void onError(String utteranceId) {
					// An error resets the count, so the next chapter playback starts with the
					// title, and clears ttsReady, so the next tap builds a new engine.
					ttsVerseIndex = 0;
					ttsReady = false;
					progressDialog.dismiss();
					Toast.makeText(activity, getResources().getStringArray(R.array.tmyselfGreat)[0], Toast.LENGTH_LONG).show();
				}

				@Override
				public void onStart(String utteranceId) {
					// The first utterance to start closes the progress dialog; onDone and
					// onRangeStart close it too.
					progressDialog.dismiss();
				}

				@Override
				public void onRangeStart(String utteranceId, int start, int end, int frame) {
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Queues the chapter on the engine: the title and a 1000 pause when ttsVerseIndex is 0, then
	 * from row ttsVerseIndex on an optional subheading with a 900 pause and the verse with an 800
	 * pause. An index above 0 resumes mid-chapter without the title; after 4 finished verses,
	 * speaking restarts at the fifth row.
	 */
	public void speakChapter(Cursor ttsCursor) {
		if (analytics != null) {
			analytics.trackEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
		}

		// While search is active or the engine is not ready nothing is queued and the first
		// tmyselfGreat string is shown.
		if (ttsReady && !searchActive) {
			if (speechRef != null && speechRef.get() != null) {
				HashMap<String, String> params = utteranceParams("Chapter");
				HashMap<String, String> headerParams = utteranceParams("Header");
				HashMap<String, String> silenceParams = utteranceParams("Silence");

				// Show a toast indicating the Text-to-Speech engine is in use
				if (helper.shouldShowSpeechHint(appContext)) {
					helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.gslainLimiteth)), "SHORT", 4);
				}

				soundIcon.setColorFilter(getResources().getColor(R.color.ejosedechMeshech));

				// Title
				if (ttsVerseIndex == 0) {
					// QUEUE_ADD keeps the order title, pause, then verses. Each pause has the
					// "Silence" id, so it also reaches onDone, where it does not count toward
					// ttsVerseIndex.
					speechRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
					speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
				}

				// Content
				if (ttsCursor != null && !ttsCursor.isClosed()) {
					// The count onDone compares ttsVerseIndex against to end playback.
					cursorCount = ttsCursor.getCount();
					if (ttsCursor.moveToPosition(ttsVerseIndex)) {
						do {
							int colIndex = ttsCursor.getColumnIndex("numero");
							// numero must parse as an integer to look up the subheading.
							int number = Integer.parseInt(ttsCursor.getString(colIndex));
							String subheading = database.getSubheading(bookNumber, chapterNumber, number);

							if ((subheading != null) && !subheading.equals("")) {
								// Subheadings are queued with null params and so carry no
								// utterance id.
								speechRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
								speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
							}

							String verse = ttsCursor.getString(ttsCursor.getColumnIndex("texto"));

							// Verses with null or empty text are skipped, together with their
							// pause.
							if ((verse != null) && !verse.equals("")) {
								speechRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
								speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
							}

						} while (ttsCursor.moveToNext());
					}
				}
			}
		} else {
			Toast.makeText(activity, getResources().getStringArray(R.array.tmyselfGreat)[0], Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Queues the reference with its verse number, a 1000 pause, an optional subheading with a 900
	 * pause, then the verse under the "Verse" id so onDone ends playback when it finishes; no
	 * pause follows the verse.
	 */
	public void speakVerse(String verse, String verseNumber) {
		if (ttsReady && !searchActive && speechRef != null && speechRef.get() != null) {
			HashMap<String, String> params = utteranceParams("Verse");
			HashMap<String, String> headerParams = utteranceParams("Header");
			HashMap<String, String> silenceParams = utteranceParams("Silence");

			// Show a toast indicating the Text-to-Speech engine is in use
			if (helper.shouldShowSpeechHint(appContext)) {
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.gslainLimiteth)), "SHORT", 4);
			}

			soundIcon.setColorFilter(getResources().getColor(R.color.ejosedechMeshech));
			speechRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerParams);
			speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

			// Query for subheading
			String subheading = database.getSubheading(bookNumber, chapterNumber, Integer.parseInt(verseNumber));

			// Looked up by bookNumber and the parsed verse number, so verseNumber must be numeric.
			if ((subheading != null) && !subheading.equals("")) {
				speechRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
				speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
			}

			speechRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
		} else {
			Toast.makeText(activity, getResources().getStringArray(R.array.tmyselfGreat)[0], Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops speaking but keeps the engine and ttsReady, so the next play skips initSpeech.
	 */
	private void stopSpeech() {
		if (speechRef != null && speechRef.get() != null) {
			speechRef.get().stop();
		}
	}

	/**
	 * Stops and shuts down the engine and drops the static reference, so the next play goes
	 * through initSpeech; it also clears ttsReady and resets the icon tint.
	 */
	private void releaseSpeech() {
		if (speechRef != null && speechRef.get() != null) {
			speechRef.get().stop();
			speechRef.get().shutdown();
			speechRef = null;
		}
		ttsReady = false;
		if (utteranceListener != null) {
			utteranceListener = null;
		}
		if (soundIcon != null) {
			soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
		}
	}

	/**
	 * Builds the legacy params map with only the utterance id; onDone matches the ids "Chapter"
	 * and "Verse", while "Header" and "Silence" utterances are not counted.
	 */
	@SuppressWarnings("deprecation")
	private HashMap<String, String> utteranceParams(String id) {
		HashMap<String, String> params = new HashMap<>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
		return params;
	}

	/**
	 * Releases speech on every press, then counts presses in static AppState; from the tenth press
	 * on, the exit dialog replaces the normal back action.
	 */
	@Override
	public void onBackPressed() {
		releaseSpeech();
		AppState.backPressCount++;
		// Yes and More reset the count and close the whole task, No resets it and goes back;
		// cancelling the dialog leaves the count at 10 or more, so the next press shows it again.
		if (AppState.backPressCount >= 10) {
			exitDialog = new Dialog(this, R.style.popupRationaleStyle);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCancelable(true);

			@SuppressLint("InflateParams")
			LinearLayout mContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.babylon_offering, null);
			Button mYes = mContainer.findViewById(R.id.yes);
			Button mMore = mContainer.findViewById(R.id.more);
			Button mNo = mContainer.findViewById(R.id.no);
			exitDialog.setContentView(mContainer);

			if ((activity != null) && !activity.isFinishing()) {
				exitDialog.show();
			}

			mYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					exitDialog.cancel();
					AppState.backPressCount = 0;

					helper.setExitFlag(getApplicationContext(), false);
					finishAffinity();
				}
			});

			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					exitDialog.cancel();
					AppState.backPressCount = 0;

					if (analytics != null) {
						analytics.trackEvent(appContext, "Exit menu", "Button", "More");
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// More opens the address in the zneitherDesolate resource before closing the
					// task.
					intent.setData(Uri.parse(getString(R.string.zneitherDesolate)));
					startActivity(intent);

					helper.setExitFlag(getApplicationContext(), false);
					finishAffinity();
				}
			});

			mNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.backPressCount = 0;
					exitDialog.dismiss();
					ChapterActivity.super.onBackPressed();
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Inflates both menu resources, sets up the search view for this chapter and titles the
	 * display items from the current flags, then stores the menu for toggleOption.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shall_atonement, menu);
		inflater.inflate(R.menu.field_destroy, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.gmerodachbalaLion);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		// The hint ends with the book name, chapter number and "...", such as "Genesis 1...".
		searchView.setQueryHint(getResources().getString(R.string.crabshakehEdomites) + " " + bookName + " " + chapterNumber + "...");

		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}

		// Setup menu item titles
		MenuItem comItem = menu.findItem(R.id.comen);
		MenuItem noteItem = menu.findItem(R.id.note);
		MenuItem numbersItem = menu.findItem(R.id.numbers);
		MenuItem themeItem = menu.findItem(R.id.menu_night);

		// Titles change only when a flag is true; when it is false the title from the menu
		// resource stays.
		if (showComments) {
			comItem.setTitle(getResources().getString(R.string.vfulfilledOccupied));
		}

		if (showNotes) {
			noteItem.setTitle(getResources().getString(R.string.teternalConsumed));
		}

		if (showNumbers) {
			numbersItem.setTitle(getResources().getString(R.string.wprophetLord));
		}

		if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
			themeItem.setTitle(getResources().getString(R.string.uinstrumentsParable));
		}

		// Expanding search sets searchActive, which blocks speakChapter and speakVerse, and dims
		// the sound icon; collapsing clears both and hides the empty view.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchActive = false;
				emptyView.setVisibility(View.INVISIBLE);
				soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (analytics != null) {
					analytics.trackEvent(appContext, "Chapter", "Click", "Search");
				}
				searchActive = true;
				soundIcon.setColorFilter(getResources().getColor(R.color.syearsShall));
				return true;
			}
		});

		optionsMenu = menu;

		return true;
	}

	/**
	 * Top menu items open other screens, toggle speech, flip the display options, or switch day
	 * and night; ids not handled here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int itemId = item.getItemId();

		if (itemId == R.id.init) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Home");
			}
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.favorites) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Favorites");
			}
			intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.notes) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Notes");
			}
			intent = new Intent(this, NotesActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.highlighted) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Highlighted");
			}
			intent = new Intent(this, HighlightsActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.chapters) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Chap modal");
			}
			ChapterPickerDialog.INSTANCE.show(appContext, bookId, chapterCount, bookName);
			chaptersChanged = true;
			return true;
		} else if (itemId == R.id.listen) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Listen");
			}
			// Same three-way speech toggle as the sound icon.
			if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
				speechRef.get().stop();
				soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
			} else if (ttsReady) {
				speakChapter(adapter.getCursor());
			} else {
				initSpeech(1, "", "");
			}

			return true;
		} else if (itemId == R.id.comen) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show comments");
			}
			toggleOption(1);
			return true;
		} else if (itemId == R.id.note) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show notes");
			}
			toggleOption(2);
			return true;
		} else if (itemId == R.id.numbers) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show numbers");
			}
			toggleOption(3);
			return true;
		} else if (itemId == R.id.text_size) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Text size");
			}
			FontSizeDialog.INSTANCE.show(appContext, verseOffset, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
			fontChanged = true;
			return true;
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Remove ads");
			}
			intent = new Intent(this, PurchaseActivity.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Settings");
			}
			intent = new Intent(this, BesideImmediately.class);
			startActivity(intent);
			return true;
		} else if (itemId == R.id.menu_night) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Top Menu", "Night");
			}
			// Day (MODE_NIGHT_NO) switches to night and every other mode to day. recreate then applies
			// the theme; speech is released first because the activity is rebuilt.
			if (themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				themeMode = AppCompatDelegate.MODE_NIGHT_NO;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				themeMode = AppCompatDelegate.MODE_NIGHT_YES;
			}

			prefs.edit().putInt("modType", themeMode).apply();
			releaseSpeech();
			recreate();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The Up button goes through onBackPressed, so it also releases speech and counts toward the
	 * exit dialog.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops speech, resets the sound icon and destroys the AdMob native ad; the font dialog is
	 * released after the superclass call.
	 */
	@Override
	protected void onStop() {
		stopSpeech();

		if (utteranceListener != null) {
			utteranceListener = null;
		}
		if (soundIcon != null) {
			soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
		}
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onStop();
		if (fontChanged) {
			FontSizeDialog.INSTANCE.release();
		}
	}

	/**
	 * Stops speech, pauses the web and AdMob banners, releases the chapter picker if it was shown,
	 * drops the pending toast and closes the color sheet.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopSpeech();

		if (utteranceListener != null) {
			utteranceListener = null;
		}
		if (soundIcon != null) {
			soundIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
		}
		if (helper.shouldShowWebBanner(this)) {
			if (webView != null) {
				webView.onPause();
			}
		}
		if (chaptersChanged) {
			ChapterPickerDialog.INSTANCE.release();
		}
		if (adView != null) {
			adView.pause();
		}
		// Removing the pending runnable keeps the onNewIntent toast from appearing after the
		// activity has paused.
		if (handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// "1." plus fontSize plus "f" parses as a float, so fontSize 2 gives a scale of 1.2.
		helper.applyFontSize(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
		if (adView != null) {
			adView.resume();
		}
		if (helper.shouldShowWebBanner(this)) {
			if (webView != null) {
				webView.onResume();
			}
		}
		// The color sheet is closed on resume too, so a sheet does not survive leaving and
		// returning.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	/**
	 * Tears down speech, ads, the web view, the adapter and cursors, the dialogs and the
	 * singletons that were shown, and finally releases the database acquired in onCreate.
	 */
	@Override
	public void onDestroy() {
		releaseSpeech();
		if (nativeBannerAd != null) {
			nativeBannerAd.destroy();
		}
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		if (webView != null) {
			webView.destroy();
		}
		if (adContainer != null) {
			adContainer.removeAllViews();
		}
		if (currentViewHolder != null) {
			currentViewHolder = null;
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if ((handler != null) && (pendingRunnable != null)) {
			handler.removeCallbacks(pendingRunnable);
		}
		if (adapter != null) {
			// The adapter lets go of its cursor before currentCursor is closed.
			adapter.swapCursor(null);
		}
		if (currentCursor != null) {
			currentCursor.close();
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		if (noteChanged) {
			NoteDialog.INSTANCE.release();
		}

		if (chaptersChanged) {
			ChapterPickerDialog.INSTANCE.release();
		}

		if (fontChanged) {
			FontSizeDialog.INSTANCE.release();
		}

		// Released under the class's simple name, pairing the acquireDatabase call in onCreate.
		if (database != null) {
			database.releaseDatabase(activity.getClass().getSimpleName());
		}

		super.onDestroy();
	}

	/**
	 * Handles a new intent delivered to this running instance, reloading the verses and showing a
	 * delayed toast chosen by the From extra.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// setIntent makes later getIntent calls return this intent rather than the one the
		// activity started with.
		setIntent(newIntent);
		Bundle extras = newIntent.getExtras();
		if (extras != null) {
			final int code = extras.getInt("From");

			// A missing From extra also reads as 0 and does nothing.
			if (code == 0) {
				return;
			}

			LoaderManager.getInstance(activity).restartLoader(112, null, this);

			// From 1 shows ydoingsBenjamin and any other nonzero value hfourteenConcerning, 300
			// after posting, through the handler.
			final int delayedMessage = (code == 1) ? R.string.ydoingsBenjamin : R.string.hfourteenConcerning;

			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(delayedMessage)), "LONG", 2);
				}
			};
			handler.postDelayed(pendingRunnable, 300);
		}
	}

	/**
	 * id and args are ignored; each restart builds the same query, reading bookId and
	 * chapterNumber at call time.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = PeopleAnswered.getInstance().versesUri;

		// The loader receives the chapter number and the book id as strings; the list refreshes
		// through onLoadFinished.
		return new CursorLoader(appContext, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadingLayout.setVisibility(View.INVISIBLE);

		// The overlay is hidden even when data is null; a null result leaves the adapter's current
		// cursor in place.
		if (data != null) {
			adapter.swapCursor(data);
		}
	}

	/**
	 * Detaches the adapter's cursor and closes it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			Cursor c = adapter.swapCursor(null);
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Typing "lo" shows the empty view, sets searchActive and filters through searchVerses;
	 * clearing to "" filters with an empty constraint, clears searchActive and reloads the full
	 * chapter.
	 */
	@Override
	public synchronized boolean onQueryTextChange(String query) {
		// Show the empty view while searching
		if ((query != null) && !query.equals("")) {
			emptyView.setVisibility(View.VISIBLE);
		}

		searchActive = true;

		// Restart loader
		if ((query != null) && query.equals("")) {
			adapter.getFilter().filter("");
			searchActive = false;
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
		} else {
			adapter.getFilter().filter(query);
		}

		return true;
	}

	/**
	 * Returning false leaves submit to the SearchView's default handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Builds a BookCursorAdapter with no cursor whose getView restyles each row from the cursor
	 * and the database: subheading, commentary, note, colors by mark and daily verse, italics, and
	 * the note, share and Facebook handlers. The three flags are captured at creation, so
	 * toggleOption rebuilds the adapter to change them.
	 */
	public BookCursorAdapter createVerseAdapter(final boolean shouldShowComments, final boolean shouldShowNotes, final boolean shouldShowNumbers) {
		return new BookCursorAdapter(appContext, R.layout.threescore_answered, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				currentCursor = getCursor();
				final View view = super.getView(position, convertView, parent);
				currentViewHolder = (BookCursorAdapter.BookViewHolder) view.getTag();
				final TextView verseText = currentViewHolder.text;
				final TextView verseNumber = currentViewHolder.number;
				final TextView commentaryView = currentViewHolder.commentary;
				final TextView noteView = currentViewHolder.note;
				final TextView subheadingView = currentViewHolder.subheading;
				final ImageView shareBtn = currentViewHolder.shareIcon;
				final ImageView fbBtn = currentViewHolder.facebookIcon;
				// copyText is the raw text bound by super.getView before HTML rendering; the
				// Facebook share uses this raw form.
				final String copyText = String.valueOf(verseText.getText());

				// Handle verseText
				verseText.setText(Html.fromHtml(copyText));

				// Handle icons
				shareBtn.setColorFilter(appContext.getResources().getColor(R.color.nfatherlessVinegar));
				fbBtn.setColorFilter(appContext.getResources().getColor(R.color.hantichristRejoiced));

				// super.getView has moved the cursor to this position, so mark and bis come from
				// this row.
				String mark = currentCursor.getString(currentCursor.getColumnIndex("mark"));
				String bis = currentCursor.getString(currentCursor.getColumnIndex("bis"));
				final int num = Integer.parseInt(verseNumber.getText().toString());
				final int verseId = (int) adapter.getItemId(position);
				// Subheadings are looked up only when the soffspringAbimelech resource is "1"; a
				// null result hides the subheading view.
				boolean hasSubheadings = appContext.getResources().getString(R.string.soffspringAbimelech).equals("1");
				String subheading = (!hasSubheadings) ? null : database.getSubheading(bookNumber, chapterNumber, num);

				if (subheading != null) {
					subheadingView.setVisibility(View.VISIBLE);
					subheadingView.setText(subheading);
				} else {
					subheadingView.setVisibility(View.GONE);
				}

				// Handle commentary
				if (appContext.getResources().getString(R.string.wutterlyDaughters).equals("1") && shouldShowComments) {
					// Commentary needs the wutterlyDaughters resource at "1", an adapter built
					// with comments, a stored commentary and showComments still true; it is
					// rendered as HTML with link taps handled by LinkTouchMovementMethod.
					commentaryView.setMovementMethod(LinkTouchMovementMethod.getInstance());
					final String commentary = database.getCommentary(bookNumber, chapterNumber, num);
					if (commentary != null && showComments) {
						commentaryView.setVisibility(View.VISIBLE);
						commentaryView.setText(Html.fromHtml(commentary));
					} else {
						commentaryView.setVisibility(View.GONE);
					}
				} else {
					commentaryView.setVisibility(View.GONE);
				}

				// Handle notes
				if (appContext.getResources().getString(R.string.gthievesHeaven).equals("1") && shouldShowNotes) {
					final String note = database.getNoteText(bookNumber, chapterNumber, num);
					if (note != null && showNotes) {
						noteView.setVisibility(View.VISIBLE);
						// Only the text before the first "|" is shown, so "abc|def" displays
						// "abc".
						noteView.setText(note.split("\\|")[0]);
					} else {
						noteView.setVisibility(View.GONE);
					}
				} else {
					noteView.setVisibility(View.GONE);
				}

				// If it is the verse of the day, highlight its row
				if (dailyFlag == 1 && num == verseOffset && mark.equals("0")) {
					// The daily verse row, when unmarked, gets highlightColor as background with
					// inverted text colors.
					view.setBackgroundColor(highlightColor);
					verseText.setTextColor(backgroundColor);
					verseNumber.setTextColor(highlightTextColor);
					shareBtn.setColorFilter(highlightTextColor);
					subheadingView.setTextColor(highlightTextColor);
					fbBtn.setColorFilter(appContext.getResources().getColor(R.color.mconsumeMaidservant));
				} else {
					// Default row colors
					view.setBackgroundColor(backgroundColor);
					verseText.setTextColor(verseTextColor);
					verseNumber.setTextColor(highlightColor);
					shareBtn.setColorFilter(highlightColor);
					subheadingView.setTextColor(subheadingColor);
					fbBtn.setColorFilter(appContext.getResources().getColor(R.color.hantichristRejoiced));
					// Marked verses use their highlight color as background
					int colorCode = Integer.parseInt(mark);

					// The parse above runs on every row, so mark must be numeric, "0" included; a
					// nonzero code maps to a color name and then to the displayed color, and night
					// mode switches the subheading, number and icons to contrasting tints.
					if (!mark.equals("0")) {
						final String colorName = helper.getColorName(colorCode);
						view.setBackgroundColor(helper.resolveColor(appContext, colorName));

						if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
							subheadingView.setTextColor(appContext.getResources().getColor(R.color.vacknowledginWhich));
							fbBtn.setColorFilter(appContext.getResources().getColor(R.color.ejosedechMeshech));
							shareBtn.setColorFilter(appContext.getResources().getColor(R.color.vacknowledginWhich));
							verseNumber.setTextColor(appContext.getResources().getColor(R.color.vacknowledginWhich));
						}

					} else {
						// Outside the daily case, an unmarked row at verseOffset gets the
						// wparablesRiddle background.
						view.setBackgroundColor((num == verseOffset) ? getResources().getColor(R.color.wparablesRiddle) : backgroundColor);
					}
				}

				// Set emphasis
				if (bis.equals("1")) {
					// The else branch resets recycled rows to the normal typeface.
					verseText.setTypeface(null, Typeface.ITALIC);
				} else {
					verseText.setTypeface(null, Typeface.NORMAL);
				}

				// Handle note click
				noteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NoteDialog.INSTANCE.show(appContext, verseId, 0);
						noteChanged = true;
					}
				});

				// Hide verse numbers
				if (!showNumbers && !shouldShowNumbers) {
					// Hidden numbers keep a 10 dp wide invisible slot as indent.
					verseNumber.setWidth(helper.dpToPx(appContext, 10.0F));
					verseNumber.setVisibility(View.INVISIBLE);
				}

				// Handle share button
				shareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The share icon opens this row's long-press menu, since the list is
						// registered for context menus.
						openContextMenu(v);
					}
				});

				// Handle Fb  button
				fbBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the share text from the num and copyText captured for this row.
						String shareFB = helper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(num), copyText);

						if (analytics != null) {
							analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
						}

						final String url = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName();
						final ShareLinkContent shareContent = new ShareLinkContent.Builder().setQuote(shareFB).setContentUrl(Uri.parse(url)).build();
						final ShareDialog shareFBDialog = new ShareDialog(ChapterActivity.this);
						shareFBDialog.show(shareContent);
					}
				});

				return view;
			}
		};
	}

	/**
	 * Handles taps on the color sheet and the bottom menu by view id, working on the verse stored
	 * by showVerseColorSheet; every tap ends by marking the view selected and reloading the
	 * verses.
	 */
	public void onBottomMenuClick(View v) {
		Intent intent;
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// Defaults apply when nothing was stored: verse id "1", number "1", empty text, position 0
		// and backgroundColor as prior color.
		final String verseIdS = prefs.getString("ver_id_color", "1");
		final String vNumber = prefs.getString("ver_number", "1");
		final String vText = prefs.getString("ver_text", "");
		final int viewPosition = prefs.getInt("ver_position_color", 0);
		final int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
		// findVerseView looks up the row at the stored position in the list, which the highlight
		// animation runs on.
		final View view = helper.findVerseView(viewPosition, listView);
		final String shareOthers = helper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), vNumber, vText);
		final int id = v.getId();

		// Set color: animate to the new color when it was stored, back to the prior one otherwise
		if (id == R.id.gray) {
			// Each color button maps to a name that getColorCode turns into the stored mark and
			// resolveColor into the displayed color; dailyFlag is passed through to the animation.
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftGray"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftGray"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftGray"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.blue) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftBlue"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftBlue"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftBlue"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.pink) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftPink"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftPink"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftPink"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.skyblue) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftSkyblue"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftSkyblue"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftSkyblue"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.marineblue) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftMarineblue"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftMarineblue"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftMarineblue"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.yellow) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftYellow"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftYellow"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftYellow"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.orange) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftOrange"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftOrange"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftOrange"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.violet) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftViolet"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftViolet"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftViolet"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.green) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftGreen"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftGreen"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftGreen"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.brown) {
			if (database.setVerseMark(verseIdS, helper.getColorCode("SoftBrown"))) {
				helper.animateHighlight(appContext, view, priorColor, helper.resolveColor(appContext, "SoftBrown"), 300, dailyFlag);
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.rbethlehemRested)), "SHORT", 3);
			} else {
				helper.animateHighlight(appContext, view, helper.resolveColor(appContext, "SoftBrown"), priorColor, 300, dailyFlag);
			}
		} else if (id == R.id.foverthrownSeparation) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
			}

			// The boolean returned by toggleFavorite picks which of two toasts is shown.
			if (database.toggleFavorite(verseIdS))
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.ilyingDisquieted)), "SHORT", 1);
			else
				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.tailethSaying)), "SHORT", 1);
		} else if (id == R.id.lpracticesIsles) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
			}

			// The stored verse id must be numeric for parseInt.
			NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseIdS), 0);
			noteChanged = true;
		} else if (id == R.id.gphilistinesUnclean) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
			}

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vText);
				clipboard.setPrimaryClip(clip);

				helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.sneverthelessScales)), "SHORT", 0);
			}
		} else if (id == R.id.okindnessCompany) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
			}

			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ahonorableJerusalem));
			intent.putExtra(Intent.EXTRA_TEXT, shareOthers);
			intent.setType("text/plain");

			startActivity(Intent.createChooser(intent, getResources().getString(R.string.jbartimaeusLion)));
		} else if (id == R.id.aseethingWhither) {
			if (analytics != null) {
				analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
			}

			intent = new Intent(appContext, ShareImageActivity.class);
			intent.putExtra("ChapQuant", chapterCount);
			intent.putExtra("v_text", vText);
			intent.putExtra("b_name", bookName);
			intent.putExtra("v_number", Integer.parseInt(vNumber));
			intent.putExtra("c_number", chapterNumber);
			intent.putExtra("b_id", bookId);
			intent.putExtra("imgBg", imageBackground);
			intent.putExtra("ref", "Verses");
			intent.putExtra("from", "verse");
			intent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent);
		}

		v.setSelected(true);
		// The loader restart rereads marks and favorites so the rows match the database.
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	/**
	 * Stores the verse under the ver_* keys read by onBottomMenuClick and opens the color sheet on
	 * the UI thread; the sheet is kept in bottomSheet so paging and lifecycle methods can close
	 * it.
	 */
	public void showVerseColorSheet(final String verseId, final int position, final int color, final String num, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int layout;
				SharedPreferences.Editor editor = prefs.edit();

				// apply updates the in-memory preferences at once, so onBottomMenuClick reads
				// these values even before they reach disk.
				editor.putString("ver_id_color", verseId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", color);
				editor.putString("ver_number", num);
				editor.putString("ver_text", text);
				editor.apply();

				// Lollipop and later use one sheet layout, older releases another.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					layout = R.layout.uncleanness_exceedingly;
				} else {
					layout = R.layout.destroying_children;
				}

				View contentView = getLayoutInflater().inflate(layout, null);
				bottomSheet = new BottomSheetDialog(ChapterActivity.this);
				bottomSheet.setContentView(contentView);

				// The sheet is shown only while the activity is not finishing.
				if ((activity != null) && !activity.isFinishing())
					bottomSheet.show();
			}
		});
	}

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Option 1 flips comments, 2 notes and 3 numbers: the flag, icon tint, menu title when the
	 * menu exists, and its preference. The list then gets a new adapter built with the new flags,
	 * and the loader refills it.
	 */
	private void toggleOption(int option) {
		emptyView.setVisibility(View.GONE);

		MenuItem commentsItem = null;
		MenuItem notesItem = null;
		MenuItem numbersItem = null;

		if (optionsMenu != null) {
			commentsItem = optionsMenu.findItem(R.id.comen);
			notesItem = optionsMenu.findItem(R.id.note);
			numbersItem = optionsMenu.findItem(R.id.numbers);
		}

		switch (option) {
			case 1:
				if (showComments) {
					showComments = false;
					commentsIcon.setColorFilter(getResources().getColor(R.color.syearsShall));
					if (commentsItem != null) {
						commentsItem.setTitle(getResources().getString(R.string.ldeprivedTherefore));
					}
				} else {
					showComments = true;
					commentsIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
					if (commentsItem != null) {
						commentsItem.setTitle(getResources().getString(R.string.vfulfilledOccupied));
					}
				}

				prefs.edit().putBoolean("showComments", showComments).apply();
				break;
			case 2:
				// Notes can be toggled only when the database holds at least one note; with none a
				// toast appears and the flag stays as it was, but the adapter refresh below still
				// runs.
				Cursor notesCursor = database.getAllNotes();
				int noteCount = notesCursor.getCount();
				notesCursor.close();

				if (noteCount == 0) {
					helper.showToast(appContext, contentRoot, String.valueOf(getResources().getText(R.string.tcomingChildren)), "LONG", 2);
					break;
				} else if (showNotes) {
					showNotes = false;
					notesIcon.setColorFilter(getResources().getColor(R.color.syearsShall));

					if (notesItem != null) {
						notesItem.setTitle(getResources().getString(R.string.uafterBaalim));
					}
				} else {
					showNotes = true;
					notesIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
					if (notesItem != null) {
						notesItem.setTitle(getResources().getString(R.string.teternalConsumed));
					}
				}

				prefs.edit().putBoolean("showNotes", showNotes).apply();
				break;
			case 3:
				if (showNumbers) {
					showNumbers = false;
					numbersIcon.setColorFilter(getResources().getColor(R.color.syearsShall));

					if (numbersItem != null) {
						numbersItem.setTitle(getResources().getString(R.string.gotherCommandment));
					}
				} else {
					showNumbers = true;
					numbersIcon.setColorFilter(getResources().getColor(R.color.nfatherlessVinegar));
					if (numbersItem != null) {
						numbersItem.setTitle(getResources().getString(R.string.wprophetLord));
					}
				}

				prefs.edit().putBoolean("showNumbers", showNumbers).apply();
				break;
		}

		// Refresh the adapter; the new one keeps the chapter search's query provider
		FilterQueryProvider filter = adapter.getFilterQueryProvider();
		// The new adapter starts without a cursor, so the loader restart below is what fills it.
		listView.setAdapter(adapter = createVerseAdapter(showComments, showNotes, showNumbers));
		adapter.setFilterQueryProvider(filter);

		// Restart loader
		LoaderManager.getInstance(activity).restartLoader(112, null, this);

		// Scroll the list
		helper.scrollListView(listView, 650);

		// Update the adapter
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handler that holds the activity only through a weak reference; it handles no messages and is
	 * used only for postDelayed and removeCallbacks.
	 */
	private static class ChapterHandler extends Handler {
		private final WeakReference<ChapterActivity> activityRef;

		public ChapterHandler(ChapterActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
	}
}
