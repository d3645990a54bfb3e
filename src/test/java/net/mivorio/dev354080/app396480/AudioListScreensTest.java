/*
 * These tests open the two list screens with the intent the dashboard uses, on real playback and
 * cache services hosted by ScreenHost, against the stub media server. `open` builds the activity
 * and waits until its playlist and both services are present, then gives the playlist media of
 * DURATION length. The helpers `play`, `info`, `idle` and `text` drive the screen through list
 * clicks, the long-press menu and the main looper's clock, then read visible text. `text` returns
 * null for views that are not visible. One host is created per test and shared by a second `open`
 * within that test.
 */
package net.mivorio.dev354080.app396480;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio48536 and Audio48537, opened as the dashboard opens them, on the real playback
 * and cache services (ScreenHost) and the stub media server. A tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AudioListScreensTest {
    /**
     * Media length in milliseconds; the seek bar's maximum must equal it.
     */
    private static final int DURATION = 10000;
    /**
     * Created on the first `open` and reused by later opens in the same test.
     */
    private ScreenHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        // The live-stream info test expects these fields to be shown as 12 listeners, a peak of
        // 20, a maximum of 32, 9 unique, 128 kbps and the song "Artist - Song".
        StubMediaServer.start().setStatusBody("12,1,20,32,9,128,Artist - Song");
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    /** Opens the screen with Navigator's intent and waits for its list and both services. */
    private <T extends AudioListActivity> T open(Class<T> type) throws Exception {
        // A second `open` in one test reuses the host, so both screens share one app and its
        // stored playlist status.
        if (host == null) host = new ScreenHost();
        // `setup()` takes the activity through create, start and resume.
        T screen = Robolectric.buildActivity(type, new Intent().setClassName(host.app, type.getName())).setup().get();
        // `runUntil` returns false when the condition never holds, which fails the assertion.
        assertTrue(host.runUntil(() -> screen.playlist != null && screen.audioService != null && screen.cacheService != null));
        // Media can only be added once the screen's playlist exists.
        host.addMedia(screen.playlist, DURATION);
        return screen;
    }

    /** Taps the row and waits until the service plays it. */
    private AudioService play(AudioListActivity screen, int row) throws Exception {
        // Clicks with a null view; position and id are both the row index.
        screen.getListView().performItemClick(null, row, row);
        AudioService service = host.service(AudioService.class);
        assertTrue(host.runUntil(() -> service.getState() == PlaybackState.Playing));
        // The service must be playing the very item object at that row.
        assertSame(screen.playlist.getItem(row), service.getCurrentItem());
        return service;
    }

    /** Long-presses the row and picks the track info entry of its context menu. */
    private static void info(AudioListActivity screen, int row) {
        // Child index equals list position only because the tall h1600dp screen shows every row
        // without scrolling.
        screen.getListView().getChildAt(row).performLongClick();
        // Entry 0 of the row's context menu is track info.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static void idle(long ms) {
        // `idleFor` advances the main looper's clock and runs tasks that fall due, such as
        // progress updates and blinking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View view, int id) {
        TextView textView = (TextView) view.findViewById(id);
        // Hidden or gone fields read as null, which is how tests assert that a field is not shown.
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    private static String rowState(AudioListActivity screen, int row) {
        // Builds a fresh row view from the adapter, so it reflects the current cache state.
        return text(screen.getListAdapter().getView(row, null, screen.getListView()), R.id.row_state);
    }

    // The list, from the arrays through the manager, and a tapped row plays.

    private void listsAndPlays(AudioListActivity screen, String folder) throws Exception {
        // Three assets, a remote file, a live stream, then the files of the expanded playlist.
        assertEquals(8, screen.getListAdapter().getCount());
        // Index 7 is the last file of the expanded playlist, whose URL includes the screen's
        // folder.
        assertEquals(StubMediaServer.url("/audio/" + folder + "/clip3.wav"), screen.playlist.getItem(7).getUri());
        play(screen, 1);
        assertEquals(screen.playlist.getItem(1).getTitle(), text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void audio48536ListsItsTracksAndPlaysATappedOne() throws Exception {
        listsAndPlays(open(Audio48536.class), "Audio48536");
    }

    @Test
    public void audio48537ListsItsTracksAndPlaysATappedOne() throws Exception {
        listsAndPlays(open(Audio48537.class), "Audio48537");
    }

    @Test
    public void aLaterStartLoadsTheListTheManagerSaved() throws Exception {
        open(Audio48536.class);
        // The first open leads the manager to save the list.
        assertTrue(host.runUntil(() -> Audio48536_PlaylistManager.getStatus(host.app) == PlaylistStatus.SAVED));
        open(Audio48536.class);
        // A second open finds the saved list and reports FRESH.
        assertEquals(PlaylistStatus.FRESH, Audio48536_PlaylistManager.getStatus(host.app));
    }

    // The seek bar and the time label follow playback; a drag seeks.

    private AudioService followsAndSeeks(AudioListActivity screen) throws Exception {
        AudioService service = play(screen, 0);
        // After 2.5 seconds of looper time, progress is at least 2000 ms, and the label shows
        // whole seconds, so 0:02.
        idle(2500);
        assertEquals(DURATION, screen.progressBar.getMax());
        assertTrue(screen.progressBar.getProgress() >= 2000);
        assertEquals("0:02", text(screen.progressBar.getRootView(), R.id.time_current));
        // `fromUser` true makes this count as a drag, so the screen seeks the service to 7000 ms.
        shadowOf(screen.progressBar).getOnSeekBarChangeListener().onProgressChanged(screen.progressBar, 7000, true);
        // Runs the tasks the seek posted without advancing time.
        idle(0);
        assertEquals(7000, service.getPosition());
        assertEquals("0:07", text(screen.progressBar.getRootView(), R.id.time_current));
        return service;
    }

    @Test
    public void audio48536SeekBarFollowsAndSeeks() throws Exception {
        followsAndSeeks(open(Audio48536.class));
    }

    @Test
    public void audio48537SeekBarFollowsAndSeeksAndTheTimeBlinksWhilePaused() throws Exception {
        Audio48537 screen = open(Audio48537.class);
        followsAndSeeks(screen);
        screen.findViewById(R.id.pause).performClick();
        assertTrue(host.runUntil(() -> screen.audioService.isPaused()));
        // While paused, the time label is hidden at 500 ms and visible again at 1000 ms.
        idle(500);
        assertEquals(View.INVISIBLE, screen.blinkView.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, screen.blinkView.getVisibility());
        idle(500);
        screen.findViewById(R.id.play).performClick();
        assertTrue(host.runUntil(() -> screen.audioService.getState() == PlaybackState.Playing));
        idle(1500);
        // Once playback resumes, the label stays visible.
        assertEquals(View.VISIBLE, screen.blinkView.getVisibility());
    }

    // Cache states in the rows (Audio48536), the screen's own cache file (Audio48537).

    @Test
    public void audio48536RowsShowTheCacheStateOfPlayback() throws Exception {
        Audio48536 screen = open(Audio48536.class);
        // A row that has never played shows an empty state.
        assertEquals("", rowState(screen, 0));
        play(screen, 0);
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(screen, 0))));
        play(screen, 2);
        // Playing another row marks the previous one Stopped.
        assertTrue(host.runUntil(() -> "Stopped".equals(rowState(screen, 0)) && "Playing".equals(rowState(screen, 2))));
        screen.findViewById(R.id.pause).performClick();
        assertTrue(host.runUntil(() -> "Paused".equals(rowState(screen, 2))));
    }

    /** A downloaded file stays playable while it is there, whichever track plays. */
    @Test
    public void audio48536KeepsADownloadedFilePlayableWhileItIsThere() throws Exception {
        Audio48536 screen = open(Audio48536.class);
        AudioCacheService cache = screen.cacheService;
        // Waits for the screen's cache file to load before setting entries, so a later load cannot
        // replace them.
        assertTrue(host.runUntil(() -> "Audio48536_cache.dat".equals(cache.loadedFile)));
        // Row 3 is the remote file in the list order.
        String remote = screen.playlist.getItem(3).getKey();
        // A real temp file, so the file is present while playback runs.
        cache.setPath(remote, File.createTempFile("clip", ".wav", host.app.getCacheDir()).getPath());
        cache.setPlayable(remote, true);
        play(screen, 0);
        assertTrue(host.runUntil(() -> "Playing".equals(rowState(screen, 0))));
        // Playing a different track left the remote entry playable.
        assertTrue(cache.getItem(remote).isPlayable());
    }

    @Test
    public void audio48537LoadsItsCacheFile() throws Exception {
        open(Audio48537.class);
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertTrue(host.runUntil(() -> "Audio48537_cache.dat".equals(cache.loadedFile)));
    }

    // Track info, its error and missing-item paths, and cancelling.

    private void showsTags(AudioListActivity screen, String folder) throws Exception {
        AssetFileDescriptor asset = host.app.getAssets().openFd(folder + "/clip1.wav");
        // Registers the tags for the exact descriptor, offset and length of the asset, which is
        // what the shadow retriever is given when the screen reads it.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        addMetadata(source, METADATA_KEY_ARTIST, "The Band");
        addMetadata(source, METADATA_KEY_ALBUM, "Sounds");
        addMetadata(source, METADATA_KEY_GENRE, "Ambient");
        info(screen, 0);
        assertTrue(host.runUntil(() -> screen.trackInfoShown));
        View view = screen.trackInfoView;
        assertEquals(screen.playlist.getItem(0).getTitle(), text(view, R.id.title_text));
        assertEquals("The Band", text(view, R.id.artist_text));
        assertEquals("Sounds", text(view, R.id.album_text));
        assertEquals("Ambient", text(view, R.id.genre_text));
        // The description comes from the playlist item, not from the tags.
        assertEquals("Placeholder sound 1", text(view, R.id.description_text));
        assertEquals(null, text(view, R.id.shoutcast_text));
        // Fields without data are hidden and read as null.
        assertEquals(null, text(view, R.id.year_text));
    }

    @Test
    public void audio48536TrackInfoShowsAnAssetsTags() throws Exception {
        showsTags(open(Audio48536.class), "Audio48536");
    }

    @Test
    public void audio48537TrackInfoShowsTagsAndALiveStreamsStatus() throws Exception {
        Audio48537 screen = open(Audio48537.class);
        showsTags(screen, "Audio48537");
        // Closes the first info dialog before opening the next.
        ShadowDialog.getLatestDialog().dismiss();
        // Row 4 is the live stream in the list order.
        info(screen, 4);
        assertTrue(host.runUntil(() -> screen.streamStatus.length() > 0));
        View view = screen.trackInfoView;
        // The title is joined to the song from the status body.
        assertEquals("Live radio\n\nArtist - Song", text(view, R.id.title_text));
        assertEquals("Stream is online\n12 listeners (9 unique)\nPeak: 20 listeners\nMaximum: 32 listeners\n128 kbps",
                text(view, R.id.shoutcast_text));
        assertEquals(null, text(view, R.id.artist_text));
        assertEquals(null, text(view, R.id.genre_text));
    }

    @Test
    public void trackInfoOfAnUnreadableAssetShowsTitleAndPathAndOfAMissingItemATellingToast() throws Exception {
        Audio48536 screen = open(Audio48536.class);
        // An asset that does not exist, so reading its tags fails.
        screen.playlist.tracks.set(0, new AudioItem("missing.wav", "Missing", "Nowhere", "", "", "", TrackType.ASSET));
        info(screen, 0);
        assertTrue(host.runUntil(() -> screen.trackInfoShown));
        // The item's own title and description are still shown, with the tag fields hidden.
        assertEquals("Missing", text(screen.trackInfoView, R.id.title_text));
        assertEquals("Nowhere", text(screen.trackInfoView, R.id.description_text));
        assertEquals(null, text(screen.trackInfoView, R.id.artist_text));
        ShadowDialog.getLatestDialog().dismiss();

        // The row's item went while its menu was open.
        screen.getListView().getChildAt(7).performLongClick();
        // The item is removed after the menu opens but before its entry is chosen.
        screen.playlist.tracks.remove(7);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(host.runUntil(() -> "Unable to get track info".equals(ShadowToast.getTextOfLatestToast())));
        // The failed lookup leaves no track info dialog.
        assertEquals(null, shadowOf(screen).getDialogById(AudioListActivity.DIALOG_GET_TRACK_INFO));
    }

    @Test
    public void cancellingTheProgressCancelsTheRead() throws Exception {
        Audio48537 screen = open(Audio48537.class);
        info(screen, 0);
        // Kept before cancelling so its state can be checked afterwards.
        AsyncTask<?, ?, ?> task = screen.metadataTask;
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancels through the progress dialog's own listener, as a back press would.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        host.run();
        assertTrue(task.isCancelled());
        assertFalse(screen.trackInfoShown);
        // No info is shown and no dialog is left.
        assertEquals(null, shadowOf(screen).getDialogById(AudioListActivity.DIALOG_GET_TRACK_INFO));
    }
}
