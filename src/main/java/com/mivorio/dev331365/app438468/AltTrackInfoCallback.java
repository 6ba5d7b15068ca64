/*
 * Applies a track info lookup result to the owner's info fields and shows dialog 2. A null result
 * leaves artist, album and year as empty strings rather than null, and the stream-status text is
 * always cleared because this result carries none.
 */
package com.mivorio.dev331365.app438468;

final class AltTrackInfoCallback implements TrackInfoListener {

    AltTrackInfoCallback(Radio86322 owner, AudioItem item) {
    	radio = owner;
    	this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
	{
    	// Dismissing dialog 3 and clearing pendingItem first ends the pending lookup before the
    	// results go on screen.
    	radio.removeDialog(3);
		radio.pendingItem = null;
		radio.infoTitle = item.getTitle();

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
		radio.infoDescription = item.getDetails();

		radio.infoScrollY = 0;

		//reset and prepare for display
		radio.showingTrackInfo = true;
		radio.infoLoadTask = null;
		radio.showDialog(2);
	}

	private final Radio86322 radio;
	private final AudioItem item;

}
