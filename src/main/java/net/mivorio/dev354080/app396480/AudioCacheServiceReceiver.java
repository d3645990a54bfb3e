/*
 * Declares a broadcast receiver for the audio cache service's broadcasts, with a field that can
 * hold an Audio48572 screen.
 */
package net.mivorio.dev354080.app396480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for audio cache service broadcasts.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio48572 activity;

    /**
     * Every cache broadcast is accepted here and changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
