/*
 * Handles a finished track-info lookup for a Radio86328 activity. It removes dialog 3, stops the
 * refresh animation, fills the track fields from the item and the result, clears the pending item
 * and task, sets showingTrackInfo, refreshes the playback UI and then shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class TrackInfoCallback5 implements TrackInfoListener {

    final Radio86328 radio;
    final AudioItem item;

    TrackInfoCallback5(Radio86328 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.stopRefreshAnimation();

        radio.trackTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackYear = info.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.showingTrackInfo = true;
        radio.refreshPlaybackUi();
        radio.showDialog(2);
    }
}
