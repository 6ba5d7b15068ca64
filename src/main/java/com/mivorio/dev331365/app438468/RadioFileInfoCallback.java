/*
 * Receives the tag lookup result for one audio item and copies it into Radio86327's track-info
 * fields before swapping progress dialog 3 for dialog 2.
 */
package com.mivorio.dev331365.app438468;

/**
 * Fills Radio86327's track-info fields with a track's tags, then shows dialog 2 in place of the
 * progress dialog 3.
 */
final class RadioFileInfoCallback implements TrackInfoListener {
	final Radio86327 radio;
	final AudioItem item;

	RadioFileInfoCallback(Radio86327 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(final TrackInfo info) {
		this.radio.removeDialog(3);
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();

		// A null result leaves artist, album and year as empty strings, not nulls.
		if (info != null) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}

		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Zero makes the scroll restorer put the new dialog back at the top.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.trackInfoTask = null;
		this.radio.showDialog(2);
	}
}
