/*
 * Updates the elapsed-time text, and the seek bar when there is one, from audioService's position.
 * While the service is playing, it reposts radio.timeUpdater after 1000 ms so the display keeps
 * ticking. It returns at once when no audio service is bound.
 */
package com.mivorio.dev331365.app438468;

final class ProgressUpdateRunnable3 implements Runnable {
	final Radio86326 radio;
	
	ProgressUpdateRunnable3(Radio86326 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService == null)
			return;

		if (radio.seekBar != null) {
			int seekPosition = radio.audioService.getPosition();

			// Update progress bar position
			if (seekPosition != -1) {
				radio.seekBar.setProgress(seekPosition);
				radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
			}
			// Position unknown (seekPosition == -1)
			else {
				// A position of -1 is still passed to setProgress, while the text shows 0:00.
				radio.seekBar.setProgress(seekPosition);
				radio.setCurrentTimeText("0:00");
			}

			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.timeUpdater, 1000);
			}
		}
		else {

			int seekPosition = radio.audioService.getPosition();
			if (seekPosition != -1) {
				radio.setCurrentTimeText(TimeFormatter.format(seekPosition));				
			}
			else {
				radio.setCurrentTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// Without a seek bar, the repost goes through timeCurrentView, which must then be
				// non-null.
				radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
			}
		}
	}
}
