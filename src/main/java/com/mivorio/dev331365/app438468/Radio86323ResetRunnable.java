/*
 * Shows the track info dialog with only the item's own data. It removes dialog 3, clears
 * gettingTrackInfoItem and trackInfoTask, and takes the title and description from the item. All
 * other text fields are emptied, the scroll resets to the top and showingTrackInfo is set before
 * showDialog(2). This leaves the same radio state as a track info lookup that returned null.
 */
package com.mivorio.dev331365.app438468;

final class Radio86323ResetRunnable implements Runnable {
                    final Radio86323 radio;
                    final AudioItem item;

                    Radio86323ResetRunnable(Radio86323 radio, AudioItem item) {
                        this.radio = radio;
                        this.item = item;
                    }

                    public final void run() {
                        this.radio.removeDialog(3);
                        this.radio.gettingTrackInfoItem = null;
                        this.radio.trackInfoTask = null;
                        this.radio.trackInfoTitle = this.item.getTitle();
                        this.radio.trackInfoArtist = "";
                        this.radio.trackInfoAlbum = "";
                        this.radio.trackInfoYear = "";
                        this.radio.trackInfoShoutcast = "";
                        this.radio.trackInfoDescription = this.item.getDescription();
                        this.radio.trackInfoScrollY = 0;
                        this.radio.showingTrackInfo = true;
                        this.radio.showDialog(2);
                    }
                }
