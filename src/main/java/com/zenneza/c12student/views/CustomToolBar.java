/*
 * A title bar built from a layout with a back button, a title, a row of right-hand menu items and
 * a shadow with a divider. XML attributes set the title color and text, hide the back button and
 * center the title. Clicks on the back button and on added menu items go through RxViewClickHolder
 * to onRxViewClick, which reports them to OnToolBarClickListener as BACK or as the id stored in
 * the item's tag. setBackgroundAlpha fades the background, drops the shadow while the bar is
 * translucent and switches to an alternate title past half opacity. release restores the drawable
 * alpha and releases the click holder.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.ShadowLayout;
import com.mikepenz.iconics.view.IconicsImageView;
import com.zenneza.c12student.R;
import com.zenneza.c12student.rx.RxViewClickHolder;
import com.zenneza.c12student.tools.ViewTools;

public class CustomToolBar extends FrameLayout implements RxViewClickHolder.OnRxViewClickListener {

    private TextView mTitleTextView = null;
    private OnToolBarClickListener mToolBarClickListener = null;
    /**
     * Reported for the back button; menu ids passed to addRightMenu or addRightMenuIcon can be
     * told apart from it only if they differ from -1.
     */
    public static final int BACK = -1;
    private View mViewContainer = null;
    private View mDividerView = null;
    private LinearLayout mMenuViewContainer = null;
    private ShadowLayout mShadowLayout = null;
    /**
     * Read once from resources and used as the height of every menu item added later.
     */
    private int mToolBarHeight = 0;
    /**
     * Created lazily by setBackgroundAlpha and reused, with its alpha changed in place on each
     * call.
     */
    private Drawable mDrawable = null;
    /**
     * The last alpha applied, from 0 to 255; getBackgroundAlpha returns it.
     */
    private int mAlpha = 255;
    private String mAlphaTitle = null;
    private String mTitle = null;
    /**
     * True while the title shows mTitle and false while it shows the alternate title; it flips
     * only when alpha crosses 127, so the text is not reset on every call.
     */
    private boolean mIsCommonTitleText = true;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyle) {
        // The two shorter constructors chain here, so initToolBar runs once for each instance.
        super(context, attrs, defStyle);
        initToolBar(context, attrs);
    }

    /**
     * Field initializers run after super() and before the rest of the constructor, so this holder
     * exists by the time initToolBar registers the back view.
     */
    private final RxViewClickHolder mRxViewClickHolder = new RxViewClickHolder(this);

    private void initToolBar(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.custom_tool_bar, this);
        setId(R.id.toolbar);
        mToolBarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbarHeight);
        mTitleTextView = (TextView) findViewById(R.id.toolbar_title);
        View backView = findViewById(R.id.toolbar_back);
        mRxViewClickHolder.addRxViewClick(backView);
        mViewContainer = findViewById(R.id.toolbar_content);
        mShadowLayout = (ShadowLayout) findViewById(R.id.toolbar_ShadowLayout);
        mMenuViewContainer = (LinearLayout) findViewById(R.id.toolbar_menu_content);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomToolBar);

            int textColor = ta.getColor(R.styleable.CustomToolBar_ctb_3_titleColor, Color.WHITE);
            // White is both the default and a no-op, so a white attribute keeps the text color
            // from the layout.
            if (textColor != Color.WHITE) {
                mTitleTextView.setTextColor(textColor);
            }

            mTitle = ta.getString(R.styleable.CustomToolBar_ctb_2_title);
            // With no title attribute, mTitle stays null and the layout's text is kept.
            if (mTitle != null) {
                mTitleTextView.setText(mTitle);
            }

            // 是否显示返回键
            boolean isShowBack = ta.getBoolean(R.styleable.CustomToolBar_ctb_0_showBack, true);
            if (!isShowBack) {
                backView.setVisibility(View.GONE);
            }
            boolean titleIsCenter = ta.getBoolean(R.styleable.CustomToolBar_ctb_5_titleCenter, false);
            if (titleIsCenter) {
                // The padding is removed so that Gravity.CENTER centers the title across the full
                // width.
                mTitleTextView.setPadding(0, 0, 0, 0);
                mTitleTextView.setGravity(Gravity.CENTER);
            }
            ta.recycle();
        }

        mDividerView = findViewById(R.id.toolbar_divider);
        // The divider is hidden on devices older than KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mDividerView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        // The resolved String is kept so setBackgroundAlpha can restore it, while the display uses
        // getText so that styled resource text keeps its spans.
        mTitle = getContext().getString(resId);
        mTitleTextView.setText(getContext().getText(resId));
    }

    public void setOnToolBarClickListener(OnToolBarClickListener toolBarClickListener) {
        mToolBarClickListener = toolBarClickListener;
    }

    public void setTransparent() {
        // Color 0 is fully transparent; mAlpha becomes 0, but the cached mDrawable is left
        // unchanged.
        mDividerView.setBackgroundColor(0);
        mViewContainer.setBackgroundColor(0);
        ViewTools.setShadowColor(mShadowLayout, 0);
        mAlpha = 0;
    }

    public void setBackgroundAlpha(int alpha) {
        if (mDrawable == null) {
            // The same drawable instance backs both the container and the divider, so one setAlpha
            // call fades both.
            mDrawable = getResources().getDrawable(R.color.transparent_title_primary_color);
        }
        mDrawable.setAlpha(alpha);
        mViewContainer.setBackgroundDrawable(mDrawable);
        mViewContainer.invalidate();
        mDividerView.setBackgroundDrawable(mDrawable);
        mDividerView.invalidate();

        // 不完全不透明时去掉阴影
        ShadowLayout shadowLayout;
        // Any alpha below 255 hides the shadow and exactly 255 restores its color; values above
        // 255 match neither branch and leave the shadow as it is.
        if (alpha < 255) {
            shadowLayout = (ShadowLayout) findViewById(R.id.toolbar_ShadowLayout);
            ViewTools.setShadowColor(shadowLayout, 0);
            shadowLayout.invalidateShadow();
        } else if (alpha == 255) {
            shadowLayout = (ShadowLayout) findViewById(R.id.toolbar_ShadowLayout);
            ViewTools.setShadowColor(shadowLayout, getResources().getColor(R.color.color_shadow_title));
            shadowLayout.invalidateShadow();
        }

        // With the threshold at 127, alpha 128 switches to mAlphaTitle, or to mTitle if no
        // alternate title is set, and alpha 127 goes back to mTitle; the flag stops repeated
        // setText calls on the same side of the threshold.
        if (alpha > 127) {
            if (mIsCommonTitleText) {
                if (!TextUtils.isEmpty(mAlphaTitle)) {
                    mTitleTextView.setText(mAlphaTitle);
                } else {
                    mTitleTextView.setText(mTitle);
                }
                mIsCommonTitleText = false;
            }
        } else {
            if (!mIsCommonTitleText) {
                mIsCommonTitleText = true;
                mTitleTextView.setText(mTitle);
            }
        }
        mAlpha = alpha;
    }

    public void setBackgroundAlphaTitle(String title) {
        // Stored only; it is shown the next time setBackgroundAlpha switches from the normal
        // title.
        mAlphaTitle = title;
    }

    public void release() {
        // Resets the reused background drawable to full alpha.
        if (mDrawable != null) {
            mDrawable.setAlpha(255);
        }
        mRxViewClickHolder.release();
    }

    public int getBackgroundAlpha() {
        return mAlpha;
    }

    public void addRightMenu(String menu, int id) {
        // Inflated without a parent, then added after the existing items at the bar's height; the
        // id is kept as the tag so onRxViewClick can read it back.
        View menuView = inflate(getContext(), R.layout.tool_bar_menu_view, null);
        TextView menuTextView = (TextView) menuView.findViewById(R.id.toolbar_menu_tv);
        menuTextView.setText(menu);
        menuTextView.setTag(id);
        mRxViewClickHolder.addRxViewClick(menuTextView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mToolBarHeight);
        mMenuViewContainer.addView(menuView, layoutParams);
    }

    public void addRightMenuIcon(String menuIcon, int id) {
        View menuView = inflate(getContext(), R.layout.tool_bar_menu_icon_view, null);
        IconicsImageView iconView = (IconicsImageView) menuView.findViewById(R.id.toolbar_menu_icon);
        // The icon is given by its Iconics name string.
        iconView.setIcon(menuIcon);
        iconView.setTag(id);
        mRxViewClickHolder.addRxViewClick(iconView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mToolBarHeight);
        mMenuViewContainer.addView(menuView, layoutParams);
    }

    @Override
    public void onRxViewClick(View view) {
        // The back view is matched by its id; any other click is a menu item and is reported only
        // when its tag is an Integer.
        switch (view.getId()) {
            case R.id.toolbar_back:
                if (mToolBarClickListener != null) {
                    mToolBarClickListener.onToolBarClick(BACK);
                }
                break;
            default:
                if (mToolBarClickListener != null && view.getTag() instanceof Integer) {
                    mToolBarClickListener.onToolBarClick((int) view.getTag());
                }
                break;
        }
    }

    /**
     * Receives BACK or the id given when the menu item was added.
     */
    public interface OnToolBarClickListener {
        public void onToolBarClick(int id);
    }
}
