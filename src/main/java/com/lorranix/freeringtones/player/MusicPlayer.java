/*
 * Plays one audio URL at a time through a single shared MediaPlayer and reports playback to one
 * PlayerListener plus any number of PlaybackObservers. play() resets the player and starts
 * asynchronous preparation. onPrepared then starts playback and schedules progressTask, which
 * reports position and duration every second on the Handler until the player is released.
 * Completion ends in releaseAll, and so do errors, because onError returns false. releaseAll drops
 * the player, the handler and the current tone, and the next play() rebuilds them through
 * initPlayer.
 */
package com.lorranix.freeringtones.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.TextView;

import com.lorranix.freeringtones.util.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MusicPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    /**
     * Created by the first getInstance call; this class never clears it.
     */
    private static MusicPlayer instance;
    private PlayerListener listener;
    /**
     * Set true as soon as play() requests preparation, before any audio is heard; cleared by
     * pause, release and completion.
     */
    private boolean playing;
    /**
     * True from play() until onPrepared or onCompletion runs.
     */
    private boolean loading;
    private MediaPlayer mediaPlayer;

    /**
     * Formats millisecond positions as minutes:seconds, e.g. 75000 gives 01:15. An hour or more
     * wraps, so 3660000 shows 01:00.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
    private String currentUrl;
    private String currentName;
    /**
     * Observers in registration order; addListener rejects duplicates by equals.
     */
    private ArrayList<PlaybackObserver> listeners = new ArrayList<>();
    /**
     * new Handler() binds to the Looper of the thread that creates it, so the first getInstance
     * call must run on a Looper thread such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms while a player exists. It stops when release() has nulled
     * mediaPlayer, when removeCallbacks cancels it, or when a query throws, since the repost is
     * then skipped.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    if (listener != null) {
                        listener.onProgress(mediaPlayer, currentPosition, duration);
                    }
                    notifyProgressTrack(mediaPlayer, currentPosition, duration, currentName);
                    handler.postDelayed(this, 1000);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private MusicPlayer() {
        // Without UTC, the Date built from a millisecond count would be shifted by the local zone
        // offset. In a zone such as +05:30 the minutes would then be off by 30.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * Order matters here. The track-change event compares against the previous name before it is
     * overwritten. initPlayer cancels any pending tick so the old track isn't reported. reset()
     * returns the player to the idle state, in which setDataSource is legal even mid-playback.
     * prepareAsync returns at once, and playback continues in onPrepared. If a step throws, the
     * error is only printed and loading stays true.
     */
    public void play(final String url, String name) {
        try {
            loading = true;
            // No change event fires on the first play after creation or release, when currentName
            // is null, or when the same name is replayed.
            if (currentName != null){
                if (!currentName.equals(name)){
                    notifyTrackChanged(url,name,currentName);
                }
            }
            currentName = name;
            currentUrl = url;
            initPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            playing = true;
            if (listener != null){listener.onPreparing(mediaPlayer);}
            notifyLoadStart(mediaPlayer,currentName);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        try{
            if (handler == null){
                handler = new Handler();
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
            }
            if (progressTask != null) {
                handler.removeCallbacks(progressTask);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Writes position/duration such as 01:15/03:20; does nothing without a TextView or a player.
     */
    public void updateTimeText(TextView timeText) {

        if (timeText != null && mediaPlayer != null) {
            try {
                timeText.setText(timeFormat.format(mediaPlayer.getCurrentPosition())+ "/"
                        +timeFormat.format(mediaPlayer.getDuration()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCurrent(String name) {
        return currentName!=null && currentName.equals(name);
    }

    /**
     * The progress tick isn't cancelled, so callbacks keep arriving each second with an unchanged
     * position.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playing = false;
    }

    /**
     * Clearing the URL and name makes isCurrent false and keeps the next play() from firing a
     * track change. The pending tick ends on its next run because mediaPlayer is null.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                // stop() throws in the error state, where release() is still allowed.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
            currentUrl = null;
            currentName = null;
        }
        playing = false;
    }

    /**
     * After this, onPrepared posts nothing until initPlayer creates a new handler, which the next
     * play() does.
     */
    public void releaseAll() {
        if (handler != null){
            if (progressTask!= null){
                handler.removeCallbacks(progressTask);
            }
            handler = null;
        }
        release();
    }

    /**
     * The first progress report arrives 1000 ms after start.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        playing = true;
        loading = false;
        mp.start();
        if (listener!= null){
            listener.onStarted(mp);
        }
        notifyStarted(mp,currentName);
        if (handler != null) {
            handler.postDelayed(progressTask, 1000);
        }
    }

    /**
     * Callbacks run before releaseAll, so they still receive a usable player; afterwards the
     * player and the current tone are gone.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        loading = false;
        if (LogUtil.enabled){
            LogUtil.logError("wbb","播放完成");
        }
        if (listener != null){
            listener.onCompleted(mp);
        }
        notifyCompleted(mp,currentName);
        releaseAll();
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Returning false makes MediaPlayer call onCompletion next, so an error also ends in
     * releaseAll.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        notifyError(mp, what, extra);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (LogUtil.enabled){

            LogUtil.logError("wbb","缓冲：正在缓冲 "+extra);
        }
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (LogUtil.enabled){
                    LogUtil.logError("wbb","缓冲：正在缓冲 "+extra);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (LogUtil.enabled){
                    LogUtil.logError("wbb","缓冲：正在缓冲 "+extra);
                }
                break;
        }
        return false;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void addListener(PlaybackObserver listener){
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * Returns false when the observer wasn't registered.
     */
    public boolean removeListener(PlaybackObserver listener){
        return listeners.remove(listener);
    }

    /**
     * Iterates a copy so an observer may add or remove observers from inside its callback without
     * disturbing the loop.
     */
    private void notifyLoadStart(MediaPlayer mediaPlayer,String toneName) {
        List<PlaybackObserver> list = (List<PlaybackObserver>)listeners.clone();
        if (list != null) {
            for (PlaybackObserver o : list) {
                o.onLoadStart(mediaPlayer,toneName);
            }
        }
    }

    private void notifyCompleted(MediaPlayer mediaPlayer,String toneName) {
        List<PlaybackObserver> list = (List<PlaybackObserver>)listeners.clone();
        if (list != null) {
            for (PlaybackObserver o : list) {
                o.onCompleted(mediaPlayer,toneName);
            }
        }
    }

    private void notifyStarted(MediaPlayer mediaPlayer,String toneName) {
        List<PlaybackObserver> list = (List<PlaybackObserver>)listeners.clone();
        if (list != null) {
            for (PlaybackObserver o : list) {
                o.onStarted(mediaPlayer,toneName);
            }
        }
    }

    private void notifyProgressTrack(MediaPlayer mediaPlayer, int currentPosition, int duration
            , String toneName) {
        List<PlaybackObserver> list = (List<PlaybackObserver>)listeners.clone();
        if (list != null) {
            for (PlaybackObserver o : list) {
                o.onProgressTrack(mediaPlayer, currentPosition, duration,toneName);
            }
        }
    }

    private void notifyTrackChanged(String url, String name, String oldName) {
        List<PlaybackObserver> list = (List<PlaybackObserver>)listeners.clone();
        if (list != null) {
            for (PlaybackObserver o : list) {
                o.onTrackChanged(url, name, oldName);
            }
        }
    }

    private void notifyError(MediaPlayer mediaPlayer, int what, int extra) {
        List<PlaybackObserver> list = (List<PlaybackObserver>)listeners.clone();
        if (list != null) {
            for (PlaybackObserver o : list) {
                o.onError(mediaPlayer, what, extra);
            }
        }
    }

    /**
     * Joins the two values in reverse order, e.g. ("ab", "cd") gives "cdab".
     */
    public static String concatReversed(String value1, String value2) {
        return value2 + value1;
    }
}
