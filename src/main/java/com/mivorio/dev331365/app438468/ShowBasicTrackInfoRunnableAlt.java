/*
 * Replaces dialog 3 with dialog 2, showing only the item's title and comment. It resets scroll and
 * tether time through Radio86317 and blanks the other fields. It then rebuilds the dialog text
 * before showing.
 */
package com.mivorio.dev331365.app438468;

final class ShowBasicTrackInfoRunnableAlt implements Runnable {
	final Radio86317 radio;
	final AudioItem item;
	
	ShowBasicTrackInfoRunnableAlt(final Radio86317 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public void run() {
  	radio.removeDialog(3);
    radio.resetScrollPosition();
    radio.updateTetherTime();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackComment = item.getComment();
    radio.updateTrackInfoDialogText();
    radio.showingTrackInfo = true;
    radio.showDialog(2);		
	}
}
