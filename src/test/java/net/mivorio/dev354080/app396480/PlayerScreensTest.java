/*
 * Robolectric tests that open the two player screens through a ScreenHost, which holds the
 * playback service, against a stub media server that is started once for the class with a fixed
 * status body. open() builds the activity and waits until it is bound to the services and has
 * loaded its cache file. The other helpers then tap or long-press rows, drag the seek bar and
 * advance the main looper clock. Results are read back from the service, from freshly built row
 * views and from the latest dialog. The controller and screen fields are replaced on every open()
 * and on recreate.
 */
package net.mivorio.dev354080.app396480;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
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
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * PlayerActivity and LegacyPlayerActivity, opened with the intent the dashboard sends,
 * play through the playback service, follow it on the seek bar, time label and rows, and show
 * track info from tags and from the stub media server's stream status.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Row positions in the player's list: CLIP is the first of three assets, REMOTE is the remote
     * file and STREAM is the live stream. FROM_PLAYLIST is the last of the three files that take
     * the remote playlist's place, giving eight rows in all.
     */
    private static final int CLIP = 0, REMOTE = 3, STREAM = 4, FROM_PLAYLIST = 7;
    /**
     * The stream status expected in the info dialog, built from the body set in startServer. In
     * "7,1,9,32,5,128,Stub song", 7 becomes the listeners, 5 the unique ones, 9 the peak, 32 the
     * maximum and 128 the bitrate, while "Stub song" appears under the title.
     */
    private static final String STATUS = "Stream is online\n7 listeners (5 unique)\nPeak: 9 listeners\n"
            + "Maximum: 32 listeners\n128 kbps";

    /**
     * Built fresh in setUp for each test; it owns the app context and the service instances.
     */
    private ScreenHost host;
    private AudioService service;
    /**
     * Kept so a test can recreate the screen or run it through pause, stop and destroy.
     */
    private ActivityController<? extends PlayerActivity> controller;
    /**
     * The screen under test, which must be re-read after controller.recreate() because that yields
     * a new activity.
     */
    private PlayerActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static, so every test in the class shares one server and this status body.
        StubMediaServer.start().setStatusBody("7,1,9,32,5,128,Stub song");
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Before
    public void setUp() {
        host = new ScreenHost();
        service = host.service(AudioService.class);
    }

    /** Opens the screen as Navigator does and waits for its list, both services and its cache file. */
    private void open(Class<? extends PlayerActivity> type) throws Exception {
        // setup() runs the activity through create, start and resume; the intent names the class
        // explicitly on the host's app.
        controller = Robolectric.buildActivity(type, new Intent().setClassName(host.app, type.getName())).setup();
        screen = controller.get();
        // The cache file check makes tests that touch cache entries start only after the cache
        // service has finished loading.
        assertTrue(host.runUntil(() -> screen.serviceBound && screen.cacheService != null
                && screen.cacheService.loadedFile.length() > 0));
    }

    private void tap(int row) throws Exception {
        // Row doubles as position and id, and no row view is passed.
        screen.getListView().performItemClick(null, row, row);
        // A tap counts as done only when the service is playing the very item at that row,
        // compared with AudioItem.areSame, and reports a position.
        assertTrue(host.runUntil(() -> service.isPlaying() && service.getPosition() >= 0
                && AudioItem.areSame(screen.playlist.getItem(row), service.getCurrentItem())));
    }

    private void longPress(int row) {
        ListView list = screen.getListView();
        // Calls the listener directly, since the list has no laid-out child views to press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    /** The text of a section of the shown track info, null when the section is hidden. */
    private String info(int id) throws Exception {
        // Waits for the result dialog; the assertFalse on the next lines then checks that the
        // progress dialog has been replaced by it.
        assertTrue(host.runUntil(() -> screen.trackInfoShown));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof ProgressDialog);
        TextView view = (TextView) dialog.findViewById(id);
        // Any state other than VISIBLE, whether GONE or INVISIBLE, reads as null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The cache state a row shows. */
    private String rowState(int row) {
        // Builds a new row view each time, so the text reflects the adapter's current state rather
        // than a stale view.
        View view = screen.getListAdapter().getView(row, null, screen.getListView());
        return ((TextView) view.findViewById(R.id.row_state)).getText().toString();
    }

    private void drag(int ms) {
        // fromUser is true, so the screen handles it as the user's own drag.
        shadowOf(screen.progressBar).getOnSeekBarChangeListener().onProgressChanged(screen.progressBar, ms, true);
    }

    private void idle(long ms) {
        // Advances the main looper clock, running every posted task that falls due within ms, such
        // as progress ticks and blink toggles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerListsItsTracksAndPlaysATappedOneForPlayerTypeZero() throws Exception {
        open(PlayerActivity.class);
        // Three assets, a remote file, a stream and, in the remote playlist's place, its files.
        assertEquals(8, screen.getListAdapter().getCount());
        assertEquals("clip3.wav", screen.playlist.getItem(FROM_PLAYLIST).getTitle());
        // The service had no playlist, so the connection gave it the screen's.
        assertSame(screen.playlist, service.getPlaylist());
        // Gives the playlist's tracks 5000 ms of media so the service can play them; later tests
        // read this length back as the seek bar maximum.
        host.addMedia(screen.playlist, 5000);

        tap(CLIP + 1);
        // playerType is private to the service, so it is read by reflection; the tap must have set
        // it to this screen's type.
        assertEquals(PlayerActivity.PLAYER_TYPE,
                (int) ReflectionHelpers.getField(service, "playerType"));
        assertEquals("Clip 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void playerAdoptsTheServicesCopyOfItsListAndShowsAnUnreadableAssetsOwnText() throws Exception {
        String id = "Audio48602/playlist_396480_354080_48602";
        // A one-track list whose asset file is not among the assets. Setting it on the service
        // before open() makes the screen take the service's object in place of its own eight-row
        // list.
        Playlist other = new PlaylistExpander(id, id).addTracks(new String[] {"gone.wav"},
                new String[] {"Gone"}, new String[] {"Not in the assets"}, new String[] {"asset"}).build();
        service.setPlaylist(other);
        open(PlayerActivity.class);
        assertSame(other, screen.playlist);
        assertEquals(1, screen.getListAdapter().getCount());

        longPress(0);
        assertEquals("Gone", info(R.id.title_text));
        assertEquals("Not in the assets", info(R.id.description_text));
        // No tags can be read from a missing file, so the artist section stays hidden.
        assertNull(info(R.id.artist_text));
    }

    @Test
    public void playerSeekBarFollowsAndSeeksTimeLabelBlinksWhilePausedRowsShowCacheStates() throws Exception {
        open(PlayerActivity.class);
        host.addMedia(screen.playlist, 5000);
        tap(CLIP);
        // After 2.5 s of playback the bar must show at least 1500 ms, leaving room for update
        // ticks that lag behind the clock.
        idle(2500);
        int progress = screen.progressBar.getProgress();
        assertEquals(5000, screen.progressBar.getMax());
        assertTrue(progress >= 1500);
        assertEquals(TimeFormatter.format(progress), screen.blinkView.getText().toString());
        // The label follows the drag at once as "0:01" for 1000 ms, but the service only seeks
        // when the host next runs; afterwards it must be within 100 ms of 1000.
        drag(1000);
        assertEquals("0:01", screen.blinkView.getText().toString());
        host.run();
        assertTrue(Math.abs(service.getPosition() - 1000) < 100);
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(CLIP))));

        screen.findViewById(R.id.pause).performClick();
        assertTrue(host.runUntil(() -> "Paused".equals(rowState(CLIP))));
        // While paused, the label toggles every 500 ms: invisible, then visible, then invisible
        // again.
        idle(500);
        assertEquals(View.INVISIBLE, screen.blinkView.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, screen.blinkView.getVisibility());
        idle(500);
        assertEquals(View.INVISIBLE, screen.blinkView.getVisibility());

        // Playing another track ends the paused blinking, so the label is left visible.
        tap(CLIP + 1);
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(CLIP + 1))));
        assertEquals(View.VISIBLE, screen.blinkView.getVisibility());
    }

    @Test
    public void playerDoesNotSeekALiveStreamAndItsCacheTaskStopsOldRowsAndKeepsOnlyFilesThatAreThere() throws Exception {
        open(PlayerActivity.class);
        host.addMedia(screen.playlist, 5000);
        AudioCacheService cache = screen.cacheService;
        // kept points at a temp file that exists, and lost at a path that does not; both are first
        // marked playable, and the cache task run during the stream tap must clear only lost.
        String kept = screen.playlist.getItem(REMOTE).getKey();
        String lost = screen.playlist.getItem(FROM_PLAYLIST).getKey();
        File file = File.createTempFile("clip", ".wav", host.app.getCacheDir());
        cache.setPath(kept, file.getPath());
        cache.setPlayable(kept, true);
        cache.setPath(lost, file.getPath() + ".deleted");
        cache.setPlayable(lost, true);

        tap(STREAM);
        assertTrue(host.runUntil(() -> "Streaming".equals(rowState(STREAM))));
        assertFalse(cache.getItem(lost).isPlayable());
        assertTrue(cache.getItem(kept).isPlayable());
        // Dragging a stream to 4000 ms still updates the label, but the service position must stay
        // under 1000 because a live stream is not seeked.
        drag(4000);
        assertEquals("0:04", screen.blinkView.getText().toString());
        host.run();
        assertTrue(service.getPosition() < 1000);
        // A row that streamed or played and is no longer the service's track is stopped.
        tap(CLIP);
        assertTrue(host.runUntil(() -> "Stopped".equals(rowState(STREAM))));
    }

    /** A stopped track is no longer the service's current one, so its row shows Stopped. */
    @Test
    public void stopMarksTheStoppedTracksRowStopped() throws Exception {
        open(PlayerActivity.class);
        host.addMedia(screen.playlist, 5000);
        tap(CLIP);
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(CLIP))));
        screen.findViewById(R.id.stop).performClick();
        assertTrue(host.runUntil(() -> service.isStopped() && "Stopped".equals(rowState(CLIP))));
    }

    @Test
    public void playerTrackInfoShowsAnAssetsTagsAndAStreamsStatus() throws Exception {
        open(PlayerActivity.class);
        // The shadow retriever keys metadata by data source, so these tags are registered for
        // clip1's exact descriptor, offset and length, which the screen must use when it reads the
        // asset.
        AssetFileDescriptor asset = host.app.getAssets().openFd("Audio48602/clip1.wav");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        addMetadata(source, METADATA_KEY_TITLE, "Tag title");
        addMetadata(source, METADATA_KEY_ARTIST, "Tag artist");
        addMetadata(source, METADATA_KEY_ALBUM, "Tag album");
        addMetadata(source, METADATA_KEY_YEAR, "1999");

        longPress(CLIP);
        assertEquals("Tag title", info(R.id.title_text));
        assertEquals("Tag artist", info(R.id.artist_text));
        assertEquals("Tag album", info(R.id.album_text));
        assertNull(info(R.id.year_text));
        assertNull(info(R.id.shoutcast_text));
        // The description section comes from the list's own text, not from a tag.
        assertEquals("Placeholder sound 1", info(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dismissal callbacks so trackInfoShown is cleared before the next long press
        // waits on it.
        idle(0);
        assertFalse(screen.trackInfoShown);

        longPress(STREAM);
        // For the stream, the title section joins the track's title and the song name from the
        // server status, separated by a blank line.
        assertEquals("Live stream\n\nStub song", info(R.id.title_text));
        assertEquals(STATUS, info(R.id.shoutcast_text));
        assertNull(info(R.id.artist_text));
    }

    @Test
    public void cancellingTheProgressCancelsTheTaskAndADialogRestoredWithoutItsItemSaysSo() throws Exception {
        open(PlayerActivity.class);
        // The info task waits behind this one, so the cancel comes before its result.
        CountDownLatch gate = ScreenHost.holdBackgroundTasks();
        try {
            longPress(CLIP);
            // Kept before the cancel, because the screen may drop its reference when the dialog is
            // cancelled.
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.trackInfoTask;
            // Cancelling the progress dialog must cancel the task that is still waiting behind the
            // gate.
            ShadowDialog.getLatestDialog().cancel();
            idle(0);
            assertTrue(task.isCancelled());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // A screen recreated while fetching gets the progress dialog back from Android
            // (Robolectric's dialogs are not restored, so the test shows it), but not the item it
            // fetched.
            longPress(CLIP);
            // The second long press leaves a fetch running when the screen is recreated; the new
            // screen has the dialog id but not the item, so it must say the info is unavailable.
            screen = controller.recreate().get();
            screen.showDialog(PlayerActivity.DIALOG_GET_TRACK_INFO);
            idle(0);
            assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        } finally {
            gate.countDown();
        }
    }

    /** The classic player's list comes through its manager, which saves it for the next start. */
    @Test
    public void legacyPlayerListsThroughItsManagerAndLoadsTheSavedListNextTime() throws Exception {
        open(LegacyPlayerActivity.class);
        // The legacy manager saves the list after building it, which shows up as status SAVED.
        assertTrue(host.runUntil(() -> Audio48611_PlaylistManager.readStatus(host.app) == PlaylistStatus.SAVED));
        // The screen is torn down fully so that the next open() is a fresh start that must load
        // the saved file.
        controller.pause().stop().destroy();
        open(LegacyPlayerActivity.class);
        // FRESH is the status after a successful load, so the second start took its list from the
        // file.
        assertEquals(PlaylistStatus.FRESH, Audio48611_PlaylistManager.readStatus(host.app));
        assertEquals("Live stream", screen.playlist.getItem(0).getTitle());
    }

    @Test
    public void legacyPlayerPlaysItsLiveStreamAndShowsTheStreamsStatus() throws Exception {
        open(LegacyPlayerActivity.class);
        // The legacy screen uses its own cache file, and its list holds only the stream.
        assertEquals("Audio48611_cache.dat", screen.cacheService.loadedFile);
        assertEquals(1, screen.getListAdapter().getCount());
        host.addMedia(screen.playlist, 5000);

        tap(0);
        assertTrue(service.isStreaming());
        longPress(0);
        assertEquals("Live stream\n\nStub song", info(R.id.title_text));
        assertEquals(STATUS, info(R.id.shoutcast_text));
        assertEquals("Live stream on the media server", info(R.id.description_text));
    }
}
