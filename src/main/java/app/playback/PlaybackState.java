/*
 * The three playback states; Player treats a write of one of them as a command.
 */
package app.playback;

public enum PlaybackState {
    PLAYING,
    STOPPED,
    PAUSED
}
