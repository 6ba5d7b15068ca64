/*
 * Builds the owner's info fields from stream metadata and shows dialog 2. It first dismisses
 * dialog 3 and clears pendingItem, then makes the title and a multi-line listener and status block
 * from the metadata. Artist, album and year are always blanked and the scroll offset reset before
 * display.
 */
package com.mivorio.dev331365.app438468;

final class AltStreamStatusCallback implements MetadataCallback2 {

    AltStreamStatusCallback(Radio86322 owner, AudioItem item) {
    	radio = owner;
    	this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;

		// Null and the shared StreamMetadata.empty() instance both count as no metadata; the test
		// is by identity, so any other instance takes the metadata branch.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newLine = System.getProperty("line.separator");

			// With a song title the result is the item title, two line separators, then the song,
			// e.g. "Station" + sep + sep + "Song"; an empty song title leaves just the item title.
			if (metadata.getSongTitle().length() > 0) {
				radio.infoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.infoTitle = item.getTitle();
			}

			// Any nonzero status shows as online; only 0 shows as offline.
			String status = metadata.getStatus() != 0 ?
					radio.getString(R.string.metadata_status_online) :
					radio.getString(R.string.metadata_status_offline);
			String currentListeners = radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
			String peakListeners = radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			String maxListeners = radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			String bitrate = radio.getString(R.string.metadata_bitrate, metadata.getBitrate());

			// Five lines joined by the platform separator, in order status, current and unique
			// listeners, peak, max, bitrate, with no trailing separator.
			StringBuilder track = new StringBuilder()
					.append(status).append(newLine)
					.append(currentListeners).append(newLine)
					.append(peakListeners).append(newLine)
					.append(maxListeners).append(newLine)
					.append(bitrate);

			radio.infoShoutcast = track.toString();
		}
		else
		{
			radio.infoTitle = item.getTitle();
			radio.infoShoutcast = "";
		}

		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoDescription = item.getDetails();

		// The scroll offset is reset so the new info opens at the top, and infoLoadTask is cleared
		// to mark the lookup finished.
		radio.infoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoLoadTask = null;
		radio.showDialog(2);
	}

    private final Radio86322 radio;
    private final AudioItem item;
}
