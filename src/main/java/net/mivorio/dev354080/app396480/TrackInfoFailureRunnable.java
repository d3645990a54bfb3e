package net.mivorio.dev354080.app396480;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast instead of the info dialog.
 */
final class TrackInfoFailureRunnable implements Runnable {
    
    private final Audio48571 activity;
    
    TrackInfoFailureRunnable(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
