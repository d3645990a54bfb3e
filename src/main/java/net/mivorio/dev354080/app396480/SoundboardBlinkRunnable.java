/*
 * Performs one blink step for the soundboard's current time text. Each run shows or hides the text
 * according to blinkOn and then inverts the flag, so successive runs alternate.
 */
package net.mivorio.dev354080.app396480;

import android.view.View;

final class SoundboardBlinkRunnable implements Runnable {
    
    final Audio48572 activity;
    
    SoundboardBlinkRunnable(Audio48572 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // If the text view is null, the flag is not flipped.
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
