/*
 * These tests cover AudioCacheService in two ways: by calling the instance returned from its
 * binder, and by starting intents that `runStarted` delivers as Android would. `setUp` registers
 * one receiver that collects every cache broadcast into `heard`. `await` and `waitFor` then repeat
 * three steps until the expected broadcast or state appears: run any started services, idle the
 * main looper so posted broadcasts are delivered, and sleep so the download worker can progress.
 * `running` keeps one controller per service class, so every start for a class reaches the same
 * instance, as on a device. The stub media server is started once for the whole class.
 */
package net.mivorio.dev354080.app396480;

import static net.mivorio.dev354080.app396480.AudioCacheService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The audio cache, with the cache service bound as a screen binds it and the services it
 * starts run as Android runs them, against the stub media server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The first test checks that this clip's downloaded bytes equal
     * src/main/assets/Audio48572/clip1.wav.
     */
    private static final String CLIP = StubMediaServer.url("/audio/Audio48572/clip1.wav");
    /**
     * Added to the receiver's filter so that the save reply is still heard after the cache service
     * is destroyed and stops listening.
     */
    private static final String SAVER_SAVED = "net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.SAVED";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Broadcasts heard so far; await takes them out. */
    private final List<Intent> heard = new ArrayList<Intent>();
    /** The running instance of each service, as Android keeps one per class. */
    private final Map<String, ServiceController<?>> running = new HashMap<String, ServiceController<?>>();
    /**
     * Shared by every startCommand in a test, so each delivered start gets a distinct id counting
     * up from 1.
     */
    private int startId;
    /**
     * Controller of the cache instance bound most recently; destroying it ends that instance, and
     * `bind()` replaces it.
     */
    private ServiceController<AudioCacheService> controller;
    /**
     * The instance that tests call directly; it is reassigned when a test binds again after a
     * destroy.
     */
    private AudioCacheService cache;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so every test shares one server.
        StubMediaServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Before
    public void setUp() {
        // Each test starts with mounted storage; `refusesWithoutStorageAndAfterDestroy` removes it
        // and then restores it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter(SAVER_SAVED);
        for (String action : new String[] {ACTION_DOWNLOADING, ACTION_DOWNLOADED, ACTION_ALREADY_IN_CACHE,
                ACTION_DELETED, ACTION_SAVED, ACTION_LOADED, ACTION_STATUS_CHANGE, ACTION_ERROR}) {
            filter.addAction(action);
        }
        // An intent filter must list every category an intent carries, so without this, broadcasts
        // sent with CATEGORY_DEFAULT would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the same lock that `await` and `statuses` take while they scan the list.
                synchronized (heard) {
                    heard.add(intent);
                }
            }
        }, filter);
        // A new instance is bound for every test, so no map state carries from one test to the
        // next.
        cache = bind();
    }

    /** Creates the cache service and binds it; the connections take the service from a CacheBinder. */
    private AudioCacheService bind() {
        // `create()` runs onCreate. Registering the controller under its class name makes
        // `runStarted` deliver started intents to this instance instead of building a second one.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        running.put(AudioCacheService.class.getName(), controller);
        // Throws ClassCastException if onBind returns anything other than a CacheBinder.
        return (AudioCacheService) ((CacheBinder) controller.get().onBind(new Intent(app, AudioCacheService.class))).getService();
    }

    /** Hands each intent the app started to the running instance of its service, creating it first. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void runStarted() throws Exception {
        // Each `getNextStartedService` call takes one intent from the queue, so the loop stops
        // once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!running.containsKey(name)) {
                // The service class is known only by name here, hence the raw Class. It is created
                // with the first intent that names it.
                running.put(name, Robolectric.buildService((Class) Class.forName(name), intent).create());
            }
            // Sets the intent and calls onStartCommand with flags 0 and the next id.
            running.get(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs started services and the main looper until the condition holds (downloads run on a worker). */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // At most 1000 rounds of roughly 10 ms sleep each, so about 10 seconds plus work time
        // before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Services run first so that intents started during the last round are handled. The
            // looper idle after them then delivers the broadcasts those services posted.
            runStarted();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Sleeping gives the download worker thread time to advance between checks.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for a broadcast of the action and takes it out of those heard. */
    private Intent await(String action) throws Exception {
        // A one-slot array holds the result because the lambda can capture only effectively final
        // locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            synchronized (heard) {
                for (Intent intent : heard) {
                    if (action.equals(intent.getAction())) {
                        // Removing the first match means a later `await` for the same action waits
                        // for a new broadcast. Returning straight after the removal avoids a
                        // ConcurrentModificationException from the for-each loop.
                        heard.remove(found[0] = intent);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The states STATUS_CHANGE broadcast for the URI, in order. */
    private List<String> statuses(String fileUri) {
        // Unlike `await`, this only reads, so it sees every STATUS_CHANGE that `await` has not
        // taken out.
        List<String> states = new ArrayList<String>();
        synchronized (heard) {
            for (Intent intent : heard) {
                if (ACTION_STATUS_CHANGE.equals(intent.getAction()) && fileUri.equals(intent.getStringExtra(EXTRA_FILE))) {
                    states.add(intent.getStringExtra(EXTRA_STATUS));
                }
            }
        }
        return states;
    }

    private String lastStatus(String fileUri) {
        List<String> states = statuses(fileUri);
        // Throws IndexOutOfBoundsException if no status has been heard for the URI.
        return states.get(states.size() - 1);
    }

    private void start(String action, String fileUri) {
        // The intent names the service class explicitly. It reaches the service only when
        // `runStarted` runs inside `waitFor`.
        app.startService(new Intent(action, null, app, AudioCacheService.class).putExtra(EXTRA_FROM_URI, fileUri));
    }

    @Test
    public void downloadPutsTheFileInTheCacheOnce() throws Exception {
        assertTrue(cache.download(CLIP, false, false));
        Intent downloaded = await(ACTION_DOWNLOADED);
        String path = downloaded.getStringExtra(EXTRA_TO_PATH);

        // The exact order is asserted. STATUS_CHANGE intents are never removed by the `await` for
        // DOWNLOADED, so all three are still in `heard`.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(CLIP));
        assertEquals(CLIP, downloaded.getStringExtra(EXTRA_FROM_URI));
        assertTrue(path.startsWith(cache.getCacheDirPath() + "/"));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/Audio48572/clip1.wav").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.isCached(CLIP));

        // With the file cached, a second request with a true third argument is answered with
        // ALREADY_IN_CACHE carrying that flag as EXTRA_AUTOPLAY.
        assertTrue(cache.download(CLIP, false, true));
        Intent again = await(ACTION_ALREADY_IN_CACHE);
        assertEquals(path, again.getStringExtra(EXTRA_TO_PATH));
        assertTrue(again.getBooleanExtra(EXTRA_AUTOPLAY, false));
        assertEquals(CacheState.READY, cache.getStatus(CLIP));
        // Nothing was started for the cached file, so no second download ran.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedDownloadEndsInErrorWithMessageAndNoFile() throws Exception {
        // An HTML page where audio was asked for, and a missing file.
        String[] uris = {StubMediaServer.url("/7.html"), StubMediaServer.url("/audio/Audio48572/none.wav")};
        // Message i must appear in the error for URI i.
        String[] messages = {"text/html", "404"};
        for (int i = 0; i < uris.length; i++) {
            // Sent as a started intent rather than a method call, so the error arrives through the
            // started-service path.
            start(ACTION_DOWNLOAD, uris[i]);
            Intent error = await(ACTION_ERROR);

            // The service passes the downloader's message on in EXTRA_FILE.
            assertTrue(error.getStringExtra(EXTRA_FILE), error.getStringExtra(EXTRA_FILE).contains(messages[i]));
            assertEquals(CacheState.ERROR, cache.getStatus(uris[i]));
            assertFalse(new File(cache.getPath(uris[i])).exists());
            assertFalse(cache.isCached(uris[i]));
        }
    }

    @Test
    public void cancelEndsARunningDownload() throws Exception {
        // The slow path keeps the download running long enough for the cancel to arrive
        // mid-transfer.
        String slow = StubMediaServer.url("/slow/Audio48572/clip2.wav");
        cache.download(slow, false, false);
        await(ACTION_DOWNLOADING);

        cache.cancelDownload(slow);
        // The test polls the status rather than a broadcast, then checks the last STATUS_CHANGE
        // heard.
        waitFor(() -> cache.getStatus(slow) == CacheState.CANCELLED);

        assertEquals("CANCELLED", lastStatus(slow));
        assertFalse(new File(cache.getPath(slow)).exists());
        assertFalse(cache.isCached(slow));
    }

    @Test
    public void deleteRemovesTheFileAndMarksItNotPlayable() throws Exception {
        cache.download(CLIP, false, false);
        String path = await(ACTION_DOWNLOADED).getStringExtra(EXTRA_TO_PATH);

        // The delete goes through a started intent, unlike the download, which was a direct call.
        start(ACTION_DELETE, CLIP);
        Intent deleted = await(ACTION_DELETED);

        assertEquals(CLIP, deleted.getStringExtra(EXTRA_FROM_URI));
        assertEquals(path, deleted.getStringExtra(EXTRA_TO_PATH));
        assertFalse(new File(path).exists());
        assertFalse(cache.getItem(CLIP).isPlayable());
        // After a delete the status is READY while the playable mark is cleared.
        assertEquals(CacheState.READY, cache.getStatus(CLIP));
        // Nothing left to delete.
        assertFalse(cache.deleteItem(CLIP));
    }

    @Test
    public void mapSavedOnSwitchAndOnDestroyIsLoadedBack() throws Exception {
        String queued = StubMediaServer.url("/audio/Audio48572/clip3.wav");
        // The first load of a file name that was never saved still broadcasts LOADED.
        cache.requestLoad("A_cache.dat");
        // A file never saved loads as an empty map.
        assertEquals("A_cache.dat", await(ACTION_LOADED).getStringExtra(EXTRA_FILENAME));
        cache.setItem(CLIP, 1500, CacheState.DOWNLOADED);
        cache.setPath(CLIP, "/cache/clip1.wav");
        cache.setPlayable(CLIP, true);

        // Switching saves A before B loads.
        cache.requestLoad("B_cache.dat");
        assertEquals("A_cache.dat", await(ACTION_SAVED).getStringExtra(EXTRA_FILENAME));
        assertEquals("B_cache.dat", await(ACTION_LOADED).getStringExtra(EXTRA_FILENAME));
        assertFalse(cache.contains(CLIP));
        cache.setStatus(queued, CacheState.QUEUED);

        // Destroying the service saves the map that is currently loaded, B here.
        controller.destroy();
        // The service no longer listens, so the saver's own reply tells that B was saved.
        while (!"B_cache.dat".equals(await(SAVER_SAVED).getStringExtra(EXTRA_FILENAME))) {
        }

        // A fresh instance starts without a map until `requestLoad` is called.
        cache = bind();
        cache.requestLoad("B_cache.dat");
        await(ACTION_LOADED);
        // B's QUEUED entry survived the destroy and the reload.
        assertEquals(CacheState.QUEUED, cache.getStatus(queued));
        cache.requestLoad("A_cache.dat");
        await(ACTION_LOADED);
        CacheItem item = cache.getItem(CLIP);
        assertEquals(1500, item.position);
        assertEquals(CacheState.DOWNLOADED, item.getState());
        assertEquals("/cache/clip1.wav", cache.getPath(CLIP));
        assertTrue(cache.isCached(CLIP));
        // Each file keeps its own map, so an entry set while B was loaded is absent from A.
        assertFalse(cache.contains(queued));
        // Changes to the loaded map are still broadcast.
        cache.setStatus(CLIP, CacheState.PLAYING);
        // The status broadcast is posted to the main looper and is heard only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PLAYING", lastStatus(CLIP));
    }

    @Test
    public void mapCrossesAParcelWhole() {
        // Parcel round trip with no service involved.
        AudioCacheMap map = new AudioCacheMap();
        map.setItem(CLIP, 42, CacheState.PAUSED);
        map.setPath(CLIP, "/cache/clip1.wav");
        map.setPlayable(CLIP, true);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first written value.
        parcel.setDataPosition(0);

        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        CacheItem item = copy.getItem(CLIP);
        assertEquals(42, item.position);
        assertEquals(CacheState.PAUSED, item.getState());
        assertEquals("/cache/clip1.wav", item.path);
        assertTrue(item.isPlayable());
    }

    @Test
    public void storeEntriesFollowTheRulesTheReceiversRelyOn() throws Exception {
        // An unknown URI has no entry; any setter makes one, as download's QUEUED does.
        assertFalse(cache.contains(CLIP));
        assertEquals(CacheState.NONE, cache.getStatus(CLIP));
        // An unknown URI reads as NONE with an empty path.
        assertEquals("", cache.getPath(CLIP));
        cache.setPlayable(CLIP, true);
        assertTrue(cache.contains(CLIP));
        // Cached takes a path as well as the playable mark.
        assertFalse(cache.isCached(CLIP));
        cache.setPath(CLIP, "/cache/clip1.wav");
        assertTrue(cache.isCached(CLIP));
        // Only status changes are broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // `setPlayable` and `setPath` posted no STATUS_CHANGE, even after the idle.
        assertTrue(statuses(CLIP).isEmpty());

        // A new download never lands on a file already there, nor on another URI's same name.
        String path = cache.generatePath(CLIP);
        new File(path).getParentFile().mkdirs();
        // Creates a real file at the generated path, so the next call must pick another.
        new File(path).createNewFile();
        assertNotEquals(path, cache.generatePath(CLIP));
        // Same file name under another folder still yields a different path.
        assertNotEquals(path, cache.generatePath(StubMediaServer.url("/audio/TrackList/clip1.wav")));
    }

    @Test
    public void refusesWithoutStorageAndAfterDestroy() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without mounted storage the request is refused before any entry is made.
        assertFalse(cache.download(CLIP, false, false));
        assertFalse(cache.contains(CLIP));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        controller.destroy();
        // After destroy the request is refused, no entry is created and nothing is started.
        assertFalse(cache.download(CLIP, false, false));
        assertEquals(CacheState.NONE, cache.getStatus(CLIP));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
