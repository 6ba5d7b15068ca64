package com.mivorio.dev331365.app438468;

/**
 * Shows the player's position on Radio86328's seek bar and elapsed time, every second while it
 * plays.
 */
final class Radio86328ProgressRunnable implements Runnable {
	final Radio86328 radio;

	Radio86328ProgressRunnable(Radio86328 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null)
			return;
		int position = radio.audioService.getPosition();
		if (radio.seekBar != null)
			radio.seekBar.setProgress(position);
		radio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
		if (radio.audioService.isPlaying()) {
			if (radio.seekBar != null)
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			else if (radio.timeCurrentView != null)
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
		}
	}
}
