/*
 * Feeds a list with one row per track of a Playlist, reusing recycled rows and filling in the
 * title, the description and, when the layout has it, a cache-state label. setPlaylist and
 * setCache swap the data the rows read, then call notifyDataSetChanged so the list redraws.
 * getView reads both on every call, so the playlist's current index decides a row's bold face and
 * background, and the cache's status for the item's key decides its label. A null playlist gives
 * an empty list.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist screen, one per track, in a row layout with the TextViews row_title and
 * row_description, and optionally row_state. The current track's row is bold on a highlight colour.
 */
final class PlaylistAdapter extends BaseAdapter {

    /**
     * An ARGB colour int: the top byte 0x40 is the alpha, so the highlight is about a quarter
     * opaque over what lies behind the row.
     */
    private static final int CURRENT_ROW_COLOUR = 0x401565C0;

    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * Indexed by CacheState.ordinal() in getView, so the array resource needs at least one label
     * per CacheState constant, in declaration order, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] stateLabels;
    private Playlist playlist;
    private AudioCacheStore cache;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
        this.stateLabels = context.getResources().getStringArray(R.array.cache_state_labels);
    }

    /**
     * Gives the rows the audio cache whose state they show in row_state, or null when the screen
     * has none bound. The screens' cache tasks change that state and then redraw the rows.
     */
    void setCache(AudioCacheStore cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    /**
     * Shows another playlist, or the same one after it changed.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * The AudioItem at position.
     */
    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a track, and changes meaning
        // after setPlaylist.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every view below is set again on each call and no
        // earlier track's text, typeface or colour survives.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        boolean current = playlist != null && playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item != null ? item.getTitle() : "");
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        TextView description = (TextView) row.findViewById(R.id.row_description);
        description.setText(item != null ? item.getDescription() : "");
        TextView state = (TextView) row.findViewById(R.id.row_state);
        if (state != null) {
            // With no cache bound or no item, the label is the one for CacheState.NONE.
            CacheState cacheState = cache != null && item != null ? cache.getStatus(item.getKey()) : CacheState.NONE;
            state.setText(stateLabels[cacheState.ordinal()]);
        }
        // Set in both cases because a recycled row may still carry the highlight from the track
        // that was current before.
        row.setBackgroundColor(current ? CURRENT_ROW_COLOUR : Color.TRANSPARENT);
        return row;
    }
}
