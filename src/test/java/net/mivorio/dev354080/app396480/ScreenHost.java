/*
 * Gives Robolectric tests a host that acts in Android's place for the app's services and media.
 * The constructor creates the cache, playback and soundboard services at once and registers their
 * binders, so that binds made by activities reach these instances. run() takes the intents the app
 * passed to startService, hands each to its service, and then drains the main looper and the
 * AsyncTask serial executor. runUntil() repeats run() until a test's condition holds. addMedia()
 * registers a duration for each playlist track with ShadowMediaPlayer, keyed the same way the
 * player's data source will be.
 */
package net.mivorio.dev354080.app396480;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does Android's part for a screen under test: the services the app binds are real instances
 * (the cache first, as the playback service binds it), intents the app starts are handed to their
 * service, and the device has media for every track of a playlist.
 */
final class ScreenHost {
    /**
     * run() skips an intent for one of these classes when it has no action, because Robolectric
     * also records each bind as a started service.
     */
    private static final List<Class<?>> BOUND = Arrays.asList(AudioCacheService.class, AudioService.class,
            SoundboardService.class);

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one controller per service class, keyed by component name; both service() and run()
     * look services up here, so each class only ever has one instance.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts delivered starts, so each startCommand gets a new id: the first start gets 1, the
     * next 2, and so on.
     */
    private int startId;

    ScreenHost() {
        // Describes an asset's file descriptor by its offset alone, so two separate opens of the
        // same asset give equal DataSource keys and the media info registered in addMedia is found
        // when the player opens that asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Creating the services here registers their binders before any activity built by a test
        // tries to bind.
        service(AudioCacheService.class);
        service(AudioService.class);
        service(SoundboardService.class);
    }

    /** The running instance of a service class, created (and bindable) on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ComponentName name = new ComponentName(app, type);
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            // create() runs the service's onCreate before its binder is asked for.
            controller = Robolectric.buildService(type).create();
            services.put(name, controller);
            // Robolectric keeps one binder for any intent (the last set) besides one per intent: a
            // bind with the plain intent of the class (as AudioService binds the cache) gets its own,
            // and other binds (the soundboard's START) reach the last service made that has a binder.
            IBinder binder = controller.get().onBind(new Intent(app, type));
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), name, binder);
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
            }
        }
        // The cast holds because each component name maps to the controller built for that same
        // class.
        return (T) controller.get();
    }

    /** Gives each track of the playlist media of the given length, as a device would have. */
    void addMedia(Playlist playlist, int durationMillis) throws Exception {
        for (int i = 0; i < playlist.size(); i++) {
            AudioItem item = playlist.getItem(i);
            DataSource source;
            if (item.isAsset()) {
                AssetFileDescriptor asset = app.getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            } else {
                source = DataSource.toDataSource(item.getUri());
            }
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        }
    }

    /**
     * Lets the app run: started services get their intents, posted work and background tasks
     * finish, until the condition holds (or 20 s pass).
     */
    boolean runUntil(BooleanSupplier condition) throws Exception {
        // The deadline is wall-clock time, and the condition is checked only after each round, so
        // run() always happens at least once.
        long end = System.currentTimeMillis() + 20000;
        do {
            run();
            if (condition.getAsBoolean()) return true;
            // The pause gives background threads time to make progress between rounds.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** One round: deliver started intents, run their workers, background tasks and posted work. */
    void run() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric lists each bind as a start too; the services the app binds are started
            // only with an action, so an intent without one was a bind.
            if (intent.getAction() == null && BOUND.contains(classOf(intent))) continue;
            // Ensures a controller exists, so the lookup on the next line does not return null.
            service(classOf(intent));
            ServiceController<? extends Service> controller = services.get(intent.getComponent());
            controller.withIntent(intent).startCommand(0, ++startId);
            if (controller.get() instanceof IntentService) {
                // An IntentService handles intents on its own looper, read through reflection from
                // its private field; idling that looper runs the queued onHandleIntent call now.
                Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                shadowOf(worker).idle();
            }
        }
        // Runs work posted to the main thread, such as service connection callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in order, so when this marker finishes, the
        // background part of every task queued earlier has also finished.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Throws a TimeoutException after 20 s, for example while holdBackgroundTasks() keeps the
        // executor busy.
        marker.get(20, TimeUnit.SECONDS);
        // Also moves the clock forward 10 ms, so that results posted by the finished tasks, and
        // posts delayed by up to 10 ms, are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Holds the app's background tasks (AsyncTask's serial executor) until the latch is counted
     * down, so that a test can act before a task's result arrives.
     */
    static CountDownLatch holdBackgroundTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // This runnable blocks the serial executor, so every task queued after it waits until the
        // latch reaches zero; until then, run() times out.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the executor thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> classOf(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an intent without one fails here, and an unknown class name
        // throws ClassNotFoundException.
        return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
    }
}
