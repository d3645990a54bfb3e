/*
 * Drives Audio48534 through Robolectric the way a user would. Each test opens the screen, either
 * from a dashboard cell's intent or from a plain one, and lets ScreenHost run the real
 * AudioService and AudioCacheService until both are bound. It then taps rows, clicks controls or
 * long-presses rows, and checks the service state, the seek bar, the rows' cache lines and the
 * track info dialogs. The stub media server is started once for the whole class and serves the
 * clips and the live stream's status page; some tests replace its status body before opening.
 * setUp fills host and service and open fills controller and screen, so open must run before any
 * helper that touches screen.
 */
package net.mivorio.dev354080.app396480;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio48534, the track list with a seek bar, opened as its dashboard cell opens it, on
 * the real playback and cache services (ScreenHost) and the stub media server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class Audio48534Test {
    /**
     * Length in milliseconds that open registers for every playlist item. It becomes the seek
     * bar's max, and a one-second idle should move the progress by about 1000.
     */
    private static final int DURATION = 5000;

    private ScreenHost host;
    private AudioService service;
    private ActivityController<Audio48534> controller;
    private Audio48534 screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class. The live-stream tests call start() again to get it
        // back and set a status body before opening.
        StubMediaServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Before
    public void setUp() {
        // A fresh host for each test, so bound services and their state do not carry into the next
        // test. Assertions read playback through this service instance.
        host = new ScreenHost();
        service = host.service(AudioService.class);
    }

    /** Starts the screen with the intent Navigator builds and waits for both services. */
    private void open(Intent intent) throws Exception {
        // A null intent means a plain launch by class name, as when the screen is reopened without
        // going through the dashboard.
        if (intent == null) intent = new Intent().setClassName(host.app, Audio48534.class.getName());
        // setup() runs create, start and resume. visible() attaches the window so the list lays
        // out children that tap and long-press can reach.
        controller = Robolectric.buildActivity(Audio48534.class, intent).setup().visible();
        screen = controller.get();
        // Registers a 5000 ms media length for each item of the screen's playlist, so the shadow
        // player can prepare any row that is tapped later.
        host.addMedia(screen.playlist, DURATION);
        // Fails the test if runUntil returns false, meaning both bindings never arrived.
        assertTrue(host.runUntil(() -> screen.serviceBound && screen.cacheServiceBound));
    }

    private void tap(int row) {
        ListView list = screen.getListView();
        // Passes the row index as both position and id, which is what the screen's item click
        // receives.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.run();
    }

    private boolean state(PlaybackState state) throws Exception {
        // True once the service reaches the state while the host runs its loopers, not only when
        // it already holds it now.
        return host.runUntil(() -> service.getState() == state);
    }

    /** What a row shows in its cache state line. */
    private String rowState(int row) {
        // Builds a fresh row view from the adapter instead of reading the list's child, so the
        // text follows the adapter's current data even before the list redraws.
        View view = screen.getListAdapter().getView(row, null, screen.getListView());
        return ((TextView) view.findViewById(R.id.row_state)).getText().toString();
    }

    /** Long-presses the row: the context menu it opens, whose only entry is track info. */
    private AlertDialog contextMenu(int row) {
        screen.getListView().getChildAt(row).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(AlertDialog menu) {
        // Position 0 is the menu's only entry, track info.
        menu.getListView().performItemClick(null, 0, 0);
    }

    private Dialog trackInfo(int row) throws Exception {
        pick(contextMenu(row));
        // The flag is set only once the background read has finished and the info dialog is up, so
        // the wait covers the whole fetch.
        assertTrue(host.runUntil(() -> screen.trackInfoShowing));
        return shadowOf(screen).getDialogById(Audio48534.DIALOG_TRACK_INFO);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // A hidden section reads as null, so assertNull checks that a section is not shown at all.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void idleFor(int ms) {
        // Advances the main looper's clock, which runs delayed posts such as the once-a-second
        // poll and the half-second blink of the paused time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsItsTracksAndATapPlaysOneThroughTheService() throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Cell 1 of the dashboard grid leads to this screen. The intent it starts is the one open
        // receives.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        open(shadowOf(dashboard).getNextStartedActivity());

        ListView list = screen.getListView();
        // Five rows, the last of them the live stream.
        assertEquals(5, list.getCount());
        assertEquals("Live stream", ((TextView) list.getChildAt(4).findViewById(R.id.row_title)).getText().toString());
        // The service had no playlist, so it was handed this screen's.
        assertSame(screen.playlist, service.getPlaylist());

        tap(1);
        assertTrue(state(PlaybackState.Playing));
        assertEquals("Clip 2", service.getCurrentItem().getTitle());
        assertEquals("Clip 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // Opened again while it plays, the screen adopts the service's matching playlist.
        controller.pause().stop().destroy();
        // Reopened with a plain intent while the service still holds this list and plays index 1,
        // so the new screen must take that list instead of building its own.
        open(null);
        assertSame(service.getPlaylist(), screen.playlist);
        assertTrue(screen.playlist.isCurrentIndex(1));
    }

    @Test
    public void aServicePlaylistThatDoesNotMatchIsLeftAlone() throws Exception {
        // A one-clip list under another name. It does not match this screen's list, so the screen
        // keeps its own and the service keeps this one.
        Playlist other = new PlaylistExpander(host.app).setName("Audio48572/other")
                .addTracks(new String[] {"clip1.wav"}, null, null, null).build();
        service.setPlaylist(other);
        open(null);
        assertSame(other, service.getPlaylist());
        assertNotSame(other, screen.playlist);
    }

    @Test
    public void seekBarFollowsAndSeeksAndTheTimeBlinksWhilePaused() throws Exception {
        open(null);
        tap(0);
        assertTrue(state(PlaybackState.Playing));
        SeekBar bar = screen.progressBar;
        TextView time = (TextView) screen.findViewById(R.id.time_current);
        assertEquals(DURATION, bar.getMax());

        // Polled each second while playing.
        idleFor(1000);
        // Two polls one second apart. Progress should rise by 1000 ms within a 100 ms tolerance,
        // and the label should show formatTime of that same progress.
        int before = bar.getProgress();
        idleFor(1000);
        assertEquals(before + 1000, bar.getProgress(), 100);
        assertEquals(Audio48534.formatTime(bar.getProgress()), time.getText().toString());

        // A drag seeks the track.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        // fromUser is true, so the change counts as a drag. host.run lets the seek reach the
        // service, which should then report about 4000 ms while the label reads 0:04.
        host.run();
        assertEquals(4000, service.getPosition(), 100);
        assertEquals("0:04", time.getText().toString());

        click(R.id.pause);
        assertTrue(state(PlaybackState.Paused));
        // Progress taken when pausing; it must not move while paused.
        int paused = bar.getProgress();
        idleFor(500);
        // Paused, the label is hidden after 500 ms and shown again after another 500 ms, while
        // progress stays where pausing left it.
        assertEquals(View.INVISIBLE, time.getVisibility());
        idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(paused, bar.getProgress());

        click(R.id.play);
        assertTrue(state(PlaybackState.Playing));
        // After play resumes, the label stays visible at the next half second instead of blinking.
        idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void aLiveStreamIsNotSeeked() throws Exception {
        open(null);
        tap(4);
        assertTrue(state(PlaybackState.Playing));
        SeekBar bar = screen.progressBar;
        // The same drag to 4000 ms on the live stream leaves the service position below 4000, so
        // no seek is applied to a stream.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        host.run();
        assertTrue(service.getPosition() < 4000);
    }

    /** A live stream's song from the status page reaches the title line when it comes. */
    @Test
    public void aLiveStreamsSongReachesTheTitleLine() throws Exception {
        // Set before opening. The last field of the body is the song text that the title line
        // should come to show once the stream plays.
        StubMediaServer.start().setStatusBody("1,1,1,32,1,128,Artist - Song");
        open(null);
        TextView title = (TextView) screen.findViewById(R.id.track_title);
        tap(4);
        assertTrue(host.runUntil(() -> "Artist - Song".equals(title.getText().toString())));
        assertTrue(service.isPlaying());
    }

    @Test
    public void rowsShowTheCacheStateKeptInStepWithTheService() throws Exception {
        open(null);
        AudioCacheService cache = host.service(AudioCacheService.class);
        // The cache service loads its saved file asynchronously, so the rows are checked only
        // after the file named for this screen has loaded.
        assertTrue(host.runUntil(() -> "Audio48534_cache.dat".equals(cache.loadedFile)));

        tap(0);
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(0))));
        tap(2);
        // Tapping another row moves Playing to that row and turns the old row to Stopped.
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(2)) && "Stopped".equals(rowState(0))));
        click(R.id.pause);
        assertTrue(host.runUntil(() -> "Paused".equals(rowState(2))));
    }

    @Test
    public void trackInfoShowsAnAssetsTags() throws Exception {
        open(null);
        AssetFileDescriptor asset = host.app.getAssets().openFd("Audio48534/clip1.wav");
        // Tags are keyed by the asset's descriptor, offset and length, and the shadow retriever
        // returns them only for a source that matches all three.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        addMetadata(source, METADATA_KEY_ARTIST, "The Band");
        addMetadata(source, METADATA_KEY_ALBUM, "Sounds");
        addMetadata(source, METADATA_KEY_YEAR, "2013");

        Dialog info = trackInfo(0);
        assertEquals("Clip 1", text(info, R.id.title_text));
        assertEquals("The Band", text(info, R.id.artist_text));
        assertEquals("Sounds", text(info, R.id.album_text));
        assertEquals("2013", text(info, R.id.year_text));
        // A local asset has no server status section.
        assertNull(text(info, R.id.shoutcast_text));
        assertEquals("Placeholder sound 1", text(info, R.id.description_text));

        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the close from the OK button run, after which the screen no longer reports the info
        // as showing.
        host.run();
        assertFalse(screen.trackInfoShowing);
    }

    @Test
    public void trackInfoOfALiveStreamIsItsServersStatus() throws Exception {
        // With this body the status text reads 12 listeners and 30 unique, as asserted below, from
        // the first and fifth fields; the last field is the song added to the title.
        StubMediaServer.start().setStatusBody("12,1,40,100,30,128,Artist - Song");
        open(null);
        Dialog info = trackInfo(4);
        // The dialog joins its lines with the platform line separator, so the expected texts are
        // built with it as well.
        String endl = System.getProperty("line.separator");
        assertEquals("Live stream" + endl + endl + "Artist - Song", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).startsWith("Stream is online" + endl + "12 listeners (30 unique)"));
        assertNull(text(info, R.id.artist_text));
    }

    @Test
    public void anUnreadableAssetShowsTitleAndDescriptionAndAMissingItemAToast() throws Exception {
        open(null);
        AlertDialog menu = contextMenu(3);
        // The menu was opened on row 3 of the five-row list. Replacing the playlist with a
        // one-item list before the pick leaves that entry with no matching item, so the read fails
        // with a toast.
        screen.playlist = new PlaylistExpander(host.app).setName("Audio48534/lost")
                .addTracks(new String[] {"lost.wav"}, new String[] {"Lost"}, new String[] {"Gone"}, null).build();
        // The entry's row is no longer in the list.
        pick(menu);
        host.run();
        assertEquals(host.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());

        // Row 0 of the replacement list names an asset that cannot be read, so the dialog falls
        // back to the title and description handed to the expander.
        Dialog info = trackInfo(0);
        assertEquals("Lost", text(info, R.id.title_text));
        assertNull(text(info, R.id.artist_text));
        assertEquals("Gone", text(info, R.id.description_text));
    }

    @Test
    public void cancellingTheProgressCancelsTheRead() throws Exception {
        open(null);
        // Holds the task executor so that the read cannot end before the cancel.
        CountDownLatch hold = ScreenHost.holdBackgroundTasks();
        pick(contextMenu(4));
        // The running info task is kept before the cancel so its state can still be checked after
        // the screen lets it go.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.infoTask;

        // Cancelling the progress dialog and idling the main looper delivers the cancel while the
        // executor is still held, before the read can deliver a result.
        shadowOf(screen).getDialogById(Audio48534.DIALOG_GET_TRACK_INFO).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Only now may the held read run, and it finds itself cancelled.
        hold.countDown();
        host.run();

        assertTrue(task.isCancelled());
        assertFalse(screen.trackInfoShowing);
        // No info dialog was ever created, because the cancelled read never handed over a result.
        assertNull(shadowOf(screen).getDialogById(Audio48534.DIALOG_TRACK_INFO));
    }
}
