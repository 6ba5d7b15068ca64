package com.mivorio.dev331365.app438468;

final class Radio86323TrackInfoCallback implements TrackInfoListener {
                    final Radio86323 radio;
                    final AudioItem item;

                    Radio86323TrackInfoCallback(Radio86323 radio, AudioItem item) {
                        this.radio = radio;
                        this.item = item;
                    }

                    /**
                     * A null info shows only the title, with empty artist, album and year. The
                     * shoutcast text is always empty here.
                     */
                    public final void onTrackInfo(final TrackInfo info) {
                        this.radio.removeDialog(3);
                        Radio86323.clearTrackInfo(this.radio);
                        this.radio.infoTitle = this.item.getTitle();

                        if (info != null) {
                            this.radio.infoArtist = info.getArtist();
                            this.radio.infoAlbum = info.getAlbum();
                            this.radio.infoYear = info.getYear();
                        } else {
                            this.radio.infoArtist = "";
                            this.radio.infoAlbum = "";
                            this.radio.infoYear = "";
                        }

                        this.radio.infoShoutcast = "";
                        this.radio.infoUrl = this.item.getUrl();
                        Radio86323.refreshTrackInfo(this.radio);
                        // Sets showingTrackInfo before showing dialog 2, the same order as the
                        // metadata callback.
                        this.radio.showingTrackInfo = true;
                        Radio86323.resetTrackInfoView(this.radio);
                        this.radio.showDialog(2);
                    }
                }
