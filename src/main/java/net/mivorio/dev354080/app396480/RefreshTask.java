package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;

/**
 * A background pass of the soundboard screen, which onStop cancels. The screen starts none, so
 * it holds no work of its own.
 */
abstract class RefreshTask extends AsyncTask<Void, Void, Boolean> {
}
