package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the okhttputils library (com.zhy.http.okhttp): form POSTs handed on to okhttp3.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    public static synchronized void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * The client given to initClient, or a default one built on first use.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Offers only form POST; the library also has get(), postString() and postFile().
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
