package com.mivorio.dev331365.app438468;

/**
 * Fills Radio86325's track info for a live stream from its server statistics, then shows dialog 2
 * in place of the progress dialog 3.
 */
final class LoadErrorCallback implements MetadataCallback2 {
	final Radio86325 radio;
	final AudioItem item;

	LoadErrorCallback(Radio86325 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.hideRefreshSpinner();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoShoutcast = "";
		// The empty metadata, compared by reference, means the statistics could not be had.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle += separator + separator + metadata.getSongTitle();
			radio.trackInfoShoutcast = metadata.describe(radio);
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.pendingTrackItem = null;
		radio.trackInfoTask = null;
		radio.showingTrackInfo = true;
		radio.refreshPlaybackUi();
		radio.showDialog(2);
	}
}
