/*
 * Turns stream metadata for an item into the activity's track-info fields. Real metadata adds the
 * stream title and a status block, while null or the shared empty instance keeps only the item
 * title. In either case the pending item and task are cleared and dialog 2 is shown.
 */
package com.mivorio.dev331365.app438468;

final class AltStreamInfoCallback implements MetadataCallback2 {
	
	final Radio86331 activity;
	final AudioItem          item;
	
	AltStreamInfoCallback (Radio86331 that, AudioItem item) {
		
		this.activity = that;
		this.item = item;
	}
	
	@Override
	public void onMetadata (StreamMetadata metaData) {
		
		activity.removeDialog (3);
		
		activity.hideRefreshProgress();
		
		// Emptiness is tested by identity, so only the exact StreamMetadata.empty() object counts
		// as empty.
		if (metaData != null && metaData != StreamMetadata.empty ()) {
		
			String newline = System.getProperty ("line.separator");
		
			// For example, item "Radio" with stream title "Song" gives "Radio", a blank line, then
			// "Song". An empty stream title leaves just "Radio".
			if (metaData.getTitle ().length () > 0) {
			
				activity.trackInfoTitle = item.getTitle () + newline + newline + metaData.getTitle ();
			} else {
				activity.trackInfoTitle = item.getTitle ();
			}
			// Builds five lines joined by the platform line separator: online or offline (a
			// nonzero status means online), current and total listeners, peak, max, then bitrate.
			activity.trackInfoShoutcast = new StringBuilder ()
				.append ((metaData.getStatus () != 0) ? activity.getString (R.string.metadata_status_online) :
							activity.getString (R.string.metadata_status_offline))
				.append (newline)
				.append (activity.getString (R.string.metadata_current_listeners,
					Integer.valueOf (metaData.getCurrentListeners ()),
					Integer.valueOf (metaData.getTotalListeners ())))
				.append (newline)
				.append (activity.getString (R.string.metadata_peak_listeners,
					Integer.valueOf (metaData.getPeakListeners ())))
				.append (newline)
				.append (activity.getString (R.string.metadata_max_listeners,
					Integer.valueOf (metaData.getMaxListeners ())))
				.append (newline)
				.append (activity.getString (R.string.metadata_bitrate,
					Integer.valueOf (metaData.getBitrate ())))
				.toString ();
		} else {
			activity.trackInfoTitle     = item.getTitle ();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum  = "";
		activity.trackInfoYear   = "";
		
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoItem = null;
		activity.trackInfoTask = null;
		
		activity.showingTrackInfo = true;
		
		activity.updateNowPlaying();
		activity.showDialog (2);
	}
}
