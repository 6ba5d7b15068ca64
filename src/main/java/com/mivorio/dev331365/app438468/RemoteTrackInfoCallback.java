package com.mivorio.dev331365.app438468;

/**
 * Fills Radio86328's track info for a live stream from its server statistics, then shows dialog 2
 * in place of the progress dialog 3.
 */
final class RemoteTrackInfoCallback implements MetadataCallback2 {
	final Radio86328 radio;
	final AudioItem item;

	RemoteTrackInfoCallback(Radio86328 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.stopRefreshAnimation();
		radio.trackTitle = item.getTitle();
		radio.trackShoutcast = "";
		// The empty metadata, compared by reference, means the statistics could not be had.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				radio.trackTitle += separator + separator + metadata.getSongTitle();
			radio.trackShoutcast = metadata.describe(radio);
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		radio.pendingTrackItem = null;
		radio.trackInfoTask = null;
		radio.showingTrackInfo = true;
		radio.refreshPlaybackUi();
		radio.showDialog(2);
	}
}
