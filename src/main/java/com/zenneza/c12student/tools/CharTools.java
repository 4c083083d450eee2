/*
 * Thin wrapper that passes the text straight to Common.encodeUtf8.
 */
package com.zenneza.c12student.tools;

public class CharTools {

    public static String Utf8URLencode(String text) {
        return Common.encodeUtf8(text);
    }
}
