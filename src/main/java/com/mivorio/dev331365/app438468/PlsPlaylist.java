package com.mivorio.dev331365.app438468;

import java.util.Arrays;
import java.util.List;

/**
 * The content types of a response that is a PLS playlist rather than audio.
 */
final class PlsPlaylist
{
	static final List<String> contentTypes = Arrays.asList("audio/x-scpls");
}
