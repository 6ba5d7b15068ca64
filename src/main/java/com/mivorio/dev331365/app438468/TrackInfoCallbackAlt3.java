/*
 * Handles a finished track-info lookup for a Radio86329 activity. It removes dialog 3, resets the
 * info load, fills the info fields from the item and the result, applies them, sets
 * showingTrackInfo, stops the info task and shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallbackAlt3 implements TrackInfoListener {

    final Radio86329 radio;
    final AudioItem item;

    TrackInfoCallbackAlt3(Radio86329 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio86329.resetInfoLoad(radio);

        radio.infoTitle = item.getTitle();
        // When no info arrived, artist, album and year become empty strings instead of null.
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum = info.getAlbum();
            radio.infoYear = info.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();

        Radio86329.applyInfoFields(radio);
        radio.showingTrackInfo = true;
        Radio86329.stopInfoTask(radio);
        radio.showDialog(2);
    }
}
