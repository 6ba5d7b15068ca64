/*
 * Holds three int tables, one each for ErrorType, PlaybackState and RepeatMode. Each table maps a
 * constant's ordinal to a case number counting from 1 in the order written. Tables are sized by
 * values().length, and unset slots stay 0, which no case number uses. Every store has its own try,
 * so a constant missing at run time (NoSuchFieldError) skips only that entry. Example: if
 * RepeatMode.ONE_TRACK has ordinal 1, slot 1 of its table holds 2.
 */
package com.mivorio.dev331365.app438468;

final class EnumSwitchMap2 {

	static final int[] $SwitchMap$com$mivorio$dev331365$app438468$ErrorType = new int[ErrorType.values().length];
	static final int[] $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Allocated in the static block, ahead of the stores that fill it.
		$SwitchMap$com$mivorio$dev331365$app438468$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$mivorio$dev331365$app438468$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app438468$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
