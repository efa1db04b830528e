package com.lorranix.freeringtones.util;

import android.util.Base64;

/**
 * Base64 decoding of the server replies that TextCodec has shifted back.
 */
public class Decoder {
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
