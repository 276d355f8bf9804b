package com.pelvolio.shakemusicplayerfree.service;

/**
 * Implemented by code that reacts to audio focus changes. When canDuck is true, playback may
 * continue at a lower volume.
 */
public interface MusicFocusable{
    /** Signals that audio focus was gained. */
    void onGainedAudioFocus();
    /** Signals that audio focus was lost. */
    void onLostAudioFocus(boolean canDuck);
}
