package com.zenneza.c12student.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenneza.c12student.fragment.base.TabFragment;

import java.util.ArrayList;

/**
 * The main tabs as pages. The default item ids (the positions) keep the fragments' tags at
 * DriveApplication.makeFragmentName(pagerId, position), where MainFragment looks for them.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<TabFragment> mFragmentList;

    public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<TabFragment> list) {
        super(fm);
        mFragmentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
