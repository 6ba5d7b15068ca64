/*
 * Turns a track-info lookup result for one item into Radio86332's fields and opens dialog 2. It
 * first removes dialog 3 and hides the refresh progress. The title and description always come
 * from the item, and the stream block is always blanked.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoResultHandler implements TrackInfoListener {

	final Radio86332 radio;
	final AudioItem item;

	TrackInfoResultHandler(Radio86332 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		// Only null counts as failure; artist, album and year are then blanked.
		Boolean success = (trackInfo != null);

		radio.trackInfoTitle = item.getTitle();

		if (success) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";

		String img = item.getDescription();

		radio.trackInfoDescription = img;

		radio.trackInfoItem = null;
		// Nulling trackInfoTask means MetadataCancelListenerAlt no longer finds a task to cancel.
		radio.trackInfoTask = null;

		radio.showingTrackInfo = true;

		radio.updatePlaybackUi();

		radio.showDialog(2);
	}
}
