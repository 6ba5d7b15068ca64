package com.mivorio.dev331365.app438468;

import android.os.Handler;

/**
 * Runs a screen's blink task every BLINK_INTERVAL_MS while blinking: the elapsed time blinks while
 * playback is paused.
 */
public final class ProgressTicker implements Runnable
{
	static final long BLINK_INTERVAL_MS = 500;
	private final Handler handler = new Handler();
	private final Runnable task;

	public ProgressTicker(final Runnable task)
	{
		this.task = task;
	}

	public void startBlinking()
	{
		handler.removeCallbacks(this);
		handler.postDelayed(this, BLINK_INTERVAL_MS);
	}

	public void stopBlinking()
	{
		handler.removeCallbacks(this);
	}

	@Override
	public void run()
	{
		task.run();
		handler.postDelayed(this, BLINK_INTERVAL_MS);
	}
}
