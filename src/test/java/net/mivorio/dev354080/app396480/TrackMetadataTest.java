/*
 * Checks that the metadata tasks deliver tags of assets and remote files, and the status of live
 * streams, to their callbacks. Received records every delivery of either kind in one list, so
 * only() fails on a missing or extra delivery. finish() waits for the AsyncTask serial executor to
 * pass a marker and then idles the main looper, which runs the tasks' result callbacks. Tags are
 * planted with ShadowMediaMetadataRetriever for the same data source the task will open, and the
 * status page comes from StubMediaServer.
 */
package net.mivorio.dev354080.app396480;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

/** Tags of assets and remote files, and the status of live streams, reach their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class TrackMetadataTest {

    /**
     * A track URL on the stub media server, used as the key for planted tags and exceptions.
     */
    private static final String REMOTE = StubMediaServer.url("/audio/TrackList/clip1.wav");

    /** Records what the tasks deliver, in place of a screen's track-info callback. */
    static final class Received implements MetadataCallback, MetadataListener {
        /**
         * Both callback kinds add to this one list in arrival order.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onMetadataLoaded(MediaMetadata metadata) {
            results.add(metadata);
        }

        @Override
        public void onMetadataReceived(ShoutcastInfo info) {
            results.add(info);
        }

        Object only() {
            // Exactly one delivery is expected: none means the callback was never reached, and two
            // mean it was called twice.
            assertEquals(1, results.size());
            return results.get(0);
        }
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    /** Waits until the background work of every task started so far is done, then runs what it posted. */
    private static void finish() throws Exception {
        // Works because execute() queues on the serial executor, so the marker runs only after
        // every earlier task's background work.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // Runs the results the tasks posted to the main thread, which is where the callbacks are
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaMetadata remote(String uri) throws Exception {
        Received received = new Received();
        new RemoteMetadataTask(received).execute(uri);
        finish();
        return (MediaMetadata) received.only();
    }

    private static ShoutcastInfo live(String streamUrl) throws Exception {
        Received received = new Received();
        new LiveStreamMetadataTask(received).execute(streamUrl);
        finish();
        return (ShoutcastInfo) received.only();
    }

    @Test
    public void assetTagsReachTheCallback() throws Exception {
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("Audio48572/clip1.wav");
        // The tags are keyed by this descriptor, offset and length, the same asset the task is
        // given.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        addMetadata(source, METADATA_KEY_TITLE, "Clip One");
        addMetadata(source, METADATA_KEY_ARTIST, "The Band");
        addMetadata(source, METADATA_KEY_ALBUM, "Sounds");
        addMetadata(source, METADATA_KEY_YEAR, "2013");
        Received received = new Received();

        new MetadataTask(received).execute(asset);
        finish();

        MediaMetadata tags = (MediaMetadata) received.only();
        assertEquals("Clip One", tags.getTitle());
        assertEquals("The Band", tags.getArtist());
        assertEquals("Sounds", tags.getAlbum());
        assertEquals("2013", tags.getYear());
    }

    @Test
    public void remoteFileTagsReachTheCallback() throws Exception {
        // Keyed by the URL with an empty header map; the task's lookup has to produce this same
        // key to find the tags.
        DataSource source = DataSource.toDataSource(REMOTE, new HashMap<String, String>());
        addMetadata(source, METADATA_KEY_TITLE, "Remote clip");
        addMetadata(source, METADATA_KEY_ARTIST, "Far Band");
        addMetadata(source, METADATA_KEY_YEAR, "2012");

        MediaMetadata tags = remote(REMOTE);

        assertEquals("Remote clip", tags.getTitle());
        assertEquals("Far Band", tags.getArtist());
        assertEquals("2012", tags.getYear());

        // The screens that read tags as ProgramInfo get the same tags from the same task.
        addMetadata(source, METADATA_KEY_GENRE, "Jazz");
        List<ProgramInfo> programs = new ArrayList<>();
        // The cast to ProgramInfoListener picks the constructor for that kind of listener.
        new RemoteMetadataTask((ProgramInfoListener) programs::add).execute(REMOTE);
        finish();
        // get(0) throws if nothing was delivered.
        assertEquals("Jazz", programs.get(0).getGenre());
    }

    @Test
    public void tagRules() throws Exception {
        // No artist: the album artist stands in; a missing tag reads as an empty string.
        String other = StubMediaServer.url("/audio/TrackList/clip2.wav");
        // Only the album artist is planted, so the artist rule below is tested alone.
        addMetadata(DataSource.toDataSource(other, new HashMap<String, String>()), METADATA_KEY_ALBUMARTIST, "Album Band");
        MediaMetadata tags = remote(other);
        assertEquals("Album Band", tags.getArtist());
        assertEquals("", tags.getAlbum());
        // A file without tags, an unreadable file and no source at all give the shared empty tags.
        assertSame(MediaMetadata.empty(), remote(StubMediaServer.url("/audio/TrackList/clip3.wav")));
        // Makes the retriever throw for REMOTE, standing for an unreadable file.
        addException(DataSource.toDataSource(REMOTE, new HashMap<String, String>()), new IllegalArgumentException("bad"));
        assertSame(MediaMetadata.empty(), remote(REMOTE));
        assertSame(MediaMetadata.empty(), remote(null));
    }

    @Test
    public void liveStreamStatusComesFromTheServersPage() throws Exception {
        StubMediaServer server = StubMediaServer.start();
        // The asserts below read the fields in order as current listeners, online flag, peak, max,
        // unique, bitrate, and then the song title, which keeps its own comma.
        server.setStatusBody("12,1,40,100,30,128,Artist - Song, live");

        // The stream's own URL is given; the task reads /7.html on the same server.
        ShoutcastInfo info = live(StubMediaServer.url("/stream"));

        assertTrue(info.isOnline());
        assertEquals(12, info.getCurrentListeners());
        assertEquals(40, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(30, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Artist - Song, live", info.getSongTitle());

        // An online flag of 0 gives offline, and an empty seventh field gives an empty title.
        server.setStatusBody("0,0,40,100,30,128,");
        info = live(StubMediaServer.url("/stream"));
        assertFalse(info.isOnline());
        assertEquals("", info.getSongTitle());
    }

    @Test
    public void unreachableServerOrMalformedPageGivesEmptyInfo() throws Exception {
        int closedPort;
        // Port 0 picks a free port, and the socket is closed when the try block ends, so
        // connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertSame(ShoutcastInfo.empty(), live("http://localhost:" + closedPort + "/stream"));

        StubMediaServer server = StubMediaServer.start();
        // Only four fields gives the empty info.
        server.setStatusBody("12,1,40,100");
        assertSame(ShoutcastInfo.empty(), live(StubMediaServer.url("/stream")));
        // A field that is not a number ("on") gives the empty info too.
        server.setStatusBody("12,on,40,100,30,128,Song");
        assertSame(ShoutcastInfo.empty(), live(StubMediaServer.url("/stream")));
        // A page without a body, or cut off inside it.
        assertSame(ShoutcastInfo.empty(), LiveStreamMetadataTask.parse(new StringReader("<html>12,1,40,100,30,128,Song</html>")));
        assertSame(ShoutcastInfo.empty(), LiveStreamMetadataTask.parse(new StringReader("<html><body>12,1,40,100,30,128,So")));
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        StubMediaServer.start();
        Received received = new Received();
        LiveStreamMetadataTask live = new LiveStreamMetadataTask(received);
        RemoteMetadataTask remote = new RemoteMetadataTask(received);
        live.execute(StubMediaServer.url("/stream"));
        remote.execute(REMOTE);

        // An AsyncTask cancelled before it finishes calls onCancelled instead of onPostExecute, so
        // neither callback gets a result.
        live.cancel(true);
        remote.cancel(true);
        finish();

        assertTrue(received.results.isEmpty());
    }
}
