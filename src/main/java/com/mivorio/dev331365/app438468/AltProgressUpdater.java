/*
 * Refreshes the playback position once per run and reposts itself every 1000 ms while the service
 * reports playing, so the loop ends on its own once playback stops. With a seek bar it updates
 * both the bar and the time text; without one it updates only the text and posts through
 * currentTimeView.
 */
package com.mivorio.dev331365.app438468;

final class AltProgressUpdater implements Runnable {

    AltProgressUpdater(Radio86322 owner) {
    	radio = owner;
    }

    @Override
    public final void run() {

		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {
			int position = radio.audioService.getPosition();
			// A position of -1 means none is available; the text then falls back to 0:00.
			if (position != -1) {
				//update ui
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				//reset ui
				radio.seekBar.setProgress(position);
				radio.setTimeText("0:00");
			}

			// The repost uses radio.progressRunnable, so the loop continues only while that field
			// holds an updater.
			if (radio.audioService.isPlaying()) {
				//schedule next update
				radio.seekBar.postDelayed(radio.progressRunnable, 1000);
			}
		}
		//check textViews
		else {
		
		
			// In this branch currentTimeView must be non-null while playing, because it is used to
			// post the next update.
			int position = radio.audioService.getPosition();
		
			if (position != -1) {
				radio.setTimeText(TimeFormatter.format(position));
			} else {
				radio.setTimeText("0:00");
			}
		
			if (radio.audioService.isPlaying()) {
				//schedule next update
				radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
			}
		}

    }

    
    private final Radio86322 radio;

}
