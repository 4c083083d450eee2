/*
 * Tab fragment whose layout must contain a CustomToolBar with id toolbar; it listens to that
 * toolbar, closes itself on BACK and releases the toolbar in onDestroy.
 */
package com.zenneza.c12student.fragment.base;

import android.view.View;

import com.zenneza.c12student.R;
import com.zenneza.c12student.views.CustomToolBar;

public abstract class TabToolBarFragment extends TabFragment implements CustomToolBar.OnToolBarClickListener{


    protected CustomToolBar mCustomToolBar = null;

    @Override
    public void initRootView(View v) {
        super.initRootView(v);

        View toolbar = v.findViewById(R.id.toolbar);
        // instanceof is also false for null, so a layout without a toolbar view throws here too.
        if (!(toolbar instanceof CustomToolBar)) {
            throw new RuntimeException("TabToolBarFragment must use CustomToolBar");
        }

        mCustomToolBar = (CustomToolBar) toolbar;
        mCustomToolBar.setOnToolBarClickListener(this);

    }

    public CustomToolBar getCustomToolBar() {
        return mCustomToolBar;
    }

    @Override
    public void onToolBarClick(int id) {
        if(id == CustomToolBar.BACK) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if(mCustomToolBar!=null){
            mCustomToolBar.release();
        }
        super.onDestroy();
    }
}
