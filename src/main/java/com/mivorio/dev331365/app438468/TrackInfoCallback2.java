/*
 * Fills Radio86316's track-info fields from a lookup result and clears the pending item and load
 * task. It then replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallback2 implements TrackInfoListener {
	final Radio86316 radio;
	final AudioItem item;
	
	TrackInfoCallback2(final Radio86316 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
  @Override
  public void onTrackInfo(final TrackInfo result) {
		radio.removeDialog(3);
    radio.pendingTrackItem = null;
    radio.trackTitle = item.getTitle();
    // A null result blanks artist, album and year so values from an earlier track are not shown.
    if(result != null) {
      radio.trackArtist = result.getArtist();
      radio.trackAlbum = result.getAlbum();
      radio.trackYear = result.getYear();
    } else {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }
    radio.trackShoutcast = "";
    radio.trackDescription = item.getComment();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.infoLoadTask = null;
    radio.showDialog(2);
  }
}
