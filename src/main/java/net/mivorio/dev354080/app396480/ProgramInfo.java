/*
 * Exposes the artist, album and genre tags the track-info dialogs show.
 */
package net.mivorio.dev354080.app396480;

/**
 * The tags the track-info dialogs of Audio48536 and Audio48537 show. {@link MediaMetadata} carries
 * them.
 */
public interface ProgramInfo {

    public String getArtist();

    public String getAlbum();

    public String getGenre();
}
