/*
 * Turns stream metadata for one item into Radio86317's track-info text. It then replaces dialog 3
 * with dialog 2. With usable metadata, the title gains the song title and a multi-line listener
 * and bitrate summary is built. Otherwise only the item title is shown with an empty summary.
 * Artist, album and year are always blanked.
 */
package com.mivorio.dev331365.app438468;

final class OnlineMetadataCallback implements MetadataCallback2 {
	final Radio86317 radio;
	final AudioItem item;
	
	OnlineMetadataCallback(final Radio86317 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
  @Override
  public void onMetadata(final StreamMetadata metadata) {
		radio.removeDialog(3);
    radio.resetScrollPosition();
    // empty() is compared by identity, so only that shared instance counts as no metadata.
    if(metadata != null && metadata != StreamMetadata.empty()) {
	    final String lineSep = System.getProperty("line.separator");
	    // For example, item "X" with song "Y" gives "X", a blank line, then "Y".
	    if(metadata.getSongTitle().length() > 0) {
	        radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();      	
	    } else {
	        radio.trackInfoTitle = item.getTitle();
	    }
      // Status 0 reads as offline and any other value as online.
      radio.trackInfoShoutcast = ((metadata.getStatus() == 0)? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)) +
              lineSep +
              radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
              lineSep +
              radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
              lineSep +
              radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
              lineSep +
              radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
    }
    else {
        radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackComment = item.getComment();
    radio.updateTrackInfoDialogText();
    radio.showingTrackInfo = true;
    radio.updateTetherTime();
    radio.showDialog(2);
  }	
}
