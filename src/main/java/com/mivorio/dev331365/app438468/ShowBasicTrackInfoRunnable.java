/*
 * Replaces dialog 3 with dialog 2, showing only the item's title and comment. It clears the
 * pending item and load task, blanks the other fields and scrolls to the top.
 */
package com.mivorio.dev331365.app438468;

final class ShowBasicTrackInfoRunnable implements Runnable {
	final Radio86316 radio;
	final AudioItem item;
	
	ShowBasicTrackInfoRunnable(final Radio86316 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public void run() {
		radio.removeDialog(3);
    radio.pendingTrackItem = null;
    radio.infoLoadTask = null;
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackDescription = item.getComment();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);		
	}
}
