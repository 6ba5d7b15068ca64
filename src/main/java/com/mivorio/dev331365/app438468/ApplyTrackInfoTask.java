package com.mivorio.dev331365.app438468;

final class ApplyTrackInfoTask implements Runnable {

	final Radio86332 radio;
	final AudioItem item;

	ApplyTrackInfoTask(Radio86332 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows dialog 2 with only the item's title and image; every other field is blank.
		radio.removeDialog(3);

		Radio86332.access$4200(radio);

		// Here access$5000 runs before the fields are filled, not after the flag is set.
		Radio86332.access$5000(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		ThumbnailWrapper img =
				item.getImage();

		radio.trackInfoImage = img;

		Radio86332.access$4600(radio);

		radio.showingTrackInfo = true;

		radio.showDialog(2);
	}
}
