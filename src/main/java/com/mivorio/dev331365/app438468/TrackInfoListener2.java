package com.mivorio.dev331365.app438468;

/** Invoked when the audio service is finished finding the track info for a track */
final class TrackInfoListener2 implements TrackInfoListener {
	/** Reference to the parent activity. */
	final Radio86318 radio;
	/** The track whose info is shown. */
	final AudioItem item;
	
	/** Constructor.
	 * 
	 * @param ma Parent activity.
	 * @param item The track for which info is being shown.
	 */
	TrackInfoListener2(Radio86318 ma, AudioItem item) {
		radio = ma;
		this.item = item;
	}
	
	/** Invoked when the track info has been loaded. */
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed and the task cleared before the fields are filled for dialog 2.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, showing the item's title and description with the
		// other fields blank.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Cleared so stream figures from an earlier lookup are not shown with this track.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.loadTask = null;
		radio.showDialog(2);
	}
}
