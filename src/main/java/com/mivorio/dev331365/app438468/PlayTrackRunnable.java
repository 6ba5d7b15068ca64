/*
 * Opens track info dialog 2 for an item using only its title and description. It first closes the
 * loading dialog and spinner, blanks the other fields, and drops the pending item and task.
 */
package com.mivorio.dev331365.app438468;

class PlayTrackRunnable implements Runnable
{
	final Radio86333 radio;
	final AudioItem item;

	PlayTrackRunnable(Radio86333 r, AudioItem i)
	{
		radio = r;
		item = i;
	}

	public final void run()
	{
		radio.removeDialog(3);

		radio.hideRefreshSpinner();

		radio.updatePlaybackUi();

		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";

		radio.trackDescription = item.getDescription();

		radio.pendingInfoItem = null;
		radio.infoTask = null;

		radio.showingTrackInfo = true;

		radio.showDialog(2);
	}
}
