/*
 * Hosts four tab pages in a ViewPager that is switched by a bottom bar. onFirstActivityCreated
 * first builds the page list with initFragment, then wires the pager adapter, the bottom bar and
 * the page listener in that order. A bottom-bar tab selection is turned into a pager index. The
 * current index is saved under INDEX and restored when the fragment is recreated. The clsss and
 * titles arrays are parallel, so position i in each describes the same page.
 */
package com.zenneza.c12student.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.roughike.bottombar.BottomBarIconics;
import com.roughike.bottombar.OnMenuTabClickListener;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.TabFragmentPagerAdapter;
import com.zenneza.c12student.fragment.base.BaseFragment;
import com.zenneza.c12student.fragment.base.TabFragment;
import com.zenneza.c12student.tools.WeakHandler;

import java.util.ArrayList;

public class MainFragment extends BaseFragment implements OnMenuTabClickListener, WeakHandler.WeakHandlerHolder, ViewPager.OnPageChangeListener {

    public static final String INDEX = "index";

    /**
     * Order fixes each page's pager position (0 to 3), which must match titles and the index
     * switch in onMenuTabSelected.
     */
    public static final Class<?>[] clsss = new Class<?>[]{
            CourseFragment.class,
            ExamFragment.class,
            MessageFragment.class,
            MineFragment.class};

    public static final String[] titles = new String[]{"预约课程", "约考", "消息", "我的"};

    /**
     * Filled only by initFragment and handed to the pager adapter, so its order is the page order.
     */
    private ArrayList<TabFragment> mFragmentList;

    private BottomBarIconics mBottomBar = null;

    private TabFragmentPagerAdapter mPagerAdapter = null;

    private ViewPager mViewPager;

    private boolean mIsBack = false;

    private WeakHandler mWeakHandler = null;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        initFragment();
        mViewPager = (ViewPager) getRootView().findViewById(R.id.main_tab_viewpager);
        // Uses the same fragment manager that initFragment searched, so pages found there and
        // pages newly created end up in one adapter.
        mPagerAdapter = new TabFragmentPagerAdapter(getFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        setFragmentContentId(R.id.bottom_bar);
        // Passing savedInstanceState lets the bar restore the state it wrote in
        // onSaveInstanceState.
        mBottomBar = BottomBarIconics.attach(getRootView().findViewById(R.id.content_view), savedInstanceState);
        mBottomBar.setMaxFixedTabs(4);
        mBottomBar.setItems(R.menu.bottombar_menu);
        mBottomBar.setOnMenuTabClickListener(this);
        Color.parseColor("#FF0000");
        mWeakHandler = new WeakHandler(this);
        // On first creation there is no saved index, so the pager stays on page 0.
        if (savedInstanceState != null){
            mViewPager.setCurrentItem(savedInstanceState.getInt(INDEX));
        }
        // The listener is attached after the saved page is restored.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_main;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The index is stored before the bottom bar adds its own state to the same bundle.
        outState.putInt(INDEX, mViewPager.getCurrentItem());
        mBottomBar.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clearing an existing list keeps a repeated call from adding every page twice.
     */
    private void initFragment() {
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<>();
        } else {
            mFragmentList.clear();
        }
        Fragment fragment;
        for (int i = 0; i < clsss.length; i++) {
            // A page that already exists in the fragment manager under the name built from the
            // pager id and position i is reused, not duplicated.
            fragment = getFragmentManager().findFragmentByTag(DriveApplication.makeFragmentName(R.id.main_tab_viewpager, i));
            if (fragment == null) {
                fragment = Fragment.instantiate(getActivity(), clsss[i].getName(), null);
            }
            if (fragment != null) {
                ((TabFragment) fragment).setTitle(titles[i]);
                mFragmentList.add((TabFragment) fragment);
            }
        }
    }

    //**********************************************************************************************
    // bottom bar feature(Begin)
    //**********************************************************************************************

    @Override
    public void onMenuTabSelected(@IdRes int menuItemId) {
        // An id that matches no case keeps the default 0, the first tab. For example, bb_menu_msg
        // gives 2, the third page.
        int index = 0;
        switch (menuItemId) {
            case R.id.bb_menu_course:
                index = 0;
                break;
            case R.id.bb_menu_exam:
                index = 1;
                break;
            case R.id.bb_menu_msg:
                index = 2;
                break;
            case R.id.bb_menu_mine:
                index = 3;
                break;
        }
        // Passing false switches pages without the scroll animation.
        mViewPager.setCurrentItem(index, false);
    }

    @Override
    public void onMenuTabReSelected(@IdRes int menuItemId) {
    }

    /**
     * Public so other code can hide or show the bottom bar while this fragment stays active.
     */
    public void hideView() {
        mBottomBar.hide();
    }

    public void showView() {
        mBottomBar.show();
    }

    private void restoreViewState() {
        mBottomBar.show();
    }

    //**********************************************************************************************
    // bottom bar feature(End)
    //**********************************************************************************************

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
