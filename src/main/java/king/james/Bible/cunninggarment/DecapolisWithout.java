/*
 * Runs a foreground service that shows a custom notification with six shortcut buttons and, when
 * the audio-focus option is on, holds audio focus the way a voice call does. onCreate and each
 * onStartCommand call startForegroundNotification. It builds the channel and notification once,
 * sends the button taps as broadcasts to one registered receiver, and, if the option is on, posts
 * a first focus request 5 seconds later. The request runs in an AsyncTask whose listener reacts to
 * losses by rechecking the audio mode or scheduling retries on a single-thread scheduler. Along
 * the way it records "music" or "phone" in AppHelper's audio state. onDestroy releases focus, the
 * receiver and both timers; onTaskRemoved only clears flags and the pending first request.
 */
package king.james.Bible.cunninggarment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import king.james.Bible.HomeActivity;
import king.james.Bible.R;
import king.james.Bible.activities.FavoritesActivity;
import king.james.Bible.activities.NotesActivity;
import king.james.Bible.activities.RandomVerseActivity;
import king.james.Bible.playedgoings.TempleOffered;

public class DecapolisWithout extends Service {
    /**
     * Set by startForegroundNotification just before createNotificationChannel reads it; it is
     * null until then.
     */
    public String channelId;
    /**
     * Created in onCreate only when the audio-focus option is on. It is replaced by a fresh task
     * each time a request is repeated.
     */
    private AudioFocusTask focusTask;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Performs the first focus request. It is kept in a field so onDestroy and onTaskRemoved can
     * remove it from the handler before it fires.
     */
    private Runnable pollRunnable;
    /**
     * Built in onCreate on the service's main thread, so runnables posted to it run on that
     * thread.
     */
    private ServiceHandler handler;
    /**
     * A single thread, so a 5-second recheck and a 60-second retry never run at the same moment.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Holds only the periodic retry started after a permanent loss. The 5-second recheck is not
     * stored, so cancelScheduledTask never stops it.
     */
    private Future<?> pendingTask;
    private final AnalyticsTracker analytics;
    private Context serviceContext;
    private final AppHelper appHelper;
    /**
     * Assigned inside the focus task's doInBackground, not in onCreate, so it stays null until a
     * first request has run.
     */
    private AudioManager audioManager;
    private BroadcastReceiver toolbarReceiver;
    private boolean foregroundStarted;

    public DecapolisWithout() {
        this.analytics = AnalyticsTracker.INSTANCE;
        this.appHelper = AppHelper.INSTANCE;
        this.foregroundStarted = false;
    }

    /**
     * Runs when focus is gained or a request is granted. Only a stored "phone" state is set back
     * to "none" and followed by AppHelper.restoreAudio; "music" or "none" is left as it is.
     */
    private void resetPhoneStatus() {
        if (this.appHelper.getAudioState(getApplicationContext()).equals("phone")) {
            this.appHelper.setAudioState(getApplicationContext(), "none");
            this.appHelper.restoreAudio(this.serviceContext.getApplicationContext());
        }
    }

