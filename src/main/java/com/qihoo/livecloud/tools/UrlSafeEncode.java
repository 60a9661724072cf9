package com.qihoo.livecloud.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * URL-safe Base64 of the UTF-8 bytes, without padding or line breaks: the wire encoding of the
 * report values.
 */
public class UrlSafeEncode {

    public static String encode(String s) {
        // Null encodes as an empty string. Padding is dropped, so "hi" gives "aGk" rather than
        // "aGk=".
        if (s == null) {
            return "";
        }
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
