/*
 * Holds an identical, separate set of ordinal-to-case tables for ErrorType, PlaybackState and
 * RepeatMode. Editing these arrays does not affect PlayerSwitchMaps, and the reverse also holds.
 * Each constant is entered in its own try, so one absent at run time leaves its slot at 0 while
 * the rest still load. Unlisted ordinals also read 0, and no listed case ever uses 0.
 */
package com.mivorio.dev331365.app438468;

final class PlayerSwitchMapsCopy {
  /**
   * Uses the same numbering as PlayerSwitchMaps: ERROR_SAVING is 1, ERROR_LOADING 2,
   * ERROR_EXPANDING 3.
   */
  static final int[] $SwitchMap$com$mivorio$dev331365$app438468$StorageError = new int[ErrorType.values().length];
  static final int[] $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode;

  static {
    // An absent constant raises NoSuchFieldError here, and swallowing it lets class setup finish.
    try {
      $SwitchMap$com$mivorio$dev331365$app438468$StorageError[ErrorType.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev331365$app438468$StorageError[ErrorType.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev331365$app438468$StorageError[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // Assigned once inside the static block, before any of its slots are written; Preparing maps
    // to 1.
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
