// Stand-in for BottomBarIconics, a project-modified bar of com.roughike:bottom-bar: no registry
// serves the library and the modified class can't be had. Written from MainFragment, its only
// user, with only what it calls.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Takes the place of a view in its parent and shows it above a strip of tabs, one per menu item
 * (icon and title). Each tab is a plain clickable view whose id is its menu item's id.
 */
public class BottomBarIconics extends LinearLayout implements View.OnClickListener {

    private static final String STATE_SELECTED_TAB = "bottom_bar_selected_tab";

    private final LinearLayout mTabStrip;

    private OnMenuTabClickListener mListener = null;

    private int mSelectedTab = 0;

    private BottomBarIconics(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setBackgroundColor(Color.WHITE);
    }

    /**
     * @param view               a child of its parent, not the layout root: the bar takes its
     *                           place, with its layout params, and holds it above the tabs
     * @param savedInstanceState what onSaveInstanceState wrote, to select the same tab again; may
     *                           be null
     */
    public static BottomBarIconics attach(View view, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewAt(index);
        BottomBarIconics bar = new BottomBarIconics(view.getContext());
        bar.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        int height = Math.round(56 * bar.getResources().getDisplayMetrics().density);
        bar.addView(bar.mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        parent.addView(bar, index, params);
        if (savedInstanceState != null) {
            bar.mSelectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB);
        }
        return bar;
    }

    /**
     * The tabs always share the width equally here, so there is no limit to apply.
     */
    public void setMaxFixedTabs(int count) {
    }

    /**
     * Builds one tab per item of the menu, in its order.
     */
    public void setItems(@MenuRes int menuRes) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.inflate(menuRes);
        Menu menu = popupMenu.getMenu();
        mTabStrip.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            mTabStrip.addView(createTab(menu.getItem(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(mSelectedTab);
    }

    private View createTab(MenuItem item) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setId(item.getItemId());
        tab.setOnClickListener(this);
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(item.getIcon());
        tab.addView(icon);
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setTextSize(12);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View tab) {
        int index = mTabStrip.indexOfChild(tab);
        if (index == mSelectedTab) {
            if (mListener != null) {
                mListener.onMenuTabReSelected(tab.getId());
            }
        } else {
            selectTab(index);
            if (mListener != null) {
                mListener.onMenuTabSelected(tab.getId());
            }
        }
    }

    /**
     * The selected tab is drawn in full, the others faded.
     */
    private void selectTab(int index) {
        mSelectedTab = index;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setSelected(i == index);
            tab.setAlpha(i == index ? 1f : 0.5f);
        }
    }

    /**
     * Keeps the selected tab for attach.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_TAB, mSelectedTab);
    }

    public void hide() {
        mTabStrip.setVisibility(GONE);
    }

    public void show() {
        mTabStrip.setVisibility(VISIBLE);
    }
}
