/*
 * Turns a track-info lookup result into the activity's track-info fields. It closes dialog 3,
 * refreshes now-playing and shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class AltTrackInfoCallback2 implements TrackInfoListener {
	
	final Radio86331 activity;
	final AudioItem          item;
	
	AltTrackInfoCallback2 (Radio86331 that, AudioItem item) {
		
		this.activity = that;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo (TrackInfo trackInfo) {
		
		activity.removeDialog (3);
		
		activity.hideRefreshProgress();
		
		activity.trackInfoTitle = item.getTitle ();
		
		// A null result gives empty strings for artist, album and year rather than nulls.
		if (trackInfo != null) {
			
			activity.trackInfoArtist = trackInfo.getArtist ();
			activity.trackInfoAlbum  = trackInfo.getAlbum ();
			activity.trackInfoYear   = trackInfo.getYear ();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum  = "";
			activity.trackInfoYear   = "";
		}
		// Stream status text is always cleared on this path.
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoItem = null;
		activity.trackInfoTask = null;
		
		activity.showingTrackInfo = true;
		
		activity.updateNowPlaying();
		activity.showDialog (2);
	}
}
