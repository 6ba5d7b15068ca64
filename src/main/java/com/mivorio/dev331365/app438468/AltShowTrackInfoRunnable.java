/*
 * Shows track info for an item without fetched metadata. It closes dialog 3, hides refresh
 * progress and fills the title and description from the item, with the other fields blank. It then
 * clears the pending item and task and shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class AltShowTrackInfoRunnable implements Runnable {
	
	final Radio86331 activity;
	
	final AudioItem          item;
	
	AltShowTrackInfoRunnable (Radio86331 that, AudioItem item) {
		
		this.activity = that;
		this.item   = item;
	}
	
	@Override
	public void run () {
		
		activity.removeDialog (3);
		
		activity.hideRefreshProgress();
		activity.updateNowPlaying();
		
		activity.trackInfoTitle     = item.getTitle ();
		activity.trackInfoArtist    = "";
		activity.trackInfoAlbum     = "";
		activity.trackInfoYear      = "";
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoItem = null;
		activity.trackInfoTask = null;
		
		activity.showingTrackInfo = true;
		activity.showDialog (2);
	}
}
