/*
 * Answers one cache-load request at a time on IntentService's worker thread, building a single
 * reply whose action and extras depend on how the read ended. The reply always carries the
 * requested file name, so the service can match it to its request.
 */
package net.mivorio.dev354080.app396480;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map file named in EXTRA_FILENAME from the app's private files and broadcasts
 * the map with LOADED, or ERROR when the file cannot be read. A file not saved yet loads as an
 * empty map, so a screen's first cache starts empty.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The name is used as given, both for opening the file and in the reply.
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        Intent result = new Intent("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.LOADED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The service takes only the reply for the file it asked for.
        result.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        try {
            // Buffered and wrapped in DataInputStream, as AudioCacheMap reads its fields from a
            // data stream.
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
            try {
                result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, new AudioCacheMap(in));
            } finally {
                // Closed in finally, so the stream is shut even when AudioCacheMap fails partway.
                in.close();
            }
        } catch (FileNotFoundException e) {
            result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, new AudioCacheMap());
        } catch (IOException e) {
            // Any other read failure turns the reply into ERROR, with the file name but no map.
            result.setAction("net.mivorio.dev354080.app396480.AudioCacheLoader.broadcast.ERROR");
        }
        // Exactly one broadcast goes out per request, whichever way the read ended.
        sendBroadcast(result);
    }
}
