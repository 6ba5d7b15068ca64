/*
 * Holds one int table per enum (ErrorType, PlaybackState and RepeatMode), indexed by constant
 * ordinal and holding case numbers from 1 upward in the order the stores appear. Any slot not
 * written stays 0. A switch reads table[value.ordinal()] and branches on the stored number, so the
 * branches do not rest on the ordinals themselves. Each store is wrapped in a NoSuchFieldError
 * catch, so a constant the running enum lacks leaves its slot 0 instead of failing class
 * initialization.
 */
package com.mivorio.dev331365.app438468;

// Ordinal lookup tables for switch statements over these enums.
final class RadioEnumSwitchMaps {
    /**
     * Field initializers and the static block run in textual order, so this table exists before
     * its stores; the other two tables are created inside the block, each just before its own
     * stores.
     */
    static final int[] $SwitchMap$com$mivorio$dev331365$app438468$ErrorType
            = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev331365$app438468$ErrorType[ErrorType.ERROR_SAVING.ordinal()]
                    = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$ErrorType[ErrorType.ERROR_LOADING.ordinal()]
                    = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()]
                    = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Sizing by values().length gives one slot per constant, so any ordinal indexes in range.
        $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState
                = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Preparing.ordinal()]
                    = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Stopped.ordinal()]
                    = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Playing.ordinal()]
                    = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Worked example: if Paused had ordinal 0, slot 0 would hold 4 and a switch on Paused
            // would take its fourth case.
            $SwitchMap$com$mivorio$dev331365$app438468$PlaybackState[PlaybackState.Paused.ordinal()]
                    = 4;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode
                = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode[RepeatMode.OFF.ordinal()]
                    = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode[RepeatMode.ONE_TRACK.ordinal()]
                    = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev331365$app438468$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()]
                    = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }

}
