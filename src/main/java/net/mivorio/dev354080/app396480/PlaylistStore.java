/*
 * Serialises a Playlist and its tracks, with the save time, to a JSON object written to a private
 * app file, or reads such a file back into a new Playlist. load and save share the volatile state:
 * begin() moves it to RUNNING unless it is already CANCELLED, and end() records FINISHED or FAILED
 * without overwriting a cancel. A load checks the state while it reads, so a cancel from another
 * thread ends it between buffers. toJson and toPlaylist must stay in step, since toPlaylist
 * requires several keys that toJson writes.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist with its save time as a JSON file in the app's private files, and loads it
 * back. The playlist managers run it on their worker thread and cancel it from the main thread by
 * writing state.
 */
final class PlaylistStore {

    /**
     * Written by the main thread to cancel a load; a cancelled load returns without a playlist.
     */
    volatile TaskState state = TaskState.PENDING;

    /**
     * When the file was saved, in ms since the epoch.
     */
    long timestamp;

    /**
     * Set by the constructor for a save, or replaced by a load that finishes.
     */
    private Playlist playlist;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file.
     *
     * @throws java.io.FileNotFoundException when there is no such file.
     * @throws IOException when it cannot be read or is no saved playlist.
     */
    void load(Context context, String filename) throws IOException {
        // A load cancelled before it started returns quietly, without a playlist.
        if (!begin()) {
            return;
        }
        try {
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                // Reads the whole file into memory, 4096 bytes at a time. The state check ends the
                // loop on a cancel, and the partial bytes are then dropped.
                for (int n; (n = in.read(buffer)) != -1 && state != TaskState.CANCELLED; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            if (state == TaskState.CANCELLED) {
                return;
            }
            // Decoded as UTF-8, the encoding save writes.
            JSONObject root = new JSONObject(bytes.toString("UTF-8"));
            timestamp = root.getLong("timestamp");
            playlist = toPlaylist(root.getJSONObject("playlist"));
            end(TaskState.FINISHED);
        } catch (JSONException | IllegalArgumentException e) {
            // Bad JSON or an unknown constant name: the file is unreadable.
            end(TaskState.FAILED);
            // The parse error is kept as the cause.
            throw new IOException("Not a saved playlist: " + filename, e);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        }
    }

    /**
     * Writes the playlist, stamped with the current time, replacing any earlier file.
     */
    void save(Context context, String filename) throws IOException {
        // begin's result is not used here, so a save runs even after a cancel, and end() then
        // leaves CANCELLED in place.
        begin();
        try {
            long now = System.currentTimeMillis();
            // Needs a playlist from the constructor or from an earlier load, because toJson reads
            // its tracks.
            byte[] json = new JSONObject().put("timestamp", now).put("playlist", toJson(playlist))
                    .toString().getBytes("UTF-8");
            // MODE_PRIVATE truncates and replaces any existing file of that name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json);
            } finally {
                out.close();
            }
            // Updated only after the write and the close succeeded.
            timestamp = now;
            end(TaskState.FINISHED);
        } catch (JSONException e) {
            end(TaskState.FAILED);
            throw new IOException(e);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        }
    }

    /**
     * The loaded (or saved) playlist.
     */
    Playlist getPlaylist(Context context) {
        // The context is unused. The result is null when the no-argument constructor was used and
        // no load has finished.
        return playlist;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Marks the store running, unless it was cancelled before it started.
     */
    private boolean begin() {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /**
     * Sets the final state; a cancel from the main thread is kept.
     */
    private void end(TaskState result) {
        if (state != TaskState.CANCELLED) {
            state = result;
        }
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.tracks) {
            tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                    .put("description", item.getDescription()).put("artist", item.getArtist())
                    .put("album", item.getAlbum()).put("year", item.getYear())
                    .put("type", item.getTrackType().name()));
        }
        // JSONObject.put with a null value removes the key, so null fields are simply absent, and
        // optString reads them back as null. trigger must be set, or name() throws
        // NullPointerException.
        return new JSONObject().put("id", playlist.id).put("name", playlist.name).put("title", playlist.title)
                .put("description", playlist.description).put("artist", playlist.artist)
                .put("album", playlist.album).put("artwork", playlist.artwork).put("extras", playlist.extras)
                .put("createdDate", playlist.createdDate).put("modifiedDate", playlist.modifiedDate)
                .put("trigger", playlist.trigger.name()).put("ownerClassName", playlist.ownerClassName)
                .put("playOrder", playlist.getPlayOrder().name())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("trackPosition", playlist.trackPosition).put("tracks", tracks);
    }

    private static Playlist toPlaylist(JSONObject json) throws JSONException {
        // optString with a null fallback gives null for absent keys, which matches the keys toJson
        // leaves out.
        Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null));
        playlist.title = json.optString("title", null);
        playlist.description = json.optString("description", null);
        playlist.artist = json.optString("artist", null);
        playlist.album = json.optString("album", null);
        playlist.artwork = json.optString("artwork", null);
        playlist.extras = json.optString("extras", null);
        // A missing date or track position reads as 0.
        playlist.createdDate = json.optLong("createdDate");
        playlist.modifiedDate = json.optLong("modifiedDate");
        // trigger, playOrder, repeatMode and each track's type are required. A missing key throws
        // JSONException and an unknown name throws IllegalArgumentException, and load turns both
        // into IOException.
        playlist.trigger = PlaylistTrigger.valueOf(json.getString("trigger"));
        playlist.ownerClassName = json.optString("ownerClassName", null);
        playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        playlist.trackPosition = json.optInt("trackPosition");
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            playlist.tracks.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
                    track.optString("description", null), track.optString("artist", null),
                    track.optString("album", null), track.optString("year", null),
                    TrackType.valueOf(track.getString("type"))));
        }
        // A missing currentIndex gives -1, the same default PlaylistExpander uses.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }
}
