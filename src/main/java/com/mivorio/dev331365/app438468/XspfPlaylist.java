package com.mivorio.dev331365.app438468;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of a response that is a XSPF playlist rather than audio.
 */
final class XspfPlaylist
{
	static final List<String> contentTypes = Arrays.asList("application/xspf+xml");
}
