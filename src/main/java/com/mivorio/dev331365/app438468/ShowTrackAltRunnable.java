/*
 * Shows info for an item without fetching details. After removing dialog 3 and ending the info
 * load, it takes the title and description from the item, blanks the other fields, applies them,
 * sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class ShowTrackAltRunnable implements Runnable {

    final Radio86329 radio;
    final AudioItem item;

    ShowTrackAltRunnable(Radio86329 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio86329.resetInfoLoad(radio);
        Radio86329.stopInfoTask(radio);

        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();

        Radio86329.applyInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