    private void startForegroundNotification(Context context) {
        // foregroundStarted becomes true only after startForeground succeeds. After a failure, the
        // next onStartCommand repeats this whole block, and bindNotificationActions replaces the
        // receiver it registered before.
        if (!foregroundStarted) {
            // channelId must be set here, before createNotificationChannel and the builder both
            // read it.
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();
            Intent contentIntent = new Intent(context, HomeActivity.class);
            // Picks one of two notification layouts by API level: Lollipop (21) and up, or below
            // it.
            int layoutId = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.layout.faithfulness_therein : R.layout.office_commanded;
            RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
            bindNotificationActions(contentView, getApplicationContext());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.osightMighty))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(contentView)
                    .build();
            // The expanded view uses the same RemoteViews, so it shows the same six buttons as the
            // collapsed notification.
            notification.bigContentView = contentView;
            try {
                startForeground(6489, notification);
                foregroundStarted = true;
                appHelper.setToolbarServiceRunning(getApplicationContext(), true);
            } catch (Exception e) {
                // A failure is only logged, and the running flag is not set.
                analytics.trackEvent(context, "Tool service", "User country", "Error: " + e.toString());
            }
            // handler and focusTask are created in onCreate under this same option check.
            if (appHelper.isAudioFocusEnabled(context)) {
                pollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread and only starts the task; the focus request
                        // itself happens in doInBackground.
                        focusTask.execute(new Void[0]);
                    }
                };
                handler.postDelayed(pollRunnable, 5000L);
            }
        }
    }

    /**
     * Scheduled 5 seconds after a transient loss. updateMusicState runs first, then an in-call or
     * in-communication mode also writes "phone"; any other mode keeps whatever updateMusicState
     * left.
     */
    private void checkAudioMode() {
        updateMusicState();
        int audioMode = audioManager.getMode();
        if (audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION) {
            appHelper.setAudioState(getApplicationContext(), "phone");
        }
    }

    /**
     * A null pendingTask means no retry loop was ever scheduled. cancel(true) also interrupts a
     * retry already running. The field is not cleared, and a second cancel on the same future has
     * no effect.
     */
    private void cancelScheduledTask() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    /**
     * The checks run in order, so when music is active and AppHelper.isInCall(0) is also true, the
     * "phone" written second wins. When neither holds, the stored state is not touched.
     */
    private void updateMusicState() {
        if (audioManager.isMusicActive()) {
            appHelper.setAudioState(getApplicationContext(), "music");
        }
        if (appHelper.isInCall(0)) {
            appHelper.setAudioState(getApplicationContext(), "phone");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        // Later code reaches the focus helpers only through this same option check or through null
        // checks.
        if (appHelper.isAudioFocusEnabled(this)) {
            focusTask = new AudioFocusTask(this);
            scheduler = Executors.newSingleThreadScheduledExecutor();
            handler = new ServiceHandler(this);
        }
        // Calling this here as well as in onStartCommand shows the notification as soon as the
        // service exists; foregroundStarted keeps the second call from rebuilding it.
        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // audioManager and focusListener are set only after a request has run in the background
        // task, so either may still be null here.
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        appHelper.setToolbarServiceRunning(getApplicationContext(), false);
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
        // Ends the focus rechecks and retries with the service.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (toolbarReceiver != null) {
            // Unregisters on the application context, the same one bindNotificationActions
            // registered on, because startForegroundNotification passes getApplicationContext().
            getApplicationContext().unregisterReceiver(toolbarReceiver);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // goes through onCreate and onStartCommand again, with a null intent, which this method
        // does not read.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears both flags and the pending first request but neither stops the service nor
        // unregisters the receiver; that is left to onDestroy.
        appHelper.setToolbarServiceRunning(getApplicationContext(), false);
        appHelper.setServiceActive(getApplicationContext(), false);
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * All six PendingIntents share request code 1 but carry different actions, and intents with
     * different actions do not match, so each button keeps its own broadcast. Every call replaces
     * the receiver of the six actions on the given context, which onDestroy unregisters.
     */
    public void bindNotificationActions(RemoteViews contentView, Context context) {
        Intent bookIntent = new Intent("Bible");
        Intent bookmarkIntent = new Intent("Favorites");
        Intent noteIntent = new Intent("Notes");
        Intent dailyIntent = new Intent("Daily");
        Intent randomIntent = new Intent("Random");
        Intent settingsIntent = new Intent("Settings");
        PendingIntent bookPendingIntent = PendingIntent.getBroadcast(context, 1, bookIntent, 0);
        PendingIntent bookmarkPendingIntent = PendingIntent.getBroadcast(context, 1, bookmarkIntent, 0);
        PendingIntent notePendingIntent = PendingIntent.getBroadcast(context, 1, noteIntent, 0);
        PendingIntent dailyPendingIntent = PendingIntent.getBroadcast(context, 1, dailyIntent, 0);
        PendingIntent randomPendingIntent = PendingIntent.getBroadcast(context, 1, randomIntent, 0);
        PendingIntent settingsPendingIntent = PendingIntent.getBroadcast(context, 1, settingsIntent, 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Bible");
        intentFilter.addAction("Favorites");
        intentFilter.addAction("Notes");
        intentFilter.addAction("Daily");
        intentFilter.addAction("Random");
        intentFilter.addAction("Settings");
        if (toolbarReceiver != null) {
            context.unregisterReceiver(toolbarReceiver);
        }
        context.registerReceiver(toolbarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    Intent nextActIntent = null;
                    // The tap is logged before anything else, so it is recorded even when no
                    // screen opens.
                    analytics.trackEvent(context, "Toolbar", "Action", action);
                    // Closes open system dialogs, such as the expanded notification shade, before
                    // a screen is started.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // Remembers the tapped action as "ExtraData" in the app's preference file,
                    // where HomeActivity picks it up.
                    appHelper.getPreferences(getApplicationContext(), "ToolbarPreferenceKey").edit().putString("ExtraData", action).apply();
                    // Until AppHelper reports the app ready, every action goes to TempleOffered
                    // with the action string as its "Action" extra instead of to that action's own
                    // screen.
                    if (!appHelper.isAppReady(getApplicationContext())) {
                        nextActIntent = new Intent(context.getApplicationContext(), TempleOffered.class);
                        nextActIntent.putExtra("Action", intent.getAction());
                    } else {
                        // A null or unmatched action leaves nextActIntent null, so nothing is
                        // started.
                        switch (action) {
                            case "Random":
                                nextActIntent = new Intent(context.getApplicationContext(), RandomVerseActivity.class);
                                break;
                            case "Bible":
                                nextActIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
                                break;
                            case "Daily":
                                nextActIntent = new Intent(context.getApplicationContext(), RandomVerseActivity.class);
                                // Index order: 0 feeds "ChapQuant", 1 "v_text", 2 "b_id", 3
                                // "b_name", 4 "v_number", 5 "c_number", 7 "imgBg"; index 6 is
                                // skipped. A non-empty list needs at least 8 entries. An empty
                                // list opens RandomVerseActivity without extras, as "Random" does.
                                ArrayList<String> dailyVerse = appHelper.getDailyVerse(context);
                                if (dailyVerse.size() > 0) {
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric entry, and then nothing after it in onReceive
                                    // runs.
                                    int chapterQuantity = Integer.parseInt(dailyVerse.get(0));
                                    String text = dailyVerse.get(1);
                                    int books_id = Integer.parseInt(dailyVerse.get(2));
                                    String book_name = dailyVerse.get(3);
                                    int verse_number = Integer.parseInt(dailyVerse.get(4));
                                    int chapter_number = Integer.parseInt(dailyVerse.get(5));
                                    int bg_id = Integer.parseInt(dailyVerse.get(7));
                                    nextActIntent.putExtra("ChapQuant", chapterQuantity);
                                    nextActIntent.putExtra("v_text", text);
                                    nextActIntent.putExtra("b_name", book_name);
                                    nextActIntent.putExtra("v_number", verse_number);
                                    nextActIntent.putExtra("c_number", chapter_number);
                                    nextActIntent.putExtra("b_id", books_id);
                                    nextActIntent.putExtra("imgBg", bg_id);
                                    // Only this path adds "from" set to "daily"; the plain
                                    // "Random" path opens the same activity without it.
                                    nextActIntent.putExtra("from", "daily");
                                    break;
                                } else {
                                    break;
                                }
                            case "Favorites":
                                nextActIntent = new Intent(context.getApplicationContext(), FavoritesActivity.class);
                                break;
                            case "Notes":
                                nextActIntent = new Intent(context.getApplicationContext(), NotesActivity.class);
                                break;
                            case "Settings":
                                nextActIntent = new Intent(context.getApplicationContext(), BesideImmediately.class);
                                break;
                        }
                    }
                    if (nextActIntent != null) {
                        // NEW_TASK is required to start an activity from the receiver rather than
                        // from an activity. CLEAR_TOP reuses an existing instance of the target,
                        // finishing the activities above it.
                        nextActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nextActIntent);
                    }
                }
            }
        }, intentFilter);
        contentView.setOnClickPendingIntent(R.id.ttarriedJeduthun, bookPendingIntent);
        contentView.setOnClickPendingIntent(R.id.foverthrownSeparation, bookmarkPendingIntent);
        contentView.setOnClickPendingIntent(R.id.isustainConsorted, notePendingIntent);
        contentView.setOnClickPendingIntent(R.id.ncompanyCircumcision, dailyPendingIntent);
        contentView.setOnClickPendingIntent(R.id.idiligentlyPersuaded, randomPendingIntent);
        contentView.setOnClickPendingIntent(R.id.glettersFollowed, settingsPendingIntent);
    }

    /**
     * Notification channels exist only from API 26 (O); below that this does nothing and the
     * builder ignores channelId. IMPORTANCE_LOW shows the notification without sound. Creating a
     * channel again with the same id does not change the importance it already has.
     */
    public void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Each instance requests focus once, in doInBackground on a background thread. It is an inner
     * class, so it reads and replaces the service's fields directly.
     */
    private class AudioFocusTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<DecapolisWithout> serviceRef;

        AudioFocusTask(DecapolisWithout service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // audioManager is fetched again on every run.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested only when AppHelper reports no call and no music is playing.
            // Otherwise the task ends without creating a listener or requesting focus.
            if (audioManager != null && !appHelper.isInCall(0) && !audioManager.isMusicActive()) {
                focusListener = new AudioManager.OnAudioFocusChangeListener() {
                    private void recheckAudioMode() {
                        checkAudioMode();
                    }

                    // Run by the 60-second retry on the scheduler thread. It records the current
                    // music or call state, then asks again with a new task.
                    private void restartFocusTask() {
                        updateMusicState();
                        focusTask.cancel(true);
                        // An AsyncTask runs only once, so a fresh one is needed
                        focusTask = new AudioFocusTask(DecapolisWithout.this);
                        focusTask.execute(new Void[0]);
                    }

                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and any other value match no case and
                        // are ignored.
                        switch (focusChange) {
                            // A transient loss rechecks the audio mode 5 seconds later, on the
                            // service's scheduler.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                scheduler.schedule(() -> recheckAudioMode(), 5000L, TimeUnit.MILLISECONDS);
                                break;
                            // For AUDIOFOCUS_NONE the request is repeated at once with a new task.
                            case AudioManager.AUDIOFOCUS_NONE:
                                focusTask.cancel(true);
                                focusTask = new AudioFocusTask(DecapolisWithout.this);
                                focusTask.execute(new Void[0]);
                                break;
                            // A permanent loss releases focus and retries every 60 seconds, the
                            // first retry after 60 seconds. The retries continue until a gain or a
                            // granted request cancels pendingTask; a new loss replaces them.
                            case AudioManager.AUDIOFOCUS_LOSS:
                                audioManager.abandonAudioFocus(focusListener);
                                cancelScheduledTask();
                                pendingTask = scheduler.scheduleWithFixedDelay(() -> restartFocusTask(), 60L, 60L, TimeUnit.SECONDS);
                                break;
                            case AudioManager.AUDIOFOCUS_GAIN:
                                cancelScheduledTask();
                                // A gain stops the retry loop and turns a stored "phone" state
                                // back to "none".
                                resetPhoneStatus();
                                break;
                        }
                    }
                };

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Object lock = new Object();
                    // Voice-communication usage with speech content asks for focus as a call
                    // would; the pre-O branch matches this by using STREAM_VOICE_CALL.
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    // Accepting delayed gain lets the request return AUDIOFOCUS_REQUEST_DELAYED.
                    // That result matches no case below, and focus then arrives later as
                    // AUDIOFOCUS_GAIN in the listener.
                    AudioFocusRequest focusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                    .setAudioAttributes(audioAttributes)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(focusListener)
                                    .build();
                    int res = audioManager.requestAudioFocus(focusRequest);
                    synchronized (lock) {
                        // A failed request does nothing and schedules no retry from here. A grant
                        // does what a later AUDIOFOCUS_GAIN does: stops retries and resets a
                        // "phone" state.
                        switch (res) {
                            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                                break;
                            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                                cancelScheduledTask();
                                resetPhoneStatus();
                        }
                    }
                } else {
                    // Before O, focus is requested on STREAM_VOICE_CALL with the same listener,
                    // and the result is handled as above.
                    int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                    switch (result) {
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            cancelScheduledTask();
                            resetPhoneStatus();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Static, so it holds no strong link to the service, and it has no handleMessage override. The
     * service uses it only to post and remove pollRunnable.
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<DecapolisWithout> serviceRef;

        public ServiceHandler(DecapolisWithout service) {
            serviceRef = new WeakReference<>(service);
        }
    }
}
