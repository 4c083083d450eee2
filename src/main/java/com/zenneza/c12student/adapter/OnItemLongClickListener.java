/*
 * Long-press callback; the teacher adapters pass -1 as pos along with the Teacher.
 */
package com.zenneza.c12student.adapter;

public interface OnItemLongClickListener {
    void onItemLongClick(int pos, Object obj);
}
