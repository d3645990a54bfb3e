/*
 * Runs the timer's task, then posts itself again after the timer's interval.
 */
package net.mivorio.dev354080.app396480;

final class RepeatingTimerTick implements Runnable
{
	final RepeatingTimer timer;

	RepeatingTimerTick(final RepeatingTimer timer)
	{
		this.timer = timer;
	}

	@Override
	public final void run()
	{
		if (timer.task != null)
		{
			timer.task.run();
			// Posting after the task has run makes each period the interval plus the task's run
			// time.
			timer.handler.postDelayed(timer.tickTask, timer.interval);
		}
	}
}
