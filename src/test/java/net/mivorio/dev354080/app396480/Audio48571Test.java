/*
 * Covers Audio48571 as a player over the real AudioService and AudioCacheService and the stub
 * media server. The tests open it from the dashboard and check that it adopts a service playlist
 * only when the list shares its id, and saves the adopted list for the next launch. They also
 * cover the controls, the seek bar, playback errors, the rows' cache states and the track info
 * dialog with its cancellable background task. host and service are created with each test
 * instance; open() fills controller and screen, so it must run before tap, click or info. tap
 * registers 5000 ms media for the current playlist on every call, because a test may replace the
 * playlist between taps.
 */
package net.mivorio.dev354080.app396480;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio48571, the soundboard's twin as a player, opened as the dashboard opens it over
 * the real playback and cache services (ScreenHost) and the stub media server. Its list: three
 * clips, the remote clip, the live stream, then the remote playlist's three files.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio48571Test {
    /**
     * Row positions in the eight-row list. CLIP is the first clip, REMOTE the remote clip and
     * STREAM the live stream; FROM_PLAYLIST is the first of the remote playlist's three files, and
     * TRACKS is the total.
     */
    private static final int CLIP = 0, REMOTE = 3, STREAM = 4, FROM_PLAYLIST = 5, TRACKS = 8;

    /**
     * JUnit builds a new instance for each test, so these field initialisers give every test a
     * fresh host and its own service.
     */
    private final ScreenHost host = new ScreenHost();
    private final AudioService service = host.service(AudioService.class);
    private ActivityController<Audio48571> controller;
    private Audio48571 screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // The live stream's status page returns this body. Its last field, Live Song, is what the
        // stream's info title ends with.
        StubMediaServer.start().setStatusBody("5,1,9,32,4,128,Live Song");
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Test
    public void dashboardCellListsTheExpandedTracksWithProgressAndATapPlaysOneAsAPlayer() throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Cell 5 of the dashboard grid opens this screen.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        controller = Robolectric.buildActivity(Audio48571.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        screen = controller.get();
        // No saved playlist: the arrays are expanded, with a progress in the action bar meanwhile.
        assertTrue(host.runUntil(() -> progressShown()));
        // The list is ready once the adapter holds all eight expanded tracks, and by then the
        // action bar progress must be gone.
        assertTrue(host.runUntil(() -> screen.serviceBound && screen.getListAdapter().getCount() == TRACKS));
        assertFalse(progressShown());
        assertEquals("Clip 1", screen.playlist.getItem(CLIP).getTitle());
        // Entries expanded from the remote playlist point at the stub server's paths.
        assertEquals(StubMediaServer.url("/audio/Audio48570/clip1.wav"), screen.playlist.getItem(FROM_PLAYLIST).getUri());
        assertSame(screen.playlist, service.getPlaylist());
        tap(FROM_PLAYLIST);
        // Tapping an expanded row puts the service into player mode, read through its private
        // playerType field.
        assertEquals(PlayerActivity.PLAYER_TYPE,
                (int) ReflectionHelpers.getField(service, "playerType"));
        // A row from the remote playlist shows its file name as the title.
        assertEquals("clip1.wav", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    /** Only a copy of its own list (same id, other tracks) is taken from the service. */
    @Test
    public void adoptsOnlyItsOwnListFromTheServiceSavesItForTheNextLoadAndShowsAnUnreadableAssetsOwnText() throws Exception {
        // A one-track list under a different id. The screen must leave it in the service and still
        // show its own eight tracks.
        Playlist another = new PlaylistExpander("Audio48602/list", "Audio48602/list").addTracks(
                new String[] {"clip1.wav"}, new String[] {"Clip"}, new String[] {""}, new String[] {"asset"}).build();
        service.setPlaylist(another);
        open();
        assertEquals(TRACKS, screen.getListAdapter().getCount());
        assertSame(another, service.getPlaylist());
        // The screen's own id, reused below so that the next list counts as this screen's.
        String id = screen.playlist.getId();
        controller.pause().stop().destroy();
        host.run();

        // The same id with different tracks. The screen adopts this list as it stands, so the
        // adapter shows one row.
        Playlist other = new PlaylistExpander(id, id).addTracks(new String[] {"gone.wav"},
                new String[] {"Gone"}, new String[] {"Not in the assets"}, new String[] {"asset"}).build();
        service.setPlaylist(other);
        open();
        assertSame(other, screen.playlist);
        assertEquals(1, screen.getListAdapter().getCount());

        // The asset cannot be opened, so the info shows what the item holds.
        context(0);
        assertEquals("Gone", info(R.id.title_text));
        assertEquals("Not in the assets", info(R.id.description_text));
        assertNull(info(R.id.artist_text));

        // Saved on leaving, the adopted list is what the next screen loads.
        controller.pause().stop().destroy();
        host.run();
        // With the service emptied, the next screen can get its list only from what was saved, and
        // that is signalled by a single PLAYLIST_LOADED broadcast.
        service.setPlaylist(null);
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("net.mivorio.dev354080.app396480.Audio48571.PlaylistManager.broadcast.PLAYLIST_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the launch, so the broadcast sent while the next screen loads is
        // counted.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        // A launch with no intent, so nothing but the saved list can supply the Gone track.
        controller = Robolectric.buildActivity(Audio48571.class).setup();
        screen = controller.get();
        assertTrue(host.runUntil(() -> screen.serviceBound));
        assertEquals(1, heard.size());
        assertEquals("Gone", screen.playlist.getItem(0).getTitle());
        assertSame(screen.playlist, service.getPlaylist());
    }

    @Test
    public void controlsActThroughTheServiceTheSeekBarFollowsAndSeeksAndTheTimeBlinksWhilePaused() throws Exception {
        open();
        tap(CLIP);
        // Two and a half seconds after the tap, progress should be at least 1500 ms, against the
        // 5000 ms max that tap registered.
        idle(2500);
        assertEquals(5000, screen.seekBar.getMax());
        int progress = screen.seekBar.getProgress();
        assertTrue(progress >= 1500);
        assertEquals(TimeFormatter.format(progress), screen.currentTimeText.getText().toString());
        // A drag to 1000 ms updates the label at once, before any looper runs. host.run then
        // brings the service to within 100 ms of that position.
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 1000, true);
        assertEquals("0:01", screen.currentTimeText.getText().toString());
        host.run();
        assertTrue("" + service.getPosition(), Math.abs(service.getPosition() - 1000) < 100);

        click(R.id.pause);
        assertTrue(service.isPaused());
        // While paused, the label is hidden at 500 ms and visible again at 1000 ms; after play it
        // stays visible.
        idle(500);
        assertEquals(View.INVISIBLE, screen.currentTimeText.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, screen.currentTimeText.getVisibility());
        idle(500);
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, screen.currentTimeText.getVisibility());
        // From Clip 1, next moves to Clip 2 and prev comes back to Clip 1.
        click(R.id.next);
        assertEquals("Clip 2", service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Clip 1", service.getCurrentItem().getTitle());
        click(R.id.stop);
        assertTrue(service.isStopped());
    }

    /** The service's error message shows on the title line, and playback stops. */
    @Test
    public void aPlaybackErrorShowsOnTheTitleLine() throws Exception {
        open();
        // Loading the remote clip's uri is made to throw, so the service meets an error when it
        // starts that item.
        ShadowMediaPlayer.addException(DataSource.toDataSource(screen.playlist.getItem(REMOTE).getUri()),
                new IOException("Not found"));
        // The click goes by position only; no row view is needed.
        screen.getListView().performItemClick(null, REMOTE, REMOTE);
        String error = host.app.getString(R.string.error_accessing_audio_file);
        TextView title = (TextView) screen.findViewById(R.id.track_title);
        // Waits for the title line to show the service's error text in place of the track title.
        assertTrue(host.runUntil(() -> error.equals(title.getText().toString())));
        assertTrue(service.isStopped());
    }

    @Test
    public void rowsShowCacheStatesThatPlayerCacheSyncTaskKeepsInStepAndOnlyFilesThereStayPlayable() throws Exception {
        open();
        AudioCacheService cache = screen.audioCache;
        // open() already waited for the cache file to load, so it is asserted directly here.
        assertEquals("Audio48571_cache.dat", cache.loadedFile);
        String kept = screen.playlist.getItem(REMOTE).getKey();
        String lost = screen.playlist.getItem(FROM_PLAYLIST).getKey();
        // A real file in the cache directory backs the kept entry, while the lost entry points at
        // a path that does not exist; both start out marked playable.
        File file = File.createTempFile("clip", ".wav", host.app.getCacheDir());
        cache.setPath(kept, file.getPath());
        cache.setPlayable(kept, true);
        cache.setPath(lost, file.getPath() + ".deleted");
        cache.setPlayable(lost, true);

        tap(CLIP);
        // Once play has started, the sync has cleared playable on the entry whose file is missing
        // and kept it on the entry whose file exists.
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(CLIP))));
        assertFalse(cache.getItem(lost).isPlayable());
        assertTrue(cache.getItem(kept).isPlayable());
        tap(STREAM);
        // The live stream's row reads Streaming rather than Playing, and the clip's row goes back
        // to Stopped.
        assertTrue(host.runUntil(() -> "Streaming".equals(rowState(STREAM)) && "Stopped".equals(rowState(CLIP))));
        click(R.id.pause);
        assertTrue(host.runUntil(() -> "Paused".equals(rowState(STREAM))));
    }

    @Test
    public void trackInfoShowsAssetTagsAndStreamStatusCancellingStopsTheTaskAndNoItemSaysSo() throws Exception {
        AssetFileDescriptor asset = host.app.getAssets().openFd("Audio48571/clip1.wav");
        // Tags are registered on the same descriptor, offset and length the asset yields, the key
        // the shadow retriever matches on.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        addMetadata(source, METADATA_KEY_ARTIST, "The Band");
        addMetadata(source, METADATA_KEY_YEAR, "2013");
        open();
        context(CLIP);
        assertEquals("Clip 1", info(R.id.title_text));
        assertEquals("The Band", info(R.id.artist_text));
        assertEquals("2013", info(R.id.year_text));
        assertNull(info(R.id.shoutcast_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // removeDialog drops the managed dialog, so the next info request builds a fresh one
        // instead of reusing this one. idle(0) runs the posted work before the flag is checked.
        screen.removeDialog(Audio48571.DIALOG_TRACK_INFO);
        idle(0);
        assertFalse(screen.showingTrackInfo);

        context(STREAM);
        // The stream's info title ends with the song from the status body, and its status section
        // starts with the online text.
        assertTrue(info(R.id.title_text).endsWith("Live Song"));
        assertTrue(info(R.id.shoutcast_text).startsWith(host.app.getString(R.string.metadata_status_online)));
        ShadowDialog.getLatestDialog().cancel();
        screen.removeDialog(Audio48571.DIALOG_TRACK_INFO);

        // The info task waits behind this one, so the cancel comes before its result.
        CountDownLatch gate = ScreenHost.holdBackgroundTasks();
        try {
            context(CLIP);
            // The fetch is kept so it can be checked once the cancel has gone through.
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.currentTask;
            // Cancels the progress dialog; the task cannot have finished, because the executor is
            // held.
            ShadowDialog.getLatestDialog().cancel();
            idle(0);
            assertTrue(task.isCancelled());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The progress dialog shown again (as a recreation restores it) has no item left to
            // fetch.
            screen.showDialog(Audio48571.DIALOG_GET_TRACK_INFO);
            idle(0);
            assertEquals(host.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        } finally {
            // Released in finally, so the executor is let go even when an assertion above fails.
            gate.countDown();
        }
    }

    /** Starts the screen with the intent Navigator sends and waits for its list and services. */
    private void open() throws Exception {
        // A plain launch by class name, as Navigator sends it.
        controller = Robolectric.buildActivity(Audio48571.class,
                new Intent().setClassName(host.app, Audio48571.class.getName())).setup();
        screen = controller.get();
        // The wait ends only when the service is bound, the cache exists and its saved file has
        // loaded, which open's callers rely on.
        assertTrue(host.runUntil(() -> screen.serviceBound && screen.audioCache != null
                && screen.audioCache.loadedFile.length() > 0));
    }

    private boolean progressShown() {
        // The action bar shows its custom view only while the progress is shown, so that display
        // option bit stands for the progress.
        return (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
    }

    private void tap(int row) throws Exception {
        // Media is registered on every tap, because tests adopt or replace playlists after
        // opening.
        host.addMedia(screen.playlist, 5000);
        screen.getListView().performItemClick(null, row, row);
        // Waits until the service plays the same item as the tapped row, compared with
        // AudioItem.areSame, and reports a position that is not negative.
        assertTrue(host.runUntil(() -> service.isPlaying() && service.getPosition() >= 0
                && AudioItem.areSame(screen.playlist.getItem(row), service.getCurrentItem())));
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long-presses a row and picks its track info entry. */
    private void context(int row) {
        // Builds the context menu directly for the row's position and picks its first entry, track
        // info, with no long-press on a real view.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterContextMenuInfo(null, row, row));
        screen.onContextItemSelected(menu.getItem(0));
    }

    /** The text of a section of the shown track info, null when the section is hidden. */
    private String info(int id) throws Exception {
        // Waits until the info is up, then makes sure the latest dialog is the info itself and not
        // the fetch's progress dialog.
        assertTrue(host.runUntil(() -> screen.showingTrackInfo));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof ProgressDialog);
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The cache state a row shows. */
    private String rowState(int row) {
        // Builds the row from the adapter so it shows the current cache state without waiting for
        // a redraw.
        View view = screen.getListAdapter().getView(row, null, screen.getListView());
        return ((TextView) view.findViewById(R.id.row_state)).getText().toString();
    }
}
