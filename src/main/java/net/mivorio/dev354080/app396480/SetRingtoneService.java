/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent copies the item's
 * audio with copy, enters the copy in the media store with enter, and then sets it as the default
 * for the requested type. The result broadcast goes out in every case. Its action starts as ERROR
 * and switches to RINGTONE_SET only after the default has been set. The broadcast is limited to
 * this package and carries the DEFAULT category.
 */
package net.mivorio.dev354080.app396480;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes an item's sound the default ringtone, notification or alarm sound. The settings name a
 * sound by its media store entry, so the sound is copied to the public folder of its type and
 * entered there first. Broadcasts RINGTONE_SET, or ERROR when the sound could not be copied or
 * entered.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "net.mivorio.dev354080.app396480.SetRingtoneService.";
    /**
     * Required: copy and enter read the item directly, and only IOException is caught, so a
     * missing item ends the run without a broadcast.
     */
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    /** The playlist's folder, under which an asset is read. */
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    /** The audio cache's file of a remote item, when it holds one; without it the item is downloaded. */
    static final String EXTRA_CACHED_PATH = PREFIX + "CACHED_PATH";
    static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String ACTION_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // An intent that names no type falls back to the ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR so that an IOException from the copy or a refused insert leaves the
        // failure action to be broadcast.
        String result = ACTION_ERROR;
        try {
            File file = copy(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER), intent.getStringExtra(EXTRA_CACHED_PATH), type);
            // Reached only after the copy has finished. The media store title comes from the item,
            // not from the file name.
            Uri sound = enter(file, item.getTitle(), type);
            // A null address leaves the current default as it was, and ERROR is broadcast.
            if (sound != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                result = ACTION_RINGTONE_SET;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent after both success and failure. setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
    }

    /**
     * Copies the asset (folder/uri), the cached file or the download into the public folder of
     * the type, under the URI's file name.
     */
    private File copy(AudioItem item, String folder, String cachedPath, int type) throws IOException {
        // Alarm and notification map to their own public folders. Every other type value, ringtone
        // included, ends up in the ringtones folder.
        String dir = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        // The file name is the URI's last path segment. For example, .../a/beep.mp3 and
        // .../b/beep.mp3 both become beep.mp3 in the same folder, and the later copy overwrites
        // the earlier one.
        File file = new File(Environment.getExternalStoragePublicDirectory(dir), Uri.parse(item.getUri()).getLastPathSegment());
        // If the folder cannot be made, opening the output below throws FileNotFoundException,
        // which is an IOException, so the run ends in ERROR.
        file.getParentFile().mkdirs();
        InputStream in;
        // An asset path is prefixed by the folder when the folder is non-empty: folder "sounds"
        // and URI "bell.mp3" open "sounds/bell.mp3", while a null or empty folder opens
        // "bell.mp3". A remote item prefers the cached file and otherwise streams from its URL.
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
        } else if (cachedPath != null) {
            in = new FileInputStream(cachedPath);
        } else {
            in = new URL(item.getUri()).openStream();
        }
        // Declaring in as a resource closes it even when opening the output throws. When both
        // streams are open, the output is closed first, then the input.
        try (InputStream from = in; OutputStream to = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at end of stream, writing only the n
            // bytes each read filled.
            for (int n; (n = from.read(buffer)) != -1; ) {
                to.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Enters the file in the media store as a sound of the type, replacing an entry for the same
     * file, and returns its address (null when the store refused it).
     */
    private Uri enter(File file, String title, int type) {
        ContentValues values = new ContentValues();
        // The same absolute path is the DATA value of the new row and the key of the delete below.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        // Guessed from the extension. An unknown extension yields null, so the row gets a null
        // MIME type.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        // Exactly one of the three flags is true for the three known types, and any other type
        // value leaves all three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // Chooses the internal or the external audio table according to where the path lies.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Deletes any earlier row for this path, so setting the same sound again leaves a single
        // entry.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
        return getContentResolver().insert(table, values);
    }
}
