/*
 * Refreshes the elapsed-time text from the audio service's position, and the seek bar when there
 * is one. It then reposts itself one second later while playback continues, so the updates stop on
 * their own once playing stops.
 */
package com.mivorio.dev331365.app438468;

final class ProgressUpdater implements Runnable {
	final Radio86315 activity;

	ProgressUpdater(Radio86315 mp) {
		activity = mp;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int elapsed = activity.audioService.getPosition();
				// A position of -1 is shown as 0:00, while the seek bar is still given -1.
				if (elapsed != -1) {
					activity.seekBar.setProgress(elapsed);
					activity.setElapsedText(TimeFormatter.format(elapsed));
				} else {
					activity.seekBar.setProgress(elapsed);
					activity.setElapsedText("0:00");
				}
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			} else {
				int elapsed = activity.audioService.getPosition();
				if (elapsed != -1) {
					activity.setElapsedText(TimeFormatter.format(elapsed));
				} else {
					activity.setElapsedText("0:00");
				}
				if (activity.audioService.isPlaying()) {
					activity.elapsedTextView.postDelayed(activity.progressUpdater, 1000L);
				}
			}
		}
	}
}
