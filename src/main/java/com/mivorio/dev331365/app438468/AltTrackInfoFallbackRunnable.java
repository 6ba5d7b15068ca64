/*
 * Shows dialog 2 with only the item's title and details, every other info field set to an empty
 * string. It clears pendingItem and infoLoadTask and resets the scroll offset just as the result
 * callbacks do.
 */
package com.mivorio.dev331365.app438468;

final class AltTrackInfoFallbackRunnable implements Runnable {

    AltTrackInfoFallbackRunnable(Radio86322 owner, AudioItem item) {
    	radio = owner;
    	this.item = item;
    }

    @Override
    public final void run() {

		radio.removeDialog(3);
		radio.pendingItem = null;

		radio.infoLoadTask = null;
		radio.infoTitle = item.getTitle();
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDetails();

		radio.infoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);

    }

    private final Radio86322 radio;
    private final AudioItem item;

}
