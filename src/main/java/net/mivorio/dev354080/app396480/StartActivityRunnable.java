/*
 * Holds a context and an intent so an activity launch can be deferred; each call to run starts
 * that intent.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public final void run() {
        this.context.startActivity(this.intent);
    }
}
