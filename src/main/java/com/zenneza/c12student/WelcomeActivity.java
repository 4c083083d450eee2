/*
 * Shows a splash screen and, after 1.5 seconds, either reveals a three-page guide pager or moves
 * on to the main or login screen. onCreate builds the guide pages only while the preference flag
 * asks for the guide, and it keeps the pager hidden. The delayed runnable, posted through the weak
 * handler, checks the same flag again and then either makes the pager visible or launches the next
 * screen. The button on the last guide page clears the flag, so later starts skip the guide.
 * onDestroy removes the pending runnable so it cannot fire after the activity is gone.
 */
package com.zenneza.c12student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenneza.c12student.tools.PreferencesSetting;
import com.zenneza.c12student.tools.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements WeakHandler.WeakHandlerHolder {

    /**
     * Each drawable becomes one guide page in this order, and the page at the last index is the
     * one that gets the start button.
     */
    private static int[] guide_res = new int[]{R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03};

    private PreferencesSetting mPreferencesSetting = null;
    private WeakHandler mWeakHandler = null;
    private ViewPager mViewPager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mPreferencesSetting = PreferencesSetting.getInstance();
        mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
        // The pager stays hidden while the splash shows, even when pages were built, and only the
        // delayed runnable makes it visible.
        mViewPager.setVisibility(View.GONE);
        mWeakHandler = new WeakHandler(this);
        // The delay is 1500 ms. The runnable goes through the activity's WeakHandler, whose
        // callbacks onDestroy removes.
        mWeakHandler.postDelayed(mRunnable, 1500);
        if (mPreferencesSetting.isShowGuide()) {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < guide_res.length; i++) {
                View view = View.inflate(this, R.layout.guideview, null);
                ImageView guide_iv = (ImageView) view.findViewById(R.id.guide_iv);
                guide_iv.setImageResource(guide_res[i]);
                View viewWarp = view.findViewById(R.id.guide_btn_wrap);
                // With three images only index 2 shows the button wrap. Earlier pages hide it
                // explicitly.
                if (i == (guide_res.length - 1)) {
                    viewWarp.setVisibility(View.VISIBLE);
                    viewWarp.findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is cleared before launching, so on the next start the
                            // runnable sees it false and launches right away instead of showing
                            // the pager.
                            mPreferencesSetting.setShowGuide(false);
                            launchMainActivity();//这里可以启动MainActivity
                        }
                    });
                } else {
                    viewWarp.setVisibility(View.GONE);
                }
                views.add(view);
            }
            mViewPager.setAdapter(new GuideAdapter(views));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The runnable reads the flag when it fires, not when onCreate ran.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPreferencesSetting.isShowGuide()) {
                mViewPager.setVisibility(View.VISIBLE);
                //这里可以显示引导页
            } else {
                launchMainActivity();
            }
        }
    };

    private void launchMainActivity() {
        // A non-zero user id opens MainActivity and zero opens LoginActivity. finish() then
        // removes this screen so back navigation does not return to it.
        if (DriveApplication.getApplication().getUserId() != 0) {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        // Removing the callback first stops a pending launch from starting a new screen after this
        // one is destroyed.
        mWeakHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Serves the prebuilt views. Each page's key object is its own view, so isViewFromObject
     * compares by identity, and instantiateItem and destroyItem only attach or detach views
     * without recreating them.
     */
    class GuideAdapter extends PagerAdapter {

        private List<View> views;

        public GuideAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

}
