/*
 * Shows track info with only the title and description. It removes the dialog with id 3, clears
 * the pending item and task, and blanks the artist, album, year and shoutcast text. It then resets
 * the saved scroll to the top, marks the info as showing, and opens the dialog with id 2.
 */
package com.mivorio.dev331365.app438468;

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
		activity.pendingTrackInfoItem = null;
		activity.ringtoneTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
