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
 * row_description. The current track's row is bold on a highlight colour.
 */
final class PlaylistAdapter extends BaseAdapter {

    private static final int CURRENT_ROW_COLOUR = 0x401565C0;

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        boolean current = playlist != null && playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item != null ? item.getTitle() : "");
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        TextView description = (TextView) row.findViewById(R.id.row_description);
        description.setText(item != null ? item.getDescription() : "");
        row.setBackgroundColor(current ? CURRENT_ROW_COLOUR : Color.TRANSPARENT);
        return row;
    }
}
