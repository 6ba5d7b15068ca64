package com.mivorio.dev331365.app438468;

/**
 * Shows the info dialog with only title and URL; every other field is set to empty.
 */
final class ShowTrackInfoTask implements Runnable {
	final Radio86315 activity;
	final AudioItem item;

	ShowTrackInfoTask(Radio86315 mp, AudioItem audioItem) {
		activity = mp;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Radio86315.clearLoadingState(activity);
		// Cleared before the fields are set, whereas TrackInfoCallback clears after applying them.
		Radio86315.clearTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Radio86315.applyTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
