/*
 * Shows elapsed time, and seek bar progress when a seek bar exists, from the service's position.
 * While the service is playing it reposts radio.progressRunnable after 1000 ms, on the seek bar or
 * else on timeCurrent. Once playback stops the chain ends, and a fresh post is needed to restart
 * it.
 */
package com.mivorio.dev331365.app438468;

final class Radio86323ProgressRunnable implements Runnable {
        final Radio86323 radio;

        Radio86323ProgressRunnable(Radio86323 radio) {
            this.radio = radio;
        }

        public final void run() {
            if (this.radio.audioService != null) {
                if (this.radio.seekBar != null) {
                    int position = this.radio.audioService.getPosition();

                    // A position of -1 shows "0:00"; any other value is formatted by
                    // Radio86323.formatTime, e.g. whatever that method returns for 65000.
                    if (position != -1) {
                        this.radio.seekBar.setProgress(position);
                        String elapsed = Radio86323.formatTime(position);
                        this.radio.setTimeText(elapsed);
                    } else {
                        this.radio.seekBar.setProgress(position);
                        String elapsed = "0:00";
                        this.radio.setTimeText(elapsed);
                    }

                    if (this.radio.audioService.isPlaying()) {
                        this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                    }
                } else {
                    int position = this.radio.audioService.getPosition();

                    if (position != -1) {
                        String elapsed = Radio86323.formatTime(position);
                        this.radio.setTimeText(elapsed);
                    } else {
                        String elapsed = "0:00";
                        this.radio.setTimeText(elapsed);
                    }

                    if (this.radio.audioService.isPlaying()) {
                        this.radio.timeCurrent.postDelayed(this.radio.progressRunnable, 1000);
                    }
                }
            }
        }
    }
