/*
 * Performs one step of a blink of the current time text. Each run shows or hides the text
 * according to blinkOn and then flips the flag, so successive runs alternate.
 */
package net.mivorio.dev354080.app396480;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
    
    final Audio48571 activity;
    
    PlayerBlinkRunnable(Audio48571 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // With no text view, the flag is left unchanged.
        if (activity.currentTimeText != null) {
            if (activity.blinkOn) {
                activity.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeText.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
