/*
 * Keeps the running Application in a static field for getInstance and getAppContext, starts xUtils
 * and FileDownloader, hands OkHttpUtils a shared OkHttp client and applies the stored language to
 * the app's resources. Screens register with addActivity. After a new language has been saved in
 * SettingsStore, onLanguageChanged applies it and recreates each registered activity that is still
 * alive.
 */
package com.lorranix.freeringtones;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.liulishuo.filedownloader.FileDownloader;
import com.lorranix.freeringtones.net.tls.TlsSocketFactory;
import com.lorranix.freeringtones.util.SettingsStore;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.xutils.x;

public class RingtoneApplication extends Application {

    private static RingtoneApplication instance;

    /**
     * Activities to rebuild when the language changes. Weak, so a closed activity is not kept.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();

    public static RingtoneApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so code that the later steps reach can already call
        // getInstance or getAppContext.
        instance = this;
        x.Ext.init(this);
        FileDownloader.setup(this);
        initHttpClient();
        applyLanguage();
    }

    /**
     * HTTPS sockets of the shared client enable TLSv1.2/1.3 only, through TlsSocketFactory.
     */
    private void initHttpClient() {
        try {
            // A default factory given a null KeyStore trusts the platform's installed CA
            // certificates. The first manager is cast to X509TrustManager because OkHttp's
            // sslSocketFactory takes it together with the socket factory.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is offered; a null SecureRandom takes the
            // default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager)
                    .build();
            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception e) {
            // A failure is only printed: onCreate goes on and OkHttpUtils is not given this
            // client.
            e.printStackTrace();
        }
    }

    /**
     * Sets the stored language (e.g. "pt" or "zh-TW") as the locale of the app's resources.
     */
    private void applyLanguage() {
        String language = SettingsStore.getSwitchLanguage(this);
        String[] parts = language.split("-");
        // "zh-TW" splits into language zh and country TW; "pt" has no dash, gives one part and so
        // a language-only locale.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // This updates the application's resources only; activities already on screen keep their
        // old text until they are recreated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Applies the newly stored language and recreates every added activity still open.
     */
    public void onLanguageChanged() {
        // Applied first, so the activities recreated below load their text in the new locale.
        applyLanguage();
        // Loops over a copy because dead references are removed from activities inside the loop,
        // which would otherwise throw ConcurrentModificationException.
        for (WeakReference<Activity> ref : new ArrayList<>(activities)) {
            Activity activity = ref.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                activities.remove(ref);
            } else {
                activity.recreate();
            }
        }
    }
}
