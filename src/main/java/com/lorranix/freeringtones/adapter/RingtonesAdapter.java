/*
 * Binds RingtonesInfo entries into rows, each with a play/stop icon, title, duration text,
 * favorite toggle and details button, and drives playback through the MusicPlayer singleton. Each
 * row's card is tagged with a key built from the ringtone's resource id, and the same key is
 * passed to play. The PlaybackObserver callbacks use that key with findViewWithTag to locate the
 * visible row and update its time text, spinner and icon. onBindViewHolder rebuilds a row's
 * playback look from MusicPlayer on every bind, which covers rows that the callbacks could not
 * find while they were off screen. The observer is registered in the constructor and detached by
 * releasePlayerListener.
 */
package com.lorranix.freeringtones.adapter;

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

public class RingtonesAdapter extends BaseAdapter<RingtonesInfo> {

    /**
     * Used to open the detail screen and to send broadcasts. It is set by casting the
     * constructor's context, so that context must be an Activity.
     */
    private Activity activity;
    /**
     * Searched by tag in every playback callback. When it is null, the callbacks do nothing.
     */
    private RecyclerView recyclerView;

    public RingtonesAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        activity = (Activity) context;
        this.recyclerView = recyclerView;
        // Registers the observer for player events. releasePlayerListener removes it again.
        MusicPlayer.getInstance().addListener(playerListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RingtonesViewHolder(inflater.inflate(R.layout.item_ringtones, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RingtonesViewHolder viewHolder = (RingtonesViewHolder) holder;
        if (viewHolder != null) {
            final RingtonesInfo info = items.get(position);
            if (info != null) {
                viewHolder.titleView.setText(info.getName());

                // A zero id means no icon, and the background is left as the recycled view had it.
                int resourceId = info.getIconResourceId();
                if (resourceId != 0) {
                    viewHolder.iconView.setBackgroundResource(resourceId);
                }
                // Both favorite icons are set explicitly, so a recycled row drops the previous
                // ringtone's state.
                if (info.isIsfavor()) {
                    viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_select_24dp);
                } else {
                    viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_unselect_24dp);
                }
                // The icon and the in-memory flag change at once, before the add or remove task
                // reports back. onResult ignores isSuccess, so the same broadcast goes out whether
                // or not the change succeeded.
                viewHolder.favoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.isIsfavor()) {
                            viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_unselect_24dp);
                            info.setIsfavor(false);
                            RingtoneTasks.removeFavorite(info, new BooleanResultListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    PrimaryBroadcast.send(activity, 1000, 1);
                                }
                            });
                        } else {
                            viewHolder.favoriteView.setImageResource(R.drawable.ic_favorite_select_24dp);
                            info.setIsfavor(true);
                            RingtoneTasks.addFavorite(info, new BooleanResultListener() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    PrimaryBroadcast.send(activity, 1000, 1);
                                }
                            });
                        }

                    }
                });

                // Built from the resource id and a fixed string. isCurrent, play and the card's
                // tag all receive this value, so the player's current key can be matched against
                // rows.
                final String tag = MusicPlayer.concatReversed(info.getResourceid(),"RingtonesListAdapter");
                //Determine if the song is playing
                if (MusicPlayer.getInstance().isCurrent(tag)) {
                    viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                    // For the current track, the player writes its own time text into this row.
                    // The spinner mirrors whether the player is still loading.
                    MusicPlayer.getInstance().updateTimeText(viewHolder.durationView);
                    if (MusicPlayer.getInstance().isLoading()) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Any other row shows the stored duration and the play icon, which undoes what
                    // a recycled holder may have shown for another track.
                    viewHolder.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                    viewHolder.durationView.setText(info.getDuration());
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                //Tag the item so the player callbacks can find it
                viewHolder.clickView.setTag(tag);

                viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There are three cases. If this is the current track and it is playing,
                        // it is stopped. If it is current but not playing, it is started again. If
                        // it is any other track, it is started with this row's tag.
                        if (MusicPlayer.getInstance().isCurrent(tag)) {
                            if (MusicPlayer.getInstance().isPlaying()) {
                                viewHolder.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.durationView.setText(info.getDuration());

                                // The row is reset to its idle look before the player is paused
                                // and released.
                                MusicPlayer.getInstance().pause();
                                MusicPlayer.getInstance().releaseAll();
                            } else {
                                viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                                viewHolder.progressBar.setVisibility(View.VISIBLE);

                                if (info != null) {
                                    // A local path is used when it is non-null and non-empty.
                                    // Otherwise getResourceShow supplies the source, so a null
                                    // path and an empty path both fall through to it.
                                    if (info.getPath() != null && !"".equals(info.getPath())) {
                                        MusicPlayer.getInstance().play(info.getPath(),tag);
                                    } else {
                                        MusicPlayer.getInstance().play(info.getResourceShow(),tag);
                                    }
                                }
                            }
                        } else {
                            viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);

                            // Uses the same source choice as above. The spinner stays visible
                            // until onStarted hides it.
                            if (info != null) {
                                if (info.getPath() != null && !"".equals(info.getPath())) {
                                    MusicPlayer.getInstance().play(info.getPath(),tag);
                                } else {
                                    MusicPlayer.getInstance().play(info.getResourceShow(),tag);
                                }
                            }
                        }
                    }
                });
                viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole RingtonesInfo travels as a Parcelable under ringtone_details.
                        // The card click below builds the same intent.
                        Intent intent = new Intent(activity, RingtonesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", info);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                //List item click
                viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, RingtonesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", info);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }
        }
    }

    /**
     * Looks up the row's views once. clickView is the CardView that receives the tag, which is why
     * the callbacks treat the tag lookup result as a CardView.
     */
    private class RingtonesViewHolder extends RecyclerView.ViewHolder {

        private CardView clickView;
        private ImageView iconView,favoriteView,moreView;
        private TextView titleView,durationView;
        private ProgressBar progressBar;

        public RingtonesViewHolder(View itemView) {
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

    /**
     * Each callback finds the row by tag. If the row is off screen or has been rebound to another
     * ringtone, findViewWithTag returns null and the update is skipped.
     */
    private PlaybackObserver playerListener = new PlaybackObserver() {

        // Formats millisecond counts as minutes and seconds; for example, 83000 becomes 01:23.
        private SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        {
            // UTC keeps the printed value equal to the raw millisecond count. In a zone with a
            // 30-minute offset, 83000 would otherwise print as 31:23.
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void onStarted(final MediaPlayer mp, final String tag) {
            if (recyclerView != null && tag != null && mp != null) {
                CardView view = recyclerView.findViewWithTag(tag);
                if (view != null) {
                    TextView durationView = view.findViewById(R.id.ringtone_duration);
                    ProgressBar progressBar = view.findViewById(R.id.ringtone_progress);
                    //Music duration
                    if (durationView != null) {
                        // Elapsed time starts at 00:00 beside the total; for example, a 95000 ms
                        // track shows 00:00/01:35.
                        durationView.setText("00:00" + "/" + durationFormat.format(mp.getDuration()));
                    }
                    //Hide the progress bar
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onProgressTrack(final MediaPlayer mp, int position, final int duration,
                                       final String tag) {
            if (recyclerView != null && tag != null) {
                CardView view = recyclerView.findViewWithTag(tag);
                if (view != null) {
                    TextView durationView = view.findViewById(R.id.ringtone_duration);
                    //Music duration
                    if (durationView != null) {
                        // Shows position over duration; for example, position 42000 and duration
                        // 95000 print as 00:42/01:35.
                        durationView.setText(durationFormat.format(position) + "/" + durationFormat.format(duration));
                    }
                }
            }
        }

        @Override
        public void onCompleted(MediaPlayer mp, final String tag) {
            // Lookups and view updates are wrapped, so an exception while resetting the row is
            // printed instead of thrown into the player callback.
            try {
                if (recyclerView != null && tag != null && mp != null) {
                    CardView view = recyclerView.findViewWithTag(tag);
                    if (view != null) {
                        TextView durationView = view.findViewById(R.id.ringtone_duration);
                        ImageView iconView = view.findViewById(R.id.ringtone_icon);
                        ProgressBar progressBar = view.findViewById(R.id.ringtone_progress);
                        //Music duration
                        if (durationView != null) {
                            // On completion the elapsed part is dropped and only the total
                            // remains, such as 01:35.
                            durationView.setText(durationFormat.format(mp.getDuration()));
                            //Modify the icon
                            iconView.setImageResource(R.drawable.ping_play_white_40dp);
                            //Hiding animation progress
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            // Only the extra code is logged, and only when LogUtil.enabled is set. The row keeps
            // whatever state it had.
            if (LogUtil.enabled) {
                String errorInfo = "paly music erro：" + extra;
                LogUtil.logError("wbb",errorInfo);
            }
        }

        // Nothing is done here, because the click handlers have already shown the spinner.
        @Override
        public void onLoadStart(MediaPlayer mp, String tag) {
        }

        //In the playback status changes
        @Override
        public void onTrackChanged(String url, String current, String previous) {
            try {
                if (recyclerView != null && current != null) {
                    // The newly current row switches to the stop icon and the spinner, which
                    // onStarted later hides.
                    CardView view = recyclerView.findViewWithTag(current);
                    if (view != null) {
                        ImageView iconView = view.findViewById(R.id.ringtone_icon);
                        ProgressBar progressBar = view.findViewById(R.id.ringtone_progress);
                        //Modify the icon
                        if (iconView != null) {
                            iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                        }
                        //Display spin animation
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    // If the previous track's row is still visible, it gets its play icon, stored
                    // duration and hidden spinner back.
                    if (previous != null) {
                        CardView previousView = recyclerView.findViewWithTag(previous);
                        if (previousView != null) {
                            ImageView iconView = previousView.findViewById(R.id.ringtone_icon);
                            TextView durationView = previousView.findViewById(R.id.ringtone_duration);
                            ProgressBar progressBar = previousView.findViewById(R.id.ringtone_progress);
                            //Modify music elapsed
                            if (durationView != null) {
                                // The child's adapter position is shifted down by one before
                                // indexing items, then checked against -1 and the list size. A
                                // child at adapter position 0 becomes -1, so its text is left as
                                // it is.
                                int position = recyclerView.getChildAdapterPosition(previousView);
                                //Modify the timing of the original music
                                position = position - 1 ;
                                if(position != -1 && items != null && items.size() > position){
                                    RingtonesInfo info = items.get(position);
                                    if(info != null) {
                                        durationView.setText(info.getDuration());
                                    }
                                }
                            }
                            //Modify the icon
                            if (iconView != null) {
                                iconView.setImageResource(R.drawable.ping_play_white_40dp);
                            }
                            //Hiding animation progress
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
    };

    /**
     * Removes the observer that the constructor registered with the MusicPlayer singleton.
     */
    public void releasePlayerListener() {
        MusicPlayer.getInstance().removeListener(playerListener);
    }

}
