package com.mivorio.dev331365.app438468;

/**
 * Follows a download: told of each chunk of bytes, and asked after each whether to stop.
 */
public interface ProgressCallback
{
	/** True stops the download; bytesLength is the length of the whole body, -1 when unknown. */
	boolean isFinished(long bytesLength);

	void addBytes(long byteCount);
}
