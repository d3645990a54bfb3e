package net.mivorio.dev354080.app396480;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a long toast when track info is unavailable.
 */
final class TrackInfoFailureToast2 implements Runnable {
    final Audio48537 owner;

    TrackInfoFailureToast2(Audio48537 audio) {
        owner = audio;
    }

    public final void run() {
        owner.removeDialog(AudioListActivity.DIALOG_GET_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
