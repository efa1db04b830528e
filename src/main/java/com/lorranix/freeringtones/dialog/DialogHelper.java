/*
 * Builds the app's modal dialogs, two of which share the dialog_rewarded_video layout. The
 * rewarded-video dialog opens in a loading state and asks RewardedAdManager to show its ad. Once
 * onAdReady fires, its button turns the primary colour with the watch label, and a click dismisses
 * the dialog before handing the click to the caller. The success dialog reuses the layout with the
 * ad badge hidden and an OK button that is ready at once and only dismisses. createProgressDialog
 * returns a non-cancelable wait dialog without showing it.
 */
package com.lorranix.freeringtones.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.ads.RewardedAdManager;
import com.lorranix.freeringtones.util.DensityUtils;
import com.lorranix.freeringtones.util.FontUtils;

public class DialogHelper {

    public static ProgressDialog createProgressDialog(Activity activity, String url) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.Please_wait));
        // Back presses cannot cancel it, so the caller has to dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showRewardedVideoDialog(final Activity activity, String name, @Nullable final View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View root = inflater.inflate(R.layout.dialog_rewarded_video, null);
        ImageView image = root.findViewById(R.id.dialog_rewarded_video_image);
        TextView title = root.findViewById(R.id.dialog_rewarded_video_text);
        TextView text = root.findViewById(R.id.dialog_rewarded_video_message);
        final CardView click = root.findViewById(R.id.dialog_rewarded_video_click);
        final TextView clickText = root.findViewById(R.id.dialog_rewarded_video_click_text);

        Typeface defaultFont = FontUtils.loadDefaultTypeface();
        title.setTypeface(defaultFont);
        text.setTypeface(defaultFont);
        clickText.setTypeface(defaultFont);
        // The button shows the loading label until the ad callback below replaces it.
        clickText.setText(R.string.listview_loading);

        title.setText(R.string.Unlock_premium_ringtones_for_free);
        // name is passed as the format argument of the message string.
        text.setText(activity.getString(R.string.dialog_reward_video_message, name));

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
        dialog.show();
        // Sizing is applied after show() on the live window, with the null check guarding it.
        // Width is fixed at 328 dp and height wraps the content.
        if (dialog.getWindow()!=null){
            dialog.getWindow().setLayout(DensityUtils.dpToPx(activity, 328.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // The listener runs when the ad is ready, and until then the button keeps its loading
        // look. The click handler below is attached at once, though, and responds in either state.
        RewardedAdManager.getInstance().showAd(new RewardedAdManager.AdLoadedListener() {
            @Override
            public void onAdReady() {
                if (click != null) {
                    click.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                }
                clickText.setText(R.string.Watch_ad);
            }
        });

        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener called second, so the caller's
                // handler runs with the dialog already closed and receives the same clicked view.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public static void showUnlockSuccessDialog(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View root = inflater.inflate(R.layout.dialog_rewarded_video, null);
        ImageView image = root.findViewById(R.id.dialog_rewarded_video_image);
        TextView title = root.findViewById(R.id.dialog_rewarded_video_text);
        TextView text = root.findViewById(R.id.dialog_rewarded_video_message);
        final CardView click = root.findViewById(R.id.dialog_rewarded_video_click);
        final TextView clickText = root.findViewById(R.id.dialog_rewarded_video_click_text);
        ImageView clickAd = root.findViewById(R.id.dialog_rewarded_video_click_ad);

        Typeface defaultFont = FontUtils.loadDefaultTypeface();
        title.setTypeface(defaultFont);
        text.setTypeface(defaultFont);
        clickText.setTypeface(defaultFont);
        // The ad badge is hidden here, while the rest of the shared layout is reused with success
        // text and image.
        clickAd.setVisibility(View.GONE);

        image.setImageResource(R.drawable.ringtones_unlock_success);

        clickText.setText(R.string.listview_loading);
        title.setText(R.string.Unlocked_successfully);
        text.setText(R.string.Explore_and_download_free_ringtones);
        // Unlike the rewarded dialog, the button is coloured at once, and the OK text replaces the
        // loading label set just above.
        click.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        clickText.setText(R.string.ok);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
        dialog.show();
        if (dialog.getWindow()!=null){
            dialog.getWindow().setLayout(DensityUtils.dpToPx(activity, 328.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
