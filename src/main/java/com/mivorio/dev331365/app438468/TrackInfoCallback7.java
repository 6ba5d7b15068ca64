/*
 * Fills a Radio86333's track info from a looked-up TrackInfo and opens dialog 2. Title and
 * description come from the item, while artist, album and year come from trackInfo, or are empty
 * when it is null. The shoutcast text is blanked and the pending item and task are cleared.
 */
package com.mivorio.dev331365.app438468;

class TrackInfoCallback7 implements TrackInfoListener
{
	final Radio86333 radio;
	final AudioItem item;

	TrackInfoCallback7(Radio86333 r, AudioItem i)
	{
		radio = r;
		item = i;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);

		radio.hideRefreshSpinner();

		radio.trackTitle = item.getTitle();

		if (trackInfo != null)
		{
			radio.trackArtist = trackInfo.getArtist();
			radio.trackAlbum = trackInfo.getAlbum();
			radio.trackYear = trackInfo.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}

		radio.trackShoutcast = "";

		radio.trackDescription = item.getDescription();

		radio.pendingInfoItem = null;
		radio.infoTask = null;

		radio.showingTrackInfo = true;

		radio.updatePlaybackUi();

		radio.showDialog(2);
	}
}
