package com.zenneza.c12student;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.zenneza.c12student.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * Base of the app's activities. It keeps the open activities for DriveApplication.exit(), the
 * container that fragments are launched into, and hands key events to the top fragment first.
 */
public class BaseActivity extends AppCompatActivity {

    private static final ArrayList<BaseActivity> sActivities = new ArrayList<>();

    private int mFragmentContentId = R.id.main_root_view;

    public static void finishAll() {
        for (BaseActivity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        sActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Shows the activity's first fragment in R.id.main_root_view; a restored activity keeps the
     * fragments it had.
     */
    protected void showRootFragment(Bundle savedInstanceState, BaseFragment fragment) {
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_root_view, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    public int getFragmentContentId() {
        return mFragmentContentId;
    }

    public void setFragmentContentId(int fragmentContentId) {
        mFragmentContentId = fragmentContentId;
    }

    /**
     * The last fragment launched over the others, or the root fragment when none is.
     */
    public BaseFragment getTopFragment() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        Fragment fragment = count > 0
                ? manager.findFragmentByTag(manager.getBackStackEntryAt(count - 1).getName())
                : manager.findFragmentById(R.id.main_root_view);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getTopFragment();
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
