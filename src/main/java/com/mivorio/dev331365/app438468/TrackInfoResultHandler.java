package com.mivorio.dev331365.app438468;

final class TrackInfoResultHandler implements TrackInfoListener {

	final Radio86332 radio;
	final AudioItem item;

	TrackInfoResultHandler(Radio86332 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);

		Radio86332.access$4200(radio);

		// Only a null result counts as failure, and artist, album and year are then blanked.
		Boolean success = (trackInfo != null);

		radio.trackInfoTitle = item.getTitle();

		if (success) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Always cleared, because this path has no stream metadata.
		radio.trackInfoShoutcast = "";

		ThumbnailWrapper img =
				item.getImage();

		radio.trackInfoImage = img;

		Radio86332.access$4600(radio);

		// Set before showDialog(2), which the dialog's listeners later clear.
		radio.showingTrackInfo = true;

		Radio86332.access$5000(radio);

		radio.showDialog(2);
	}
}
