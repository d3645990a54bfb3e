/*
 * Builds a new plain-text ACTION_SEND intent on each call. Its text is the share_text string
 * formatted with the app's name.
 */
package net.mivorio.dev354080.app396480;

import android.content.Context;
import android.content.Intent;

/**
 * The text the share action sends.
 */
public final class ShareIntents {

    private ShareIntents() {
    }

    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getString(R.string.app_name)));
        return intent;
    }
}
