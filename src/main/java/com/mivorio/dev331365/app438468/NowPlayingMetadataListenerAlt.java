package com.mivorio.dev331365.app438468;

/** Invoked when the audio service is finished finding metadata for the track that is now playing */
final class NowPlayingMetadataListenerAlt implements MetadataCallback2 {
	/** Reference to the parent activity. */
	final Radio86319 radio;
	/** The track whose info is shown. */
	final AudioItem item;
	
	/** Constructor.
	 * 
	 * @param ma Parent activity.
	 * @param item The track for which metadata is being shown.
	 */
	NowPlayingMetadataListenerAlt(Radio86319 ma, AudioItem item) {
		radio = ma;
		this.item = item;
	}
	
	/** Invoked when the stream metadata has been loaded. */
	public void onMetadata(StreamMetadata metadata) {
		// Dialog 3 is removed and the task cleared before any field is set. Dialog 2 is shown only
		// at the end.
		radio.removeDialog(3);
		Radio86319.clearPendingItem(radio);
		
		// Compared by identity, so only the shared empty instance counts as no metadata. An equal
		// but separate object takes the full branch.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else {
			String newLine = System.getProperty("line.separator");
			
			// Order of preference: first track title, or if empty, stream title.
			String trackTitle = metadata.getTrackTitle();
			if (trackTitle.length() > 0) {
				// Example: item title "Radio" and track title "Song" give "Radio", a blank line,
				// then "Song".
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + trackTitle;
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status counts as online.
			String status = metadata.getStatus() != 0 
						  		? radio.getString(R.string.metadata_status_online)
						  		: radio.getString(R.string.metadata_status_offline);
						  		
			radio.trackInfoShoutcast = status + newLine
						+ radio.getString(R.string.metadata_current_listeners, 
							Integer.valueOf(metadata.getCurrentListeners()), 
							Integer.valueOf(metadata.getUniqueListeners()))
						+ newLine 
						+ radio.getString(R.string.metadata_peak_listeners, 
							Integer.valueOf(metadata.getPeakListeners())) 
						+ newLine 
						+ radio.getString(R.string.metadata_max_listeners, 
							Integer.valueOf(metadata.getMaxListeners())) 
						+ newLine 
						+ radio.getString(R.string.metadata_bitrate, 
							Integer.valueOf(metadata.getBitrate()));
		}
		// Blanked so values left from an earlier track are not shown.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Called after every field is set, so the dialog reads the new values.
		Radio86319.clearInfoScrollY(radio);
		radio.showingTrackInfo = true;
		Radio86319.clearPendingTask(radio);
		radio.showDialog(2);
	}
}
