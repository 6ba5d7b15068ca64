/*
 * Opens track info dialog 2 for an item using only its title and description. It first closes the
 * loading dialog and progress, blanks the other fields, and clears the pending item and loader.
 */
package com.mivorio.dev331365.app438468;

class PlayTrackRunnable2 implements Runnable
{
	final Radio86334 radio;
	final AudioItem item;

	PlayTrackRunnable2(Radio86334 r, AudioItem i)
	{
		radio = r;
		item = i;
	}

	public final void run()
	{
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		radio.updateNowPlaying();

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoItem = null;
		radio.trackInfoLoader = null;

		radio.showingTrackInfo = true;

		radio.showDialog(2);
	}
}
