/*
 * Reports the negation of ContextState.isOnline for the given context.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;

public final class ContextChecks {
    public static boolean isOffline(Context context) {
        return !ContextState.isOnline(context);
    }
}
