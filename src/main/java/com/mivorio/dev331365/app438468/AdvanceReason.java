package com.mivorio.dev331365.app438468;

/**
 * Why a playlist moves to its next track: the user asked (MANUAL) or a track ended (END_OF_TRACK).
 */
public enum AdvanceReason
{
	MANUAL, END_OF_TRACK
}
