/*
 * Fills a Radio86334's track info from a looked-up TrackInfo and opens dialog 2. Title and
 * description come from the item, while artist, album and year come from trackInfo, or are empty
 * when it is null. The shoutcast text is blanked and the pending item and loader are cleared.
 */
package com.mivorio.dev331365.app438468;

class TrackInfoCallback22 implements TrackInfoListener
{
	final Radio86334 radio;
	final AudioItem item;

	TrackInfoCallback22(Radio86334 r, AudioItem i)
	{
		radio = r;
		item = i;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		radio.trackInfoTitle = item.getTitle();

		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoItem = null;
		radio.trackInfoLoader = null;

		radio.showingTrackInfo = true;

		radio.updateNowPlaying();

		radio.showDialog(2);
	}
}
