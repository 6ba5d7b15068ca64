/*
 * Applies a stream metadata result for one item to Radio86333's track fields, then opens dialog 2.
 * Dialog 3 and the refresh spinner are cleared first. A failed result still shows the item title,
 * with the stream block empty.
 */
package com.mivorio.dev331365.app438468;

final class MetadataResultHandlerAlt implements MetadataCallback2 {

	final Radio86333 radio;
	final AudioItem item;

	MetadataResultHandlerAlt(Radio86333 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);

		radio.hideRefreshSpinner();

		// Failure is a null result or the object returned by StreamMetadata.empty(), compared by
		// reference.
		Boolean success = (metadata != null
				&& metadata != StreamMetadata.empty());

		String br = System.getProperty("line.separator");

		if (success) {
			// The track title is appended after a blank line only when it is non-empty.
			if (metadata.getTrackTitle().length() > 0) {
				radio.trackTitle = item.getTitle() +
						br +
						br +
						metadata.getTrackTitle();
			} else {
				radio.trackTitle = item.getTitle();
			}

			// A status of 0 reads as offline and anything else as online.
			String online = (metadata.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline));

			// Builds five separator-joined lines: status, current/total listeners, peak, max and
			// bitrate.
			radio.trackShoutcast = online + br +
					radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getTotalListeners()) + br +
					radio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()) + br +
					radio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()) + br +
					radio.getString(R.string.metadata_bitrate,
							metadata.getBitrate());
		} else {
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";

		String img = item.getDescription();

		radio.trackDescription = img;

		// Clearing infoTask and pendingInfoItem ends the lookup before the dialog opens.
		radio.pendingInfoItem = null;
		radio.infoTask = null;

		radio.showingTrackInfo = true;

		radio.updatePlaybackUi();

		radio.showDialog(2);
	}
}
