package net.mivorio.dev354080.app396480;

import android.os.Handler;

/** Starts a repeatable timer task that fires at a fixed interval in
 * milliseconds on the handler of the creating thread.
 *
 * The timer can be stopped and started as many times as desired.
 *
 */
public final class RepeatingTimer
{
	/** Handler for tasks to execute on */
	Handler handler;
	/** Client task */
	Runnable task;
	/** Task to start after the specified interval */
	Runnable tickTask;
	/** Interval value for the next timer event */
	int interval = 500;
	/** True if the timer is active */
	private boolean running;

	/** Create a new {@link RepeatingTimer} task with the specified
	 * {@link Runnable}. This task will be executed on a handler once the
	 * {@link #start()} method is invoked
	 *
	 * @param task
	 */
	public RepeatingTimer(final Runnable task)
	{
		// A null task leaves both task and tickTask unset.
		if (task != null)
		{
			this.task = task;
			tickTask = new RepeatingTimerTick(this);
		}
		// The Handler binds to the Looper of the constructing thread. It must be created on a
		// thread that has one, such as the main thread.
		handler = new Handler();
	}

	/** Start the repeatable task by scheduling it for it's first execution by
	 * the thread's associated handler. This method can be called multiple times
	 * without consequence.
	 */
	public final void start()
	{
		// The running flag keeps repeated start() calls from queuing a second chain of ticks.
		if (!running)
		{
			// The first tick fires after one interval (500 ms by default), not immediately.
			handler.postDelayed(tickTask, interval);
			running = true;
		}
	}

	/** Stop this timer task from running by removing it from the thread's
	 * handler
	 */
	public final void stop()
	{
		handler.removeCallbacks(tickTask);
		running = false;
	}
}
