/*
 * Copies a track info lookup result into the owner's trackInfo fields and shows dialog 2. A null
 * result gives empty artist, album and year rather than nulls, and the stream text is always
 * cleared because this result has none.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallback3 implements TrackInfoListener {

	TrackInfoCallback3(Radio86321 owner, AudioItem item) {
		radio = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Removing dialog 3 and the pending item first ends the pending lookup before the results
		// are displayed.
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();

		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetails();

		radio.trackInfoScrollY = 0;

		//reset and prepare for display
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}

	private final Radio86321 radio;
	private final AudioItem item;

}
