/*
 * Callback that passes the clicked view together with an arbitrary data object.
 */
package com.zenneza.c12student.views;

import android.view.View;

public interface OnDataClickListener {
    public void onDataClick(View clickView, Object data);
}
