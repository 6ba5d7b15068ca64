/*
 * Refreshes the elapsed time while the playback service plays. It moves the seek bar when one
 * exists and always updates the time text, and a position of -1 shows 0:00. It reschedules
 * radio.progressUpdater after 1000 ms on the seek bar or, without one, on the time view.
 */
package com.mivorio.dev331365.app438468;

class ProgressUpdateTask22 implements Runnable
{
	final Radio86334 radio;

	ProgressUpdateTask22(Radio86334 r)
	{
		radio = r;
	}

	public final void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getCurrentPosition();

				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}

				// Once playback stops, nothing is rescheduled, so the updates end until
				// progressUpdater is posted again.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			}
			else
			{
				int position = radio.audioService.getCurrentPosition();

				if (position != -1)
					radio.setTimeText(TimeFormatter.format(position));
				else
					radio.setTimeText("0:00");

				if (radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
