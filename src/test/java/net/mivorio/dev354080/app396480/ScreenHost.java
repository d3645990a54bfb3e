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
import java.util.HashMap;
import java.util.Map;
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
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    ScreenHost() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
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
            controller = Robolectric.buildService(type).create();
            services.put(name, controller);
            // Bound by the intents the app binds with: a plain one, the soundboard's START and a
            // play intent (one binding per intent, as Robolectric's default binding is shared).
            IBinder binder = controller.get().onBind(new Intent(app, type));
            String play = controller.get() instanceof AudioService ? ((AudioService) controller.get()).getPlayAction() : null;
            for (String action : new String[] {null, SoundboardService.ACTION_START, play}) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type), name, binder);
            }
        }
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
        long end = System.currentTimeMillis() + 20000;
        do {
            run();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** One round: deliver started intents, run their workers, background tasks and posted work. */
    void run() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric lists bound intents among the started ones: a service driven by actions
            // is bound with an intent that has none, and is not started by it.
            if (!(service(classOf(intent)) instanceof IntentService) && intent.getAction() == null) continue;
            ServiceController<? extends Service> controller = services.get(intent.getComponent());
            controller.withIntent(intent).startCommand(0, ++startId);
            if (controller.get() instanceof IntentService) {
                Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                shadowOf(worker).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
    }
}
