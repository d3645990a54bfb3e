/*
 * Drives the soundboard playback service end to end under Robolectric. setUp builds the playlist,
 * registers fake media for each track's source, records the service's broadcasts, binds the cache
 * service and then the soundboard service, and hands the playlist over. Each test sends actions
 * through startCommand as the screen would, then advances the main looper's clock with idle so
 * that tracks complete, position ticks fire and scheduled errors happen. settle drains the serial
 * AsyncTask executor, where status page reads and tag reads run. Assertions read the newest shadow
 * player, the service's state and the broadcasts taken from heard; take consumes what it returns,
 * so later checks see only new broadcasts.
 */
package net.mivorio.dev354080.app396480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * The soundboard binds its playback service as Audio48572 does, hands over its playlist
 * and sends its actions; the service plays through Robolectric's MediaPlayer, which is told each
 * source's media, and reads live stream status from the stub media server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Playlist indexes used by the tests, plus the media length in milliseconds given to every
     * source, so idle(DURATION) plays a track to its end. The service plays REMOTE as streaming,
     * and the retries and titles of STREAM depend on the stub server's status body.
     */
    private static final int CLIP = 0, REMOTE = 3, STREAM = 4, DURATION = 5000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every matching broadcast in order of arrival; take removes the ones it returns.
     */
    private final List<Intent> heard = new ArrayList<>();
    /**
     * Every shadow player in creation order, so the last one is the player in use and a change in
     * size counts newly made players.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<AudioCacheService> cache;
    private ServiceController<SoundboardService> controller;
    private AudioService service;
    private Playlist playlist;
    /**
     * Grows by one per sent action, so each startCommand gets a fresh start id.
     */
    private int startId;

    @BeforeClass
    public static void startServer() throws Exception {
        // Shared by all tests, and any test that changes the body restores this one in a finally
        // block; the text after the last comma is what the stream tests expect as the song title.
        StubMediaServer.start().setStatusBody("1,1,1,32,1,128,Artist - Song");
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // The device's part: every source of Audio48572's playlist has media; assets are told
        // apart by their offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Players are recorded when created, before any source is set, so player() finds the
        // newest one even after a track change builds a new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The playlist is built from four parallel resource arrays, one entry per track.
        playlist = new PlaylistExpander("Audio48572/playlist_396480_354080_48572", "Audio48572/playlist_396480_354080_48572")
                .setTracks(app, R.array.Audio48572_track_files, R.array.Audio48572_track_titles,
                        R.array.Audio48572_track_descriptions, R.array.Audio48572_track_types).build();
        for (AudioItem item : playlist.getTracks()) {
            // Each source gets DURATION ms of media with no preparation delay, so play reaches
            // STARTED within one settle.
            ShadowMediaPlayer.addMediaInfo(source(item), new MediaInfo(DURATION, 0));
        }
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "ERROR"}) {
            filter.addAction("net.mivorio.dev354080.app396480.broadcast." + action);
        }
        // An intent's categories must all appear in the filter, so adding the default category
        // lets broadcasts that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps every broadcast so that a test can count and inspect them later through
                // take.
                heard.add(intent);
            }
        }, filter);

        // The cache service is there to bind, and the screen binds the soundboard service.
        cache = Robolectric.buildService(AudioCacheService.class).create();
        // Any bindService to the cache component now gets this binder, so the soundboard service
        // reaches the instance the tests drive through cache.get(). This must be registered before
        // create() on the next lines.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.get().onBind(new Intent(app, AudioCacheService.class)));
        Intent bind = new Intent(SoundboardService.ACTION_START, null, app, SoundboardService.class)
                .putExtra(AudioService.EXTRA_PLAYER_TYPE, Audio48572.PLAYER_TYPE_SOUNDBOARD);
        controller = Robolectric.buildService(SoundboardService.class, bind).create();
        // onBind is called directly instead of through bindService, and getService yields the
        // instance typed as AudioService for the tests.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).getService();
        service.setPlaylist(playlist);
        service.setPlayerType(Audio48572.PLAYER_TYPE_SOUNDBOARD);
        service.setDebug(true);
        // Runs the work that the service posted while it was created and bound.
        idle(0);
    }

    /**
     * Builds the DataSource the player should be given: the URI for remote items, and for assets a
     * descriptor span whose key becomes asset@ plus its offset through the transform set in setUp.
     * Tests use it both to register media and to compare player sources by equality.
     */
    private DataSource source(AudioItem item) throws Exception {
        if (!item.isAsset()) return DataSource.toDataSource(item.getUri());
        AssetFileDescriptor asset = app.getAssets().openFd("Audio48572/" + item.getUri());
        return DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
    }

    /** Sends an action as the screen does, to the class of the bound service. */
    private void send(String action, int index) throws Exception {
        // Aimed at service.getClass() so the intent names the bound soundboard subclass, and an
        // index of -1 is sent for actions that ignore it.
        Intent intent = new Intent(action, null, app, service.getClass()).putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        controller.withIntent(intent).startCommand(0, ++startId);
        settle();
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task and media event due by
        // then; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs posted work, then lets status page reads and tag reads finish and report. */
    private void settle() throws Exception {
        // Three rounds, because a finished read can post work that starts another one. Each round
        // runs due looper tasks, then waits up to 20 s for a marker queued behind everything on
        // the serial executor, which proves earlier background tasks have finished.
        for (int i = 0; i < 3; i++) {
            idle(0);
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
        }
        // Delivers to the main thread what the last background task posted.
        idle(0);
    }

    /** Plays on until a scheduled player error, then lets the error's status check report. */
    private void fail() throws Exception {
        // The failing media in these tests errors 1 ms into playback, so 10 ms reaches it.
        idle(10);
        settle();
    }

    private ShadowMediaPlayer player() {
        // The newest player; this throws if no player has been made yet.
        return players.get(players.size() - 1);
    }

    /** The broadcasts of the action heard so far, which are then forgotten. */
    private List<Intent> take(String action) {
        List<Intent> found = new ArrayList<>();
        // Iterates over a copy because matching intents are removed from heard inside the loop.
        for (Intent intent : new ArrayList<>(heard)) {
            if (intent.getAction().endsWith("." + action)) {
                found.add(intent);
                heard.remove(intent);
            }
        }
        return found;
    }

    private String lastState() {
        List<Intent> states = take("STATE_CHANGED");
        // Only the newest state change is read; the older ones are dropped too. This fails if no
        // state broadcast arrived since the last take.
        return states.get(states.size() - 1).getStringExtra("net.mivorio.dev354080.app396480.extra.STATE");
    }

    private void assertPlaying(int index) throws Exception {
        // Checks player, service and playlist together, comparing the player's source with the
        // expected DataSource by equality.
        assertEquals(source(playlist.getItem(index)), player().getDataSource());
        assertEquals(State.STARTED, player().getState());
        assertTrue(AudioItem.areSame(playlist.getItem(index), service.getCurrentItem()));
        assertSame(PlaybackState.Playing, service.getState());
    }

    @Test
    public void playStartsTheIndexedTrackOfEachSourceAndAnnouncesIt() throws Exception {
        // The cache binding registered in setUp must already have reached the service.
        assertNotNull(service.cacheService);
        send(service.getPlayAction(), CLIP);
        assertPlaying(CLIP);
        // get(1) needs at least two state broadcasts from this first play and checks the second
        // one.
        Intent state = take("STATE_CHANGED").get(1);
        assertEquals("Playing", state.getStringExtra("net.mivorio.dev354080.app396480.extra.STATE"));
        assertEquals(Audio48572.PLAYER_TYPE_SOUNDBOARD,
                state.getIntExtra("net.mivorio.dev354080.app396480.extra.PLAYER_TYPE", 0));
        assertEquals(1, take("TRACK_CHANGED").size());

        send(service.getPlayAction(), REMOTE);
        assertPlaying(REMOTE);
        // The remote item plays as a stream until a cached copy exists.
        assertTrue(service.isStreaming());
        send(service.getPlayAction(), STREAM);
        assertPlaying(STREAM);

        // A download asked with AUTOPLAY, here one the cache holds already, plays the cached file.
        String uri = playlist.getItem(REMOTE).getUri();
        // An empty file is enough: the shadow player only looks up the media registered for its
        // path.
        File file = File.createTempFile("clip", ".wav", app.getCacheDir());
        cache.get().setPath(uri, file.getPath());
        cache.get().setPlayable(uri, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(DURATION, 0));
        cache.get().download(uri, false, true);
        settle();
        // The same current item now plays from the cached file path, and the service no longer
        // streams it.
        assertEquals(DataSource.toDataSource(file.getPath()), player().getDataSource());
        assertTrue(AudioItem.areSame(playlist.getItem(REMOTE), service.getCurrentItem()));
        assertFalse(service.isStreaming());
    }

    @Test
    public void pauseThenPlayOfTheSameIndexResumesAndStopReleases() throws Exception {
        send(service.getPlayAction(), CLIP);
        // Kept so the resume below can be shown to reuse this player instead of building a new
        // one.
        ShadowMediaPlayer first = player();
        send(service.getPauseAction(), -1);
        assertEquals(State.PAUSED, first.getState());
        assertTrue(service.isPaused());

        send(service.getPlayAction(), CLIP);
        assertSame(first, player());
        assertPlaying(CLIP);

        send(service.getStopAction(), -1);
        // END is the shadow player's state once it has been released.
        assertEquals(State.END, first.getState());
        assertFalse(service.isActive());
        assertEquals("Stopped", lastState());
        // The screen unbinds when it is left; the service lets the cache go.
        controller.destroy();
        // The count shows the service unbound at least one connection when it was destroyed.
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylistAndTheLastTrackEndingStops() throws Exception {
        send(service.getPlayAction(), CLIP);
        send(service.getNextAction(), -1);
        assertPlaying(CLIP + 1);
        send(service.getPreviousAction(), -1);
        assertPlaying(CLIP);

        // Repeat OFF: an ended track moves on, the last one stops.
        idle(DURATION);
        // After 5000 ms the clip completes and the next index starts playing.
        assertPlaying(CLIP + 1);
        send(service.getPlayAction(), playlist.size() - 1);
        // The last track ending with nothing after it stops the service instead of wrapping.
        idle(DURATION);
        assertFalse(service.isActive());
        assertEquals("Stopped", lastState());
    }

    @Test
    public void anEndedTrackRepeatsUnderOneTrackAndTheListWrapsUnderAllTracks() throws Exception {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), CLIP);
        int created = players.size();
        idle(DURATION);
        assertPlaying(CLIP);
        // The repeat plays the same index on exactly one new player.
        assertEquals(created + 1, players.size());
        // A manual next still moves on.
        send(service.getNextAction(), -1);
        assertPlaying(CLIP + 1);

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), playlist.size() - 1);
        idle(DURATION);
        // The last track ending wraps to index 0, and previous from index 0 wraps back to the last
        // track.
        assertPlaying(0);
        send(service.getPreviousAction(), -1);
        assertPlaying(playlist.size() - 1);
    }

    @Test
    public void shuffledNextPlaysEveryTrackOnceARound() throws Exception {
        // Shuffle is set on the playlist object the service holds, not through the service.
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        send(service.getPlayAction(), CLIP);
        List<String> played = new ArrayList<>();
        played.add(service.getCurrentItem().getUri());
        // Sending size minus one nexts after the first play must reach every other track; a
        // repeated URI before the round ends fails the test.
        for (int i = 1; i < playlist.size(); i++) {
            send(service.getNextAction(), -1);
            // The shuffled index can't be known ahead, so the playlist's current index is what
            // gets checked.
            assertPlaying(playlist.getCurrentIndex());
            assertFalse(played.contains(service.getCurrentItem().getUri()));
            played.add(service.getCurrentItem().getUri());
        }
    }

    @Test
    public void positionIsBroadcastEachTickWhilePlayingAndSeekMovesIt() throws Exception {
        send(service.getPlayAction(), CLIP);
        // Drops ticks sent while starting, so the count below covers only the next second.
        take("POSITION_CHANGED");
        idle(1000);
        List<Intent> ticks = take("POSITION_CHANGED");
        assertEquals(2, ticks.size());
        // The second tick reads about 1000 ms, with 20 ms tolerance.
        assertEquals(1000, ticks.get(1).getIntExtra("net.mivorio.dev354080.app396480.extra.SEEK_POSITION", -1), 20);

        service.seekTo(3000);
        idle(500);
        // A 3000 ms seek plus 500 ms played gives 3500.
        assertEquals(3500, take("POSITION_CHANGED").get(0).getIntExtra("net.mivorio.dev354080.app396480.extra.SEEK_POSITION", -1), 20);
        // 3500 ms shows as 0:03, so the formatter keeps whole seconds without rounding up.
        assertEquals("0:03", TimeFormatter.format(service.getPosition()));

        send(service.getPauseAction(), -1);
        idle(1000);
        // While paused no tick is sent.
        assertTrue(take("POSITION_CHANGED").isEmpty());
    }

    @Test
    public void aCachedDateFormatKeepsTheLocaleItWasAskedFor() {
        Locale locale = Locale.getDefault();
        // Restored in finally so that later tests keep their own locale.
        Locale.setDefault(Locale.FRANCE);
        try {
            // The same pattern gives French under true and English under false, so the cache must
            // keep the two formats apart by the flag.
            assertEquals("janvier", DateFormatCache.getFormat("MMMM", true).format(new Date(0)));
            assertEquals("January", DateFormatCache.getFormat("MMMM", false).format(new Date(0)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRemoteFileResumesWhereTheCacheKeptItsPosition() throws Exception {
        send(service.getPlayAction(), REMOTE);
        idle(1500);
        send(service.getPauseAction(), -1);
        String key = playlist.getItemKey(REMOTE);
        // The pause stores the 1500 ms played in the cache entry under the playlist's key for that
        // item.
        assertEquals(1500, cache.get().getItem(key).position, 20);

        send(service.getStopAction(), -1);
        send(service.getPlayAction(), REMOTE);
        // After stop, play resumes at the position the cache kept.
        assertEquals(1500, service.getPosition(), 20);
        // The screen's reset-position puts it back to 0.
        send(service.getStopAction(), -1);
        cache.get().setProgress(key, 0);
        send(service.getPlayAction(), REMOTE);
        assertEquals(0, service.getPosition());
    }

    @Test
    public void aFailingStreamIsRetriedOnceThenReportedByTheServersStatus() throws Exception {
        MediaInfo failing = new MediaInfo(DURATION, 0);
        // Server-died is scheduled 1 ms into playback; this registration replaces the stream's
        // earlier media.
        failing.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(source(playlist.getItem(STREAM)), failing);
        int created = players.size();

        // Online: the first failure stops and retries after 100 ms; the second is reported.
        send(service.getPlayAction(), STREAM);
        fail();
        // The first failure only stops the stream, and no ERROR is sent because the server reports
        // online.
        assertEquals("Stopped", lastState());
        assertTrue(take("ERROR").isEmpty());
        idle(100);
        fail();
        // Two new players, one for the first try and one for the retry.
        assertEquals(created + 2, players.size());
        List<Intent> errors = take("ERROR");
        assertEquals(1, errors.size());
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                errors.get(0).getStringExtra("net.mivorio.dev354080.app396480.extra.ERROR_MESSAGE"));
        assertFalse(service.isActive());

        // Offline: reported at once, without a retry.
        StubMediaServer.start().setStatusBody("0,0,1,32,1,128,");
        try {
            send(service.getPlayAction(), STREAM);
            fail();
            // A single new player, so the offline stream was not retried.
            assertEquals(created + 3, players.size());
            assertEquals(app.getString(R.string.shoutcast_stream_offline),
                    take("ERROR").get(0).getStringExtra("net.mivorio.dev354080.app396480.extra.ERROR_MESSAGE"));
        } finally {
            StubMediaServer.start().setStatusBody("1,1,1,32,1,128,Artist - Song");
        }

        // Any other source that fails is reported at once.
        ShadowMediaPlayer.addMediaInfo(source(playlist.getItem(CLIP)), failing);
        send(service.getPlayAction(), CLIP);
        fail();
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                take("ERROR").get(0).getStringExtra("net.mivorio.dev354080.app396480.extra.ERROR_MESSAGE"));
    }

    @Test
    public void aLiveStreamsSongTitleBecomesTheNowPlayingText() throws Exception {
        send(service.getPlayAction(), CLIP);
        // A clip's now-playing text is its title; the broadcasts are dropped so the check below
        // sees only the stream's.
        assertEquals("Clip 1", service.getNowPlayingText());
        take("NOW_PLAYING_TEXT_CHANGED");

        send(service.getPlayAction(), STREAM);

        assertFalse(take("NOW_PLAYING_TEXT_CHANGED").isEmpty());
        assertEquals("Artist - Song", service.getNowPlayingText());
        assertTrue(AudioItem.areSame(playlist.getItem(STREAM), service.getCurrentItem()));
    }

    @Test
    public void aLiveStreamsTitleIsPolledAndAPageWithoutTitleRestartsTheStream() throws Exception {
        // The media lasts twice the status poll delay so the stream doesn't end during the test.
        ShadowMediaPlayer.addMediaInfo(source(playlist.getItem(STREAM)), new MediaInfo((int) (2 * AudioService.SHOUTCAST_INFO_DELAY_ONLINE), 0));
        send(service.getPlayAction(), STREAM);
        // Counted after the first play, so the restart shows as exactly one new player.
        int created = players.size();
        try {
            StubMediaServer.start().setStatusBody("1,1,1,32,1,128,Next Song");
            // The title poll falls due after TRACK_INFO_DELAY_ONLINE.
            idle(AudioService.TRACK_INFO_DELAY_ONLINE);
            settle();
            assertEquals("Next Song", service.getNowPlayingText());

            // No title: the stream's own title is shown, and the status poll starts it again.
            StubMediaServer.start().setStatusBody("1,1,1,32,1,128,");
            // Moves on to the status poll, which is due SHOUTCAST_INFO_DELAY_ONLINE after the
            // start.
            idle(AudioService.SHOUTCAST_INFO_DELAY_ONLINE - AudioService.TRACK_INFO_DELAY_ONLINE);
            settle();
            assertEquals("Live stream", service.getNowPlayingText());
            assertEquals(created + 1, players.size());
            assertPlaying(STREAM);
        } finally {
            StubMediaServer.start().setStatusBody("1,1,1,32,1,128,Artist - Song");
        }
    }
}
