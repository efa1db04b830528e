/*
 * Binds ringtone rows and ties each row to the shared MusicPlayer, whose playback callbacks update
 * that row's icon, spinner and time text. During binding, each row's card is tagged with a
 * clickTag built by MusicPlayer.concatReversed. The same string is passed to play, so the observer
 * can find the row again with findViewWithTag. The observer is registered in the constructor and
 * stays on the singleton until unregisterListener is called. Rows can also be removed as favorites
 * or opened in RingtonesDetailsActivity.
 */
package com.lorranix.freeringtones.adapter.media;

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
    private Activity activity;

    /**
     * Every observer callback searches this view by tag; when it is null, those callbacks return
     * early without touching any view.
     */
    private RecyclerView recyclerView;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException. Registering
     * playerListener here makes the MusicPlayer singleton hold this adapter until
     * unregisterListener runs.
     */
    public RingtonesAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.activity = (Activity) context;
        this.recyclerView = recyclerView;
        MusicPlayer.getInstance().addListener(playerListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(inflater.inflate(R.layout.item_ringtones, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RingtoneViewHolder vh = (RingtoneViewHolder) holder;
        if (vh != null) {
            // The item is captured as final, so every click listener below acts on the row's item
            // as of this bind.
            final RingtonesInfo ringtone = items.get(position);
            if (ringtone != null) {
                vh.titleView.setText(ringtone.getName());
                vh.durationView.setText(ringtone.getDuration());
                // A zero id means there is no icon resource, and then the background is left as it
                // was.
                int iconid = ringtone.getIconResourceId();
                if (iconid != 0) {
                    vh.iconView.setBackgroundResource(iconid);
                }
                // Every row shows the selected favorite icon whatever the item holds; tapping it
                // removes the row.
                vh.favoriteView.setImageResource(R.drawable.ic_favorite_select_24dp);

                // This tag must match what play receives below, because isCurrent and the observer
                // callbacks identify the row only by this string.
                final String clickTag = MusicPlayer.concatReversed(ringtone.getResourceid(), "FavorRingtonesAdapter");
                // Holders are recycled, so both branches set the icon, time text and spinner;
                // otherwise a row could keep another item's playing state. When a row's track is
                // current, the row shows the stop icon and the player's live time text, plus a
                // spinner while loading.
                if (MusicPlayer.getInstance().isCurrent(clickTag)) {
                    vh.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                    MusicPlayer.getInstance().updateTimeText(vh.durationView);

                    if (MusicPlayer.getInstance().isLoading()) {
                        vh.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        vh.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    vh.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                    vh.durationView.setText(ringtone.getDuration());
                    vh.progressBar.setVisibility(View.GONE);
                }
                // Rebinding overwrites the tag, so findViewWithTag only finds the card that is
                // showing that item now.
                vh.clickView.setTag(clickTag);
                // Removes the row at once, then calls removeFavorite. When that reports, it
                // broadcasts whether the list is now empty, with type code 1; the wallpaper list
                // sends 2. The boolean result is not checked.
                vh.favoriteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (items != null && items.size() > 0) {
                                if (items.size() > position) {
                                    items.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(0, items.size());
                                }
                            }
                            RingtoneTasks.removeFavorite(ringtone, new BooleanResultListener() {
                                @Override
                                public void onResult(boolean bResult) {
                                    boolean empty = false;
                                    if (items != null && items.size() <= 0) {
                                        empty = true;
                                    }
                                    PrimaryBroadcast.sendLastOne(activity, empty, 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tapping the current row while it plays stops it: the play icon and stored
                // duration come back, then pause and releaseAll run. In every other case the row
                // shows stop and the spinner and playback starts, so tapping a different row makes
                // it the current one.
                vh.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MusicPlayer.getInstance().isCurrent(clickTag)) {
                            if (MusicPlayer.getInstance().isPlaying()) {
                                vh.iconView.setImageResource(R.drawable.ping_play_white_40dp);
                                vh.progressBar.setVisibility(View.GONE);
                                vh.durationView.setText(ringtone.getDuration());
                                MusicPlayer.getInstance().pause();
                                MusicPlayer.getInstance().releaseAll();
                            } else {
                                vh.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                                vh.progressBar.setVisibility(View.VISIBLE);
                                if (ringtone != null) {
                                    // A non-empty path is played; otherwise getResourceShow is
                                    // used, so an item whose path is "" plays its resource value.
                                    if (ringtone.getPath() != null && !"".equals(ringtone.getPath())) {
                                        MusicPlayer.getInstance().play(ringtone.getPath(), clickTag);
                                    } else {
                                        MusicPlayer.getInstance().play(ringtone.getResourceShow(), clickTag);
                                    }
                                }
                            }
                        } else {
                            vh.iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                            vh.progressBar.setVisibility(View.VISIBLE);
                            if (ringtone != null) {
                                if (ringtone.getPath() != null && !"".equals(ringtone.getPath())) {
                                    MusicPlayer.getInstance().play(ringtone.getPath(), clickTag);
                                } else {
                                    MusicPlayer.getInstance().play(ringtone.getResourceShow(), clickTag);
                                }
                            }
                        }
                    }
                });

                // Works like the card click but without FLAG_ACTIVITY_NEW_TASK. Both put the item
                // under the parcelable key "ringtone_details".
                vh.moreView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent toDetails = new Intent(activity, RingtonesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", ringtone);
                        toDetails.putExtras(bundle);
                        activity.startActivity(toDetails);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });

                vh.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent toDetails = new Intent(activity, RingtonesDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ringtone_details", ringtone);
                        toDetails.putExtras(bundle);
                        toDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(toDetails);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }
        }
    }

    /**
     * One observer serves all rows. Each callback finds its row by tag, and that search only
     * reaches rows that are children of recyclerView at that moment. Rows off screen get their
     * state from onBindViewHolder instead.
     */
    private PlaybackObserver playerListener = new PlaybackObserver() {

        // Formats milliseconds as minutes and seconds, so 75000 ms gives "01:15". An hour or more
        // shows only the minutes past the hour, so 3675000 ms also gives "01:15".
        private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        {
            // Without UTC the local zone offset would be added; under a zone with a half-hour
            // offset, 75000 ms would show as "31:15".
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void onLoadStart(MediaPlayer mp, String clickTag) {
        }

        @Override
        public void onStarted(MediaPlayer mp, String clickTag) {
            // If any of these is null, the row is left untouched.
            if (recyclerView == null
                    || clickTag == null
                    || mp == null) {
                return;
            }
            CardView selectClickView = recyclerView.findViewWithTag(clickTag);
            if (selectClickView != null) {
                TextView durationView = selectClickView.findViewById(R.id.ringtone_duration);
                ProgressBar progressBar = selectClickView.findViewById(R.id.ringtone_progress);
                if (durationView != null) {
                    // The text starts at zero, e.g. "00:00/01:15" for a 75000 ms track, and the
                    // loading spinner is hidden.
                    durationView.setText("00:00/" + dateFormat.format(mp.getDuration()));
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCompleted(MediaPlayer mp, String clickTag) {
            // The body is wrapped in try, so a failure while updating views is only printed.
            try {
                if (recyclerView == null
                        || clickTag == null
                        || mp == null) {
                    return;
                }
                CardView selectClickView = recyclerView.findViewWithTag(clickTag);
                if (selectClickView != null) {
                    TextView durationView = selectClickView.findViewById(R.id.ringtone_duration);
                    ImageView iconView = selectClickView.findViewById(R.id.ringtone_icon);
                    ProgressBar progressBar = selectClickView.findViewById(R.id.ringtone_progress);

                    if (durationView != null) {
                        // The finished row shows the full length alone, e.g. "01:15", and goes
                        // back to the play icon without a spinner. The icon and spinner change
                        // only when the duration view is found.
                        durationView.setText(dateFormat.format(mp.getDuration()));
                        iconView.setImageResource(R.drawable.ping_play_white_40dp);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressTrack(MediaPlayer mp, int position, int duration, String tag) {
            // Unlike the other callbacks, this one does not check mp; it uses the position and
            // duration arguments instead.
            if (recyclerView == null
                    || tag == null) {
                return;
            }
            CardView selectClickView = recyclerView.findViewWithTag(tag);
            if (selectClickView != null) {
                TextView durationView = selectClickView.findViewById(R.id.ringtone_duration);
                if (durationView != null) {
                    // For position 30000 and duration 75000 this shows "00:30/01:15".
                    durationView.setText(dateFormat.format(position) + "/" + dateFormat.format(duration));
                }
            }
        }

        @Override
        public void onTrackChanged(String url, String clickTag, String previousClickTag) {
            try {
                if (recyclerView == null
                        || clickTag == null) {
                    return;
                }
                // The newly current row gets the stop icon and a spinner; onStarted hides the
                // spinner later.
                CardView currentView = recyclerView.findViewWithTag(clickTag);
                if (currentView != null) {
                    ImageView iconView = currentView.findViewById(R.id.ringtone_icon);
                    ProgressBar progressBar = currentView.findViewById(R.id.ringtone_progress);
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.ping_stop_white_40dp);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                // The previous row, if it is still attached, goes back to the play icon with no
                // spinner and its stored duration.
                if (previousClickTag != null) {
                    CardView previousView = recyclerView.findViewWithTag(previousClickTag);
                    if (previousView != null) {
                        ImageView iconView = previousView.findViewById(R.id.ringtone_icon);
                        TextView durationView = previousView.findViewById(R.id.ringtone_duration);
                        ProgressBar progressBar = previousView.findViewById(R.id.ringtone_progress);
                        if (durationView != null) {
                            // restore the item's own duration text
                            int index = recyclerView.getChildAdapterPosition(previousView) - 1;
                            // These checks keep the index inside items before it is read; an index
                            // outside that range leaves the text as it was.
                            if (index != -1 &&
                                    items != null &&
                                    items.size() > index) {
                                RingtonesInfo info = items.get(index);
                                if (info != null) {
                                    durationView.setText(info.getDuration());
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            // Only the extra code is logged, and only when LogUtil.enabled is set; the row's UI is
            // not changed.
            if (LogUtil.enabled) LogUtil.logError("wbb", "paly music erro：" + extra);
        }
    };

    /**
     * Removes playerListener from the singleton; until this runs, the player keeps calling into
     * this adapter and its RecyclerView.
     */
    public void unregisterListener() {
        MusicPlayer.getInstance().removeListener(playerListener);
    }

    /**
     * Finds the row's views once per holder and gives the title and time text the default
     * typeface; binding reuses these references.
     */
    private class RingtoneViewHolder extends RecyclerView.ViewHolder {

        private CardView clickView;
        private ImageView iconView;
        private TextView titleView;
        private TextView durationView;
        private ImageView favoriteView;
        private ImageView moreView;
        private final ProgressBar progressBar;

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
