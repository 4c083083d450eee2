/*
 * Binds each Comment to list_item_comment: time, user name, text, an avatar image loaded at header
 * size, and a star rating. No views are registered for Rx clicks, so onRxViewClick has nothing to
 * handle.
 */
package com.zenneza.c12student.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.views.CustomImageView;
import com.zenneza.c12student.views.StarView;

import java.util.List;

public class CommentAdapter extends BaseAdapter<Comment> {

    public CommentAdapter(List<Comment> list) {
        super(R.layout.list_item_comment, list);
    }

    @Override
    public void onRxViewClick(View v) {

    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        helper.setText(R.id.comment_time_tv, item.time);
        helper.setText(R.id.comment_user_name_tv, item.displayName);
        helper.setText(R.id.comment_content_tv, item.content);
        CustomImageView imageView = (CustomImageView) helper.getView(R.id.comment_header_iv);
        imageView.setImagePathAndSize(item.userHeaderUrl, CustomImageView.headerSize);
        StarView starView = (StarView) helper.getView(R.id.comment_star_view);
        // StarView renders the comment's star value.
        starView.setStar(item.star);
    }
}
