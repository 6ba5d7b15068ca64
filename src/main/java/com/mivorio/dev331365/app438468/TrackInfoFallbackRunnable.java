package com.mivorio.dev331365.app438468;

/**
 * Opens the dialog with only the item's title and details, for when no track info was obtained.
 */
final class TrackInfoFallbackRunnable implements Runnable {

    TrackInfoFallbackRunnable(Radio86321 owner, AudioItem item) {
    	radio = owner;
    	this.item = item;
    }

    @Override
    public final void run() {
		radio.removeDialog(3);
		Radio86321.clearTrackInfo(radio);

		// Here the view is reset before the fields are filled, unlike in the callbacks.
		Radio86321.resetTrackInfoView(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDetails = item.getDetails();
	
		Radio86321.beginTrackInfo(radio);
	
		radio.showingTrackInfo = true;
		radio.showDialog(2);
        
    }

    private final Radio86321 radio;
    private final AudioItem item;

}
