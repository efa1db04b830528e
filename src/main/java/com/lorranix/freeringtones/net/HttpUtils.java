/*
 * Posts form parameters synchronously through OkHttpUtils and returns the response body passed
 * through TextCodec.unscramble, so callers receive decoded text, not the raw body.
 */
package com.lorranix.freeringtones.net;

import com.lorranix.freeringtones.util.TextCodec;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class HttpUtils {
    public static String post(String url, Map<String ,String> params)
            throws IOException{
        Response response = OkHttpUtils.post().url(url)
                .params(params)
                .build().execute();
        return TextCodec.unscramble(response.body().string());
    }
}
