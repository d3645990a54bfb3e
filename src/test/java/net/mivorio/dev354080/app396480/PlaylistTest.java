/*
 * Tests how Playlist moves between tracks under each repeat mode and under shuffle, what its
 * lookups return for absent positions and items, and that PlaylistAdapter renders the current row
 * in bold. playlist(n) builds n tracks whose file, title and description are all "clipN.wav", with
 * no track types.
 */
package net.mivorio.dev354080.app396480;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The moves and lookups a playlist's users rest on, and the current row's mark.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist playlist(int count) {
        String[] files = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "clip" + i + ".wav";
        }
        // The name "Folder/list" gives "Folder" as the folder, as
        // lookupsGiveMinusOneOrNullForWhatIsAbsent asserts.
        return new PlaylistExpander("id", "Folder/list").addTracks(files, files, files, new String[0]).build();
    }

    @Test
    public void sequentialMovesStopAtTheEndsUnlessAllTracksRepeatAndOneTrackRepeatsOnlyAnEndedTrack() {
        Playlist list = playlist(3);
        // A new list has no current track, at index -1, so the first move lands on 0.
        assertTrue(list.moveToNext(TrackTrigger.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        list.moveToNext(TrackTrigger.MANUAL);
        list.moveToNext(TrackTrigger.AUTOMATIC);
        // At the last track, with repeat off, an automatic move fails and leaves the index at 2.
        assertFalse(list.moveToNext(TrackTrigger.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps at both ends: next goes from 2 to 0, and previous from 0 back to 2.
        assertTrue(list.moveToNext(TrackTrigger.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());
        list.moveToPrevious();
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats the same track only when it ends on its own; a manual next at the last
        // track fails, while previous still moves from 2 to 1.
        assertTrue(list.moveToNext(TrackTrigger.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        assertFalse(list.moveToNext(TrackTrigger.MANUAL));
        assertTrue(list.moveToPrevious());
        assertEquals(1, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.OFF);
        // With repeat off, previous goes from 1 to 0, then fails at 0.
        list.moveToPrevious();
        assertFalse(list.moveToPrevious());
        assertEquals(0, list.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceARoundFromTheCurrentOneAndStepsBackTheSameWay() {
        Playlist list = playlist(6);
        list.setCurrentIndex(4);
        list.setPlayOrder(PlayOrder.SHUFFLE);
        List<Integer> round = new ArrayList<Integer>(asList(4));
        // Collects one shuffled round starting at index 4, until moveToNext reports that no track
        // is left.
        while (list.moveToNext(TrackTrigger.AUTOMATIC)) {
            round.add(list.getCurrentIndex());
        }
        assertEquals(6, new HashSet<Integer>(round).size());
        // Six distinct indices in six steps means every track was played once and the round then
        // ended.
        assertEquals(6, round.size());
        list.moveToPrevious();
        // Stepping back from the round's last track gives the track played just before it.
        assertEquals(round.get(4), (Integer) list.getCurrentIndex());

        list.setCurrentIndex(round.get(5));
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.moveToNext(TrackTrigger.MANUAL);
        // With ALL_TRACKS, a move past the end of the round returns to the track it started from,
        // 4.
        assertEquals(4, list.getCurrentIndex());
    }

    @Test
    public void lookupsGiveMinusOneOrNullForWhatIsAbsent() {
        Playlist list = playlist(2);
        assertEquals(-1, list.getCurrentIndex());
        assertNull(list.getCurrentItem());
        // Index 2 is past the end of a two-track list, so the list keeps -1.
        list.setCurrentIndex(2);
        assertEquals(-1, list.getCurrentIndex());
        assertNull(list.getItem(-1));
        assertNull(list.getItemKey(2));
        assertEquals(1, list.indexOfUri("clip1.wav"));
        assertEquals(-1, list.indexOfUri("clip9.wav"));
        assertEquals(1, list.indexOfItem(list.getItem(1)));
        assertEquals(-1, list.indexOfItem(AudioItem.empty()));
        // Two empty items are never treated as the same track, so an empty item matches no row.
        assertFalse(AudioItem.areSame(AudioItem.empty(), AudioItem.empty()));
        assertEquals("Folder", list.getFolder());
        // An empty list finds no URI and cannot move.
        assertEquals(-1, playlist(0).indexOfUri("clip0.wav"));
        assertFalse(playlist(0).moveToNext(TrackTrigger.MANUAL));
    }

    @Test
    public void theAdapterMarksTheCurrentRow() {
        Playlist list = playlist(2);
        list.setCurrentIndex(1);
        PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), list,
                R.layout.audio_list_row_audio48572);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView current = (TextView) adapter.getView(1, null, parent).findViewById(R.id.row_title);
        TextView other = (TextView) adapter.getView(0, null, parent).findViewById(R.id.row_title);
        assertEquals("clip1.wav", current.getText().toString());
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
        // The other row's typeface may be null, which also counts as not bold.
        assertFalse(other.getTypeface() != null && other.getTypeface().isBold());
    }
}
