/*
 * Holds five tag strings that never change after construction; MediaMetadataBuilder turns null
 * tags into empty strings before they reach the package-private constructor.
 */
package net.mivorio.dev354080.app396480;

/**
 * The tags of one audio file. A missing tag is an empty string, so callers copy the values into
 * the track-info fields as they are.
 */
public final class MediaMetadata implements ProgramInfo {

    // One shared instance: callers tell "no tags" apart by comparing with empty() by identity.
    private static final MediaMetadata EMPTY = new MediaMetadata("", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    /**
     * The values are stored as given, so a null passed straight in stays null.
     */
    MediaMetadata(String title, String artist, String album, String year, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
    }

    /**
     * This is always the same object, so comparing a result with == against it is a valid test for
     * no tags.
     */
    public static MediaMetadata empty() {
        return EMPTY;
    }

    /**
     * getTitle and getYear are not part of ProgramInfo, so they are reachable only through this
     * type.
     */
    public String getTitle() {
        return title;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String getGenre() {
        return genre;
    }
}
