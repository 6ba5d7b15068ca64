/*
 * Turns stream metadata for an item into info fields on a Radio86329 activity. It removes dialog
 * 3, resets the info load, builds the title and status text, applies the fields, sets
 * showingTrackInfo, stops the info task and shows dialog 2.
 */
package com.mivorio.dev331365.app438468;

final class ShoutcastMetadataCallback implements MetadataCallback2 {

    final Radio86329 radio;
    final AudioItem item;

    ShoutcastMetadataCallback(Radio86329 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio86329.resetInfoLoad(radio);

        // Null or the shared empty metadata falls back to the item title with no status text. A
        // non-empty metadata title is appended after a blank line, for example the item title,
        // then an empty line, then the stream title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String ln = System.getProperty("line.separator");
            if (metadata.getTitle().length() > 0) {
                radio.infoTitle = item.getTitle() + ln + ln + metadata.getTitle();
            } else {
                radio.infoTitle = item.getTitle();
            }
            // Any non-zero status reads as online. The listener, peak, max and bitrate lines
            // follow, each joined by the system line separator.
            radio.infoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + ln +
                    radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + ln +
                    radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + ln +
                    radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + ln +
                    radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.infoTitle = item.getTitle();
            radio.infoShoutcast = "";
        }
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoDescription = item.getDescription();

        Radio86329.applyInfoFields(radio);
        radio.showingTrackInfo = true;
        Radio86329.stopInfoTask(radio);
        radio.showDialog(2);
    }
}
