package com.mivorio.dev331365.app438468;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of a response that is a M3U playlist rather than audio.
 */
final class M3uPlaylist
{
	static final List<String> contentTypes = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/vnd.apple.mpegurl");
}
