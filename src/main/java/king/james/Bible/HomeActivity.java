/*
 * Home screen of a Bible reader that shows the books in a grid under three tabs: all books, old
 * books and new books. onCreate reads saved preferences, calls selectTab for the last tab, which
 * sets currentTabUri and schedules a delayed scroll to lastBook, and then starts loader 112.
 * onCreateLoader queries currentTabUri, and onLoadFinished swaps the resulting cursor into
 * bookAdapter. Tab taps and grid swipes (through navigateTab and performClick) save lastTab, call
 * selectTab and restart the loader, and a book tap saves lastBook and opens BookActivity. onResume
 * runs a pending action stored under ExtraData once, and the back button shows an exit dialog.
 */
package king.james.Bible;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import king.james.Bible.activities.BookActivity;
import king.james.Bible.activities.FavoritesActivity;
import king.james.Bible.activities.HighlightsActivity;
import king.james.Bible.activities.NotesActivity;
import king.james.Bible.activities.PurchaseActivity;
import king.james.Bible.activities.RandomVerseActivity;
import king.james.Bible.adapters.SearchCursorAdapter;
import king.james.Bible.cunninggarment.AnalyticsTracker;
import king.james.Bible.cunninggarment.AppHelper;
import king.james.Bible.cunninggarment.BesideImmediately;
import king.james.Bible.cunninggarment.PeopleAnswered;
import king.james.Bible.cunninggarment.SwipeTouchListener;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The tabs map to three book URIs: tabOneView is all books ("vprovokeJehoshaphat", booksUri),
     * tabZeroView is old books ("gscripturesBrother", booksOldUri) and tabTwoView is new books
     * ("bjebusiteMachbenah", booksNewUri).
     */
    private TextView tabOneView, tabZeroView, tabTwoView, titleView;
    private GridView bookGrid;
    /**
     * fontSize is a digit string appended after "1." to form the font scale in onResume. lastBook
     * is the adapter id of the last opened book, which selectTab scrolls to. modType is the saved
     * AppCompatDelegate night mode. exitCount is passed to showAd and gates the exit ad.
     */
    private int fontSize, lastBook, modType, exitCount;
    /**
     * Holds the "Ref" extra of the launching intent, or "nulo" when it is absent or empty. Only
     * "Splash" and "IntroActivity" trigger the first-launch tasks.
     */
    private String refSource = "nulo";
    private Dialog exitDialog, rateDialog, toolDialog;
    private SearchCursorAdapter.SearchViewHolder viewHolder;
    /**
     * Always one of the three PeopleAnswered book URIs, assigned in selectTab or onCreateLoader.
     * navigateTab compares it by reference, so it must not be set from a copied or parsed Uri.
     */
    private Uri currentTabUri;
    /**
     * A single editor taken from prefs in onCreate and shared by the tab and book click handlers
     * for lastTab and lastBook.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private TextView selectedBookNameView;
    private SearchCursorAdapter bookAdapter;
    private AppCompatActivity hostActivity;
    private Context appContext;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    private boolean isPurchased;
    /**
     * Static and public, and set in onCreate from a string resource. It is the book position where
     * the new-books tab begins.
     */
    public static int splitIndex;
    /**
     * Name of a pending screen ("Random", "Settings", "Favorites", "Notes" or "Daily") read from
     * the ExtraData preference. onResume launches it once and then clears it.
     */
    private String extraData;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    // Column references for the cursor adapter
    private final String[] fromColumns = {"nombre"};
    /**
     * Binds the cursor column "nombre" to this text view in each grid cell. The item click handler
     * reads the book name back from the same view id.
     */
    private final int[] toViewIds = {R.id.imultipliedLiveth};

    // Switch-case for tab navigation
    public void navigateTab(String direction) {
        switch (direction) {
            case "prev":
                // Tabs cycle books, old books, new books. "prev" steps backwards through them:
                // books goes to new books, old books to books, new books to old books. The == checks
                // rely on currentTabUri always being assigned from these same BibleContract
                // fields.
                if (currentTabUri == PeopleAnswered.getInstance().booksUri) {
                    // performClick runs the tab's own click listener, so a swipe saves lastTab,
                    // reselects and reloads exactly as a tap does.
                    tabTwoView.performClick();
                } else if (currentTabUri == PeopleAnswered.getInstance().booksOldUri) {
                    tabOneView.performClick();
                } else if (currentTabUri == PeopleAnswered.getInstance().booksNewUri) {
                    tabZeroView.performClick();
                }
                break;
            // "next" steps forwards: books to old books, old books to new books, new books back to
            // books. Any other direction string, or a null currentTabUri, does nothing.
            case "next":
                if (currentTabUri == PeopleAnswered.getInstance().booksUri) {
                    tabZeroView.performClick();
                } else if (currentTabUri == PeopleAnswered.getInstance().booksOldUri) {
                    tabTwoView.performClick();
                } else if (currentTabUri == PeopleAnswered.getInstance().booksNewUri) {
                    tabOneView.performClick();
                }
                break;
        }
    }

    // Delay scrolling after selecting a tab
    public void scrollToPosition(final GridView block, final int position) {
        // A null grid is ignored. For a position of 0 or below, the runnable does nothing, so the
        // grid keeps its current scroll.
        if (block != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        // For position p, item p-1 is selected and item p-2 is scrolled to the top
                        // over 120 ms. For example, lastBook 5 selects index 4 and puts index 3 at
                        // the top, so one earlier book stays visible.
                        block.setSelection(position - 1);
                        block.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            // The scroll runs 500 ms later on the grid's thread, after the calling click handler
            // has finished and restarted the loader.
            block.postDelayed(r, 500);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (bookAdapter != null) {
            // swapCursor returns the cursor that was attached before. It is closed here because
            // the adapter no longer references it.
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // data must not be null. A cursor that is already closed is skipped, and the adapter keeps
        // its previous rows.
        if (!data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.needeth_months);

        // Load context and main activity
        appContext = this;
        // appContext and hostActivity both refer to this activity, and they are used
        // interchangeably below as Context and as the LoaderManager owner.
        hostActivity = this;

        // Load application configuration data
        if (!AppState.appDataLoaded) {
            // The AppState flags make the app data and database setup run only once per process,
            // not again on each recreate of this screen.
            appHelper.initAppData(getApplicationContext());
        }
        // Create/Access the database and fill data
        if (!AppState.databaseReady) {
            appHelper.initDatabase(appContext.getApplicationContext());
        }

        // Style the window
        appHelper.applyWindowStyle(appContext, getWindow());

        // Initialize views
        tabOneView = (TextView) findViewById(R.id.vprovokeJehoshaphat);
        tabZeroView = (TextView) findViewById(R.id.gscripturesBrother);
        tabTwoView = (TextView) findViewById(R.id.bjebusiteMachbenah);

        // splitIndex is read from a string resource and must parse as an integer, or startup
        // throws. It also sets the split between the old and new books tabs in selectTab.
        splitIndex = Integer.parseInt(appContext.getString(R.string.ldepartedBeersheba));
        LinearLayout periLayout = (LinearLayout) findViewById(R.id.cbenjaminSolomon);
        // This layout is hidden whenever splitIndex is below 30.
        if (splitIndex < 30) {
            periLayout.setVisibility(View.GONE);
        }

        // Load preferences
        SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = appHelper.getPreferences(appContext, getClass().getSimpleName());
        AppState.language = prefs.getString("paztlanguageHusband", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        // The default "vprovokeJehoshaphat" selects the all-books tab on first run.
        String lastTab = prefs.getString("lastTab", "vprovokeJehoshaphat");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = prefsGlobal.getString("verTime", appHelper.defaultVerseTime());
        // The default exit count comes from a string resource, which must parse as an integer.
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.stombsWritten)));
        isPurchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // Check for permissions
        boolean locationPermission = ( EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") );
        boolean readPermission = ( EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), "android.permission.READ_PHONE_STATE") );
        boolean overlayPermission = false;
        // canDrawOverlays exists only from API 23. On older devices the overlay flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPermission = Settings.canDrawOverlays(appContext);
        }
        // The current permission states are mirrored into the default preferences as the
        // pref_perm_* booleans on every create.
        prefsGlobal.edit().putBoolean("pref_perm_location", locationPermission).apply();
        prefsGlobal.edit().putBoolean("pref_perm_state", readPermission).apply();
        prefsGlobal.edit().putBoolean("pref_perm_overlay", overlayPermission).apply();

        // Load default preferences
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // Apply the saved night mode
        AppCompatDelegate.setDefaultNightMode(modType);

        // Receive activity extras
        Bundle extras = getIntent().getExtras();
        // refSource keeps "nulo" when there are no extras. A missing "Ref" key yields null, which
        // the next check turns back into "nulo".
        if (extras != null && !extras.isEmpty()) {
            refSource = extras.getString("Ref");
        }
        if (refSource == null || refSource.isEmpty()) {
            refSource = "nulo";
        }

        // Track screen access
        if (analyticsTracker != null) {
            analyticsTracker.trackScreen(this, "Home");
        }

        // Tasks when launched from the splash or intro screen
        if (refSource.equals("Splash") || refSource.equals("IntroActivity")) {

            // Show info dialog
            toolDialog = appHelper.showToolDialog(appContext, analyticsTracker, "tool");

            // Increase number of times run
            numRun++;
            // numRun only grows on launches from the splash or intro screen, so the rate prompt
            // below counts those launches, not every creation of this screen.
            prefs.edit().putInt("numRun", numRun).apply();

            // Restart the alarm once
            if (isAlarm == 0 && getResources().getString(R.string.cmaidensWaters).equals("1")) {
                // verTime must have the form "H:M", and both parts must parse as integers. Parsing
                // drops leading zeros, so "07:05" is rescheduled as "7:5".
                String[] parts = verTime.split(":");
                int minutes = Integer.parseInt(parts[1]);
                int hours = Integer.parseInt(parts[0]);
                appHelper.scheduleAlarm(1, hours + ":" + minutes, appContext, "day", "disciplesthat.PleasuresHouses", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Show rate the app dialog
            boolean showRate = false;
            // The rate dialog shows only on these run counts. For example, it shows on run 3, not
            // on runs 4 or 6, and never after run 38.
            switch (numRun) {
                case 3:
                case 5:
                case 7:
                case 9:
                case 12:
                case 15:
                case 18:
                case 22:
                case 27:
                case 33:
                case 38:
                    showRate = true;
                    break;
                default:
                    break;
            }
            // The rate dialog also needs a network connection and a non-null tracker.
            if (showRate && appHelper.isNetworkConnected(appContext) && refSource != null && analyticsTracker != null) {
                rateDialog = appHelper.showRateDialog(analyticsTracker, appContext, this);
            }
        }

        // Custom action bar title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is a custom view inflated into the action bar. titleView is only assigned
            // here, when an action bar exists.
            View viewActionBar = LayoutInflater.from(this).inflate(R.layout.answered_righteousnes, null);
            titleView = (TextView) viewActionBar.findViewById(R.id.uhonorTributaries);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(viewActionBar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0F);
            titleView.setText(getResources().getString(R.string.osightMighty));
        }

        // Initialize the grid view
        bookGrid = (GridView) findViewById(R.id.btroubleJudah);
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // selectTab runs before the loader starts, so onCreateLoader queries the saved tab's URI
        // and not the booksUri fallback.
        selectTab(lastTab, bookGrid);

        // Prepare the loader
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);

        // Create an empty adapter we will use to display the loaded data
        bookAdapter = new SearchCursorAdapter(appContext, R.layout.against_beloved, null, fromColumns, toViewIds, 2) {};
        // The adapter starts with no cursor. It is assigned before onCreate returns, and loader
        // results arrive on the main thread after that, so onLoadFinished always finds it set.
        bookGrid.setAdapter(bookAdapter);

        // First tab click
        tabOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler follows the same order: scroll, save lastTab, selectTab to set
                // currentTabUri, then restart loader 112. The restart makes onCreateLoader build a
                // new CursorLoader for that URI.
                appHelper.smoothScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "vprovokeJehoshaphat").apply();
                selectTab("vprovokeJehoshaphat", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
        }});

        // Second tab click
        tabZeroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.smoothScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "gscripturesBrother").apply();
                selectTab("gscripturesBrother", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
        }});

        // Third tab click
        tabTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.smoothScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "bjebusiteMachbenah").apply();
                selectTab("bjebusiteMachbenah", bookGrid);
                // Restart the loader for the new tab
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
        }});

        // Book item click
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View item, int position, long id) {

                // Get the selected book name
                selectedBookNameView = item.findViewById(R.id.imultipliedLiveth);
                String name = selectedBookNameView.getText().toString();

                // Save this as the last book read, which the tabs scroll to
                lastBook = (int) id;
                // The adapter item id is stored both in the field and in prefs, so the next
                // selectTab call, and future launches, scroll to this book.
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();

                // Change item background
                item.setSelected(true);

                // Go to next activity
                Intent bookIntent = new Intent(HomeActivity.this, BookActivity.class);
                // BookActivity receives the book id as "Book" and its displayed name as
                // "BookName".
                bookIntent.putExtra("Book", (int) id);
                bookIntent.putExtra("BookName", name);
                startActivity(bookIntent);
        }});

        // Title click
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Home title", "Click", "Play");
                    // Show an alert dialog
                    rateDialog = appHelper.showRateDialog(analyticsTracker, appContext, HomeActivity.this);
                }
            }});

        // Swipe switch tabs
        bookGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateTab("next");
        }});

        // Update the language
        appHelper.applyLanguage(AppState.language);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Finish this activity when the helper requires it
        if (appHelper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

       // Show dividers between menu groups
       MenuCompat.setGroupDividerEnabled(menu, true);

        // Load menu
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.against_master, menu);
        MenuItem night_mode = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        // Hide the store item if it is disabled
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            store.setVisible(false);
        }
        // Hide the video item if it is disabled
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            video.setVisible(false);
        }
        // Change the night mode title
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            night_mode.setTitle(getResources().getString(R.string.uinstrumentsParable));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finish this activity when the helper requires it
        if (appHelper.shouldFinish(this)) {
            finish();
        }
        // Apply the saved font scale
        String scale = "1.".concat(String.valueOf(fontSize)).concat("f");
        appHelper.applyFontSize(this, getResources().getConfiguration(), Float.parseFloat(scale));

        // If Pending action is set
        Intent intent = null;
        // An unknown ExtraData value leaves intent null, so nothing starts and the value is not
        // cleared.
        if (extraData != null && !extraData.equals("")) {
            switch (extraData) {
                case "Random":
                    intent = new Intent(appContext, RandomVerseActivity.class);
                    break;
                case "Settings":
                    intent = new Intent(appContext, BesideImmediately.class);
                    break;
                case "Favorites":
                    intent = new Intent(appContext, FavoritesActivity.class);
                    break;
                case "Notes":
                    intent = new Intent(appContext, NotesActivity.class);
                    break;
                case "Daily":
                    intent = new Intent(appContext, RandomVerseActivity.class);
                    // The daily verse list is read by index: 0 chapter count, 1 text, 2 book id, 3
                    // book name, 4 verse, 5 chapter, 6 module, 7 background image. Every numeric
                    // entry must parse. An empty list still opens the random verse screen, but
                    // without these extras.
                    ArrayList<String> dailyVerse = appHelper.getDailyVerse(appContext);
                    if (dailyVerse.size() > 0) {
                        int chapQuant = Integer.parseInt(dailyVerse.get(0));
                        String vText = dailyVerse.get(1);
                        int bBook = Integer.parseInt(dailyVerse.get(2));
                        String bName = dailyVerse.get(3);
                        int bVerse = Integer.parseInt(dailyVerse.get(4));
                        int bChapter = Integer.parseInt(dailyVerse.get(5));
                        int bModule = Integer.parseInt(dailyVerse.get(6));
                        int imgBg = Integer.parseInt(dailyVerse.get(7));
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", vText);
                        intent.putExtra("b_name", bName);
                        intent.putExtra("v_number", bVerse);
                        intent.putExtra("c_number", bChapter);
                        intent.putExtra("b_id", bBook);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("from", "daily");
                    }
                    break;
            }
            // Reset data
            if (intent != null) {
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tracking is switched off when this screen is destroyed.
        appHelper.setTrackingEnabled(false, this);
        // Reset data
        extraData = null;
        // The grid and adapter are detached so that no cursor stays bound to views of a destroyed
        // activity.
        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }
        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        // Each dialog this screen may have opened is dismissed, so none remains attached to the
        // window after destroy.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        // Clears ExtraData in the "BiblePreferences" file again, so a stale action does not
        // survive this instance.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Exit the app dialog
    @Override
    public void onBackPressed() {
        // A new exit dialog is built on each back press and replaces the previous reference in
        // exitDialog.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.babylon_offering, null);
        Button yes = (Button) layout.findViewById(R.id.yes);
        Button more = (Button) layout.findViewById(R.id.more);
        Button no = (Button) layout.findViewById(R.id.no);

        exitDialog.setContentView(layout);
        // The dialog is only shown while the activity is not finishing. Showing it on a finishing
        // window would fail.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            exitDialog.show();
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Show an ad on exit
                if (exitCount > 0 && appHelper.isNetworkConnected(appContext) && !isPurchased && ((BibleApplication) getApplication()).getSessionCount() > 1) {
                    appHelper.showAd(exitCount, appContext, hostActivity);
                } else {
                    appHelper.setExitFlag(getApplicationContext(), false);
                    finishAffinity();
                }
            }});

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Exit menu", "Button", "More");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // "More" opens the link stored in a string resource, then exits the same way as a
                // plain exit.
                intent.setData(Uri.parse(getString(R.string.zneitherDesolate)));
                startActivity(intent);
                appHelper.setExitFlag(getApplicationContext(), false);
                finishAffinity();
            }});

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "No" only dismisses the dialog and leaves the screen as it was.
                exitDialog.dismiss();
            }});
    }

    // Create new loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {

        // Determine what URI we need to query
        if (currentTabUri == null)
            currentTabUri = PeopleAnswered.getInstance().booksUri;

        // The id argument is not checked, because only loader 112 is used. Null projection,
        // selection and sort request every column and row the current URI provides.
        return new CursorLoader(hostActivity, currentTabUri, null, null, null, null);
    }

    // Highlights the given tab, sets its content URI and scrolls to the last book
    public void selectTab(String lastTab, GridView grid) {
        // Exactly one tab gets the highlight drawable and accent text color, and the other two are
        // reset to no background and white text. targetPosition is used only by the old-books and
        // all-books cases.
        int targetPosition = 0;
        switch (lastTab) {
            case "gscripturesBrother":
                tabZeroView.setBackgroundResource(R.drawable.nazareth_judgment);
                tabTwoView.setBackgroundResource(0);
                tabOneView.setBackgroundResource(0);
                tabOneView.setTextColor(Color.WHITE);
                tabTwoView.setTextColor(Color.WHITE);
                tabZeroView.setTextColor(getResources().getColor(R.color.vacknowledginWhich));
                currentTabUri = PeopleAnswered.getInstance().booksOldUri;
                // On the old-books tab, lastBook is used as the position. For example, with
                // splitIndex 39, lastBook 39 scrolls to 39 on this tab, and 40 scrolls nowhere.
                targetPosition = lastBook;
                // On the old-books tab, a lastBook beyond splitIndex does not belong to this
                // tab, so the grid is not scrolled.
                if (lastBook > splitIndex) {
                    scrollToPosition(grid, 0);
                    return;
                }
                break;
            case "bjebusiteMachbenah":
                tabTwoView.setBackgroundResource(R.drawable.nazareth_judgment);
                tabOneView.setBackgroundResource(0);
                tabZeroView.setBackgroundResource(0);
                tabOneView.setTextColor(Color.WHITE);
                tabTwoView.setTextColor(getResources().getColor(R.color.vacknowledginWhich));
                tabZeroView.setTextColor(Color.WHITE);
                currentTabUri = PeopleAnswered.getInstance().booksNewUri;
                // The new books tab lists rows after splitIndex, so the position is shifted by
                // it. For example, lastBook 45 with splitIndex 39 scrolls to position 6.
                if (lastBook >= splitIndex) {
                    int modPosition = lastBook - splitIndex;
                    scrollToPosition(grid, modPosition);
                    return;
                } else {
                    scrollToPosition(grid, 0);
                    return;
                }
            // Any name not matched above, including "vprovokeJehoshaphat", selects the all-books
            // tab, so an unexpected saved value falls back to it.
            default:
                tabOneView.setBackgroundResource(R.drawable.nazareth_judgment);
                tabTwoView.setBackgroundResource(0);
                tabZeroView.setBackgroundResource(0);
                tabOneView.setTextColor(getResources().getColor(R.color.vacknowledginWhich));
                tabTwoView.setTextColor(Color.WHITE);
                tabZeroView.setTextColor(Color.WHITE);
                currentTabUri = PeopleAnswered.getInstance().booksUri;
                targetPosition = lastBook;
        }
        scrollToPosition(grid, targetPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that only set intent fall through to the startActivity call at the end.
        // Branches that act directly return true early.
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_night) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Night");
            }
            // Any mode other than day switches to day, and day switches to night. The saved mode is then
            // stored, and recreate applies it to the whole screen.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                modType = AppCompatDelegate.MODE_NIGHT_NO;
                AppCompatDelegate.setDefaultNightMode(modType);
            } else {
                modType = AppCompatDelegate.MODE_NIGHT_YES;
                AppCompatDelegate.setDefaultNightMode(modType);
            }
            prefs.edit().putInt("modType", modType).apply();
            recreate();
            return true;
        } else if (id == R.id.menu_fav) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);

        } else if (id == R.id.menu_high) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);

        } else if (id == R.id.menu_notes) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);

        } else if (id == R.id.menu_rateus) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Rate Us");
            }
            appHelper.rateApp(appContext);
            return true;

        } else if (id == R.id.menu_more) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.zneitherDesolate)));

        } else if (id == R.id.menu_feedback) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Feedback");
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.zfatherlessNothing)
            });
            // The feedback mail subject ends with the package name. The recipient comes from a
            // string resource.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xbringethWilderness) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.ibreakingExercise));

        } else if (id == R.id.menu_settings) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, BesideImmediately.class);

        } else if (id == R.id.menu_ads) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Remove ads");
            }
            // The remove-ads item opens the purchase screen only when both billing-related string
            // resources are non-empty. Otherwise the tap is consumed without action.
            if (getResources().getString(R.string.mshilohMessengers).equals("") || getResources().getString(R.string.thebronStandeth).equals(""))
                return true;
            intent = new Intent(this, PurchaseActivity.class);

        } else if (id == R.id.menu_share) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dreservedPolls));
            // The share text ends with a Google Play store link built from this app's package
            // name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.cuerpoCompartbalwaysChildrenpp) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.vnaphtaliAgainst));

        } else if (id == R.id.menu_store) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Store");
            }
            appHelper.openStore(appContext, "str");
            return true;

        } else if (id == R.id.menu_video) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Video");
            }
            appHelper.openStore(appContext, "vid");
            return true;
        } else {
            // Item ids that none of the branches match are consumed without any action.
            return true;
        }
        // Only reached from branches that assigned intent, so intent is non-null here.
        startActivity(intent);
        return true;
    }
}
