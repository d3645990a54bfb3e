/*
 * Keeps a list of tracks and a cursor into it, and moves the cursor in sequential or shuffled
 * order under the repeat mode. moveToNext and moveToPrevious both go through step. step asks order
 * for the sequence of track indexes, finds the current track's place in that sequence, and moves
 * one place, wrapping only under ALL_TRACKS. The shuffled sequence is cached in shuffleOrder and
 * rebuilt when the play order is set or the number of tracks changes. Comparisons go by id first,
 * then compare the items pair by pair.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of audio items with a current index, and the repeat mode and play order that
 * move it. A screen, the playback service and the playlist managers share one instance by
 * reference. PlaylistExpander builds it and PlaylistStore saves and loads it, both through the
 * package-private fields.
 */
final class Playlist {

    /**
     * Stays the same across save and load; it is the name the screen gave, e.g.
     * "Audio48572/playlist_396480_354080_48572".
     */
    String id;
    String name;
    String title;
    String description;
    String artist;
    String album;
    String artwork;
    String extras;
    long createdDate;
    long modifiedDate;
    PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    String ownerClassName;
    /**
     * Playback position in the current track, in ms.
     */
    int trackPosition;
    /**
     * getTracks wraps this same list read-only, so changes made here show through that view.
     */
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    /**
     * -1 means there is no current track; setCurrentIndex keeps the value either in range or -1.
     */
    private int currentIndex = -1;
    /**
     * Track indexes in shuffled play order, made when first needed with the current track first.
     */
    private int[] shuffleOrder;
    private final Random random = new Random();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Whether the track arrays name a remote playlist, which must be fetched (expanded) before
     * the list can be shown.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length; i++) {
            // A types entry with no matching files entry is classed with an empty file, and files
            // entries beyond the length of types are never looked at.
            if (TrackType.of(types[i], i < files.length ? files[i] : "") == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /**
     * The title, or the name when none was set.
     */
    String getTitle() {
        return title != null ? title : name;
    }

    /**
     * The directory part of the name, under which the playlist's assets lie: "Audio48572" for
     * "Audio48572/playlist_396480_354080_48572". Empty when the name has none.
     */
    String getFolder() {
        int slash = name != null ? name.lastIndexOf('/') : -1;
        // The cut is at the last slash, so "a/b/c" gives "a/b" and "/x" gives an empty folder.
        return slash < 0 ? "" : name.substring(0, slash);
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

    String getArtwork() {
        return artwork;
    }

    String getExtras() {
        return extras;
    }

    long getCreatedDate() {
        return createdDate;
    }

    long getModifiedDate() {
        return modifiedDate;
    }

    int getTrackPosition() {
        return trackPosition;
    }

    List<AudioItem> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    ShuffleMode getShuffleMode() {
        // This relies on ShuffleMode having a constant for each PlayOrder name; otherwise valueOf
        // throws IllegalArgumentException.
        return ShuffleMode.valueOf(playOrder.name());
    }

    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        // Dropping the cached shuffle makes the next call to order build a fresh one with the
        // current track first.
        shuffleOrder = null;
    }

    /**
     * Takes over the playback settings of the service's playlist (AudioService.getPlaylist):
     * repeat mode and play order. The current index is left alone, as the caller has just mapped
     * it onto this list.
     */
    void applyState(Playlist state) {
        // Copying from itself is skipped because setPlayOrder would throw away the shuffle in use
        // even though the order is unchanged.
        if (state != null && state != this) {
            repeatMode = state.repeatMode;
            setPlayOrder(state.playOrder);
        }
    }

    //------------------------------
    // Items and position
    //------------------------------

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * The item at index, or null when the index is out of range.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * The audio cache's key of the item at index, or null when the index is out of range.
     */
    String getItemKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getKey() : null;
    }

    /**
     * The index of this very item object, or -1.
     */
    int indexOfItem(AudioItem item) {
        return tracks.indexOf(item);
    }

    /**
     * The index of the first item with this URI, or -1.
     */
    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // Items with a null URI are skipped, and a null uri argument never matches.
            if (tracks.get(i).getUri() != null && tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The current track's index, -1 for none.
     */
    int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Makes index current; an index out of range leaves no current track.
     */
    void setCurrentIndex(int index) {
        // With 3 tracks, setCurrentIndex(3) or setCurrentIndex(-5) both leave currentIndex at -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track in play order. When the current track ended by itself (not MANUAL)
     * under ONE_TRACK, it stays. Past the last track it wraps under ALL_TRACKS and stays
     * otherwise. With no current track it starts at the first.
     *
     * @return false when there was nowhere to move.
     */
    boolean moveToNext(TrackTrigger trigger) {
        // The currentIndex check lets a first automatic call with no current track still start at
        // the first track under ONE_TRACK.
        if (repeatMode == RepeatMode.ONE_TRACK && trigger != TrackTrigger.MANUAL && currentIndex != -1) {
            return true;
        }
        return step(1);
    }

    /**
     * Moves to the previous track in play order, wrapping before the first under ALL_TRACKS and
     * staying otherwise. With no current track it starts at the last.
     *
     * @return false when there was nowhere to move.
     */
    boolean moveToPrevious() {
        return step(-1);
    }

    private boolean step(int delta) {
        int count = tracks.size();
        if (count == 0) {
            return false;
        }
        int[] order = order();
        // With no current track, the start sits just outside the order: with 4 tracks, going
        // forward starts at -1 and lands on position 0, and going back starts at 4 and lands on
        // position 3.
        int position = currentIndex == -1 ? (delta > 0 ? -1 : count) : positionOf(order, currentIndex);
        position += delta;
        if (position < 0 || position >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // delta is only ever 1 or -1, so adding count once is enough to wrap: with 4 tracks,
            // position 4 becomes 0 and -1 becomes 3.
            position = (position + count) % count;
        }
        // Turns the position in play order back into a track index.
        currentIndex = order[position];
        return true;
    }

    /**
     * Track indexes in play order. A shuffled order is kept until the play order or the number of
     * tracks changes, so one round plays each track once.
     */
    private int[] order() {
        int count = tracks.size();
        // The cached shuffle is reused only while SHUFFLE is set and its length still matches,
        // while a sequential order is built fresh on every call.
        if (playOrder == PlayOrder.SHUFFLE && shuffleOrder != null && shuffleOrder.length == count) {
            return shuffleOrder;
        }
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        if (playOrder == PlayOrder.SHUFFLE) {
            // A Fisher–Yates shuffle, giving every permutation of the track indexes an equal
            // chance.
            for (int i = count - 1; i > 0; i--) {
                swap(order, i, random.nextInt(i + 1));
            }
            if (isValidIndex(currentIndex)) {
                // Moving the current track to the front starts the round from it, so every other
                // track plays once before wrapping. For example, the order [2,0,3,1] with current
                // track 3 becomes [3,0,2,1].
                swap(order, 0, positionOf(order, currentIndex));
            }
            shuffleOrder = order;
        }
        return order;
    }

    private static int positionOf(int[] order, int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private static void swap(int[] order, int i, int j) {
        int kept = order[i];
        order[i] = order[j];
        order[j] = kept;
    }

    //------------------------------
    // Comparisons
    //------------------------------

    /**
     * Whether other is this playlist, by id; other may be null.
     */
    boolean isSamePlaylist(Playlist other) {
        // A null id never matches, not even another null id.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Whether other is this playlist with the same tracks in the same order.
     */
    boolean matches(Object other) {
        if (!(other instanceof Playlist) || !isSamePlaylist((Playlist) other)) {
            return false;
        }
        List<AudioItem> otherTracks = ((Playlist) other).tracks;
        if (otherTracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Items are compared in place by AudioItem.areSame, so the same tracks in a different
            // order do not match.
            if (!AudioItem.areSame(tracks.get(i), otherTracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether other is this playlist (same id) with other contents: the connections that ask this
     * adopt the service's list when true, and leave another screen's list alone.
     */
    boolean differsFrom(Playlist other) {
        // True only when the ids match and the tracks differ in count or in some pair; a null
        // playlist or another id gives false.
        return isSamePlaylist(other) && !matches(other);
    }
}
