package com.mivorio.dev331365.app438468;

/**
 * Gets a live stream's server statistics; StreamMetadata.empty() when they can't be had.
 */
public interface MetadataCallback2
{
	void onMetadata(StreamMetadata metadata);
}
