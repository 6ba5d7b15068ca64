package com.mivorio.dev331365.app438468;

/**
 * Shows Radio86327's dialog 2 with only what the item itself tells, when its tags can't be read.
 */
final class RadioTrackInfoErrorTask implements Runnable {
	final Radio86327 radio;
	final AudioItem item;

	RadioTrackInfoErrorTask(Radio86327 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item's title and URL and clears every other
	 * field. Here the view is reset before the fields are filled.
	 */
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
