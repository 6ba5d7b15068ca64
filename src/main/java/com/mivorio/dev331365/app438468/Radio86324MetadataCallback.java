/*
 * Handles the metadata result of a track info lookup for one item. It removes dialog 3 and clears
 * pendingTrackItem, then fills the radio's trackInfo fields either from the metadata or from the
 * item alone. It then shows dialog 2 with showingTrackInfo set and trackInfoTask cleared. Artist,
 * album and year are emptied on both paths, and the description and a zero scroll come from the
 * item.
 */
package com.mivorio.dev331365.app438468;

final class Radio86324MetadataCallback implements MetadataCallback2 {
                    final Radio86324 radio;
                    final AudioItem item;

                    Radio86324MetadataCallback(Radio86324 radio, AudioItem item) {
                        this.radio = radio;
                        this.item = item;
                    }

                    public final void onMetadata(final StreamMetadata metadata) {
                        this.radio.removeDialog(3);
                        this.radio.pendingTrackItem = null;

                        // Metadata is used only when it is non-null and not the
                        // StreamMetadata.empty() instance, compared by reference; otherwise the
                        // title is the item's and the summary is empty.
                        if (metadata != null && metadata != StreamMetadata.empty()) {
                            String NEW_LINE = System.getProperty("line.separator");
                            String status;

                            // Zero reads as offline; any other status value, negative included,
                            // reads as online.
                            if (metadata.getStatus() != 0) {
                                status = this.radio.getString(R.string.metadata_status_online);
                            } else {
                                status = this.radio.getString(R.string.metadata_status_offline);
                            }

                            // A non-empty song title is appended after a blank line, e.g.
                            // "Station" + NEW_LINE + NEW_LINE + "Song"; an empty one leaves the
                            // item title.
                            if (metadata.getSongTitle().length() > 0) {
                                this.radio.trackInfoTitle = this.item.getTitle() + NEW_LINE + NEW_LINE + metadata.getSongTitle();
                            } else {
                                this.radio.trackInfoTitle = this.item.getTitle();
                            }

                            // Five lines joined by the platform line separator, with none
                            // trailing: status, current and total listeners, peak, max and
                            // bitrate.
                            this.radio.trackInfoShoutcast = new StringBuilder().append(status).append(NEW_LINE).append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())})).append(NEW_LINE).append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(NEW_LINE).append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(NEW_LINE).append(this.radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
                        } else {
                            this.radio.trackInfoTitle = this.item.getTitle();
                            this.radio.trackInfoShoutcast = "";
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
