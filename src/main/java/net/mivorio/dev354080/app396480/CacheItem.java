/*
 * Entries come from a CacheItemBuilder or from a Parcel, and empty() shares one instance for every
 * URI the cache lacks. writeToParcel writes position, state name, playable as 1 or 0, then path,
 * and the Parcel constructor reads them back in that same order. Changing one order without the
 * other corrupts every entry after it.
 */
package net.mivorio.dev354080.app396480;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio cache entry: the saved playback position, the cache state, whether the cached file
 * can be played, and the file's path. Entries are immutable; a CacheItemBuilder makes a changed
 * copy.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    /**
     * Built once with state NONE and the builder's other defaults. Every empty() call returns this
     * same object.
     */
    private static final CacheItem EMPTY;

    static {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.state = CacheState.NONE;
        EMPTY = builder.build();
    }

    /** Playback position. */
    final int position;
    final CacheState state;
    /** Whether the cached file can be played. */
    final boolean playable;
    /** Path of the cached file, empty before a download is asked for. */
    final String path;

    CacheItem(CacheItemBuilder builder) {
        position = builder.position;
        state = builder.state;
        playable = builder.playable;
        path = builder.path;
    }

    CacheItem(Parcel in) {
        position = in.readInt();
        // The state travels by constant name, so renaming a CacheState constant breaks entries
        // already written. valueOf throws on a name that matches no constant.
        state = CacheState.valueOf(in.readString());
        // Any nonzero value reads as true, which matches the 1 or 0 that writeToParcel writes.
        playable = in.readInt() != 0;
        path = in.readString();
    }

    /** The entry of a URI that the cache does not hold. */
    static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isPlayable() {
        return playable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(position);
        out.writeString(state.name());
        out.writeInt(playable ? 1 : 0);
        out.writeString(path);
    }
}
