/*
 * Item tap callback; the adapters shown pass -1 as pos along with the item object.
 */
package com.zenneza.c12student.adapter;

public interface OnItemClickListener {
    void onItemClick(int pos, Object obj);
}
