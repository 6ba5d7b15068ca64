/*
 * Reads the service position, puts it on the seek bar if present and shows it as formatted time
 * text. It then reposts radio.timeUpdater after 1000 ms while playing. With no service nothing
 * runs and nothing is reposted.
 */
package com.mivorio.dev331365.app438468;

// refreshes the playback position once a second while playing
final class ProgressUpdateTask implements Runnable {

	final Radio86332 radio;

	ProgressUpdateTask(Radio86332 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentPos = radio.audioService.getPosition();

				// -1 is treated as no position and shown as 0:00.
				if (currentPos != -1) {
					radio.seekBar.setProgress(currentPos);

					String position =
							TimeFormatter.format(currentPos);

					radio.setTimeText(position);
				} else {
					radio.seekBar.setProgress(currentPos);

					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// Reposting only while playing ends the loop when playback stops; it resumes
					// only when timeUpdater is posted again.
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {

				int currentPos = radio.audioService.getPosition();

				if (currentPos != -1) {

					String position =
							TimeFormatter.format(currentPos);

					radio.setTimeText(position);
				} else {

					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// Without a seek bar the time view's handler carries the repost.
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}
}
