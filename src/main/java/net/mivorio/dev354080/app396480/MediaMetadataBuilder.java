/*
 * Starts every tag as an empty string, lets each setter replace one tag with a null turned into
 * empty, and returns the builder itself so that calls chain. build then returns either the shared
 * empty instance or a new MediaMetadata.
 */
package net.mivorio.dev354080.app396480;

/**
 * Collects the tags a retriever reports, each possibly null, and builds the {@link MediaMetadata}.
 */
public final class MediaMetadataBuilder {

    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String genre = "";

    public MediaMetadataBuilder setTitle(String title) {
        this.title = orEmpty(title);
        return this;
    }

    public MediaMetadataBuilder setArtist(String artist) {
        this.artist = orEmpty(artist);
        return this;
    }

    public MediaMetadataBuilder setAlbum(String album) {
        this.album = orEmpty(album);
        return this;
    }

    public MediaMetadataBuilder setYear(String year) {
        this.year = orEmpty(year);
        return this;
    }

    /** No screen shows the duration, so it is read but not kept. */
    public MediaMetadataBuilder setDuration(String duration) {
        // The argument is ignored, so build never sees the duration.
        return this;
    }

    public MediaMetadataBuilder setGenre(String genre) {
        this.genre = orEmpty(genre);
        return this;
    }

    /** A file without any tag gives the shared empty instance, the same as a failed read. */
    public MediaMetadata build() {
        // Five empty strings join to length 0 and give the shared instance, while a genre of
        // "Jazz" alone gives length 4 and a new object.
        if ((title + artist + album + year + genre).length() == 0) return MediaMetadata.empty();
        return new MediaMetadata(title, artist, album, year, genre);
    }

    private static String orEmpty(String value) {
        // Null becomes "" here, so no stored tag is ever null.
        return value != null ? value : "";
    }
}
