/*
 * Carries one track's URI, text tags and TrackType, and decides from the type how the track is
 * opened, whether the cache may hold it and where its metadata is read. Identity goes by URI
 * alone, so copies with a new title still count as the same track. It is written to a Parcel field
 * by field and read back in the same order.
 */
package net.mivorio.dev354080.app396480;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. It is immutable; a changed copy (a live stream's new song title, say)
 * is made with the full constructor. Parcelable, as it goes through a Bundle and an Intent extra.
 */
public final class AudioItem implements Parcelable {

    /**
     * Stands in for "no item". Its URI is null, so it is the same as no item, not even itself.
     */
    private static final AudioItem EMPTY = new AudioItem(null, "", "", "", "", "", TrackType.ASSET);

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads in writeToParcel's order: uri, title, description, artist, album, year, then
            // the type's name. A name that TrackType does not have makes valueOf throw.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Asset name (relative to the playlist's folder) or web address. It is also the audio cache's
     * key.
     */
    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final TrackType trackType;

    AudioItem(String uri, String title, String description, String artist, String album, String year,
            TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.trackType = trackType;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Whether two items are the same audio, by URI. The title is left out, as a live stream's
     * item is copied with each new song title. Null or empty() is the same as nothing.
     */
    static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
    }

    boolean isSameAs(AudioItem other) {
        return areSame(this, other);
    }

    String getUri() {
        return uri;
    }

    /**
     * The cache key is the URI itself, so two items with one URI share one cache entry.
     */
    String getKey() {
        return getUri();
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    TrackType getTrackType() {
        return trackType;
    }

    /**
     * Opened from the app's assets, under the playlist's folder.
     */
    boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /**
     * The URI is a web address.
     */
    boolean isUrl() {
        // Live streams count as web addresses here too, as does every type other than ASSET.
        return !isAsset();
    }

    /**
     * A remote file, which the audio cache may download. Live streams and assets are not.
     */
    boolean isCacheable() {
        // Only the URL type qualifies; every other TrackType returns false.
        return trackType == TrackType.URL;
    }

    /**
     * Where the track info is polled: a live stream's SHOUTcast status page at its server's root,
     * the item's own URI otherwise.
     */
    String getMetadataUrl() {
        if (!trackType.isLiveStream() || uri == null || !uri.contains("://")) {
            return uri;
        }
        int path = uri.indexOf('/', uri.indexOf("://") + 3);
        return (path < 0 ? uri : uri.substring(0, path)) + "/7.html";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        // The type is written by name, which the creator turns back with valueOf.
        out.writeString(trackType.name());
    }
}
