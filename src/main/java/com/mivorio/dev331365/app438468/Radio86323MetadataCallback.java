/*
 * Turns a stream metadata result for one playlist item into the radio's track info fields and then
 * shows dialog 2. It removes dialog 3 and clears gettingTrackInfoItem first. It then builds the
 * title and a listener summary, empties artist, album and year, and takes the description from the
 * item. Finally it resets the scroll to the top, sets showingTrackInfo and clears trackInfoTask.
 */
package com.mivorio.dev331365.app438468;

final class Radio86323MetadataCallback implements MetadataCallback2 {
                    final Radio86323 radio;
                    final AudioItem item;

                    Radio86323MetadataCallback(Radio86323 radio, AudioItem item) {
                        this.radio = radio;
                        this.item = item;
                    }

                    public final void onMetadata(StreamMetadata metadata) {
                        this.radio.removeDialog(3);
                        this.radio.gettingTrackInfoItem = null;

                        // null and the StreamMetadata.empty() instance both count as no metadata.
                        // The test is by reference, so a different object with empty content takes
                        // the full path.
                        if (metadata == null || metadata == StreamMetadata.empty()) {
                            this.radio.trackInfoTitle = this.item.getTitle();
                            this.radio.trackInfoShoutcast = "";
                        } else {
                            String NEW_LINE = System.getProperty("line.separator");
                            // A status of 0 reads as offline; any other value, negative included,
                            // reads as online.
                            String status = metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);

                            if (metadata.getSongTitle().length() > 0) {
                                // Two separators leave a blank line between the titles, e.g.
                                // "Station", an empty line, then "Song"; an empty song title
                                // leaves the item title alone.
                                this.radio.trackInfoTitle = this.item.getTitle() + NEW_LINE + NEW_LINE + metadata.getSongTitle();
                            } else {
                                this.radio.trackInfoTitle = this.item.getTitle();
                            }

                            // Builds five lines joined by the platform separator with no trailing
                            // one: status, current and total listeners, peak, max and bitrate,
                            // each formatted from a string resource.
                            this.radio.trackInfoShoutcast = new StringBuilder().append(status).append(NEW_LINE).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())})).append(NEW_LINE).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(NEW_LINE).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(NEW_LINE).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
                        }

                        this.radio.trackInfoArtist = "";
                        this.radio.trackInfoAlbum = "";
                        this.radio.trackInfoYear = "";
                        this.radio.trackInfoDescription = this.item.getDescription();
                        this.radio.trackInfoScrollY = 0;
                        this.radio.showingTrackInfo = true;
                        this.radio.trackInfoTask = null;
                        this.radio.showDialog(2);
                    }
                }
