package com.mivorio.dev331365.app438468;

/** Invoked to display the track info dialog with the item's own title and description */
final class ShowTrackInfoRunnable implements Runnable {
	/** Reference to the parent activity. */
	final Radio86318 radio;

	/** The track for which information is being displayed */
	final AudioItem item;
	
	/** Constructor.
	 * 
	 * @param ma Parent activity.
	 * @param item The track to show
	 */
	ShowTrackInfoRunnable(Radio86318 ma, AudioItem item) {
		radio = ma;
		this.item = item;
	}
	
	/** Update the UI with the track info */
	public void run() {
		// No lookup here: only the item's own title and description are shown. refreshControls
		// runs before the fields are set.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.loadTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
