/*
 * Shows a settings screen with a language picker and rows for terms, privacy, rating and sharing.
 * initContent binds the views, applies one typeface and sends every click to onClick. initData
 * then turns the back arrow for right-to-left layouts and labels the language row from the code
 * stored in SettingsStore. Choosing a different language in the dialog stores its code, starts a
 * fresh SettingActivity with a fade, notifies the application and finishes this instance, so the
 * new screen is built under the new setting. The dialog labels, the labels in initData and the
 * codes are matched by exact string and must be kept in step.
 */
package com.lorranix.freeringtones.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.boom.ActivityHelper;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.activity.base.BaseActivity;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.FontUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.SettingsStore;

import java.util.ArrayList;

/**
 * One listener serves the back arrow, the language row and the four about rows, and onClick tells
 * them apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private TextView titleView;

    private LinearLayout languageLayout;
    private TextView languageTitle;
    private ImageView languageImage;

    private TextView aboutTermsView;
    private TextView aboutPrivacyView;
    private TextView aboutRateView;
    private TextView aboutInvitesView;

    /**
     * initData reads the fields assigned here, so this must run first; every id looked up must
     * exist in activity_setting, or the setTypeface calls below fail on a null view.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_setting);
        backButton = findViewById(R.id.setting_black);
        titleView = findViewById(R.id.setting_title);

        languageLayout = findViewById(R.id.setting_language_click);
        languageTitle = findViewById(R.id.setting_language_title);
        languageImage = findViewById(R.id.setting_language_image);

        aboutTermsView = findViewById(R.id.setting_about_terms_click);
        aboutPrivacyView = findViewById(R.id.setting_about_privacy_click);
        aboutRateView = findViewById(R.id.setting_about_rate_click);
        aboutInvitesView = findViewById(R.id.setting_about_invites_click);

        // One typeface instance is loaded once and shared by all six text views.
        Typeface dinRegular = FontUtils.loadDefaultTypeface();
        titleView.setTypeface(dinRegular);
        languageTitle.setTypeface(dinRegular);
        aboutTermsView.setTypeface(dinRegular);
        aboutPrivacyView.setTypeface(dinRegular);
        aboutRateView.setTypeface(dinRegular);
        aboutInvitesView.setTypeface(dinRegular);

        // A clickable view added to the layout also needs a case in onClick; otherwise its click
        // reaches the default case and does nothing.
        backButton.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        aboutTermsView.setOnClickListener(this);
        aboutPrivacyView.setOnClickListener(this);
        aboutRateView.setOnClickListener(this);
        aboutInvitesView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // In right-to-left layouts the arrow image is turned half a circle, so it points toward
        // the start of the layout.
        if(isRtl){
            backButton.setRotation(180.0f);
        }
        // The stored code is mapped to its picker label. Any code not listed, including null,
        // shows English, so a code added to the picker also needs a branch here.
        String language = SettingsStore.getSwitchLanguage(SettingActivity.this);
        if("ar".equals(language)){
            languageTitle.setText("\u0627\u0644\u0639\u0631\u0628\u064a\u0629");
        } else if("es".equals(language)){
            languageTitle.setText("Espanol");
        } else if("pt".equals(language)){
            languageTitle.setText("Portugu\u00eas");
        } else if("zh".equals(language)){
            languageTitle.setText("\u7b80\u4f53\u4e2d\u6587");
        } else if("in".equals(language)){
            languageTitle.setText("Indonesia");
        } else if("ur".equals(language)){
            languageTitle.setText("\u0627\u0631\u062f\u0648");
        } else if("bn".equals(language)){
            languageTitle.setText("\u09ac\u09be\u0982\u09b2\u09be \u09ad\u09be\u09b7\u09be");
        } else if("am".equals(language)){
            languageTitle.setText("\u12a0\u121b\u122d\u129b");
        } else if("hi".equals(language)){
            languageTitle.setText("\u0939\u093f\u0928\u094d\u0926\u0940");
        } else if("zh-TW".equals(language)){
            languageTitle.setText("\u7e41\u4f53\u4e2d\u6587");
        } else {
            languageTitle.setText("English");
        }
        ActivityHelper.prepare(this);
    }

    @Override
    public void onClick(View v) {
        // Only the ids listed below are handled; any other id falls to default and is ignored.
        switch (v.getId()){
            case R.id.setting_black:
                finishWithAnimation();
                break;
            case R.id.setting_language_click:
                // The rows appear in this order, so which 0 is English and which 10 is the last
                // entry. The list is rebuilt on every tap of the language row.
                final ArrayList<String> languageList = new ArrayList<>();
                languageList.add("English");
                languageList.add("\u0627\u0644\u0639\u0631\u0628\u064a\u0629");
                languageList.add("Espanol");
                languageList.add("Portugu\u00eas");
                languageList.add("Indonesia");
                languageList.add("\u0627\u0631\u062f\u0648");
                languageList.add("\u09ac\u09be\u0982\u09b2\u09be \u09ad\u09be\u09b7\u09be");
                languageList.add("\u12a0\u121b\u122d\u129b");
                languageList.add("\u0939\u093f\u0928\u094d\u0926\u0940");
                languageList.add("\u7b80\u4f53\u4e2d\u6587");
                languageList.add("\u7e41\u4f53\u4e2d\u6587");
                final ArrayAdapter arrayAdapter = new ArrayAdapter<>(SettingActivity.this,
                        android.R.layout.simple_list_item_1, languageList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The selection is matched by label text, not by position. Reordering the list
                // changes nothing, but editing a label without its comparison below sends that
                // choice to the English branch.
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards against an index past the end of the list.
                        if(which < languageList.size()){
                            String language = languageList.get(which);
                            // This entry stores ar using the same steps as setLanguage, written
                            // out here instead of calling it.
                            if("\u0627\u0644\u0639\u0631\u0628\u064a\u0629".equals(language)){

                                if (LogUtil.enabled){
                                    LogUtil.logError("debug", "language: " + language);
                                }
                                // Choosing the language that is already stored does nothing beyond
                                // closing the dialog, which an adapter-backed AlertDialog does on
                                // any item click.
                                String languageLocale = SettingsStore.getSwitchLanguage(SettingActivity.this);
                                if(!"ar".equals(languageLocale)){
                                    // The code is written before the new instance starts, so that
                                    // instance reads it when it builds its views.
                                    SettingsStore.setSwitchLanguage(SettingActivity.this, "ar");
                                    startActivity(new Intent(SettingActivity.this, SettingActivity.class));
                                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                    RingtoneApplication.getInstance().onLanguageChanged();
                                    // Finishing removes the old instance, which still shows the
                                    // previous language, from the back stack.
                                    finish();
                                }
                            } else if("Espanol".equals(language)){

                                setLanguage("es");
                            } else if("Portugu\u00eas".equals(language)){

                                setLanguage("pt");
                            } else if("Indonesia".equals(language)){

                                setLanguage("in");
                            } else if("\u0627\u0631\u062f\u0648".equals(language)){

                                setLanguage("ur");
                            } else if("\u09ac\u09be\u0982\u09b2\u09be \u09ad\u09be\u09b7\u09be".equals(language)){

                                setLanguage("bn");
                            } else if("\u12a0\u121b\u122d\u129b".equals(language)){

                                setLanguage("am");
                            } else if("\u0939\u093f\u0928\u094d\u0926\u0940".equals(language)){

                                setLanguage("hi");
                            } else if("\u7b80\u4f53\u4e2d\u6587".equals(language)) {

                                setLanguage("zh");
                            } else if("\u7e41\u4f53\u4e2d\u6587".equals(language)) {

                                setLanguage("zh-TW");
                            } else {
                                // English, and any label not matched above, lands here and stores
                                // en. Since initData shows English for any unlisted code, a stored
                                // en is labelled English there too.
                                String languageLocale = SettingsStore.getSwitchLanguage(SettingActivity.this);
                                if(!"en".equals(languageLocale)){
                                    SettingsStore.setSwitchLanguage(SettingActivity.this, "en");
                                    startActivity(new Intent(SettingActivity.this, SettingActivity.class));
                                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                    RingtoneApplication.getInstance().onLanguageChanged();
                                    finish();
                                }
                            }
                        }
                    }
                }).show();
                break;
            case R.id.setting_about_terms_click:
                // The terms and privacy rows each hand a fixed web address to AppUtils.openUrl.
                AppUtils.openUrl(SettingActivity.this, "https://app-legal.example/terms");
                break;
            case R.id.setting_about_privacy_click:
                AppUtils.openUrl(SettingActivity.this, "https://app-legal.example/privacy");
                break;
            case R.id.setting_about_rate_click:
                // The rate row opens this app's own package name through AppUtils.openInMarket.
                AppUtils.openInMarket(SettingActivity.this, getPackageName());
                break;
            case R.id.setting_about_invites_click:
                try {
                    // Builds a plain-text share whose subject and body come from string resources,
                    // then wraps it in a system chooser titled with share_aiocaller.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                    // Both the inner intent and the chooser carry FLAG_ACTIVITY_NEW_TASK;
                    // startActivity launches only the chooser.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent shareIntent = Intent.createChooser(intent, getResources().getString(R.string.share_aiocaller));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /** Stores the new language and restarts this screen if it differs from the current one. */
    private void setLanguage(final String new_lang){
        // Called with the codes es, pt, in, ur, bn, am, hi, zh and zh-TW. For example, with es
        // stored and new_lang es, nothing happens; with en stored and new_lang pt, pt is stored
        // and the screen restarts.
        String language = SettingsStore.getSwitchLanguage(SettingActivity.this);
        if(!new_lang.equals(language)){

            SettingsStore.setSwitchLanguage(SettingActivity.this, new_lang);
            startActivity(new Intent(SettingActivity.this, SettingActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // The application is notified after the new instance is started and before this one
            // finishes.
            RingtoneApplication.getInstance().onLanguageChanged();
            finish();
        }
    }
}
