/*
 * Callbacks that MusicPlayer delivers to every registered observer, most of them tagged with the
 * tone name. onTrackChanged fires only when play() switches from one non-null name to a different
 * one.
 */
package com.lorranix.freeringtones.player;

import android.media.MediaPlayer;

public interface PlaybackObserver {
    void onLoadStart(MediaPlayer mediaPlayer, String toneName);
    void onStarted(MediaPlayer mediaPlayer, String toneName);
    void onError(MediaPlayer mediaPlayer, int what, int extra);
    void onProgressTrack(MediaPlayer mediaPlayer, int currentPosition, int duration, String toneName);
    void onTrackChanged(String url, String name, String oldName);
    void onCompleted(MediaPlayer mediaPlayer, String toneName);
}
