/*
 * Shows the playback position of a Radio86329 activity and, while the service is playing, reposts
 * radio.progressUpdater every 1000 ms. With a seek bar, both its progress and the time text are
 * updated; without one, only the time text is, and a position of -1 shows 0:00.
 */
package com.mivorio.dev331365.app438468;

final class ProgressUpdateRunnable4 implements Runnable {

    final Radio86329 radio;

    ProgressUpdateRunnable4(Radio86329 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio86329.setTimeText(radio, Radio86329.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio86329.setTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Posting stops once playback stops, so the updater must be posted again when
                    // playback resumes. The branch without a seek bar needs timeCurrentView to be
                    // non-null.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio86329.setTimeText(radio, Radio86329.formatTime(position));
                } else {
                    Radio86329.setTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
