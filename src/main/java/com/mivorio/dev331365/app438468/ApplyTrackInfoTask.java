/*
 * Fills the Radio86332 track-info fields from the item alone. The title and description come from
 * the item, while artist, album, year and stream details are blanked. It then opens dialog 2 after
 * removing dialog 3.
 */
package com.mivorio.dev331365.app438468;

final class ApplyTrackInfoTask implements Runnable {

	final Radio86332 radio;
	final AudioItem item;

	ApplyTrackInfoTask(Radio86332 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		radio.updatePlaybackUi();

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		String img = item.getDescription();

		radio.trackInfoDescription = img;

		// Nulling trackInfoTask means MetadataCancelListenerAlt no longer finds a task to cancel.
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;

		radio.showingTrackInfo = true;

		radio.showDialog(2);
	}
}
