package com.android.boom;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the app's protection library: the request stamp the content server checks,
 * time + "." + lowercase hex SHA-1 of (time + ":" + uid).
 */
public class RequestSigner {

    public static String sign(Context context, String time, String uid) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((time + ":" + uid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return time + "." + hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
