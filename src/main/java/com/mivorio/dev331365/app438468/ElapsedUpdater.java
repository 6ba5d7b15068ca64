package com.mivorio.dev331365.app438468;

/**
 * Shows the player's position on Radio86324's seek bar and elapsed time, every second while it
 * plays.
 */
final class ElapsedUpdater implements Runnable {
	final Radio86324 radio;

	ElapsedUpdater(Radio86324 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null)
			return;
		int position = radio.audioService.getPosition();
		if (radio.seekBar != null)
			radio.seekBar.setProgress(position);
		radio.setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");
		if (radio.audioService.isPlaying()) {
			if (radio.seekBar != null)
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			else if (radio.timeCurrentView != null)
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
		}
	}
}
