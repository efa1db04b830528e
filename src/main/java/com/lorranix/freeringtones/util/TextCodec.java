/*
 * Turns scrambled text back into plain text. Each letter or digit is shifted down by its index
 * modulo 10 within a ring running 0–9, A–Z, a–z, while other characters pass through unchanged.
 * The result is then Base64-decoded; a null input throws.
 */
package com.lorranix.freeringtones.util;

import android.util.Base64;

public class TextCodec {
    /**
     * 解密方法
     *
     * @return String 返回解密后的字符串
     */
    public static String unscramble(String s) {
        char[] sArr = s.toCharArray();
        StringBuilder returnStr = new StringBuilder();
        for (int i = 0; i < sArr.length; i++) {
            int d;
            if (((s.charAt(i) >= 48 && s.charAt(i) <= 57)
                    || (s.charAt(i) >= 65 && s.charAt(i) <= 90)
                    || (s.charAt(i) >= 97 && s.charAt(i) <= 122))) {

                // Example: 'B' at index 3 gives 66 − 3 = 63, which falls below 'A', so it wraps to
                // '9' − 2 + 1 = '8'.
                if ((s.charAt(i) - i % 10 < 48)) {
                    d = ('z' - ('0' - (s.charAt(i) - i % 10)) + 1);
                } else if (s.charAt(i) >= 65 && (s.charAt(i) - i % 10 < 65)) {
                    d = ('9' - ('A' - (s.charAt(i) - i % 10)) + 1);
                } else if ((s.charAt(i) >= 97 && (s.charAt(i) - i % 10 < 97))) {
                    d = ('Z' - ('a' - (s.charAt(i) - i % 10)) + 1);
                } else {
                    d = (s.charAt(i) - (i % 10));
                }
            } else {
                d = s.charAt(i);
            }

            try {
                // String.valueOf(d) gives the decimal code, such as "56", which splitToChars turns
                // back into the single char '8'.
                returnStr.append(splitToChars(String.valueOf(d)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays empty if Base64 decoding fails, so callers receive "" rather than an exception.
        String str = "";
        try {
            // new String decodes the bytes with the platform default charset.
            str = new String(Base64.decode(String.valueOf(returnStr), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Splits on commas and appends each parsed number as a char, e.g. "72,105" gives "Hi". A
     * non-numeric part stops the loop, and the chars built so far are returned.
     */
    public static String splitToChars(String str) {
        StringBuffer stringBuffer = null;
        try {
            stringBuffer = new StringBuffer();
            String[] split = str.split(",");
            for (int i = 0; i < split.length; i++) {
                stringBuffer.append((char) (Integer.parseInt(split[i])));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
}
