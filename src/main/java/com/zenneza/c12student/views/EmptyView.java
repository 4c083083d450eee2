/*
 * A vertical, horizontally centered placeholder that fills its parent and shows a message above or
 * beside an image from its layout. Each setter writes the text, decides whether the image shows
 * and makes the whole view visible. The error variants follow the same path but show the image by
 * default. The click listener goes on the image only.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneza.c12student.R;

public class EmptyView extends LinearLayout {

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }


    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private TextView mTextView = null;
    private ImageView mImageView = null;

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.empty_view, this);
        // These params apply until a parent adds the view with params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTextView = (TextView) findViewById(R.id.empty_view_tv);
        mImageView = (ImageView) findViewById(R.id.empty_view_iv);

    }

    public void setEmptyText(String content, boolean showFailImage) {
        mTextView.setText(content);
        // INVISIBLE rather than GONE keeps the image's space, so the text does not shift when the
        // image is hidden.
        mImageView.setVisibility(showFailImage ? VISIBLE : INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void setEmptyText(String content) {
        setEmptyText(content, false);
    }

    public void setEmptyTextAndImg(String content, int imgResId) {
        mTextView.setText(content);
        mImageView.setVisibility(VISIBLE);
        // The image is made visible whatever state earlier calls left it in.
        mImageView.setImageResource(imgResId);
        setVisibility(VISIBLE);
    }

    public void setErrorMsg(String errMsg) {
        setErrorMsg(errMsg, true);
    }

    public void setErrorMsg(String errMsg, boolean showFailImage) {
        setEmptyText(errMsg, showFailImage);
    }

    public void setOnErrorClickListener(View.OnClickListener onClickListener) {
        // Only the image receives this listener, and an invisible image gets no touch events.
        mImageView.setOnClickListener(onClickListener);

    }
}
