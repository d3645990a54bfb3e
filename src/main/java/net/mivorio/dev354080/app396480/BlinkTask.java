/*
 * Makes a view blink. Each run applies the owner's blinkVisible flag to the view and then inverts
 * the flag, so repeated runs alternate between visible and invisible.
 */
package net.mivorio.dev354080.app396480;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio48537 owner;

    BlinkTask(Audio48537 audio) {
        owner = audio;
    }

    public final void run() {
        // While blinkView is null nothing happens, and the flag is not flipped either.
        if (owner.blinkView != null) {
            if (owner.blinkVisible) {
                owner.blinkView.setVisibility(View.VISIBLE);
            } else {
                owner.blinkView.setVisibility(View.INVISIBLE);
            }
            boolean nextVisible;
            if (!owner.blinkVisible) {
                nextVisible = true;
            } else {
                nextVisible = false;
            }
            owner.blinkVisible = nextVisible;
        }
    }
}
