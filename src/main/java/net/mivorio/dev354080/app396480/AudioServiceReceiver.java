/*
 * Passes the playback service's broadcasts on to the Audio48572 screen, writing straight into its
 * seek bar, time text, list adapter and status text. onReceive reads the intent action and does
 * nothing unless the activity reports that its playlist is playing. A state change refreshes the
 * list rows and the player status, a position change moves the seek bar and time text, and an
 * error shows its message. Now-playing text and track changes are accepted but do nothing.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields this receiver reads and sets directly, so those fields must stay
     * reachable from this package.
     */
    final Audio48572 activity;

    public AudioServiceReceiver(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts matter only while the service holds this activity's playlist. All others are
        // ignored.
        if (activity.isPlaylistPlaying()) {
            if ("net.mivorio.dev354080.app396480.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                // A state change redraws the rows so each one shows the current play state.
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
                activity.updatePlayerStatus();
            } else if ("net.mivorio.dev354080.app396480.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the seek bar. onStop clears it, so nothing updates while
                // stopped. The time text view is looked up lazily.
                if (activity.seekBar != null) {
                    // A broadcast without the extra counts as position 0, which resets the seek
                    // bar to its start.
                    int progress = intent.getIntExtra("net.mivorio.dev354080.app396480.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);
                    final String timeText = TimeFormatter.format(progress);
                    if (activity.currentTimeText == null) {
                        // The view found here is kept in the activity's field, so later updates
                        // skip the lookup. If the layout has no such view, the field stays null
                        // and the lookup repeats on every update.
                        activity.currentTimeText = (TextView)activity.findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeText != null) {
                        activity.currentTimeText.setText(timeText);
                    }
                }
            } else if ("net.mivorio.dev354080.app396480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("net.mivorio.dev354080.app396480.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("net.mivorio.dev354080.app396480.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("net.mivorio.dev354080.app396480.extra.ERROR_MESSAGE");
                // A service error replaces the status text. A null message is ignored.
                if (errorMessage != null) activity.setStatusText(errorMessage);
            }
        }
    }
}
