/*
 * Runs requests one at a time on IntentService's worker thread: each checks the target file,
 * announces DOWNLOADING, copies the HTTP body into the file and sends exactly one result
 * broadcast. Cancelling crosses threads through the volatile cancelUri: onStartCommand writes it
 * on the main thread as soon as a CANCEL arrives, and the copy loop reads it between buffers.
 * Every broadcast carries the source URI and the default category, so receivers tell downloads
 * apart by URI.
 */
package net.mivorio.dev354080.app396480;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads EXTRA_FROM_URI to EXTRA_TO_PATH over HTTP, one request at a time, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The request carries the Accept header it is
 * given; a response of one of the unacceptable MIME types (an error page, say) is an error. A
 * download that does not finish leaves no file.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "net.mivorio.dev354080.app396480.FileDownloader.action.CANCEL";

    /** The URI whose download is to stop: set on the main thread, read by the download. */
    private volatile String cancelUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is taken here, on the main thread, because the queue would hand it over only after
     * the download it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The CANCEL intent still goes into the queue after this, and onHandleIntent drops it when
        // its turn comes.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) return;

        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        File file = new File(toPath);
        // Without EXTRA_OVERWRITE an existing file is kept, and the request fails before any
        // DOWNLOADING broadcast.
        if (!intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) && file.exists()) {
            sendError(fromUri, toPath + " exists already");
            return;
        }
        // A cancel for an earlier download of the same URI must not stop this one.
        cancelUri = null;
        Intent downloading = result("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADING", fromUri);
        downloading.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        sendBroadcast(downloading);
        try {
            if (fetch(intent, fromUri, file)) {
                Intent downloaded = result("net.mivorio.dev354080.app396480.FileDownloader.broadcast.DOWNLOADED", fromUri);
                downloaded.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
                // The autoplay flag passes through unchanged, and the receiver decides whether to
                // play.
                downloaded.putExtra(AudioCacheService.EXTRA_AUTOPLAY, intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
                sendBroadcast(downloaded);
            } else {
                // A cancelled copy leaves a partial file, which is removed before CANCELLED goes
                // out.
                file.delete();
                sendBroadcast(result("net.mivorio.dev354080.app396480.FileDownloader.broadcast.CANCELLED", fromUri));
            }
        } catch (IOException e) {
            file.delete();
            // Any I/O failure, a bad HTTP status or a rejected type included, removes the file and
            // reports the exception's message.
            sendError(fromUri, e.getMessage());
        }
    }

    /**
     * Copies the response into the file. Returns false when the download was cancelled.
     */
    private boolean fetch(Intent intent, String fromUri, File file) throws IOException {
        // openConnection only prepares the request; it is sent when getResponseCode is called.
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            connection.setRequestProperty("Accept", intent.getStringExtra("net.mivorio.dev354080.app396480.extra.ACCEPT_HEADER"));
            int code = connection.getResponseCode();
            // Only 200 counts; any other status, 206 included, becomes an IOException with the
            // status line in its message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("net.mivorio.dev354080.app396480.extra.UNACCEPTABLE_MIME_TYPES");
            // A header of "text/html; charset=utf-8" is checked as "text/html"; List.contains
            // matches exactly and by case, so the list must hold bare types.
            String type = connection.getContentType();
            // The type is compared without its parameters, such as a charset.
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
                throw new IOException("Unacceptable content type " + type);
            }
            InputStream in = connection.getInputStream();
            // Opening the stream truncates an existing file, which is why the overwrite check
            // comes before any of this.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    // The cancel is checked after each read returns, so a stop takes effect within
                    // one 8192-byte buffer, but a read blocked on the network delays it.
                    if (fromUri.equals(cancelUri)) return false;
                    out.write(buffer, 0, count);
                }
                // Only the end of the stream returns true.
                return true;
            } finally {
                // Both streams close on every path, the cancel return included, before the caller
                // deletes the file.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Unlike DOWNLOADING and DOWNLOADED, ERROR carries no EXTRA_TO_PATH.
     */
    private void sendError(String fromUri, String message) {
        Intent error = result("net.mivorio.dev354080.app396480.FileDownloader.broadcast.ERROR", fromUri);
        error.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(error);
    }

    private static Intent result(String action, String fromUri) {
        Intent intent = new Intent(action);
        // Receivers whose filters name CATEGORY_DEFAULT, as the player's do, match only intents
        // that carry it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        return intent;
    }
}
