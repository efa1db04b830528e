/*
 * Static helpers used across the app. They cover a device ID and signed session token, package
 * version lookup, language and right-to-left checks, opening Play Store or browser pages, filename
 * cleanup, and mapping indexes or category names to drawable resources. Most methods catch their
 * own exceptions and return a default such as "", null or 0 instead of throwing. getSessionToken
 * joins getDeviceId with a time offset kept in SettingsStore and passes both to RequestSigner.
 */
package com.lorranix.freeringtones.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.boom.RequestSigner;
import com.lorranix.freeringtones.R;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.util.SettingsStore;
import com.lorranix.freeringtones.util.StringHasher;

import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Returns "" if any step throws; otherwise it returns the StringHasher hash of the joined
     * values.
     */
    public static String getDeviceId() {

        String strDeviceID = "";

        try {
            String androidID = Settings.System.getString(RingtoneApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidID == null)
                androidID = "";
            String fingerprint = Build.FINGERPRINT;
            if (fingerprint == null)
                fingerprint = "";
            String serial = Build.SERIAL;
            if (serial == null)
                serial = "";
            // Null parts have already become "", so the concatenation order is ANDROID_ID, serial,
            // fingerprint with no separators.
            strDeviceID = androidID + serial + fingerprint;
            strDeviceID = StringHasher.hash(strDeviceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDeviceID;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {

        String name = null;

        String packName = context.getPackageName();

        try {
            name = context.getPackageManager().getPackageInfo(packName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {

        int code = 0;

        String packName = context.getPackageName();

        try {
            code = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    public static String getSessionToken(Context context) {

        // Current time in seconds, shifted by the stored value. Example: a clock of 1,000,000 s
        // and a stored value of 200 sign "999800".
        long timeNow = System.currentTimeMillis() / 1000;
        timeNow -= SettingsStore.getMidTime(context);

        return RequestSigner.sign(context, String.valueOf(timeNow), AppUtils.getDeviceId());
    }

    /**
     * Reads the JVM default locale's language code, for example "en", and returns "" on failure.
     */
    public static String getLanguage2() {

        String lang2 = "";

        try {
            Locale locale = Locale.getDefault();
            lang2 = locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lang2;
    }

    /**
     * Checks the language saved in SettingsStore, not the device locale. It is always false below
     * API 17, where platform right-to-left layout begins, and also false when no language is
     * saved.
     */
    public static Boolean isRtlLanguage(Context context) {

        boolean result = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            String locale = SettingsStore.getSwitchLanguage(context);
            if ((locale == null) || ("".equals(locale))) {
                result = false;
            } else {
                switch (locale) {
                    case "ar":
                    // "iw" is Java's legacy code for Hebrew, which Locale still reports.
                    case "iw":
                    case "fa":
                    case "ur":
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Tries the Play Store's own link handler first. If that package has no launch intent, the
     * null result makes setComponent throw, and control falls through to the web URL.
     */
    public static void openInMarket(Context context, String packageName) {

        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // NEW_TASK is required when context is not an Activity, such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Play Store app missing or not launchable: fall back to the web page
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void openUrl(Context context, String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 and every multiple of 6 map to pink, and 1 to 5 cycle through the other colors. For
     * example, 7 % 6 = 1 gives red. A negative index yields a negative remainder, which falls to
     * the pink default.
     */
    public static int getCircleBackground(int circleIndex) {

        int resId;
        if (circleIndex == 0) {
            resId = R.drawable.bg_icon_circle_pink;
        } else {
            switch (circleIndex % 6) {
                case 1:
                    resId = R.drawable.bg_icon_circle_red;
                    break;
                case 2:
                    resId = R.drawable.bg_icon_circle_blue;
                    break;
                case 3:
                    resId = R.drawable.bg_icon_circle_cyanblue;
                    break;
                case 4:
                    resId = R.drawable.bg_icon_circle_green;
                    break;
                case 5:
                    resId = R.drawable.bg_icon_circle_light_green;
                    break;
                default:
                    resId = R.drawable.bg_icon_circle_pink;
                    break;
            }
        }

        return resId;
    }

    /**
     * Matches any of \ / : * ? " < > |. Each match is removed, so "a/b:c?.mp3" becomes "abc.mp3".
     */
    private static Pattern ILLEGAL_FILENAME_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");

    public static String sanitizeFileName(String fileName) {
        return (fileName == null) ? null : ILLEGAL_FILENAME_PATTERN.matcher(fileName).replaceAll("");
    }

    /**
     * A null or unrecognized category keeps the pink circle background as its icon.
     */
    public static int getCategoryIcon(String category) {

        int iconResId = R.drawable.bg_icon_circle_pink;

        if ("animals".equals(category)) {
            iconResId = R.drawable.category_animal;
        } else if ("alarm".equals(category)) {
            iconResId = R.drawable.category_alarm;
        } else if ("classical".equals(category)) {
            iconResId = R.drawable.category_classical;
        } else if ("funny".equals(category)) {
            iconResId = R.drawable.category_funny;
        } else if ("halloween".equals(category)) {
            iconResId = R.drawable.category_halloween;
        } else if ("bollywood".equals(category)) {
            iconResId = R.drawable.category_bolly;
        } else if ("christmas".equals(category)) {
            iconResId = R.drawable.category_chris;
        } else if ("sound-effects".equals(category)) {
            iconResId = R.drawable.category_effect;
        }

        return iconResId;
    }
}
