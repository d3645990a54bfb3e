/*
 * Receives SetRingtoneService's result broadcasts and is built with the Audio48572 screen it
 * belongs to.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio48572 activity;

    public SetRingtoneReceiver(Audio48572 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action alone tells the outcome, because SetRingtoneService sends its result intents
        // without extras.
        final String action = intent.getAction();
        // Both the success and the error broadcasts registered in onStart arrive here and change
        // nothing.
        if ("net.mivorio.dev354080.app396480.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("net.mivorio.dev354080.app396480.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
