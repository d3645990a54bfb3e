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
    private static final CacheItem EMPTY;

    static {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.category = CacheState.NONE;
        EMPTY = builder.build();
    }

    /** Playback position. */
    final int position;
    final CacheState category;
    /** Whether the cached file can be played. */
    final boolean flag;
    /** Path of the cached file, empty before a download is asked for. */
    final String title;

    CacheItem(CacheItemBuilder builder) {
        position = builder.position;
        category = builder.category;
        flag = builder.flag;
        title = builder.title;
    }

    CacheItem(Parcel in) {
        position = in.readInt();
        category = CacheState.valueOf(in.readString());
        flag = in.readInt() != 0;
        title = in.readString();
    }

    /** The entry of a URI that the cache does not hold. */
    static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return category;
    }

    public boolean isPlayable() {
        return flag;
    }

    public boolean isCached() {
        return flag;
    }

    public boolean wasPlayed() {
        return flag;
    }

    public boolean isDownloaded() {
        return flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(position);
        out.writeString(category.name());
        out.writeInt(flag ? 1 : 0);
        out.writeString(title);
    }
}
