/*
 * Runnable tied to an Audio48572 screen. removeDialog discards the dialog, so it is rebuilt rather
 * than reused when shown again, and a long toast follows.
 */
package net.mivorio.dev354080.app396480;

import android.widget.Toast;

/**
 * With no item to fetch, the "getting track info" dialog closes and a toast says so.
 */
final class TrackInfoNullRunnable implements Runnable {

    private final Audio48572 activity;

    TrackInfoNullRunnable(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio48572.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
