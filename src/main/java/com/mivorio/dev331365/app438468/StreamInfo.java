/*
 * Result of one metadata fetch; both fields start as empty strings.
 */
package com.mivorio.dev331365.app438468;

final class StreamInfo {
	String title = "";
	String streamName = "";
}
