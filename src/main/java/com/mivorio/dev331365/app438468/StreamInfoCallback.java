/*
 * Receives stream metadata for an item and shows it. It removes the dialog with id 3, builds the
 * title and a multi-line status text, and blanks the artist, album and year. It then resets the
 * scroll, clears the load task, and opens the dialog with id 2.
 */
package com.mivorio.dev331365.app438468;

final class StreamInfoCallback implements MetadataCallback2 {
	final Radio86316 activity;
	final AudioItem item;

	StreamInfoCallback(Radio86316 mp, AudioItem audioItem) {
		activity = mp;
		item = audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		// Both null and the empty metadata marker fall back to the plain item title with no status
		// text.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title goes after a blank line: item Station with song Tune gives
			// Station, an empty line, then Tune.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				activity.trackTitle = item.getTitle();
			}
			StringBuilder builder = new StringBuilder();
			String status;
			// Any non-zero status counts as online.
			if (metadata.getStatus() != 0) {
				status = activity.getString(R.string.metadata_status_online);
			} else {
				status = activity.getString(R.string.metadata_status_offline);
			}
			// Builds the lines in this order: status, current and unique listeners, peak, maximum,
			// and bitrate, separated by the platform line separator with none after the last.
			activity.trackShoutcast = builder.append(status).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							new Object[] { Integer.valueOf(metadata.getCurrentListeners()),
									Integer.valueOf(metadata.getUniqueListeners()) }))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
					.append(lineSeparator).append(
							activity.getString(R.string.metadata_max_listeners,
									new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
					.append(lineSeparator).append(
							activity.getString(R.string.metadata_bitrate,
									new Object[] { Integer.valueOf(metadata.getBitrate()) }))
					.toString();
		}
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoLoadTask = null;
		activity.showDialog(2);
	}
}
