/*
 * Fills Radio86317's track-info fields from a lookup result, rebuilds the dialog text and updates
 * the tether time. It then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallbackAlt implements TrackInfoListener {
	final Radio86317 radio;
	final AudioItem item;
	
	TrackInfoCallbackAlt(final Radio86317 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(final TrackInfo result) {
		radio.removeDialog(3);
    radio.resetScrollPosition();
    radio.trackInfoTitle = item.getTitle();
    // A null result blanks the three fields so an earlier track's details never remain.
    if(result != null) {
      radio.trackInfoArtist = result.getArtist();
      radio.trackInfoAlbum = result.getAlbum();
      radio.trackInfoYear = result.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackComment = item.getComment();
    radio.updateTrackInfoDialogText();
    radio.showingTrackInfo = true;
    radio.updateTetherTime();
    radio.showDialog(2);
	}
}
