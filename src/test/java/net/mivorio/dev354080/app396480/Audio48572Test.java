/*
 * Exercises the soundboard screen Audio48572 over the real services and the stub media server. The
 * tests cover launching from the dashboard, refreshing and then reloading the saved playlist,
 * playback controls, repeat modes and sharing. They also cover setting sounds through a fake media
 * store, track info, the cache entry actions, going to the current track and what leaving the
 * screen does. setUp reports external storage as mounted and makes a fresh ScreenHost. open() then
 * waits for the service, the cache and all eight rows, and registers 3000 ms media for the list.
 * Context menu entries are found by group id, so each test names the action it wants and not its
 * position.
 */
package net.mivorio.dev354080.app396480;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The soundboard, opened as the dashboard opens it, over the real playback and cache
 * services (ScreenHost) and the stub media server. Its list: three clips, the remote clip, the live
 * stream, then the remote playlist's three files.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio48572Test {
    /**
     * Row positions in the eight-row list and the total, the same layout the player test uses.
     */
    private static final int CLIP = 0, REMOTE = 3, STREAM = 4, FROM_PLAYLIST = 5, TRACKS = 8;
    /**
     * Shared prefix of the playlist manager's broadcast actions; PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED is appended to it.
     */
    private static final String MANAGER = "net.mivorio.dev354080.app396480.Audio48572.PlaylistManager.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenHost host;
    private ActivityController<Audio48572> controller;
    private Audio48572 screen;

    @BeforeClass
    public static void startServer() throws Exception {
        StubMediaServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Before
    public void setUp() {
        // Storage is reported as mounted before every screen starts, since some tests write sound
        // files under the external directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new ScreenHost();
    }

    @Test
    public void dashboardCellOpensTheListARefreshExpandsItAndALaterStartLoadsTheSavedOne() throws Exception {
        // The dashboard is launched with MAIN and LAUNCHER, as a launcher starts it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        open(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("Clip 1", title(CLIP));
        assertEquals("clip3.wav", title(TRACKS - 1));
        // The ad banner must sit directly inside contentLayout.
        assertSame(screen.findViewById(R.id.contentLayout), screen.findViewById(R.id.ad_banner).getParent());

        // Refresh shows progress in place of its button until the expanded playlist arrives.
        MenuItem refresh = menu().findItem(R.id.refresh);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        // Right after the refresh is picked, the item shows a progress view in place of its
        // button; the view is cleared once the expanded list arrives.
        assertNotNull(refresh.getActionView());
        assertTrue(host.runUntil(() -> refresh.getActionView() == null));
        assertEquals(TRACKS, screen.getListView().getCount());

        // The next start loads the playlist saved after expanding.
        controller.pause().stop().destroy();
        // Registered after the first screen is destroyed, so only broadcasts from the next start
        // are heard.
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(MANAGER + "PLAYLIST_LOADED");
        filter.addAction(MANAGER + "PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        open();
        // Exactly one broadcast, PLAYLIST_LOADED, so the list came from the save and was not
        // expanded again.
        assertEquals(asList(MANAGER + "PLAYLIST_LOADED"), heard);
        assertEquals("clip3.wav", title(TRACKS - 1));
    }

    @Test
    public void aTappedRowPlaysTheControlsActThroughTheServiceAndTheBarFollows() throws Exception {
        open();
        AudioService service = screen.service;
        screen.getListView().performItemClick(null, 1, 1);
        assertTrue(host.runUntil(() -> service.isPlaying() && screen.playlist.isCurrentIndex(1)));
        // 1100 ms of idling puts the label at 0:01 and the bar at 1000 ms or more, against the
        // service's own duration as max.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView time = (TextView) screen.findViewById(R.id.time_current);
        assertEquals("0:01", time.getText().toString());
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seek_bar);
        assertEquals(service.getDuration(), bar.getMax());
        assertTrue(bar.getProgress() >= 1000);

        click(R.id.pause);
        assertTrue(service.isPaused());
        // Paused, the time label blinks.
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Checks only that the visibility changed, whichever way the blink started.
        assertTrue(time.getVisibility() != shown);
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, time.getVisibility());
        // From Clip 2, next plays Clip 3 and prev comes back to Clip 2.
        click(R.id.next);
        assertEquals("Clip 3", service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Clip 2", service.getCurrentItem().getTitle());
        click(R.id.stop);
        assertTrue(service.isStopped());
    }

    @Test
    public void repeatIndicatorCyclesOffOneAllWithAToastAndTheSubmenuChecksTheStoredMode() throws Exception {
        open();
        // Each indicator click moves to the next mode in the order one track, all tracks, off. It
        // shows that mode's toast and the options submenu checks the matching entry, so three
        // clicks from off end at off again.
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        int[] items = {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off};
        for (int i = 0; i < modes.length; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], screen.service.getRepeatMode());
            assertTrue(menu().findItem(items[i]).isChecked());
        }
    }

    @Test
    public void shareSendsTheDescriptionOfTheItem() throws Exception {
        open();
        context(REMOTE, Audio48572.GROUP_SHARE);
        // For the remote row the shared text is listening_to applied to its title and uri joined
        // by a space.
        String remote = app.getString(R.string.listening_to, "Remote clip " + uri(REMOTE));
        assertEquals(remote, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // The menu's share describes the list's current item while the service plays nothing.
        screen.playlist.setCurrentIndex(CLIP);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(R.id.share));
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The share entry in the options menu sends ACTION_SEND describing Clip 1, the list's
        // current index.
        assertEquals(app.getString(R.string.listening_to, "Clip 1"), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsSoundMakesTheItemsSoundTheDefaultOfThatTypeAndRefusesALiveStream() throws Exception {
        MediaStoreProvider store = new MediaStoreProvider();
        // Registers the provider below for the media store authority, so inserted entries and the
        // file paths they name can be read back.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        open();
        context(CLIP, Audio48572.GROUP_NOTIFICATION_SOUND);
        assertTrue(host.runUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) != null));
        // The first entry's file holds exactly the bytes of the clip's asset, and the entry is
        // flagged as a notification sound.
        assertArrayEquals(asset("Audio48572/clip1.wav"), Files.readAllBytes(store.file(0).toPath()));
        assertEquals(Boolean.TRUE, store.entries.get(0).getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));

        // A remote file is downloaded for it.
        context(REMOTE, Audio48572.GROUP_ALARM_SOUND);
        assertTrue(host.runUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null));
        // The remote clip is downloaded and its copy is stored under the alarms directory, with
        // the same bytes as the asset the server sends.
        assertTrue(store.file(1).getPath().contains(Environment.DIRECTORY_ALARMS));
        assertArrayEquals(asset("Audio48572/clip1.wav"), Files.readAllBytes(store.file(1).toPath()));

        context(STREAM, Audio48572.GROUP_RINGTONE);
        // A live stream cannot be set: the toast names the ringtone type, and after the loopers
        // run no default ringtone exists.
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        host.run();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void trackInfoShowsTheTagsOrTheStreamsStatusAndAFailureSaysSo() throws Exception {
        AssetFileDescriptor asset = app.getAssets().openFd("Audio48572/clip1.wav");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2013");
        open();
        context(CLIP, Audio48572.GROUP_SHOW_INFO);
        View info = trackInfo();
        assertEquals("Clip 1", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("2013", text(info, R.id.year_text));
        // A section with no tag is hidden together with its heading, and a local asset has no
        // status section.
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        closeInfo();

        // start() again returns the running server so a status body can be set for the stream.
        StubMediaServer.start().setStatusBody("5,1,9,32,4,128,Live Song");
        context(STREAM, Audio48572.GROUP_SHOW_INFO);
        info = trackInfo();
        assertTrue(text(info, R.id.title_text).endsWith("Live Song"));
        String status = text(info, R.id.shoutcast_text);
        assertTrue(status, status.startsWith(app.getString(R.string.metadata_status_online)));
        // The counts 5 and 4 are the first and fifth fields of the status body, passed to the
        // listeners string.
        assertTrue(status, status.contains(app.getString(R.string.metadata_current_listeners, 5, 4)));

        // The fetch dialog shown again with no item to fetch (as a recreation may) gives up.
        closeInfo();
        // Shown with no item to fetch, the progress dialog gives up with the toast instead of
        // opening the info.
        screen.showDialog(Audio48572.DIALOG_GET_TRACK_INFO);
        host.run();
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());

        // Recreated while it fetches an asset's tags, before its list has loaded again, it shows
        // what the item holds.
        CountDownLatch gate = ScreenHost.holdBackgroundTasks();
        try {
            // The fetch starts on CLIP, the activity is recreated while the executor is held, and
            // the fetch dialog is shown again as a restore would show it.
            context(CLIP, Audio48572.GROUP_SHOW_INFO);
            screen = controller.recreate().get();
            screen.showDialog(Audio48572.DIALOG_GET_TRACK_INFO);
        } finally {
            gate.countDown();
        }
        // Once the gate opens, the info shows the item's own title even though the recreated list
        // has not loaded yet.
        assertEquals("Clip 1", text(trackInfo(), R.id.title_text));
    }

    @Test
    public void cacheEntriesDownloadCancelDeleteResetAndPlayInSoundboardPlaysTheDownload() throws Exception {
        open();
        AudioCacheService cache = screen.audioCache;
        String uri = uri(REMOTE);
        context(REMOTE, Audio48572.GROUP_DOWNLOAD);
        // The download entry fills the cache, after which the screen reports the uri as cached and
        // the cache knows the file's path.
        assertTrue(host.runUntil(() -> screen.isCached(uri)));
        File file = new File(cache.getPath(uri));
        context(REMOTE, Audio48572.GROUP_DOWNLOAD_DELETE);
        // The delete entry removes the downloaded file from disk.
        assertTrue(host.runUntil(() -> !file.exists()));

        // Cancel reaches the download the cache has running.
        cache.setStatus(uri, CacheState.DOWNLOADING);
        context(REMOTE, Audio48572.GROUP_DOWNLOAD_CANCEL);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
        assertEquals(uri, cancel.getStringExtra(AudioCacheService.EXTRA_FROM_URI));

        cache.setProgress(uri, 1500);
        context(REMOTE, Audio48572.GROUP_RESET_POSITION);
        // After the progress is set to 1500, reset position brings the saved position back to 0.
        assertEquals(0, cache.getItem(uri).position);

        // Downloaded first, then played from the file.
        cache.setStatus(uri, CacheState.NONE);
        // Every source, including the downloaded file's path that addMedia never registered, gets
        // 3000 ms of media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        context(REMOTE, Audio48572.GROUP_PLAY_IN_SOUNDBOARD);
        assertTrue(host.runUntil(() -> screen.service.isPlaying()));
        assertEquals(uri, screen.service.getCurrentItem().getUri());
        assertTrue(new File(cache.getPath(uri)).exists());
        // The service plays the remote uri without streaming, so it plays from the downloaded
        // file.
        assertFalse(screen.service.isStreaming());
    }

    /** The player screens' service, paused on a list holding the same file, stays paused. */
    @Test
    public void downloadAndPlayPlaysOnTheSoundboardsServiceOnly() throws Exception {
        // A player screen first plays Clip 1 on its own service and then pauses it.
        Audio48571 player = Robolectric.buildActivity(Audio48571.class,
                new Intent().setClassName(app, Audio48571.class.getName())).setup().get();
        AudioService other = host.service(AudioService.class);
        assertTrue(host.runUntil(() -> player.serviceBound && player.getListAdapter().getCount() == TRACKS));
        host.addMedia(player.playlist, 3000);
        player.getListView().performItemClick(null, CLIP, CLIP);
        assertTrue(host.runUntil(other::isPlaying));
        player.findViewById(R.id.pause).performClick();
        host.run();

        open();
        // The soundboard's row is also in the player's list, yet the play must go to the
        // soundboard's service and leave the paused player where it was.
        assertTrue(player.playlist.indexOfUri(uri(FROM_PLAYLIST)) != -1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        context(FROM_PLAYLIST, Audio48572.GROUP_PLAY_IN_SOUNDBOARD);
        assertTrue(host.runUntil(() -> screen.service.isPlaying()));
        assertEquals(uri(FROM_PLAYLIST), screen.service.getCurrentItem().getUri());
        assertTrue(other.isPaused());
        assertEquals("Clip 1", other.getCurrentItem().getTitle());
    }

    /** The options entry scrolls to the service's track, and says so when none plays. */
    @Test
    public void goToCurrentTrackSelectsThePlayingRowOrSaysThereIsNone() throws Exception {
        open();
        // With nothing playing, the entry only shows the no-current-track toast.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(R.id.goto_current_track));
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        screen.getListView().performItemClick(null, TRACKS - 1, TRACKS - 1);
        assertTrue(host.runUntil(() -> screen.service.isPlaying()));
        // After the last row starts playing and the list is moved back to row 0, the entry selects
        // the last row and shows no toast.
        screen.getListView().setSelection(0);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(R.id.goto_current_track));
        assertEquals(TRACKS - 1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingTheScreenStopsPlaybackAndLetsTheCacheGo() throws Exception {
        open();
        screen.getListView().performItemClick(null, CLIP, CLIP);
        assertTrue(host.runUntil(() -> screen.service.isPlaying()));
        AudioService service = screen.service;
        // Pausing and stopping the screen stops playback and clears the screen's audioCache field.
        controller.pause().stop();
        host.run();
        assertTrue(service.isStopped());
        assertNull(screen.audioCache);
    }

    private void open() throws Exception {
        // A plain launch by class name.
        open(new Intent().setClassName(app, Audio48572.class.getName()));
    }

    /** Starts the screen with the dashboard's intent and waits for its services and list. */
    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(Audio48572.class, intent).setup();
        screen = controller.get();
        // Waits for the service, the cache and all eight rows, then registers 3000 ms media for
        // the list so that any row can be played.
        assertTrue(host.runUntil(() -> screen.service != null && screen.audioCache != null
                && screen.getListView().getCount() == TRACKS));
        host.addMedia(screen.playlist, 3000);
    }

    private MenuBuilder menu() {
        // Builds the options menu as the panel does, create and then prepare, so the items reflect
        // current state such as the checked repeat mode.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Long-presses a row and picks the entry of the group, as the context menu offers it. */
    private void context(int row, int group) throws Exception {
        // Selects the first entry of the given group and returns; if no entry has that group, the
        // test fails.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterContextMenuInfo(null, row, row));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("no entry of group " + group);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private View trackInfo() throws Exception {
        assertTrue(host.runUntil(() -> screen.showingTrackInfo));
        // The dialog's scroll view, from which the section texts and headings are read.
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    /** Cancels the info dialog; Robolectric prepares a managed dialog only when it creates it. */
    private void closeInfo() throws Exception {
        // Cancels the info, drops the managed dialog so that the next request builds a fresh one,
        // and waits until the screen no longer reports it as showing.
        ShadowDialog.getLatestDialog().cancel();
        screen.removeDialog(Audio48572.DIALOG_TRACK_INFO);
        host.run();
        assertFalse(screen.showingTrackInfo);
    }

    private String title(int row) {
        // Title of the adapter's item at that row, not the text of a drawn view.
        return ((AudioItem) screen.getListAdapter().getItem(row)).getTitle();
    }

    private String uri(int row) {
        return ((AudioItem) screen.getListAdapter().getItem(row)).getUri();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private byte[] asset(String name) throws Exception {
        // Reads the whole asset so it can be compared byte for byte with the stored file.
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** The device's media store: it keeps the entries it is given and knows they are audio. */
    private static final class MediaStoreProvider extends ContentProvider {
        /**
         * Kept in insert order, so file(0) is the first sound set and file(1) the second.
         */
        final List<ContentValues> entries = new ArrayList<>();

        File file(int entry) {
            return new File(entries.get(entry).getAsString(MediaStore.MediaColumns.DATA));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            entries.add(values);
            // The returned id is the count after adding, so the first entry gets id 1.
            return ContentUris.withAppendedId(uri, entries.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as WAV audio.
            return "audio/x-wav";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries return null; the provider only records inserts.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
