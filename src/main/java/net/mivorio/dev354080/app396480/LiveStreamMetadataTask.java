/*
 * Runs one status fetch on AsyncTask's background thread and hands the result to the listener on
 * the main thread. doInBackground builds the page URL from the stream's protocol, host and port,
 * then parses the page with a short character window, and any failure becomes the empty result.
 * Cancelling clears the listener, and onPostExecute also checks isCancelled, so a cancelled fetch
 * reports nothing.
 */
package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page (/7.html) of the SHOUTcast v1 server behind a live stream URL off the main
 * thread and reports it to the listener.
 */
public final class LiveStreamMetadataTask extends AsyncTask<String, Void, ShoutcastInfo> implements CancellableTask {

    private static final String BODY_START = "<body>";
    private static final String BODY_END = "</body>";

    /**
     * Not final, because onCancelled clears it.
     */
    private MetadataListener listener;

    public LiveStreamMetadataTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // The page sits at the root of the server that sends the stream, whatever its path.
            URL stream = new URL(params[0]);
            // A stream URL on port 8000 with any path gives the same host and port with path
            // /7.html; with no port, getPort's -1 keeps the protocol's default port.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // A v1 server answers any agent but a browser with the audio stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // The page is decoded as UTF-8, whatever charset it declares.
            return parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }

        // Reached on any failure, so the listener never receives null from this task.
        return ShoutcastInfo.empty();
    }

    /**
     * Reads a status page whose body is "listeners,status,peak,max,unique,bitrate,song"; the song
     * may itself hold commas. A page without such a body gives {@link ShoutcastInfo#empty()}.
     */
    static ShoutcastInfo parse(Reader page) throws IOException {
        // A window as long as the longer marker spots each marker as its last character arrives.
        CharRingBuffer window = new CharRingBuffer(BODY_END.length());
        // Null until "<body>" has been seen; only the characters after it are collected.
        StringBuilder body = null;
        int c;
        while ((c = page.read()) != -1) {
            window.addLast((char) c);
            if (body == null) {
                // The opening marker is not appended, because collecting starts with the next
                // character.
                if (window.endsWithSequence(BODY_START)) body = new StringBuilder();
                continue;
            }
            // Each character is appended before the end check, so "</body>" lands in body and is
            // cut off below.
            body.append((char) c);
            if (window.endsWithSequence(BODY_END)) {
                // A body of "12,1,30,100,8,128,Song" followed by "</body>" loses its last 7
                // characters, leaving exactly the fields.
                body.setLength(body.length() - BODY_END.length());
                // Limit 7 keeps any later commas in the song: "5,1,9,50,4,128,A, B" gives song "A,
                // B".
                String[] fields = body.toString().split(",", 7);
                // Too few fields or a field that is not a number ends the read at the first body;
                // a later body is never tried.
                if (fields.length < 7) break;
                try {
                    return new ShoutcastInfo(number(fields[0]), number(fields[1]), number(fields[2]),
                            number(fields[3]), number(fields[4]), number(fields[5]), fields[6]);
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        return ShoutcastInfo.empty();
    }

    private static int number(String field) {
        // Spaces around the digits are trimmed; an empty or non-numeric field throws
        // NumberFormatException, which parse catches.
        return Integer.parseInt(field.trim());
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        // A cancelled task delivers nothing.
        if (!isCancelled() && listener != null) {
            listener.onMetadataReceived(info);
        }
    }

    @Override
    protected void onCancelled() {
        // Drops the listener so the cancelled task no longer holds a reference to the caller.
        listener = null;
    }
}
