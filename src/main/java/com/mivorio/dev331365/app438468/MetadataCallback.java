/*
 * Handles a stream metadata result for one AudioItem. It removes dialog 3 and the spinner, then
 * fills Radio86326's trackInfo fields from the metadata, or from the item alone when there is
 * none. It then clears the pending item and loading task and shows dialog 2. This callback never
 * fills artist, album or year.
 */
package com.mivorio.dev331365.app438468;

final class MetadataCallback implements MetadataCallback2 {
	final Radio86326 radio;
	final AudioItem item;
	
	MetadataCallback(Radio86326 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.hideRefreshSpinner();

		// Compared by reference with StreamMetadata.empty(), so only that exact instance counts as
		// empty. Both null and that instance take the item-only branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			String songInfo = metadata.getSongTitle();
			// Example: an item title of "A" and a song title of "B" give "A", two line separators,
			// then "B". An empty song title leaves just "A".
			if (songInfo.length() > 0)
				radio.trackInfoTitle = item.getTitle() + separator + separator + songInfo;
			else
				radio.trackInfoTitle = item.getTitle();
			
			// Display stream metadata
			String online = (metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
			int currentListeners = metadata.getCurrentListeners();
			int uniqueListeners = metadata.getUniqueListeners();
			int peakListeners = metadata.getPeakListeners();
			int maxListeners = metadata.getMaxListeners();
			int bitrate = metadata.getBitrate();
			
			// Builds five lines: status, current and unique listeners, peak, max, then bitrate.
			// Each line comes from a string resource format. Any nonzero status counts as online.
			radio.trackInfoShoutcast = 
				online + separator + 
				radio.getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners) + separator +
				radio.getString(R.string.metadata_peak_listeners, peakListeners) + separator +
				radio.getString(R.string.metadata_max_listeners, maxListeners) + separator +
				radio.getString(R.string.metadata_bitrate, bitrate);
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		// Nulling loadingTask marks the request finished, so CancelTaskOnCancelListenerAlt then
		// has nothing to cancel.
		radio.trackInfoItem = null;
		radio.loadingTask = null;

		radio.showingTrackInfo = true;
		radio.refreshPlaybackUi();
		radio.showDialog(2);
	}
}
