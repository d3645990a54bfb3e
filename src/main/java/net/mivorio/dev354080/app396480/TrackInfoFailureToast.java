package net.mivorio.dev354080.app396480;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast when track info cannot be obtained.
 */
final class TrackInfoFailureToast implements Runnable {
    final Audio48536 owner;

    TrackInfoFailureToast(Audio48536 audio) {
        owner = audio;
    }

    public final void run() {
        owner.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
