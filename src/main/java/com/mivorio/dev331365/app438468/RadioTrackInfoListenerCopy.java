package com.mivorio.dev331365.app438468;

/**
 * Fills in the track info of a {@link Radio86320} from a track info lookup and shows the track info dialog.
 */
final class RadioTrackInfoListenerCopy implements TrackInfoListener {
    final Radio86320 radio;
    final AudioItem item;

    RadioTrackInfoListenerCopy(Radio86320 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Clear the dialog prompt and display any information returned.
        radio.removeDialog(3);

        // Fields are cleared before refilling, so nothing from an earlier item survives; a null
        // result leaves artist, album and year empty rather than stale.
        radio.pendingTrackItem = null;

        radio.trackInfoTitle = item.getTitle();

        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        // Set before dialog 2 is shown; the flag-reset listeners set it back to false.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
