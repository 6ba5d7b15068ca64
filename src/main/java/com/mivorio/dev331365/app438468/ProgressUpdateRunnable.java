/*
 * Shows the service's playback position on the seek bar, when there is one, and in the time text.
 * While playing it reposts radio.positionRunnable every 1000 ms, so updates stop on their own when
 * playback stops.
 */
package com.mivorio.dev331365.app438468;

final class ProgressUpdateRunnable implements Runnable {
	final Radio86317 radio;

	ProgressUpdateRunnable(final Radio86317 radio){
		this.radio = radio;
	}
	
  public void run() {
    if(radio.audioService != null) {
      if(radio.seekBar != null) {
        final int pos = radio.audioService.getPosition();
        // -1 means the service has no position; the text then reads 0:00.
        if(pos != -1) {
          radio.seekBar.setProgress(pos);
          radio.updateTimeText(Radio86317.formatTime(pos));
        } else {
          // The seek bar still receives -1 here, not 0.
          radio.seekBar.setProgress(pos);
          radio.updateTimeText("0:00");
        }
        if(radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionRunnable, 1000);
        }
      }  else {
        final int pos = radio.audioService.getPosition();
        if(pos != -1) {
          radio.updateTimeText(Radio86317.formatTime(pos));
        } else {
          radio.updateTimeText("0:00");
        }
        if(radio.audioService.isPlaying()) {
          // Without a seek bar, the repost goes through currentTimeView instead.
          radio.currentTimeView.postDelayed(radio.positionRunnable, 1000);
        }
      }
    }	
  }

}
