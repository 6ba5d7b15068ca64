/*
 * Receives a stream's title and name, as empty strings when none was found.
 */
package com.mivorio.dev331365.app438468;

public interface MetadataListener {
	public void onMetadata(String title, String streamName);
}
