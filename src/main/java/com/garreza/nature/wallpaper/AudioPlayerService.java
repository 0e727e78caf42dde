/*
 * A holder that cannot be instantiated; its nested enum has the single constant Paused.
 */
package com.garreza.nature.wallpaper;

/**
 * Holds the player states that the audio player service broadcasts.
 */
public final class AudioPlayerService {
    public enum State {
        Paused
    }

    private AudioPlayerService() {
    }
}
