package com.mivorio.dev331365.app438468;

/**
 * When a playlist's wildcard entries are expanded.
 */
public enum ExpandMode
{
	AUTOMATIC
}
