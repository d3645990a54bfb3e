package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;

/**
 * A background pass the soundboard screen keeps a field for. The screen starts none, so it holds
 * no work of its own.
 */
abstract class PendingTask extends AsyncTask<Void, Void, Boolean> {
}
