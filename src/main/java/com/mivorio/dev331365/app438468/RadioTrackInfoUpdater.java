/*
 * Shows the track info dialog for an item from its own title and description only. It closes
 * prompt dialog 3, clears the pending item and task, and blanks the looked-up fields.
 */
package com.mivorio.dev331365.app438468;

/**
 * Shows the track info dialog of a {@link Radio86319} with only the item's own details.
 */
final class RadioTrackInfoUpdater implements Runnable {
    final Radio86319 radio;
    final AudioItem item;

    RadioTrackInfoUpdater(Radio86319 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio86319.clearPendingItem(radio);
        Radio86319.clearPendingTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The saved scroll is reset so the dialog opens at the top.
        Radio86319.clearInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
