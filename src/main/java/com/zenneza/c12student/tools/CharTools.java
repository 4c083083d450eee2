package com.zenneza.c12student.tools;

import java.nio.charset.StandardCharsets;

public class CharTools {

    /**
     * Percent-encodes the UTF-8 bytes of each non-ASCII character and keeps ASCII as it is.
     */
    public static String Utf8URLencode(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                result.append(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
                for (byte b : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    result.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            }
        }
        return result.toString();
    }
}
