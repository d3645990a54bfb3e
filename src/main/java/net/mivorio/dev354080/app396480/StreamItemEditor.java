/*
 * Copies an item into a new AudioItem and changes only the title, which callers set on the public
 * field between construction and build.
 */
package net.mivorio.dev354080.app396480;

/**
 * Makes a changed copy of an immutable {@link AudioItem}: the playback service gives the item it
 * plays a live stream's current song title this way.
 */
final class StreamItemEditor {

    private final AudioItem source;
    /** The copy's title; starts as the source's. */
    public String title;

    /**
     * @param source the item to copy; null copies the empty item.
     */
    StreamItemEditor(AudioItem source) {
        this.source = source != null ? source : AudioItem.empty();
        title = this.source.getTitle();
    }

    /** The copy: the source with the title set here. */
    AudioItem build() {
        // URI, description, artist, album, year and track type come from the source unchanged.
        // build can be called more than once, and each call makes a new item.
        return new AudioItem(source.getUri(), title, source.getDescription(), source.getArtist(),
                source.getAlbum(), source.getYear(), source.getTrackType());
    }
}
