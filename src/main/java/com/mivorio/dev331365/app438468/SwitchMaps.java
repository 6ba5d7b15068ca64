/*
 * Builds three lookup tables, one per enum, each indexed by a constant's ordinal and holding the
 * case number a switch over that enum uses. All three are filled once, in the static initializer,
 * when the class is first used.
 */
package com.mivorio.dev331365.app438468;

/** Maps the ordinals of the app's enums to the case numbers used in switches over them. */
final class SwitchMaps {
	/**
	 * Sized from values().length so every ordinal has a slot; a constant given no case number
	 * keeps the default 0.
	 */
	static final int[] ERROR_TYPES = new int[ErrorType.values().length];
	static final int[] PLAYBACK_STATES;
	static final int[] REPEAT_MODES;

	static {
		// A constant missing at runtime is simply left unmapped.
		try {
			ERROR_TYPES[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			ERROR_TYPES[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			ERROR_TYPES[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		PLAYBACK_STATES = new int[PlaybackState.values().length];
		try {
			PLAYBACK_STATES[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYBACK_STATES[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYBACK_STATES[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			// Paused always maps to 4, whatever its ordinal turns out to be.
			PLAYBACK_STATES[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		REPEAT_MODES = new int[RepeatMode.values().length];
		try {
			REPEAT_MODES[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODES[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
