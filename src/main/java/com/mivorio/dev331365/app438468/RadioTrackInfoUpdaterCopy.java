/*
 * Shows dialog 2 with only the item's own title and description. It closes prompt dialog 3, clears
 * the pending item and trackInfoTask, and blanks the looked-up fields.
 */
package com.mivorio.dev331365.app438468;

/**
 * Shows the track info dialog of a {@link Radio86320} with only the item's own details.
 */
final class RadioTrackInfoUpdaterCopy implements Runnable {
    final Radio86320 radio;
    final AudioItem item;

    RadioTrackInfoUpdaterCopy(Radio86320 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Reset so the dialog opens at the top, not at an old scroll position.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
