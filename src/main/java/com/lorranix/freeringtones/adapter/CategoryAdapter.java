/*
 * Binds a list of CategoryInfo entries into category cards that show each entry's name, count and
 * icon, plus a trailing image: a navigate arrow when the category is unlocked and a lock
 * otherwise. Tapping the card or the trailing image does the same thing. Unlocked categories open
 * RingtonesListActivity with the category key and name, and locked ones go through
 * showUnlockDialog. That dialog leads to a rewarded video from the RewardedAdManager singleton. An
 * earned reward records the category in SettingsStore, sets the entry's unlock flag and swaps the
 * row's image to the arrow.
 */
package com.lorranix.freeringtones.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.activity.RingtonesListActivity;
import com.lorranix.freeringtones.adapter.base.BaseAdapter;
import com.lorranix.freeringtones.bean.CategoryInfo;
import com.lorranix.freeringtones.dialog.DialogHelper;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.SettingsStore;
import com.lorranix.freeringtones.ads.RewardedAdManager.RewardListener;
import com.lorranix.freeringtones.ads.RewardedAdManager;

public class CategoryAdapter extends BaseAdapter<CategoryInfo> {

    /**
     * Set from the constructor's context and used to start screens, apply transitions, log events
     * and host the dialogs.
     */
    private Activity activity;

    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context, such as an application context.
     */
    public CategoryAdapter(Context context) {
        super(context);
        activity = (Activity) context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        if (viewHolder != null) {
            // items and inflater come from BaseAdapter. A null entry leaves the recycled view
            // showing whatever it last bound.
            final CategoryInfo info = items.get(position);
            if (info != null) {
                viewHolder.nameView.setText(info.getName());
                viewHolder.countView.setText(info.getCount());
                viewHolder.icon.setImageResource(info.getIconResourceId());
                // Both branches set the image, so a recycled holder never keeps the previous row's
                // lock state.
                if (info.isUnlock()) {
                    viewHolder.downloadView.setImageResource(R.drawable.ic_navigate_grey_24dp);
                } else {
                    viewHolder.downloadView.setImageResource(R.drawable.lock);
                }
                // The listener checks isUnlock when the click happens, not when the row is bound.
                // Once a reward unlocks the entry, the same row opens the list without a rebind.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //List item click
                        if (info.isUnlock()) {
                            Intent intent = new Intent(activity, RingtonesListActivity.class);
                            intent.putExtra("category", info.getCategory());
                            intent.putExtra("categoryname", info.getName());
                            activity.startActivity(intent);
                            // The fade pair is applied right after startActivity, so it replaces
                            // the default animation for this launch.
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            MobclickAgent.onEvent(activity,"ringtones_category_item_click");
                        } else {
                            showUnlockDialog(viewHolder, info);
                        }

                    }
                });

                // Repeats the card's click behaviour, so tapping the trailing arrow or lock acts
                // like tapping anywhere else on the card.
                viewHolder.downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (info.isUnlock()) {
                            Intent intent = new Intent(activity, RingtonesListActivity.class);
                            intent.putExtra("category", info.getCategory());
                            intent.putExtra("categoryname", info.getName());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            MobclickAgent.onEvent(activity,"ringtones_category_item_click");
                        } else {
                            showUnlockDialog(viewHolder, info);
                        }
                    }
                });
            }
        }
    }

    /**
     * The holder passed here is the one bound when the click happened. After the reward only its
     * trailing image changes, and the rest of the row keeps its bound text.
     */
    public void showUnlockDialog(final CategoryViewHolder holder, final CategoryInfo info) {
        // Unlock the category by watching a rewarded video
        DialogHelper.showRewardedVideoDialog(activity, info.getName(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the dialog's button starts the rewarded video. Nothing is stored or
                // changed unless onRewardEarned runs.
                RewardedAdManager.getInstance().showRewardVideo(new RewardListener() {
                    @Override
                    public void onRewardEarned() {
                        if (info != null) {
                            // Both the stored mark and the in-memory flag are set, so the list
                            // already on screen reflects the unlock without being reloaded.
                            SettingsStore.markAdMobVideoShown(info.getCategory());
                            info.setUnlock(true);

                            // Show unlock success dialog
                            DialogHelper.showUnlockSuccessDialog(activity);
                        }
                        // Swaps the lock for the arrow directly on the row instead of rebinding it
                        // through the adapter.
                        if (holder != null) {
                            holder.downloadView.setImageResource(R.drawable.ic_navigate_grey_24dp);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the card's child views once per inflated row and applies the default typeface to
     * the two text views.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private CardView container;
        private ImageView icon,downloadView;
        private TextView nameView,countView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = FontUtils.loadDefaultTypeface();
            container = itemView.findViewById(R.id.category_click);
            icon = itemView.findViewById(R.id.category_icon);
            nameView = itemView.findViewById(R.id.category_name);
            countView = itemView.findViewById(R.id.category_count);
            downloadView = itemView.findViewById(R.id.category_download);
            nameView.setTypeface(typeface);
            countView.setTypeface(typeface);
        }

    }
}
