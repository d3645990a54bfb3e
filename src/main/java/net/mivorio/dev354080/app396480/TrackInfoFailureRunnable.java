package net.mivorio.dev354080.app396480;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a toast instead of the info dialog.
 */
final class TrackInfoFailureRunnable implements Runnable {
    
    private final Audio48571 activity;
    
    TrackInfoFailureRunnable(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(Audio48571.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
