/*
 * Handles track details for one AudioItem. It removes dialog 3 and the spinner, copies artist,
 * album and year from the info or blanks them when info is null, and clears the shoutcast text. It
 * then resets pendingTrackItem and trackInfoTask and shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallback4 implements TrackInfoListener {
	final Radio86325 radio;
	final AudioItem item;
	
	TrackInfoCallback4(Radio86325 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.hideRefreshSpinner();

		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		// Nulling trackInfoTask leaves CancelTaskOnCancelListener nothing to cancel.
		radio.pendingTrackItem = null;
		radio.trackInfoTask = null;

		radio.showingTrackInfo = true;
		radio.refreshPlaybackUi();
		radio.showDialog(2);
	}
}
