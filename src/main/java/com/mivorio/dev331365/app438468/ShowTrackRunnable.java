/*
 * Shows an item's info on a Radio86328 activity without a lookup. It takes the title and
 * description from the item, blanks artist, album, year and status, and clears pendingTrackItem
 * and trackInfoTask before showing dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class ShowTrackRunnable implements Runnable {

    final Radio86328 radio;
    final AudioItem item;

    ShowTrackRunnable(Radio86328 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.stopRefreshAnimation();
        radio.refreshPlaybackUi();

        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
