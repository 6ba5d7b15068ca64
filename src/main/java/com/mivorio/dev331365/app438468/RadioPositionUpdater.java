package com.mivorio.dev331365.app438468;

/**
 * Shows the player's position on Radio86327's seek bar and elapsed time, every second while it
 * plays.
 */
final class RadioPositionUpdater implements Runnable {
	final Radio86327 radio;

	RadioPositionUpdater(Radio86327 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null)
			return;
		int position = radio.audioService.getPosition();
		if (radio.seekBar != null)
			radio.seekBar.setProgress(position);
		radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
		if (radio.audioService.isPlaying()) {
			if (radio.seekBar != null)
				radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			else if (radio.timeCurrentView != null)
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
		}
	}
}
