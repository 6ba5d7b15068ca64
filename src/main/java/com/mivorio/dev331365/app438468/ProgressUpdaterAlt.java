package com.mivorio.dev331365.app438468;

/** Invoked periodically to call to update the display to reflect 
 * the current time passing in a song that is playing.
 */
final class ProgressUpdaterAlt implements Runnable {
	/** Reference to the parent activity. */
	final Radio86319 radio;
	
	/** Constructor. */
	ProgressUpdaterAlt(Radio86319 ma) {
		radio = ma;
	}

    /** Updates the progress bar. 
     * If song is still playing, the progress needs to be updated every second, so call
     * this method again after a 1 second delay, posting it to the Handler. 
     **/
    void updateProgress() {
    	// With no service nothing is reposted, so the periodic update ends here.
    	if (radio.audioService == null)
    		return;
    	if (radio.seekBar != null) {
			int currentTime = radio.audioService.getCurrentPosition();
			// A position of -1 is shown as "0:00".
			if (currentTime != -1) {
				radio.seekBar.setProgress(currentTime);
				Radio86319.setTimeTextOf(radio, Radio86319.formatTime(currentTime));
			}
			else {
				radio.seekBar.setProgress(currentTime);
				Radio86319.setTimeTextOf(radio, "0:00");
			}
    		// Reposts itself only while playing. Once playback is paused or stopped, the loop ends
    		// after this update.
    		if (radio.audioService.isPlaying())
    			radio.seekBar.postDelayed(radio.progressRunnable, 1000);
    	}
    	else {
			// Without a seek bar only the time label changes, and timeView posts the next run.
			int currentTime = radio.audioService.getCurrentPosition();
			if (currentTime != -1)
				Radio86319.setTimeTextOf(radio, Radio86319.formatTime(currentTime));
			else
				Radio86319.setTimeTextOf(radio, "0:00");
			if (radio.audioService.isPlaying())
				radio.timeView.postDelayed(radio.progressRunnable, 1000);    		
    	}
    }
    
    /** Called to update the progress bar.
     */
    public void run() {
    	updateProgress();
    }
}
