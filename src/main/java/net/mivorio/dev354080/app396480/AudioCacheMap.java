/*
 * Keeps the audio cache as a map from URI to an immutable CacheItem. Every change reads the
 * current entry, builds a changed copy through CacheItemBuilder and puts it back under the same
 * key, all while holding the object's lock. Only the status setters then notify the listener,
 * still holding that lock. The same field order is used to write a file and to read it back, and a
 * separate order is used for parcels.
 */
package net.mivorio.dev354080.app396480;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache held in memory: entries by URI, their files in the app's cache folder on
 * external storage. The cache tasks change it on their worker threads and the service on the main
 * thread, so every access holds the map's lock. It travels to AudioCacheSaver and back from
 * AudioCacheLoader parcelled, without its listener; they keep it in a file through write and the
 * DataInputStream constructor.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** The shared empty map, which the service replaces with one of its own. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Rebuilds the map from a parcel that writeToParcel wrote. The listener is not in the parcel,
     * so a rebuilt map notifies no one until setListener is called.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap(in);
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * Keeps insertion order, so write and writeToParcel save entries in the order their URIs were
     * first added. Putting an existing key again keeps its place.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in) {
        // A count of zero or less gives an empty map. Each entry is a key string followed by the
        // item's own parcel form.
        for (int count = in.readInt(); count > 0; count--) {
            items.put(in.readString(), new CacheItem(in));
        }
    }

    /** Reads a map that write saved. */
    AudioCacheMap(DataInputStream in) throws IOException {
        // Reads the fields in exactly the order write puts them: URI, position, state name,
        // playable flag, path. A state name that CacheState does not have makes valueOf throw
        // IllegalArgumentException.
        for (int count = in.readInt(); count > 0; count--) {
            String fileUri = in.readUTF();
            CacheItemBuilder item = new CacheItemBuilder();
            item.position = in.readInt();
            item.state = CacheState.valueOf(in.readUTF());
            item.playable = in.readBoolean();
            item.path = in.readUTF();
            items.put(fileUri, item.build());
        }
    }

    /**
     * Writes the entry count first, then each entry in map order. Changing the field order here
     * without changing the reading constructor breaks files saved earlier.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.position);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.playable);
            // writeUTF throws UTFDataFormatException, an IOException, for a string over 65535
            // encoded bytes; the saver reports that as ERROR.
            out.writeUTF(item.path);
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Starts a changed copy of the entry. */
    private CacheItemBuilder edit(String fileUri) {
        // An absent URI starts from CacheItem.empty(), which is how the setters add new entries.
        // The calling setter's lock covers both the read and the later put.
        return new CacheItemBuilder(getItem(fileUri));
    }

    private void put(String fileUri, CacheItemBuilder item) {
        items.put(fileUri, item.build());
    }

    /**
     * Only setItem and setStatus come through here, so path, progress and playable changes reach
     * no listener. The listener runs on the caller's thread with the map's lock held.
     */
    private void putStatus(String fileUri, CacheItemBuilder item) {
        put(fileUri, item);
        if (listener != null) listener.onStatusChanged(fileUri, item.state);
    }

    @Override
    public String getCacheDirPath() {
        // Built anew on each call from the external storage root. It reads no map state, so it
        // takes no lock.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/net.mivorio.dev354080.app396480/cache/audio").getPath();
    }

    @Override
    public synchronized CacheItem getItem(String fileUri) {
        CacheItem item = items.get(fileUri);
        // Never returns null. Because an unknown URI gets CacheItem.empty(), contains is the way
        // to tell an unknown URI from a stored one.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public synchronized void setPath(String fileUri, String path) {
        CacheItemBuilder item = edit(fileUri);
        item.path = path;
        put(fileUri, item);
    }

    @Override
    public synchronized void setProgress(String fileUri, int progress) {
        CacheItemBuilder item = edit(fileUri);
        item.position = progress;
        put(fileUri, item);
    }

    @Override
    public synchronized void setItem(String fileUri, int progress, CacheState state) {
        CacheItemBuilder item = edit(fileUri);
        item.position = progress;
        item.state = state;
        putStatus(fileUri, item);
    }

    @Override
    public synchronized void setStatus(String fileUri, CacheState state) {
        CacheItemBuilder item = edit(fileUri);
        item.state = state;
        putStatus(fileUri, item);
    }

    @Override
    public synchronized void setPlayable(String fileUri, boolean playable) {
        CacheItemBuilder item = edit(fileUri);
        item.playable = playable;
        put(fileUri, item);
    }

    @Override
    public synchronized void setListener(CacheListener cacheListener) {
        listener = cacheListener;
    }

    @Override
    public CacheState getStatus(String fileUri) {
        return getItem(fileUri).state;
    }

    @Override
    public synchronized boolean contains(String fileUri) {
        return items.containsKey(fileUri);
    }

    @Override
    public boolean isCached(String fileUri) {
        // getItem takes the lock, so this unsynchronized reader still sees one whole entry.
        CacheItem item = getItem(fileUri);
        return item.playable && item.path.length() > 0;
    }

    @Override
    public String getPath(String fileUri) {
        return getItem(fileUri).path;
    }

    /** The file name the URI ends in. */
    @Override
    public String getDisplayName(String fileUri) {
        return Uri.parse(fileUri).getLastPathSegment();
    }

    /**
     * The URI's hash keeps apart URIs that end in the same file name; a number in front keeps a
     * new download of a URI from the file of the last one.
     */
    @Override
    public String generatePath(String fileUri) {
        // Example: a URI whose hashCode is 255 and that ends in a.mp3 gives ff_a.mp3. If that file
        // exists the loop tries 1_ff_a.mp3, then 2_ff_a.mp3, until a name is free. toHexString
        // prints a negative hash unsigned, as eight digits.
        String name = Integer.toHexString(fileUri.hashCode()) + "_" + Uri.parse(fileUri).getLastPathSegment();
        File file = new File(getCacheDirPath(), name);
        for (int i = 1; file.exists(); i++) {
            file = new File(getCacheDirPath(), i + "_" + name);
        }
        return file.getPath();
    }
}
