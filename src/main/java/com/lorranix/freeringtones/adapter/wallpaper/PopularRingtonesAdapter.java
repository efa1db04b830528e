/*
 * Shows ringtone rows in a RecyclerView and keeps each row's play icon, loading spinner and time
 * text in step with the shared MusicPlayer singleton. Each bound row tags its CardView with a key
 * built from the item's resource id and "PopularRingtonesAdapter", and passes that key to play.
 * The player hands the key back as the tag in its callbacks, and the observer finds the row again
 * with findViewWithTag. The constructor registers the observer and unregisterListener removes it,
 * so the owner must call unregisterListener when the list goes away or the player keeps a
 * reference to this adapter. Heart taps toggle favorites through RingtoneTasks, and card or more
 * taps open the details screen.
 */
package com.lorranix.freeringtones.adapter.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.RingtonesDetailsActivity;
import com.lorranix.freeringtones.adapter.base.BaseAdapter;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.player.MusicPlayer;
import com.lorranix.freeringtones.player.PlaybackObserver;
import com.lorranix.freeringtones.tasks.ringtone.BooleanResultListener;
import com.lorranix.freeringtones.tasks.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.PrimaryBroadcast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PopularRingtonesAdapter extends BaseAdapter<RingtonesInfo> {

    /**
     * Held so the observer can look rows up by tag; while it is null, every playback callback
     * leaves the rows untouched.
     */
    private RecyclerView recyclerView;
    /**
     * Every lookup here goes through findViewWithTag, so a row that has scrolled off screen or
     * been rebound to another item is skipped, and onBindViewHolder rebuilds its state from the
     * player when it binds again.
     */
    private PlaybackObserver playerListener = new PlaybackObserver() {
        // Raw millisecond counts are formatted as if they were times, so 95000 ms shows as 01:35;
        // minutes wrap after 59, so 3660000 ms shows as 01:00.
        private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        {
            // UTC keeps the device's zone offset out of the result; with a half-hour offset, 95000
            // ms would otherwise show as 31:35.
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void onLoadStart(MediaPlayer player,String tag) {

        }

        @Override
        public void onCompleted(MediaPlayer player,String tag) {
            // After playback ends the row returns to idle, showing the full length, the play icon
            // and no spinner; any exception on the way is printed and swallowed.
            try {
                if (recyclerView != null && tag != null && player != null) {
                    CardView cardView = recyclerView.findViewWithTag(tag);
                    if (cardView != null) {
                        TextView textView = cardView.findViewById(R.id.ringtone_duration);
                        ImageView imageView = cardView.findViewById(R.id.ringtone_icon);
                        ProgressBar progressBar = cardView.findViewById(R.id.ringtone_progress);
                        if (textView != null) {
                            textView.setText(timeFormat.format(player.getDuration()));
                            imageView.setImageResource(R.drawable.ping_play_white_40dp);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStarted(MediaPlayer player,String tag) {
            if (recyclerView != null && tag != null && player != null) {
                CardView cardView = recyclerView.findViewWithTag(tag);
                if (cardView != null) {
                    TextView textView = cardView.findViewById(R.id.ringtone_duration);
                    ProgressBar progressBar = cardView.findViewById(R.id.ringtone_progress);
                    if (textView != null) {
                        // Playback has begun, so the loading spinner goes and the text starts at
                        // zero over the total, e.g. "00:00/00:30" for a 30000 ms track.
                        textView.setText("00:00/" + timeFormat.format(player.getDuration()));
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }


        @Override
        public void onProgressTrack(MediaPlayer player,int time, int duration,String tag) {
            if (recyclerView != null && tag != null) {
                CardView cardView = recyclerView.findViewWithTag(tag);
                if (cardView != null) {
                    TextView textView = cardView.findViewById(R.id.ringtone_duration);
                    if (textView != null) {
                        // Called repeatedly during playback with millisecond values, so time 12000
                        // and duration 30000 give "00:12/00:30".
                        textView.setText(timeFormat.format(time) + "/" + timeFormat.format(duration));
                    }
                }
            }
        }

        @Override
        public void onTrackChanged(String path, String tag,String lastTag) {
            try {
                // The newly chosen row gets the stop icon and a spinner until onStarted hides it;
                // the previously playing row (lastTag) goes back to the play icon and its stored
                // duration text.
                if (recyclerView != null && tag != null) {
                    CardView currentCardView = recyclerView.findViewWithTag(tag);
                    if (currentCardView != null) {
                        ImageView imageView = currentCardView.findViewById(R.id.ringtone_icon);
                        ProgressBar progressBar = currentCardView.findViewById(R.id.ringtone_progress);
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.ping_stop_white_40dp);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    if (lastTag != null) {
                        CardView lastCardView = recyclerView.findViewWithTag(lastTag);
                        if (lastCardView != null) {
                            ImageView imageView = lastCardView.findViewById(R.id.ringtone_icon);
                            TextView textView = lastCardView.findViewById(R.id.ringtone_duration);
                            ProgressBar progressBar = lastCardView.findViewById(R.id.ringtone_progress);
                            if (textView != null) {
                                // The index is the card's adapter position minus one, so the card
                                // at adapter position 0 gives -1 and keeps its current text; the
                                // size check keeps larger indexes out of get.
                                int position = recyclerView.getChildAdapterPosition(lastCardView) - 1;
                                if(position != -1 && items != null && items.size() > position) {
                                    RingtonesInfo info = items.get(position);
                                    if(info != null)
                                        textView.setText(info.getDuration());
                                }
                            }
                            if (imageView != null) {
                                imageView.setImageResource(R.drawable.ping_play_white_40dp);
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaPlayer player, int what, int extra) {
            // Errors are only logged, and only when LogUtil.enabled; no row is reset here.
            if(LogUtil.enabled) LogUtil.logError("wbb","paly music erro："+extra);
        }
    };

    private Activity activity;

    /**
     * The context is cast to Activity because it is used to start activities, send broadcasts and
     * log analytics; any other context throws ClassCastException here.
     */
    public PopularRingtonesAdapter(Context context,RecyclerView recyclerView) {
        super(context);
        this.activity = (Activity)context;
        this.recyclerView = recyclerView;
        MusicPlayer.getInstance().addListener(playerListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new RingtoneViewHolder(inflater.inflate(R.layout.item_ringtones, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
        if (viewHolder == null)
            return;
        // position indexes items directly; a null entry returns early and leaves the recycled row
        // showing whatever it last bound.
        final RingtonesInfo info = items.get(position);
        if (info == null)
            return;

        viewHolder.titleView.setText(info.getName());
        int iconResourceId = info.getIconResourceId();
        // An id of 0 means no icon, and a recycled row then keeps its previous background.
        if(iconResourceId != 0)
            viewHolder.iconView.setBackgroundResource(iconResourceId);

        if (info.isIsfavor()) {
            viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_select_24dp);
        } else {
            viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_unselect_24dp);
        }
        // The icon and the model flag flip at once, before the task reports back; the broadcast is
        // sent on either result, success or not.
        viewHolder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.isIsfavor()){
                    viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_unselect_24dp);
                    info.setIsfavor(false);
                    RingtoneTasks.removeFavorite(info, new BooleanResultListener() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            PrimaryBroadcast.send(activity,1000,1);
                        }
                    });
                }else{
                    viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_select_24dp);
                    info.setIsfavor(true);
                    RingtoneTasks.addFavorite(info, new BooleanResultListener() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            PrimaryBroadcast.send(activity,1000,1);
                        }
                    });
                }
            }
        });

        // Tag that identifies this item's card and its playback
        final String key = MusicPlayer.concatReversed(info.getResourceid(),"PopularRingtonesAdapter");
        // A recycled view may have shown another item, so state is rebuilt from the player: the
        // current key gets the stop icon, the player's own time text and a spinner only while
        // loading, and every other key gets the idle look.
        if (MusicPlayer.getInstance().isCurrent(key)) {
            viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
            MusicPlayer.getInstance().updateTimeText(viewHolder.durationView);
            if (MusicPlayer.getInstance().isLoading())
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            else
                viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.ping_play_white_40dp);
            viewHolder.durationView.setText(info.getDuration());
            viewHolder.progressBar.setVisibility(View.GONE);
        }
        // The key goes on the CardView clickView, matching the CardView type the observer expects
        // back from findViewWithTag.
        viewHolder.clickView.setTag(key);

        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon of the item that is playing resets its row first and then calls
                // pause and releaseAll. In any other case, whether this item is current but not
                // playing or another item is current, playback starts with this key. The path is
                // used when it is non-empty, otherwise getResourceShow, and each start logs a
                // "home_ringtone_play" event.
                if (MusicPlayer.getInstance().isCurrent(key)) {
                    if (MusicPlayer.getInstance().isPlaying()) {
                        viewHolder.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.durationView.setText(info.getDuration());
                        MusicPlayer.getInstance().pause();
                        MusicPlayer.getInstance().releaseAll();
                    } else {
                        viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        if(info != null){
                            if(info.getPath() == null || "".equals(info.getPath())){
                                MusicPlayer.getInstance().play(info.getResourceShow(),key);
                            }else{
                                MusicPlayer.getInstance().play(info.getPath(),key);
                            }
                            MobclickAgent.onEvent(activity, "home_ringtone_play");
                        }
                    }
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    if(info != null){
                        if(info.getPath() == null || "".equals(info.getPath())){
                            MusicPlayer.getInstance().play(info.getResourceShow(),key);
                        }else{
                            MusicPlayer.getInstance().play(info.getPath(),key);
                        }
                        MobclickAgent.onEvent(activity, "home_ringtone_play");
                    }
                }
            }

        });

        viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button and the card both open the details screen with the whole
                // RingtonesInfo as a Parcelable under "ringtone_details", followed by a fade
                // transition.
                Intent intent = new Intent(activity, RingtonesDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("ringtone_details", info);
                intent.putExtras(mBundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RingtonesDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("ringtone_details", info);
                intent.putExtras(mBundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Must be called by the owner when the list is torn down, since the constructor registered the
     * observer with the player singleton.
     */
    public void unregisterListener() {
        MusicPlayer.getInstance().removeListener(playerListener);
    }

    /**
     * Looks up the row's views once per inflation so binding does not search the tree again; title
     * and duration get the default typeface here rather than on every bind.
     */
    private class RingtoneViewHolder extends RecyclerView.ViewHolder {
        private CardView clickView;
        private ImageView iconView;
        private TextView titleView;
        private TextView durationView;
        private ImageView favoriteView;
        private ImageView moreView;
        private ProgressBar progressBar;

        public RingtoneViewHolder(View itemView) {
            super(itemView);

            Typeface typeface = FontUtils.loadDefaultTypeface();
            clickView = itemView.findViewById(R.id.ringtone_click);
            iconView = itemView.findViewById(R.id.ringtone_icon);
            titleView = itemView.findViewById(R.id.ringtone_title);
            durationView = itemView.findViewById(R.id.ringtone_duration);
            favoriteView = itemView.findViewById(R.id.ringtone_favorite);
            moreView = itemView.findViewById(R.id.ringtone_more);
            progressBar = itemView.findViewById(R.id.ringtone_progress);
            titleView.setTypeface(typeface);
            durationView.setTypeface(typeface);
        }
    }

}
