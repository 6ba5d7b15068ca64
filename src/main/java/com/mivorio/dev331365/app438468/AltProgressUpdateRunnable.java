/*
 * Refreshes Radio86331's playback position display. While audio is playing it reposts the
 * activity's progressUpdater one second later, so the loop ends by itself once playback stops.
 * With a seek bar both the bar and the time text are updated. Without one, only the text changes.
 */
package com.mivorio.dev331365.app438468;

final class AltProgressUpdateRunnable implements Runnable {
	
	final Radio86331 activity;
	
	AltProgressUpdateRunnable (Radio86331 that) { this.activity = that; }
	
	@Override
	public void run() {
		
		if(activity.audioService != null) {
			
			if (activity.seekBar != null) {
				
				int playbackPos = activity.audioService.getPosition();
				
				// -1 means no position is available
				if(playbackPos != -1) {

					activity.seekBar.setProgress(playbackPos);
					activity.setTimeText(TimeFormatter.format(playbackPos));
				} else {
					activity.seekBar.setProgress(playbackPos);
					activity.setTimeText("0:00");
				}
				
				if(activity.audioService.isPlaying()) {
					
					// Repeat every second
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			} else {
				
				
				// Without a seek bar the next tick is posted on timeCurrentView.
				int playbackPos = activity.audioService.getPosition();
				if (playbackPos != -1) {	
					activity.setTimeText(TimeFormatter.format(playbackPos));
				} else {	
					activity.setTimeText("0:00");
				}
				
				if (activity.audioService.isPlaying()) {
					
					// Repeat every second
					activity.timeCurrentView.postDelayed(activity.progressUpdater, 1000L);
				}
			}
		}
	}
}
