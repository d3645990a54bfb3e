/*
 * A single instance serves as both the click listener and the cancel listener of the dialog, so
 * both ways of closing it clear the same flag on the Audio48572 screen.
 */
package net.mivorio.dev354080.app396480;

import android.content.DialogInterface;

/**
 * Closing the soundboard's track info dialog, by its button or by cancelling it, means it no
 * longer counts as open, so a recreation does not show it again.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Audio48572 activity;

    TrackInfoOkListener(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Which button was pressed makes no difference.
        activity.showingTrackInfo = false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
