/*
 * Runs on the IntentService's worker thread, one intent at a time. It opens the private file,
 * replacing any old content, and writes the map through AudioCacheMap.write. The stream is closed
 * even when writing throws, and then a reply is sent whose action tells whether opening, writing
 * and closing all succeeded.
 */
package net.mivorio.dev354080.app396480;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map in EXTRA_AUDIO_CACHE to the app's private file named in EXTRA_FILENAME,
 * for AudioCacheLoader to read back, and broadcasts SAVED, or ERROR when it cannot be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        // The reply starts as SAVED. When it is switched to ERROR it keeps its category and its
        // filename extra.
        Intent result = new Intent("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The service takes only the reply for the file it is saving.
        result.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            try {
                cache.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result.setAction("net.mivorio.dev354080.app396480.AudioCacheSaver.broadcast.ERROR");
        }
        sendBroadcast(result);
    }
}
