/*
 * Handles the stream metadata for an item by closing prompt dialog 3, filling the radio's track
 * info fields and showing dialog 2. Without metadata only the item's title and description are
 * shown; with metadata, the song title, the status line, the listener lines and the bitrate line
 * are added.
 */
package com.mivorio.dev331365.app438468;

/**
 * Fills in the track info of a {@link Radio86320} from stream metadata and shows the track info dialog.
 */
final class MetadataResultListener implements MetadataCallback2 {
    final AudioItem item;
    final Radio86320 radio;

    MetadataResultListener(Radio86320 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;

        // Display results.
        if (result == null || result == StreamMetadata.empty()) {
            // Leave shoutcast details blank and display only the item's title.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");

            // For example, the title Station and the song Tune become Station, a blank line, then
            // Tune.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle =
                        item.getTitle() + newLine + newLine + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status reads as online, and zero reads as offline.
            String status = (result.getStatus() != 0) ? radio.getString(
                    R.string.metadata_status_online) : radio.getString(
                    R.string.metadata_status_offline);

            // Five lines: status, current with unique listeners, peak, maximum and bitrate.
            radio.trackInfoShoutcast = status + newLine +
                    radio.getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(), result.getUniqueListeners()) + newLine +
                    radio.getString(R.string.metadata_peak_listeners,
                            result.getPeakListeners()) + newLine +
                    radio.getString(R.string.metadata_max_listeners,
                            result.getMaxListeners()) + newLine +
                    radio.getString(R.string.metadata_bitrate,
                            result.getBitrate());
        }

        // Metadata carries no artist, album or year, so these fields are blanked instead of
        // keeping values from an earlier item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // Reset so the dialog opens at the top, not at a saved scroll position.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
