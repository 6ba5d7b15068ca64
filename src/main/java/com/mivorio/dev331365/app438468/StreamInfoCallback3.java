/*
 * Fills a Radio86334's track info from stream metadata, then opens dialog 2. It first closes the
 * loading dialog and the progress indicator. Artist, album and year are always blanked, and the
 * pending item and loader are cleared.
 */
package com.mivorio.dev331365.app438468;

class StreamInfoCallback3 implements MetadataCallback2
{
	final Radio86334 radio;
	final AudioItem item;

	StreamInfoCallback3(Radio86334 r, AudioItem i)
	{
		radio = r;
		item = i;
	}

	@Override
	public final void onMetadata(StreamMetadata meta)
	{
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		// Null metadata, or the empty metadata instance, yields just the item title and no stream
		// details.
		if ((meta == null) || (meta == StreamMetadata.empty()))
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else
		{
			String eol = System.getProperty("line.separator");

			// A non-empty song title is appended after a blank line: for example the item title,
			// two line separators, then the song.
			if (meta.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + eol + eol + meta.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}

			// Builds five lines joined by the platform line separator. The first shows online for
			// a nonzero status and offline otherwise; the rest show current and unique listeners,
			// peak listeners, maximum listeners and bitrate.
			radio.trackInfoShoutcast = ((meta.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) +
					eol + radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) +
					eol + radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) +
					eol + radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) +
					eol + radio.getString(R.string.metadata_bitrate, meta.getBitrate());
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoItem = null;
		radio.trackInfoLoader = null;

		radio.showingTrackInfo = true;

		radio.updateNowPlaying();

		radio.showDialog(2);
	}
}
