/*
 * Holds the playback states: recording, paused and stopped.
 */
package com.cyvalia.tools.iplayer;

public class PlaybackStates {
    public enum PlaybackState {
        RECORDING, PAUSED, STOPPED
    }
}
