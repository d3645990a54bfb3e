/*
 * Tests the track-list screens against the app's real services, which ScreenHost hosts. open()
 * builds a screen, waits until its adapter has the expected row count and both service fields are
 * bound, then gives every track 5 s of media. play() taps a row and waits for the playback service
 * to report that track. saveAndEmpty() and the cache-file helpers let tests put cache entries only
 * in a saved file, so that any state the rows show must come from loading that file. The
 * tall-screen qualifier keeps every row laid out, so child index equals row position.
 */
package net.mivorio.dev354080.app396480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The track lists Audio48570 and TrackListActivity (and, for a loaded cache
 * file's rows, Audio48534 and Audio48537), started as the dashboard starts them, over the real
 * playback and cache services, on a screen tall enough for every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class TrackListsTest {
    /**
     * Row positions used throughout: rowsFollowPlayback expects the REMOTE row to show Streaming,
     * so row 3 is a network track in every list tested.
     */
    private static final int CLIP = 0, REMOTE = 3;

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host and fresh services.
     */
    private final ScreenHost host = new ScreenHost();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server runs once for the whole class; the track URLs point at it.
        StubMediaServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    /** Starts a screen with the intent the dashboard sends; returns once its list and services are there. */
    private <T extends TrackListActivity> T open(Class<T> screen, Intent intent, int tracks) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // Waits for both the rows and the two service fields, because the services bind
        // asynchronously and tapping a row needs audioService.
        assertTrue(host.runUntil(() -> activity.getListAdapter().getCount() == tracks
                && activity.audioService != null && activity.cacheService != null));
        // Registers the media only after the playlist has loaded, since the playlist's tracks
        // decide the data sources.
        host.addMedia(activity.playlist, 5000);
        return activity;
    }

    private <T extends TrackListActivity> T open(Class<T> screen, int tracks) throws Exception {
        // An explicit intent with no extras, as the default start of a screen.
        return open(screen, new Intent().setClassName(host.app, screen.getName()), tracks);
    }

    /** Taps a row and waits until the service plays its track. */
    private void play(TrackListActivity activity, int row) throws Exception {
        ListView list = activity.getListView();
        // Uses the row as both position and id; getChildAt(row) is valid only because the tall
        // screen keeps every row laid out from the top.
        list.performItemClick(list.getChildAt(row), row, row);
        AudioService service = host.service(AudioService.class);
        // Checks the current item as well, so a track that was still playing from an earlier tap
        // does not count.
        assertTrue(host.runUntil(() -> service.isPlaying()
                && AudioItem.areSame(activity.playlist.getItem(row), service.getCurrentItem())));
    }

    /**
     * Writes the cache's entries to the file, then empties the cache as a fresh start of the
     * service has it, so that only the loaded file holds them.
     */
    private void saveAndEmpty(AudioCacheService cache, String file) throws Exception {
        // The host delivers this intent to the cache service during runUntil.
        host.app.startService(new Intent(AudioCacheService.ACTION_SAVE_CACHE, null, host.app, AudioCacheService.class)
                .putExtra(AudioCacheService.EXTRA_FILENAME, file));
        // Also waits for saving to go false, since the file can exist before writing has finished.
        assertTrue(host.runUntil(() -> host.app.getFileStreamPath(file).exists() && !cache.saving));
        // Replacing the map empties the in-memory cache without touching the saved file.
        cache.cache = new AudioCacheMap();
    }

    /** The cache state the row shows on screen. */
    private static String state(TrackListActivity activity, int row) {
        return ((TextView) activity.getListView().getChildAt(row).findViewById(R.id.row_state)).getText().toString();
    }

    /**
     * Each play moves the rows: the played track is Playing (Streaming from the network), the one
     * before it Stopped, and a pause marks it Paused. The screen's own cache file is loaded.
     */
    private void rowsFollowPlayback(TrackListActivity activity, String cacheFile) throws Exception {
        // Checks first that opening the screen loaded that screen's own cache file.
        assertEquals(cacheFile, host.service(AudioCacheService.class).loadedFile);
        play(activity, CLIP);
        assertTrue(host.runUntil(() -> state(activity, CLIP).equals("Playing")));
        play(activity, REMOTE);
        assertTrue(host.runUntil(() -> state(activity, REMOTE).equals("Streaming")));
        assertEquals("Stopped", state(activity, CLIP));
        AudioService service = host.service(AudioService.class);
        // Pauses through the service's own pause action, delivered by the host as a started
        // intent.
        host.app.startService(new Intent(service.getPauseAction(), null, host.app, AudioService.class));
        assertTrue(host.runUntil(() -> state(activity, REMOTE).equals("Paused")));
        assertEquals("Stopped", state(activity, CLIP));
    }

    @Test
    public void trackListListsItsTracksAndPlaysATappedOneAsAPlayer() throws Exception {
        TrackListActivity activity = open(TrackListActivity.class, 5);
        String[] titles = activity.getResources().getStringArray(R.array.TrackListActivity_track_titles);
        for (int i = 0; i < titles.length; i++) {
            // Rows follow the resource array's order: row i has the title at index i.
            assertEquals(titles[i], ((AudioItem) activity.getListAdapter().getItem(i)).getTitle());
        }
        play(activity, 1);
        AudioService service = host.service(AudioService.class);
        assertSame(activity.playlist, service.getPlaylist());
        // playerType is private, so it is read through reflection.
        assertEquals(TrackListActivity.PLAYER_TYPE_PLAYER,
                (int) ReflectionHelpers.getField(service, "playerType"));
    }

    @Test
    public void trackListRowsFollowPlaybackThroughCacheSyncTask() throws Exception {
        rowsFollowPlayback(open(TrackListActivity.class, 5), "TrackListActivity_cache.dat");
    }

    @Test
    public void audio48570ListsItsExpandedPlaylistFromItsCellThenLoadsTheSavedOne() throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Cell 4 starts Audio48570; the intent it sends is taken from the dashboard's started
        // activities on the next line.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        // The remote playlist's three tracks take its place in the list.
        Audio48570 activity = open(Audio48570.class, shadowOf(dashboard).getNextStartedActivity(), 8);
        // Row 5 is the first track of the expanded remote playlist, served from the stub server.
        assertEquals(StubMediaServer.url("/audio/Audio48571/clip1.wav"), activity.playlist.getItem(5).getUri());
        play(activity, 5);
        assertSame(activity.playlist, host.service(AudioService.class).getPlaylist());

        // The expansion was saved, so the next start loads it (FRESH) instead of expanding again.
        open(Audio48570.class, 8);
        assertEquals(PlaylistStatus.FRESH, Audio48570_PlaylistManager.readStatus(host.app));
    }

    @Test
    public void audio48570RowsFollowPlaybackThroughRefreshCacheTask() throws Exception {
        rowsFollowPlayback(open(Audio48570.class, 8), "Audio48570_cache.dat");
    }

    /**
     * When a list's cache file loads while its rows are up, they show the states it
     * holds, though no pass changes any.
     */
    @Test
    public void listsShowTheStatesOfTheirCacheFileOnceItLoads() throws Exception {
        AudioCacheService cache = host.service(AudioCacheService.class);
        // All three screens share the same cache service instance, so each one loads its own file
        // into it in turn.
        for (Class<? extends ListActivity> type : Arrays.asList(Audio48534.class, Audio48537.class, Audio48570.class)) {
            String file = type.getSimpleName() + "_cache.dat";
            ListView list = Robolectric.buildActivity(type, new Intent().setClassName(host.app, type.getName()))
                    .setup().visible().get().getListView();
            // Waits until the REMOTE row exists and the cache has loaded this screen's file, so
            // the status set next is not overwritten by that load.
            assertTrue(host.runUntil(() -> list.getChildCount() > REMOTE && file.equals(cache.loadedFile)));
            // Marks the remote clip of this screen, which the REMOTE row shows.
            cache.setStatus(StubMediaServer.url("/audio/" + type.getSimpleName() + "/clip1.wav"), CacheState.DOWNLOADED);
            // After this only the file holds the mark, so Downloaded on the row can only come from
            // the load that follows.
            saveAndEmpty(cache, file);

            host.app.startService(new Intent(AudioCacheService.ACTION_LOAD_CACHE, null, host.app, AudioCacheService.class)
                    .putExtra(AudioCacheService.EXTRA_FILENAME, file));
            // The file name in the failure message identifies which screen failed.
            assertTrue(file, host.runUntil(() -> "Downloaded".equals(
                    ((TextView) list.getChildAt(REMOTE).findViewById(R.id.row_state)).getText().toString())));
        }
    }

    /**
     * The pass once the list's cache file has loaded: a mark left Playing there becomes Stopped,
     * as nothing plays it, and a cached entry stays playable only while its file is there.
     */
    @Test
    public void thePassOnTheLoadedCacheFileStopsStaleMarksAndKeepsOnlyExistingFilesPlayable() throws Exception {
        AudioCacheService cache = host.service(AudioCacheService.class);
        // stale is keyed by a bare file name, kept by a URL on the stub server; lost is a bare
        // file name pointing at a file that is never created.
        String stale = "clip1.wav", lost = "clip2.wav", kept = StubMediaServer.url("/audio/TrackList/clip1.wav");
        cache.setStatus(stale, CacheState.PLAYING);
        // createTempFile really creates the file, so this entry's path exists when the pass runs.
        cache.setPath(kept, File.createTempFile("clip", ".wav", host.app.getCacheDir()).getPath());
        cache.setPath(lost, new File(host.app.getCacheDir(), "gone.wav").getPath());
        cache.setPlayable(kept, true);
        cache.setPlayable(lost, true);
        saveAndEmpty(cache, "TrackListActivity_cache.dat");

        // Opening the screen loads TrackListActivity_cache.dat, which runs the pass on its
        // entries.
        TrackListActivity activity = open(TrackListActivity.class, 5);
        // The stale Playing mark is shown on row CLIP, so it must become Stopped.
        assertTrue(host.runUntil(() -> state(activity, CLIP).equals("Stopped")));
        assertFalse(cache.getItem(lost).isPlayable());
        assertTrue(cache.getItem(kept).isPlayable());
    }
}
