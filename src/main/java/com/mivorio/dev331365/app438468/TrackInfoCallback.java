/*
 * Fills the activity's track-info fields from a looked-up TrackInfo and shows them. It removes the
 * dialog with id 3 and takes the artist, album and year from trackInfo, blanking them when it is
 * null. It always blanks the shoutcast text, resets the scroll, clears ringtoneTask, and opens the
 * dialog with id 2.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallback implements TrackInfoListener {
	final Radio86315 activity;
	final AudioItem item;

	TrackInfoCallback(Radio86315 mp, AudioItem audioItem) {
		activity = mp;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.ringtoneTask = null;
		activity.showDialog(2);
	}
}
