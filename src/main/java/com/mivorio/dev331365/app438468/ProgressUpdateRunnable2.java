package com.mivorio.dev331365.app438468;

/**
 * Updates the playback progress and time text, repeating every second while playing.
 */
final class ProgressUpdateRunnable2 implements Runnable {
    final Radio86320 radio;

    ProgressUpdateRunnable2(Radio86320 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // Update the progress bar and time text.
                int progress = radio.audioService.getPosition();
                // A position of -1 shows 0:00; the bar still receives -1.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(
                            TimeFormatter.format(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText( "0:00");
                }

                // Reposts itself only while playing; once playback stops, the loop ends until
                // something posts it again.
                if (radio.audioService.isPlaying()) {
                    // The audio service is playing. Set the progress bar and
                    // time to update after one second.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar the playback state is synced first, and timeCurrentView must
                // be non-null while playing because it carries the repost.

                // Update the time field only.
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    radio.setTimeText(
                            TimeFormatter.format(progress));
                } else {
                    radio.setTimeText( "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // The audio service is playing. Set the audio timer to update after one second.
                    radio.timeCurrentView.postDelayed(radio.progressRunnable,
                            1000);
                }
            }
        }
    }
}
