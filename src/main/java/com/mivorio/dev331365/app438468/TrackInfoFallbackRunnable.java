/*
 * Shows dialog 2 with only the item's title and details, every other trackInfo field set to an
 * empty string. It clears the pending item and trackInfoTask and resets the scroll offset exactly
 * as the result callbacks do, so both paths leave the same state.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoFallbackRunnable implements Runnable {

    TrackInfoFallbackRunnable(Radio86321 owner, AudioItem item) {
    	radio = owner;
    	this.item = item;
    }

    @Override
    public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;

		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetails();
	
		radio.trackInfoScrollY = 0;
	
		radio.showingTrackInfo = true;
		radio.showDialog(2);
        
    }

    private final Radio86321 radio;
    private final AudioItem item;

}
