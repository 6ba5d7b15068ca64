package com.mivorio.dev331365.app438468;

/**
 * Fills Radio86315's track-info fields for a live stream from its server statistics, dismissing
 * dialog 3 and showing dialog 2.
 */
final class LiveStreamCallback implements MetadataCallback2 {
	final Radio86315 activity;
	final AudioItem item;

	LiveStreamCallback(Radio86315 mp, AudioItem audioItem) {
		activity = mp;
		item = audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoShoutcast = "";
		// The empty metadata, compared by reference, means the statistics could not be had.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle += lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			activity.trackInfoShoutcast = metadata.describe(activity);
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.ringtoneTask = null;
		activity.showDialog(2);
	}
}
