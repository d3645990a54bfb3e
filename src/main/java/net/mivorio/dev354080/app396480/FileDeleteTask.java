package net.mivorio.dev354080.app396480;

import android.os.AsyncTask;

import java.io.File;

/** An {@link AsyncTask} for deleting a file in the background. The callback is
 * disposed on cancellation.
 */
final class FileDeleteTask extends AsyncTask implements Cancellable
{
	/** Callback to fire on completion */
	private DeleteCallback2 callback;

	/**
	 * Create an asynchronous file delete task
	 *
	 * @param callback callback to fire on completion
	 */
	public FileDeleteTask(final DeleteCallback2 callback)
	{
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(final Object[] params)
	{
		// The params array must be a String[] with the path first. Only that one file is deleted.
		final String[] paths = (String[]) params;
		boolean result = false;
		final File file = new File(paths[0]);
		// A task cancelled before this point skips the delete and reports false.
		if (!isCancelled())
		{
			result = file.delete();
		}
		return new Boolean(result);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled()
	{
		// Dropping the callback releases whatever it references once the task is cancelled.
		callback = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean deleted = (Boolean) result;
		// A cancelled task never reports. File.delete() returns false for a missing file or a
		// non-empty directory.
		if (!isCancelled() && callback != null)
		{
			callback.onDeleted(deleted);
		}
	}
}
