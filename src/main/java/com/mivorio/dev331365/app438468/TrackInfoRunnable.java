/*
 * Fallback that shows dialog 2 with only the item's title and description. Artist, album, year and
 * shoutcast text are blanked, and pendingTrackItem and trackInfoTask are cleared.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoRunnable implements Runnable {
	final Radio86325 radio;
	final AudioItem item;
	
	TrackInfoRunnable(Radio86325 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.hideRefreshSpinner();
		// This refresh runs before the fields below are filled and before showingTrackInfo becomes
		// true, so it sees the earlier values.
		radio.refreshPlaybackUi();

		// Details are not available: show basic item info
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.pendingTrackItem = null;
		radio.trackInfoTask = null;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
