package com.mivorio.dev331365.app438468;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of a response that is a ASX playlist rather than audio.
 */
final class AsxPlaylist
{
	static final List<String> contentTypes = Arrays.asList("video/x-ms-asf", "video/x-ms-asx");
}
