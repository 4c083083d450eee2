/*
 * Base for tab pages: each holds a title and a menu item id, must handle onTabSelected, and may
 * handle onTabUnselected, which does nothing here. It also sets the inherited mMobclickAgent flag
 * from isMobclickAgent, which subclasses override to enable it.
 */
package com.zenneza.c12student.fragment.base;

import android.os.Bundle;

public abstract class TabFragment extends BaseFragment {

    private String mTitle = null;
    private int mItemId = 0;

    public void setTitle(String title){
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setItemId(int menuItemId){
        mItemId = menuItemId;
    }

    public int getItemId(){
        return mItemId;
    }

    public abstract void onTabSelected();

    public void onTabUnselected(){

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMobclickAgent = isMobclickAgent();
    }

    /**
     * 是否需要系统友盟统计点击，有些页面不需要。
     */
    public boolean isMobclickAgent(){
        return false;
    }

}
