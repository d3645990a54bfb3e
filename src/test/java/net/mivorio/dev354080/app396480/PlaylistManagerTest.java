/*
 * Starts each screen's IntentService playlist manager with LOAD, SAVE, EXPAND and CANCEL intents
 * through Robolectric service controllers, then drains the manager's worker looper with finish()
 * before making any assertion. Results come from static methods on the manager class, reached by
 * reflection in call() because the nine managers share no declared type. Further results come from
 * the broadcasts recorded on the application, which events() flattens to the action's last part
 * plus any STATUS extra. Every command sent gets a new start id from the shared counter.
 */
package net.mivorio.dev354080.app396480;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist managers, started with intents as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of every manager's class name and action; a screen name such as "Audio48572" is
     * appended to it.
     */
    private static final String PACKAGE = "net.mivorio.dev354080.app396480.";
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    /**
     * The id the shell and localPlaylist give their playlists, which a cancelled expand must leave
     * in place.
     */
    private static final String NAME = "Audio48572/playlist_396480_354080_48572";
    private static final String[] SCREENS = {"Audio48535", "Audio48536", "Audio48537", "Audio48570",
            "Audio48571", "Audio48572", "Audio48574", "Audio48602", "Audio48611"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Grows by one per startCommand, so every command a test sends has a distinct id.
     */
    private int startId;

    @AfterClass
    public static void stopServer() {
        StubMediaServer.stopServer();
    }

    @Test
    public void loadPublishesAFreshFileAndReportsStaleMissingUnreadableAndUnnamedOnes() throws Exception {
        Playlist saved = localPlaylist();
        new PlaylistStore(saved).save(app, "p.json");
        FileOutputStream bad = app.openFileOutput("bad.json", Context.MODE_PRIVATE);
        // Truncated JSON, so that the load fails while reading the file rather than because the
        // file is missing.
        bad.write("{\"timestamp\":".getBytes());
        bad.close();

        ServiceController<Audio48572_PlaylistManager> manager = start(Audio48572_PlaylistManager.class, load("p.json"));
        finish(manager);
        assertTrue(saved.matches(Audio48572_PlaylistManager.getCurrentPlaylist()));
        assertEquals(PlaylistStatus.FRESH, Audio48572_PlaylistManager.readStatus(app));
        // Waits so that the saved file is more than 1 ms old, which makes the next load, with a
        // maximum age of 1 ms, report STALE.
        Thread.sleep(5);
        finish(send(manager, load("p.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L)));
        finish(send(manager, load("missing.json")));
        finish(send(manager, load("bad.json")));
        // An empty file name yields an ERROR broadcast instead of PLAYLIST_NOT_LOADED, unlike the
        // three failures before it.
        finish(send(manager, load("")));
        assertEquals(asList("PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED STALE", "PLAYLIST_NOT_LOADED NOT_FOUND",
                "PLAYLIST_NOT_LOADED ERROR_LOADING", "ERROR ERROR_LOADING"), events());
        // After the last queued load has been handled, no loading flag may remain set.
        assertFalse(Audio48572_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void everyManagerExpandsTheArraysWithTheRemotePlaylistThenSavesAndLoadsIt() throws Exception {
        StubMediaServer.start();
        // Precondition: the arrays every manager is given can be expanded.
        assertTrue(Playlist.isExpandable(app, R.array.Audio48572_track_types, R.array.Audio48572_track_files));
        List<String> expected = new ArrayList<String>();
        for (String screen : SCREENS) {
            Class<? extends IntentService> manager = managerOf(screen);
            // Each manager starts from the same shell, so only the arrays decide the result.
            call(manager, "setCurrentPlaylist", shell());
            finish(start(manager, expand(screen)));
            Playlist expanded = (Playlist) call(manager, "getCurrentPlaylist");
            // The expected order is the three assets, the remote file and the stream, followed by
            // the remote playlist's three files, which take the playlist's own place.
            assertEquals(screen, asList("clip1.wav", "clip2.wav", "clip3.wav",
                    StubMediaServer.url("/audio/Audio48572/clip1.wav"), StubMediaServer.url("/stream"),
                    StubMediaServer.url("/audio/Audio48571/clip1.wav"), StubMediaServer.url("/audio/Audio48571/clip2.wav"),
                    StubMediaServer.url("/audio/Audio48571/clip3.wav")), uris(expanded));
            assertEquals(PlaylistStatus.SAVED, call(manager, "readStatus"));

            // Clearing first proves that the playlist read back next came from the file saved by
            // the expand.
            call(manager, "setCurrentPlaylist", (Object) null);
            finish(start(manager, intent(screen, "LOAD").putExtra(EXTRA + "FILENAME", screen + ".json")));
            Playlist loaded = (Playlist) call(manager, "getCurrentPlaylist");
            assertEquals(screen, describe(expanded), describe(loaded));
            assertEquals(PlaylistStatus.FRESH, call(manager, "readStatus"));
            // Each manager must broadcast expanded, saved and loaded, in that order.
            expected.addAll(asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "PLAYLIST_LOADED"));
        }
        assertEquals(expected, events());
    }

    @Test
    public void saveWritesTheCurrentPlaylistOrReportsThatThereIsNone() throws Exception {
        Playlist playlist = localPlaylist();
        // A non-default repeat mode and index, so describe() also checks that these survive the
        // save.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(1);
        Audio48572_PlaylistManager.setCurrentPlaylist(playlist);
        ServiceController<Audio48572_PlaylistManager> manager = start(Audio48572_PlaylistManager.class, save("s.json"));
        finish(manager);
        assertEquals(PlaylistStatus.SAVED, Audio48572_PlaylistManager.readStatus(app));
        PlaylistStore store = new PlaylistStore();
        store.load(app, "s.json");
        assertEquals(describe(playlist), describe(store.getPlaylist(app)));

        // With no current playlist, a save broadcasts ERROR_SAVING.
        Audio48572_PlaylistManager.setCurrentPlaylist(null);
        finish(send(manager, save("s.json")));
        assertEquals(asList("PLAYLIST_SAVED", "ERROR ERROR_SAVING"), events());
    }

    @Test
    public void cancelStopsARunningExpandAndTheLoadsQueuedAfterIt() throws Exception {
        // Frees the port so that the silent socket below can take the stub server's place.
        StubMediaServer.stopServer();
        ServiceController<Audio48572_PlaylistManager> manager;
        // A server that takes the remote playlist's request and never answers, so the expand runs
        // until it is cancelled.
        try (ServerSocket silent = bindStubPort()) {
            Audio48572_PlaylistManager.setCurrentPlaylist(shell());
            manager = start(Audio48572_PlaylistManager.class, expand("Audio48572"));
            // accept() returns only once the manager has sent its request, so the expand is known
            // to be running when the flags are checked.
            Socket request = silent.accept();
            assertTrue(Audio48572_PlaylistManager.isExpanding(app));
            assertTrue(Audio48572_PlaylistManager.isLoadingOrExpanding(app));
            assertTrue(Audio48572_PlaylistManager.isSavingOrExpanding(app));
            // Sent while the worker is still blocked inside the expand waiting for an answer.
            send(manager, intent("Audio48572", "CANCEL"));
            finish(manager);
            request.close();
        }
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio48572_PlaylistManager.readStatus(app));
        assertFalse(Audio48572_PlaylistManager.isExpanding(app));
        // The cancelled expand leaves the shell's id on the current playlist.
        assertEquals(NAME, Audio48572_PlaylistManager.getCurrentPlaylist().getId());

        new PlaylistStore(localPlaylist()).save(app, "p.json");
        // A load sent after the cancelled expand is reported as cancelled too, and reads nothing
        // from p.json.
        finish(send(manager, load("p.json")));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio48572_PlaylistManager.readStatus(app));
        assertEquals(asList("ERROR CANCELLED_EXPANDING", "ERROR CANCELLED_LOADING"), events());
    }

    @Test
    public void anExpandHandledAfterACancelIsReportedCancelledOnce() throws Exception {
        List<String> expected = new ArrayList<String>();
        for (String screen : SCREENS) {
            Class<? extends IntentService> manager = managerOf(screen);
            call(manager, "setCurrentPlaylist", shell());
            // Sending CANCEL before EXPAND, with both handled in one drain, must give exactly one
            // cancelled broadcast per manager.
            finish(send(start(manager, intent(screen, "CANCEL")), expand(screen)));
            assertEquals(screen, PlaylistStatus.CANCELLED_EXPANDING, call(manager, "readStatus"));
            expected.add("ERROR CANCELLED_EXPANDING");
        }
        assertEquals(expected, events());
    }

    //------------------------------
    // Helpers
    //------------------------------

    /**
     * The shell a screen hands its manager before EXPAND: a name and settings, no tracks.
     */
    private Playlist shell() {
        // Built from the app, so the builder starts with no tracks.
        return new PlaylistExpander(app).setName(NAME).setRepeatMode(RepeatMode.ALL_TRACKS).build();
    }

    private static Playlist localPlaylist() {
        // One asset track and one URL track, with titles, descriptions and track types given in
        // parallel arrays.
        return new PlaylistExpander(NAME, NAME).addTracks(new String[] {"clip1.wav", "http://localhost/a.wav"},
                new String[] {"One", "Two"}, new String[] {"First", "Second"}, new String[] {"asset", "url"}).build();
    }

    private Intent intent(String screen, String action) {
        // Every action is built from the screen's own prefix, and the intent's component is that
        // screen's manager class.
        return new Intent(PACKAGE + screen + ".PlaylistManager.action." + action, null, app, managerOf(screen));
    }

    private Intent load(String filename) {
        return intent("Audio48572", "LOAD").putExtra(EXTRA + "FILENAME", filename);
    }

    private Intent save(String filename) {
        return intent("Audio48572", "SAVE").putExtra(EXTRA + "FILENAME", filename);
    }

    private Intent expand(String screen) {
        // All managers are handed the Audio48572 arrays, so every expand must produce the same
        // tracks; each one saves to a file named after its screen.
        return intent(screen, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio48572_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio48572_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio48572_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio48572_track_types)
                .putExtra(EXTRA + "FILENAME", screen + ".json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IntentService> managerOf(String screen) {
        try {
            return (Class<? extends IntentService>) Class.forName(PACKAGE + screen + "_PlaylistManager");
        } catch (ClassNotFoundException e) {
            // Turns a missing manager class into a test failure.
            throw new AssertionError(e);
        }
    }

    private <T extends IntentService> ServiceController<T> start(Class<T> manager, Intent intent) {
        // create() comes first, then the same intent is delivered as the first command.
        return send(Robolectric.buildService(manager, intent).create(), intent);
    }

    private <T extends IntentService> ServiceController<T> send(ServiceController<T> manager, Intent intent) {
        // Delivers one more command to a running manager; IntentService queues it for the worker
        // thread.
        return manager.withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * Waits until the manager's worker thread has handled every queued intent.
     */
    private static void finish(ServiceController<? extends IntentService> manager) {
        // mServiceLooper is IntentService's private looper for the worker thread; idling it runs
        // every intent queued so far.
        Looper worker = ReflectionHelpers.getField(manager.get(), "mServiceLooper");
        shadowOf(worker).idle();
    }

    /**
     * Calls a manager's static method: set/getCurrentPlaylist, or readStatus (getStatus in some).
     */
    private Object call(Class<?> manager, String name, Object... args) throws Exception {
        for (Method method : manager.getDeclaredMethods()) {
            // The && binds tighter than ||, so any method with the requested name matches. A
            // method named getStatus whose first parameter is a ContextWrapper is also accepted,
            // but only when readStatus is asked for.
            if (method.getName().equals(name) || name.equals("readStatus") && method.getName().equals("getStatus")
                    && method.getParameterTypes()[0] == ContextWrapper.class) {
                method.setAccessible(true);
                // readStatus and getStatus always receive the app and ignore args; any other
                // method gets args unchanged, and the first declared method with a matching name
                // wins.
                return name.equals("readStatus") ? method.invoke(null, app) : method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The broadcasts sent so far: the action's last part, then the STATUS extra if any.
     */
    private List<String> events() {
        List<String> events = new ArrayList<String>();
        // Robolectric gives each test a new application, so only this test's broadcasts are
        // listed.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String status = intent.getStringExtra(EXTRA + "STATUS");
            // The greedy pattern removes everything up to the last dot; for example,
            // "a.b.PLAYLIST_NOT_LOADED" with STATUS "STALE" becomes "PLAYLIST_NOT_LOADED STALE".
            events.add(intent.getAction().replaceAll(".*\\.", "") + (status != null ? " " + status : ""));
        }
        return events;
    }

    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<String>();
        for (AudioItem item : playlist.getTracks()) {
            uris.add(item.getUri());
        }
        return uris;
    }

    private static String describe(Playlist playlist) {
        // The id, repeat mode, current index and one line per track, so that two playlists can be
        // compared by their content.
        StringBuilder text = new StringBuilder(playlist.getId() + " " + playlist.getRepeatMode() + " "
                + playlist.getCurrentIndex());
        for (AudioItem item : playlist.getTracks()) {
            text.append('\n').append(item.getUri()).append(' ').append(item.getTitle()).append(' ')
                    .append(item.getDescription()).append(' ').append(item.getTrackType());
        }
        return text.toString();
    }

    private static ServerSocket bindStubPort() throws Exception {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        // Another run may hold the port for a while, as StubMediaServer also allows for.
        for (int i = 0; !socket.isBound(); i++) {
            try {
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubMediaServer.PORT));
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
        // accept() gives up after 30 s, so a manager that never connects fails the test instead of
        // hanging it.
        socket.setSoTimeout(30000);
        return socket;
    }
}
