/*
 * A RecyclerView holder that inflates the hint row layout without attaching it to the parent and
 * sets the text of its single text view.
 */
package com.zenneza.c12student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenneza.c12student.R;

public class ListItemHintView extends RecyclerView.ViewHolder {
    private TextView mTextView = null;

    public ListItemHintView(ViewGroup viewGroup) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_hint_view, viewGroup, false));
        // Looked up once here, so setText needs no view search on each bind.
        mTextView = (TextView)itemView.findViewById(R.id.list_item_hint_text_view);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
