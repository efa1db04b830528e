/*
 * Lists saved ringtones with inline preview playback through the shared MusicPlayer singleton.
 * Each row's card is tagged with a key built from the item's resource id, and the same key is
 * passed to the player when that row plays. The PlaybackObserver registered in the constructor
 * finds rows by that tag to update the time text, play/stop icon and spinner as playback starts,
 * progresses, completes or moves to another track, while binding asks the player for its current
 * key to restore a recycled row. release() is where the observer is removed from the player.
 */
package com.lorranix.freeringtones.adapter2;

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
import com.lorranix.freeringtones.data.ringtone.RingtoneActionCallback;
import com.lorranix.freeringtones.data.ringtone.RingtoneTasks;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.SecondaryBroadcast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Items come from BaseAdapter's items list, and rows are built from the item_ringtones layout.
 */
public class RingtoneAdapter extends BaseAdapter<RingtonesInfo> {

    private Activity activity;
    /**
     * Kept so the playback observer can look up visible rows by tag; rows scrolled off screen are
     * not found and are simply skipped.
     */
    private RecyclerView recyclerView;

    public RingtoneAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        this.recyclerView = recyclerView;
        // Registering here means the adapter receives player events from the moment it exists
        // until release() is called.
        MusicPlayer.getInstance().addListener(playerListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(inflater.inflate(R.layout.item_ringtones, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
        if (viewHolder != null) {
            final RingtonesInfo info = items.get(position);
            if (info != null) {
                viewHolder.titleView.setText(info.getName());
                viewHolder.durationView.setText(info.getDuration());

                // A resource id of 0 means the item has no icon, so the layout's own background is
                // left as it is.
                final int iconResourceId = info.getIconResourceId();
                if (iconResourceId != 0) {
                    viewHolder.iconView.setBackgroundResource(iconResourceId);
                }

                // In this list the favorite slot shows a delete icon and deletes the ringtone when
                // tapped.
                viewHolder.favoriteView.setImageResource(R.drawable.ic_delete_gray_24dp);

                // The card tag and the player tag must be the same string, because the observer
                // callbacks find the card with findViewWithTag using the player's tag.
                final String key = MusicPlayer.concatReversed(info.getResourceid(), "SaveRingtonesAdapter");
                viewHolder.clickView.setTag(key);
                // Recycled rows are restored from the player: the current row gets the stop icon
                // and the player's time text, with the spinner shown only while the player reports
                // playing.
                if (MusicPlayer.getInstance().isCurrent(key)) {
                    viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                    MusicPlayer.getInstance().updateTimeText(viewHolder.durationView);
                    if (MusicPlayer.getInstance().isPlaying()) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                    viewHolder.durationView.setText(info.getDuration());
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                // The position is the one captured at bind time, so the size check guards against
                // a stale index after earlier removals.
                viewHolder.favoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (items != null
                                    && items.size() > 0
                                    && items.size() > position) {
                                items.remove(position);
                                notifyItemRemoved(position);
                                // Rebinding every remaining row gives each click listener a fresh
                                // captured position; e.g. with 3 items, deleting position 1 leaves
                                // 2, and the former item 2 is rebound with position 1.
                                notifyItemRangeChanged(0, items.size());
                            }

                            // The row leaves the list before the stored ringtone is deleted; the
                            // callback then reports whether the list is now empty, whatever the
                            // delete result.
                            RingtoneTasks.deleteRingtone(info, new RingtoneActionCallback() {
                                @Override
                                public void onResult(boolean successful, RingtonesInfo item) {
                                    boolean isDelete = items != null && items.size() <= 0;
                                    SecondaryBroadcast.sendLastOne(activity, isDelete, 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tapping the icon of the current row while the player is loading stops it and
                // releases the player; every other tap starts playback of this row under its key.
                viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MusicPlayer.getInstance().isCurrent(key)) {
                            if (MusicPlayer.getInstance().isLoading()) {
                                viewHolder.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.durationView.setText(info.getDuration());
                                MusicPlayer.getInstance().pause();
                                MusicPlayer.getInstance().releaseAll();
                            } else {
                                viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                                if (info != null) {
                                    // A non-empty local path is played first; otherwise
                                    // getResourceShow() is passed to the player.
                                    if (info.getPath() != null && !"".equals(info.getPath())) {
                                        MusicPlayer.getInstance().play(info.getPath(), key);
                                    } else {
                                        MusicPlayer.getInstance().play(info.getResourceShow(), key);
                                    }
                                }
                            }
                        } else {
                            viewHolder.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            if (info != null) {
                                if (info.getPath() != null && !"".equals(info.getPath())) {
                                    MusicPlayer.getInstance().play(info.getPath(), key);
                                } else {
                                    MusicPlayer.getInstance().play(info.getResourceShow(), key);
                                }
                            }
                        }
                    }
                });

                // The more icon and the card both open the same details screen with the item under
                // "ringtone_details".
                viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailsIntent = new Intent(activity, RingtonesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", info);
                        detailsIntent.putExtras(bundle);
                        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(detailsIntent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailsIntent = new Intent(activity, RingtonesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", info);
                        detailsIntent.putExtras(bundle);
                        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(detailsIntent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }
        }
    }

    /**
     * Call when the list goes away; until then the player singleton holds this adapter's observer.
     */
    public void release() {
        MusicPlayer.getInstance().removeListener(playerListener);
    }

    /**
     * Looks up the row's views once per holder and applies the default typeface to the title and
     * time text.
     */
    private class RingtoneViewHolder extends RecyclerView.ViewHolder {

        private CardView clickView;
        private ImageView iconView;
        private TextView titleView, durationView;
        private ImageView favoriteView, moreView;
        private ProgressBar progressBar;

        public RingtoneViewHolder(View itemView) {
            super(itemView);
            Typeface typeFace = FontUtils.loadDefaultTypeface();
            clickView = itemView.findViewById(R.id.ringtone_click);
            iconView = itemView.findViewById(R.id.ringtone_icon);
            titleView = itemView.findViewById(R.id.ringtone_title);
            durationView = itemView.findViewById(R.id.ringtone_duration);
            favoriteView = itemView.findViewById(R.id.ringtone_favorite);
            moreView = itemView.findViewById(R.id.ringtone_more);
            progressBar = itemView.findViewById(R.id.ringtone_progress);

            titleView.setTypeface(typeFace);
            durationView.setTypeface(typeFace);
        }
    }

    /**
     * Every callback finds its row through the tag given to the player, so events for rows that
     * are off screen change nothing.
     */
    private PlaybackObserver playerListener = new PlaybackObserver() {

        // mm:ss formats a millisecond count as minutes and seconds, e.g. 83000 gives "01:23".
        private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        {
            // UTC makes the millisecond value format as elapsed time; in a zone such as +05:30 the
            // same value would gain 30 minutes.
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void onStarted(MediaPlayer mediaPlayer, String tag) {
            if (recyclerView != null && tag != null && mediaPlayer != null) {
                CardView view = recyclerView.findViewWithTag(tag);
                if (view != null) {
                    TextView durationView = view.findViewById(R.id.ringtone_duration);
                    ProgressBar progressBar = view.findViewById(R.id.ringtone_progress);

                    if (durationView != null) {
                        durationView.setText("00:00/" + timeFormat.format(mediaPlayer.getDuration()));
                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onProgressTrack(MediaPlayer mediaPlayer, int position, int duration, String tag) {
            if (recyclerView != null && tag != null) {
                CardView view = recyclerView.findViewWithTag(tag);
                if (view != null) {
                    TextView durationView = view.findViewById(R.id.ringtone_duration);
                    if (durationView != null) {
                        // Example: position 5000 and duration 83000 give "00:05/01:23".
                        durationView.setText(timeFormat.format(position) + "/" + timeFormat.format(duration));
                    }
                }
            }
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer, String tag) {
            try {
                if (recyclerView != null && tag != null && mediaPlayer != null) {
                    CardView view = recyclerView.findViewWithTag(tag);
                    if (view != null) {
                        TextView durationView = view.findViewById(R.id.ringtone_duration);
                        ImageView iconView = view.findViewById(R.id.ringtone_icon);
                        ProgressBar progressBar = view.findViewById(R.id.ringtone_progress);

                        if (durationView != null) {
                            durationView.setText(timeFormat.format(mediaPlayer.getDuration()));
                            iconView.setImageResource(R.drawable.ping_play_white_40dp);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTrackChanged(String path, String curTag, String preTag) {
            try {
                if (recyclerView != null && curTag != null) {
                    CardView curView = recyclerView.findViewWithTag(curTag);
                    if (curView != null) {
                        ImageView iconView = curView.findViewById(R.id.ringtone_icon);
                        ProgressBar progressBar = curView.findViewById(R.id.ringtone_progress);

                        if (iconView != null) {
                            iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    if (preTag != null) {
                        CardView preView = recyclerView.findViewWithTag(preTag);
                        if (preView != null) {
                            ImageView iconView = preView.findViewById(R.id.ringtone_icon);
                            TextView durationView = preView.findViewById(R.id.ringtone_duration);
                            ProgressBar progressBar = preView.findViewById(R.id.ringtone_progress);

                            if (durationView != null) {
                                // The row's adapter position minus one is used as the index into
                                // items, e.g. adapter position 3 reads items[2]; position 0 gives
                                // -1 and leaves the text unchanged.
                                int preIndex = recyclerView.getChildAdapterPosition(preView) - 1;
                                if (preIndex != -1
                                        && items != null
                                        && items.size() > preIndex) {
                                    RingtonesInfo item = items.get(preIndex);
                                    if (item != null) {
                                        durationView.setText(item.getDuration());
                                    }
                                }
                            }

                            if (iconView != null) {
                                iconView.setImageResource(R.drawable.ping_play_white_40dp);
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
        public void onLoadStart(MediaPlayer mediaPlayer, String tag) {

        }

        @Override
        public void onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "paly music erro\uff1a" + extra);
            }
        }
    };
}
