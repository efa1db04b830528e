/*
 * Callbacks for the single listener slot set by MusicPlayer.setListener; they carry no tone names
 * and include no error callback.
 */
package com.lorranix.freeringtones.player;

import android.media.MediaPlayer;

public interface PlayerListener {
    void onPreparing(MediaPlayer mediaPlayer);
    void onStarted(MediaPlayer mediaPlayer);
    void onProgress(MediaPlayer mediaPlayer, int currentPosition, int duration);
    void onCompleted(MediaPlayer mediaPlayer);
}
