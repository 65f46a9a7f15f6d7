/*
 * Converts a string to Base64 of its UTF-8 bytes and back, using Android's Base64 with NO_WRAP so
 * the encoded text has no line breaks.
 */
package app.config.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

    public static String encode(String str)
            throws UnsupportedEncodingException {
        byte[] bytes = str.getBytes("utf-8");
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decode(String str)
            throws UnsupportedEncodingException {
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        return new String(bytes, "utf-8");
    }
}
