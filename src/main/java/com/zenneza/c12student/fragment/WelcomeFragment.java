/*
 * Shows the welcome layout and, 1500 ms after the activity is created, replaces itself in
 * main_root_view with MainFragment, tagged with MainFragment's simple class name.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.zenneza.c12student.R;
import com.zenneza.c12student.fragment.base.BaseFragment;

public class WelcomeFragment extends BaseFragment {

    private Handler mHandler = new Handler();

    public static WelcomeFragment newInstance(){
        return new WelcomeFragment();
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                FragmentTransaction fragmentTransaction  = getFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.main_root_view, MainFragment.newInstance(), MainFragment.class.getSimpleName());
                // commitAllowingStateLoss lets the swap go through even if the activity's state
                // was saved before the delay ended.
                fragmentTransaction.commitAllowingStateLoss();

            }
        },1500);
    }

    @Override
    public void onDestroy() {
        // Leaving within the 1500 ms drops the pending hand-over, as WelcomeActivity does.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
