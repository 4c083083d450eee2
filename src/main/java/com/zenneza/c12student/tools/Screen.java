/*
 * Screen-size helper reading the context's display metrics, in pixels, not dp.
 */
package com.zenneza.c12student.tools;

import android.content.Context;

public class Screen {

    /**
     * The display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
