/*
 * Plays one AudioItem at a time through a PlayerManager, moving through a playlist it shares by
 * reference with the screen that handed it over. Every new item goes through startItem, which
 * releases the old player, saves its position in the bound audio cache and opens the new source.
 * Player events come back through onPlayerPrepared, onPlayerCompletion and onPlayerError, which
 * ignore any manager that is no longer current. Every state change passes through
 * broadcastPlaybackState, which also drives the progress timer and the foreground notification.
 * Live streams add handler-posted polls of their status page.
 */
package net.mivorio.dev354080.app396480;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The playback service the screens bind and then drive with start intents (play, pause, stop,
 * next, previous). It plays the playlist a screen hands over: assets under the playlist's folder,
 * remote files (from the audio cache when it holds them) and live streams, whose song title it
 * polls from the server's status page. It reports what happens in broadcasts that the screens'
 * receivers read, all with CATEGORY_DEFAULT and limited to this app.
 */
public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * All the action and broadcast names below are built from this prefix.
     */
    static final String PACKAGE = "net.mivorio.dev354080.app396480";

    /**
     * onStartCommand matches these through the get*Action methods rather than directly.
     */
    public static final String ACTION_PLAY = PACKAGE + ".action.PLAY";
    public static final String ACTION_PAUSE = PACKAGE + ".action.PAUSE";
    public static final String ACTION_STOP = PACKAGE + ".action.STOP";
    public static final String ACTION_NEXT = PACKAGE + ".action.NEXT";
    public static final String ACTION_PREVIOUS = PACKAGE + ".action.PREVIOUS";

    /** PLAY: the playlist index to play; -1 or none plays the playlist's current track (or 0). */
    public static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
    /** PLAY and STATE_CHANGED: the player type, 0 for the player screens, 1 for the soundboard. */
    public static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";
    /** STATE_CHANGED: the PlaybackState name. */
    public static final String EXTRA_STATE = PACKAGE + ".extra.STATE";
    /** POSITION_CHANGED: the position in ms. */
    public static final String EXTRA_SEEK_POSITION = PACKAGE + ".extra.SEEK_POSITION";
    /** ERROR: the message to show. */
    public static final String EXTRA_ERROR_MESSAGE = AudioCacheService.EXTRA_ERROR_MESSAGE;

    /**
     * TRACK_CHANGED goes out only when the new item has a different URI; STATE_CHANGED goes out on
     * every state change.
     */
    public static final String BROADCAST_STATE_CHANGED = PACKAGE + ".broadcast.STATE_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PACKAGE + ".broadcast.TRACK_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PACKAGE + ".broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PACKAGE + ".broadcast.POSITION_CHANGED";
    public static final String BROADCAST_ERROR = PACKAGE + ".broadcast.ERROR";

    /** Spacing of the status page polls of a live stream (StreamInfoCallback2). */
    static final long SHOUTCAST_INFO_DELAY_ONLINE = 60000L;
    /**
     * Each OFFLINE constant pairs with an ONLINE one, with a longer spacing or, for the tries, a
     * lower count.
     */
    static final long SHOUTCAST_INFO_DELAY_OFFLINE = 120000L;
    /** Spacing of the song title polls after a title came (TrackChangeCallback floors it at 10 s). */
    static final long TRACK_INFO_DELAY_ONLINE = 15000L;
    static final long TRACK_INFO_DELAY_OFFLINE = 30000L;
    /** Spacing after a poll without a title (TrackChangeCallback caps it at 60 s). */
    static final long TRACK_INFO_RETRY_DELAY_ONLINE = 30000L;
    static final long TRACK_INFO_RETRY_DELAY_OFFLINE = 60000L;
    /** Polls without a title in a row after which the song title polling stops. */
    static final int TRACK_INFO_MAX_TRIES_ONLINE = 10;
    static final int TRACK_INFO_MAX_TRIES_OFFLINE = 3;

    private static final String TAG = "AudioService";
    /**
     * The same id is used for startForeground and updateNotification, so an update replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    // Read and written by the service's helper classes (connection, callbacks, tasks).
    Handler handler;
    AudioCacheService cacheService;
    /**
     * Tells onDestroy whether there is a cache binding to undo.
     */
    boolean cacheServiceBound;
    /**
     * Starts Stopped. Every change in this class is followed by broadcastPlaybackState.
     */
    PlaybackState state = PlaybackState.Stopped;
    /** The item playing, with a live stream's current song as its title. */
    AudioItem currentItem;
    /** The player of the current item; a released one stays here, no longer ready. */
    PlayerManager playerManager;
    /** The player while it streams from the network, else null. */
    PlayerManager currentStream;
    /** Plays the current URL again; the error check schedules it once after a stream fails. */
    Runnable retryPlaybackTask;
    /**
     * Set by the retry (or a restart) and cleared when the next item starts, so that a stream
     * failing again while it plays is reported, not retried without end.
     */
    boolean retrying;
    /**
     * Counts polls without a title against the MAX_TRIES constants; it is reset when a live stream
     * finishes preparing.
     */
    int trackInfoTries;

    private Playlist playlist;
    /**
     * Kept from the last PLAY intent that carried the extra.
     */
    private int playerType;
    private boolean debug;
    /**
     * Set by the PAUSE intent and cleared by play, next, previous and playDownloaded.
     */
    private boolean pausedByUser;
    /**
     * requestFocus asks the system only while this is not Focused.
     */
    private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    /** Position to seek to once the player is prepared (a remote file's saved position). */
    private int resumePosition;
    /**
     * Runs AudioServiceTask, and is started and stopped only in broadcastPlaybackState and
     * onDestroy.
     */
    private RepeatingTimer progressTimer;
    private AudioCacheConnection cacheConnection;
    /**
     * Stays null unless playsDownloads is true, which is why onDestroy checks it before
     * unregistering.
     */
    private AutoplayReceiver autoplayReceiver;
    private StreamInfoCallback2 streamInfoCallback;
    /** Hands the song title polls of the current live stream to a TrackChangeCallback. */
    private TrackInfoFetch trackInfoFetch;
    /**
     * There is at most one pending request of each kind, because scheduling one cancels the one
     * before it.
     */
    private StatusRequest trackInfoRequest;
    private StatusRequest shoutcastInfoRequest;
    /** The tag read of a remote file, or the status check after a stream failed. */
    private Cancellable metadataTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first, before anything can post to it.
        handler = new Handler();
        progressTimer = new RepeatingTimer(new AudioServiceTask(this));
        streamInfoCallback = new StreamInfoCallback2(this);

        // The cache gives remote files their cached copy and saved position.
        cacheConnection = new AudioCacheConnection(this);
        // Until the connection arrives, cacheService is null, so cachedPath, savedPosition and
        // savePosition skip the cache.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (!playsDownloads()) {
            return;
        }
        IntentFilter filter = new IntentFilter(AudioCacheService.ACTION_DOWNLOADED);
        filter.addAction(AudioCacheService.ACTION_ALREADY_IN_CACHE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        autoplayReceiver = new AutoplayReceiver(this);
        // From TIRAMISU on, a runtime receiver takes an exported flag; RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(autoplayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(autoplayReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // releasePlayer saves the position through cacheService, so it has to run before the cache
        // is unbound below.
        releasePlayer();
        abandonFocus();
        progressTimer.stop();
        // Removes the notification, whatever the state.
        stopForeground(true);
        if (autoplayReceiver != null) {
            unregisterReceiver(autoplayReceiver);
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheService = null;
        }
        super.onDestroy();
    }

    /**
     * The screens bind with their START or PLAY intent; binding acts on neither, the start
     * intents that follow do.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, each holding this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            // Without the extra, the last player type is kept.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (getPauseAction().equals(action)) {
            // Marked before pausing, so a later focus gain does not resume this pause.
            pausedByUser = true;
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            next();
        } else if (getPreviousAction().equals(action)) {
            previous();
        }
        // The system does not recreate the service after killing it unless start intents are
        // pending.
        return START_NOT_STICKY;
    }

    //------------------------------
    // What the screens call
    //------------------------------

    /** The actions this service class handles; a subclass names its own. */
    public String getPlayAction() {
        // onStartCommand compares against these, so a subclass that renames them answers only its
        // own names.
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    /**
     * Whether the downloads asked with AUTOPLAY play here. Only the soundboard asks for them, so
     * only its service (SoundboardService) listens; another service holding the file stays put.
     */
    boolean playsDownloads() {
        return false;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Takes the screen's playlist by reference: the screen and the service then move one list.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** 0 for the player screens, 1 for the soundboard; STATE_CHANGED carries it. */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /** The binding screen's debug flag: when set, the service logs its state changes. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Whether a pause is the user's own; only a pause that lost audio focus caused ends on regain. */
    public void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    public PlaybackState getState() {
        return state;
    }

    /** Playing, or preparing to play. */
    public boolean isPlaying() {
        return state == PlaybackState.Playing || state == PlaybackState.Preparing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isActive() {
        return !isStopped();
    }

    /** Whether the current item plays from the network rather than from an asset or cached file. */
    public boolean isStreaming() {
        return currentStream != null;
    }

    /** The position in the current track in ms, -1 when no player is ready. */
    public int getPosition() {
        return playerManager != null ? playerManager.getPosition() : -1;
    }

    /** The current track's length in ms, -1 when no player is ready: a screen's seek bar spans it. */
    public int getDuration() {
        return playerManager != null ? playerManager.getDuration() : -1;
    }

    /**
     * Moves the current track to ms; while it is still preparing, it starts there.
     */
    public void seekTo(int ms) {
        // A seek that comes while Paused before preparing finished, or while Stopped, is dropped;
        // only a ready player or the Preparing state keeps it.
        if (playerManager != null && playerManager.isReady()) {
            playerManager.seekTo(ms);
            // A remote file's new position is also stored in the cache.
            savePosition(ms);
        } else if (state == PlaybackState.Preparing) {
            resumePosition = ms;
        }
    }

    /** The playlist holds the repeat mode and play order; OFF and SEQUENTIAL without one. */
    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The current item's title (a live stream's song), or R.string.no_track. */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    //------------------------------
    // Commands
    //------------------------------

    /**
     * Plays the playlist's track at index. The current track, when paused, resumes instead, and
     * goes on when playing: the play button sends the current index again.
     */
    final void play(int index) {
        // A missing or empty list ignores the command.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // Example: index -1 with current index 3 plays track 3; with current index -1, nothing
            // chosen yet, it plays track 0.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        playlist.setCurrentIndex(index);
        pausedByUser = false;
        // Same URI while not stopped: Paused resumes, and Playing or Preparing carries on
        // untouched. A stopped service starts the item afresh.
        if (state != PlaybackState.Stopped && AudioItem.areSame(item, currentItem)) {
            if (state == PlaybackState.Paused) {
                resume();
            }
            return;
        }
        startItem(item, null);
    }

    final void pause() {
        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
            // A ready player's position is stored in the cache as it pauses.
            if (playerManager.isReady()) {
                playerManager.pause();
                savePosition(playerManager.getPosition());
            }
            // A player still preparing stays unstarted (onPlayerPrepared starts only Preparing).
            state = PlaybackState.Paused;
            broadcastPlaybackState();
        }
    }

    private void resume() {
        // A player still preparing goes back to Preparing, so onPlayerPrepared starts it once it
        // is ready.
        if (playerManager.isReady()) {
            requestFocus();
            playerManager.start();
            state = PlaybackState.Playing;
        } else {
            state = PlaybackState.Preparing;
        }
        broadcastPlaybackState();
    }

    /** Releases the player and ends the started state; a bound screen keeps the service. */
    final void stop() {
        // releasePlayer runs before currentItem is cleared, because savePosition needs the item to
        // find its cache entry.
        releasePlayer();
        abandonFocus();
        // The stopped track is no longer current, so the screens' cache tasks mark its row Stopped.
        currentItem = null;
        state = PlaybackState.Stopped;
        broadcastPlaybackState();
        stopSelf();
    }

    /** The next track in play order; past the last one only ALL_TRACKS wraps. */
    final void next() {
        // moveToNext returning false leaves playback as it is.
        if (playlist != null && playlist.moveToNext(TrackTrigger.MANUAL)) {
            pausedByUser = false;
            startItem(playlist.getCurrentItem(), null);
        }
    }

    final void previous() {
        if (playlist != null && playlist.moveToPrevious()) {
            pausedByUser = false;
            startItem(playlist.getCurrentItem(), null);
        }
    }

    /**
     * A download asked with AUTOPLAY is done (or was cached already): its item is played from the
     * file, when the service's playlist holds it.
     */
    final void playDownloaded(String uri, String path) {
        // A URI that is not in the list, or a missing list, is ignored.
        int index = playlist != null ? playlist.indexOfUri(uri) : -1;
        if (index != -1) {
            playlist.setCurrentIndex(index);
            pausedByUser = false;
            // The downloaded path is passed on, so startItem skips the cache lookup.
            startItem(playlist.getItem(index), path);
        }
    }

    /**
     * Plays again from the URL, as the retry after a failure or to restart a stream. A failure of
     * this attempt is reported, not retried.
     */
    void playUrl(String url) {
        releasePlayer();
        // Set after releasePlayer and before opening, marking this attempt as the single retry.
        retrying = true;
        openUrl(url, true);
    }

    //------------------------------
    // Players
    //------------------------------

    /**
     * Starts a new player for item: an asset opens as folder/uri, a remote file from the cached
     * file (path, else the cache's own) when there is one, else from its URL.
     */
    private void startItem(AudioItem item, String path) {
        // Compared before currentItem is replaced, so replaying the same URI sends no
        // TRACK_CHANGED.
        boolean changed = !AudioItem.areSame(item, currentItem);
        // Released first, while currentItem still holds the old item, so the old position is saved
        // under the old item.
        releasePlayer();
        currentItem = item;
        retrying = false;
        // Read before the player opens; onPlayerPrepared seeks to it.
        resumePosition = savedPosition(item);
        if (item.getTrackType().isLiveStream()) {
            // Each live item gets its own fetcher. Other items leave the previous one in place,
            // and only a live stream's polls use it.
            trackInfoFetch = new TrackInfoFetch(new TrackChangeCallback(this), item.getTitle());
        }
        if (changed) {
            send(new Intent(BROADCAST_TRACK_CHANGED));
        }
        if (item.isAsset()) {
            PlayerManager manager = startPlayer(null);
            try {
                manager.open(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
            } catch (IOException e) {
                // An asset that fails to open goes to onPlayerError, which reports a non-live item
                // at once.
                onPlayerError(manager);
            }
        } else {
            if (path == null) {
                path = cachedPath(item);
            }
            // Example: a cached remote file opens from its path with remote false, so it gets no
            // currentStream and no retry task. Without a cached file, the URL opens with remote
            // true.
            openUrl(path != null ? path : item.getUri(), path == null);
        }
    }

    private void openUrl(String url, boolean remote) {
        PlayerManager manager = startPlayer(url);
        if (remote) {
            // Only network sources count as streams and get a retry task, which is built for this
            // URL.
            currentStream = manager;
            retryPlaybackTask = new UrlPlaybackTask(this, url);
        }
        try {
            manager.open();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // The manager is still the current one here, so onPlayerError handles it.
            onPlayerError(manager);
        }
    }

    private PlayerManager startPlayer(String url) {
        // Replacing the current manager makes any callback from an older one be ignored.
        playerManager = new PlayerManager(this, url);
        requestFocus();
        // Every new player passes through Preparing, which is broadcast before it opens.
        state = PlaybackState.Preparing;
        broadcastPlaybackState();
        return playerManager;
    }

    /** Ends the current player and everything polling for its item. */
    private void releasePlayer() {
        // Cancels every poll and task tied to the old item before its player goes.
        cancelTrackInfoRequest();
        cancelShoutcastInfoRequest();
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (retryPlaybackTask != null) {
            // Removed so that a pending retry for the old URL cannot fire after a new item starts.
            handler.removeCallbacks(retryPlaybackTask);
        }
        if (playerManager != null) {
            if (playerManager.isReady()) {
                // Only a ready player's position is saved.
                savePosition(playerManager.getPosition());
            }
            playerManager.release();
        }
        currentStream = null;
    }

    final void onPlayerPrepared(PlayerManager manager) {
        // Callbacks from a replaced player are ignored.
        if (manager != playerManager) {
            return;
        }
        if (resumePosition > 0) {
            manager.seekTo(resumePosition);
        }
        // Cleared after use.
        resumePosition = 0;
        // A pause that came while preparing keeps the player unstarted.
        if (state == PlaybackState.Preparing) {
            manager.start();
            state = PlaybackState.Playing;
            broadcastPlaybackState();
        }
        if (currentItem.getTrackType().isLiveStream()) {
            // The song title is read at once and then polled. The status poll, which restarts a
            // stream whose page shows no title, waits its full spacing, or a station that names
            // no songs would restart without pause.
            String url = currentItem.getMetadataUrl();
            resetTrackInfoTries();
            scheduleTrackInfoRequest(url, 0L);
            scheduleShoutcastInfoRequest(url, SHOUTCAST_INFO_DELAY_ONLINE);
        } else if (currentItem.isCacheable()) {
            // A remote file's tags may name it better than the playlist does.
            RemoteMetadataTask task = new RemoteMetadataTask(new ProgramResultCallback(this));
            // Kept so releasePlayer can cancel it.
            metadataTask = task;
            task.execute(currentItem.getUri());
        }
    }

    /**
     * The track ended: the playlist moves on by its repeat mode (ONE_TRACK stays, ALL_TRACKS
     * wraps, OFF stops after the last track) and its play order.
     */
    final void onPlayerCompletion(PlayerManager manager) {
        if (manager != playerManager) {
            return;
        }
        // A finished file is stored at 0, so it starts from the beginning next time.
        savePosition(0);
        manager.release();
        if (playlist != null && playlist.moveToNext(TrackTrigger.AUTOMATIC)) {
            startItem(playlist.getCurrentItem(), null);
        } else {
            stop();
        }
    }

    /**
     * A live stream's server status decides between one retry and which error to report
     * (PlaybackErrorCallback); any other source is reported at once.
     */
    final void onPlayerError(PlayerManager manager) {
        if (manager != playerManager) {
            return;
        }
        // The polls stop at once; a live stream then gets one status check, whose callback decides
        // what follows.
        cancelTrackInfoRequest();
        cancelShoutcastInfoRequest();
        if (currentItem.getTrackType().isLiveStream()) {
            LiveStreamMetadataTask check = new LiveStreamMetadataTask(new PlaybackErrorCallback(this));
            metadataTask = check;
            check.execute(currentItem.getMetadataUrl());
        } else {
            // showError stops playback before it broadcasts.
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /** The cached file of a remote item, null when the cache has none on disk. */
    private String cachedPath(AudioItem item) {
        if (cacheService == null || !item.isCacheable() || !cacheService.isCached(item.getUri())) {
            return null;
        }
        String path = cacheService.getPath(item.getUri());
        // A cache entry whose file is gone falls back to the URL.
        return new File(path).exists() ? path : null;
    }

    /** The position the cache keeps for a remote file (0 for other items or without the cache). */
    private int savedPosition(AudioItem item) {
        // Only remote files have a stored position.
        return cacheService != null && item.isCacheable() ? cacheService.getItem(item.getKey()).position : 0;
    }

    private void savePosition(int ms) {
        if (cacheService != null && currentItem != null && currentItem.isCacheable()) {
            cacheService.setProgress(currentItem.getKey(), ms);
        }
    }

    //------------------------------
    // Audio focus
    //------------------------------

    private void requestFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The request is made only when not already Focused. A refused request leaves focusState
        // unchanged, so the next start asks again.
        if (focusState != AudioFocusState.Focused && audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = AudioFocusState.Focused;
        }
    }

    private void abandonFocus() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        // Reset so that the next requestFocus asks again.
        focusState = AudioFocusState.NoFocusNoDuck;
    }

    /**
     * Another app's sound: a short one may play over ours at low volume (duck), else we pause.
     * Regained focus resumes a pause that the loss caused, not one the user made.
     */
    @Override
    public void onAudioFocusChange(int change) {
        // The volume is changed only on a ready player.
        boolean ready = playerManager != null && playerManager.isReady();
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = AudioFocusState.Focused;
            if (ready) {
                playerManager.setVolume(1f);
            }
            if (state == PlaybackState.Paused && !pausedByUser) {
                resume();
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            focusState = AudioFocusState.NoFocusCanDuck;
            if (ready) {
                // Ducked to a tenth of full volume.
                playerManager.setVolume(0.1f);
            }
        } else {
            // Any other change, a permanent loss included, pauses without setting pausedByUser, so
            // a later gain resumes playback.
            focusState = AudioFocusState.NoFocusNoDuck;
            pause();
        }
    }

    //------------------------------
    // Broadcasts and notification
    //------------------------------

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage keeps the broadcast inside this app, and the category lets it match receivers
        // whose filters list CATEGORY_DEFAULT.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * STATE_CHANGED with the state and player type. Every state change passes here, so the
     * position ticks run while playing and the service stays in the foreground until stopped.
     */
    void broadcastPlaybackState() {
        if (state == PlaybackState.Playing) {
            progressTimer.start();
            // startForeground on each Playing broadcast also refreshes the notification's text.
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            progressTimer.stop();
            // Paused keeps the service in the foreground; only Stopped removes the notification.
            if (state == PlaybackState.Stopped) {
                stopForeground(true);
            }
        }
        if (debug) {
            Log.d(TAG, state + " " + (currentItem != null ? currentItem.getUri() : ""));
        }
        send(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    /** POSITION_CHANGED with the position, on each timer tick while playing. */
    void updateProgress() {
        int position = getPosition();
        // Nothing is sent unless the service is playing and the player gives a position.
        if (state == PlaybackState.Playing && position >= 0) {
            send(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
    }

    /** Stops playback and sends ERROR with the message. */
    void showError(String message) {
        // The Stopped broadcast goes out before ERROR.
        stop();
        send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    /** NOW_PLAYING_TEXT_CHANGED: the current item's title changed. */
    void notifyMetadataChanged() {
        send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    /** A song title poll ended, whatever it found. */
    void broadcastTrackInfo() {
        notifyMetadataChanged();
    }

    /** A tag read ended, whatever it found. */
    void broadcastProgramInfo() {
        notifyMetadataChanged();
    }

    Notification buildNotification() {
        // An ongoing notification carrying the now-playing text.
        return new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name)).setContentText(getNowPlayingText())
                .setOngoing(true).getNotification();
    }

    /** Shows the notification while the service plays or is paused. */
    void updateNotification(Notification notification) {
        // Checked so that an update arriving after stop does not show the notification again.
        if (state != PlaybackState.Stopped) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    //------------------------------
    // Live stream polls
    //------------------------------

    void resetTrackInfoTries() {
        trackInfoTries = 0;
    }

    void cancelTrackInfoRequest() {
        if (trackInfoRequest != null) {
            trackInfoRequest.cancel();
            trackInfoRequest = null;
        }
    }

    /**
     * Reads the song title from the status page at url after ms; TrackChangeCallback gets it on
     * the main thread, with the stream's own title as the alternative.
     */
    void scheduleTrackInfoRequest(String url, long ms) {
        // Cancels any pending title request first, so only one is ever queued.
        cancelTrackInfoRequest();
        trackInfoRequest = new StatusRequest(this, url, trackInfoFetch);
        handler.postDelayed(trackInfoRequest, ms);
    }

    void cancelShoutcastInfoRequest() {
        if (shoutcastInfoRequest != null) {
            shoutcastInfoRequest.cancel();
            shoutcastInfoRequest = null;
        }
    }

    /** Reads the status page at url after ms; StreamInfoCallback2 gets it on the main thread. */
    void scheduleShoutcastInfoRequest(String url, long ms) {
        // Cancels any pending status request first, so only one is ever queued.
        cancelShoutcastInfoRequest();
        shoutcastInfoRequest = new StatusRequest(this, url, streamInfoCallback);
        handler.postDelayed(shoutcastInfoRequest, ms);
    }
}
