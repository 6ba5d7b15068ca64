package com.mivorio.dev331365.app438468;

final class Radio86323ResetRunnable implements Runnable {
                    final Radio86323 radio;
                    final AudioItem item;

                    Radio86323ResetRunnable(Radio86323 radio, AudioItem item) {
                        this.radio = radio;
                        this.item = item;
                    }

                    /**
                     * Shows dialog 2 with only the item's title and URL and clears every other
                     * field. Here the view is reset before the fields are filled.
                     */
                    public final void run() {
                        this.radio.removeDialog(3);
                        Radio86323.clearTrackInfo(this.radio);
                        Radio86323.resetTrackInfoView(this.radio);
                        this.radio.infoTitle = this.item.getTitle();
                        this.radio.infoArtist = "";
                        this.radio.infoAlbum = "";
                        this.radio.infoYear = "";
                        this.radio.infoShoutcast = "";
                        this.radio.infoUrl = this.item.getUrl();
                        Radio86323.refreshTrackInfo(this.radio);
                        this.radio.showingTrackInfo = true;
                        this.radio.showDialog(2);
                    }
                }
