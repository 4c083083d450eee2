package com.zenneza.c12student.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenneza.c12student.BaseActivity;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.rx.RxViewClickHolder;

import java.lang.reflect.Field;

/**
 * Base of every screen. The root view is inflated once and kept, so onFirstActivityCreated runs
 * once even when the view is attached again. Screens open over each other with launchFragment and
 * close with finish.
 */
public abstract class BaseFragment extends Fragment implements RxViewClickHolder.OnRxViewClickListener {

    private static final String KEY_BACK_STACK_NAME = "base_fragment_back_stack_name";

    /**
     * 是否需要友盟统计点击
     */
    protected boolean mMobclickAgent = false;

    private View mRootView = null;
    private boolean mActivityCreated = false;
    private RxViewClickHolder mRxViewClickHolder = null;

    protected abstract int getRootViewLayout();

    protected abstract void onFirstActivityCreated(Bundle savedInstanceState);

    public View getRootView() {
        return mRootView;
    }

    /**
     * Called once with the freshly inflated root view, before onFirstActivityCreated.
     */
    public void initRootView(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getRootViewLayout(), container, false);
            // A screen launched over another one hides it and takes its touches.
            if (mRootView.getBackground() == null) {
                mRootView.setBackgroundResource(R.color.color_view_bg);
            }
            mRootView.setClickable(true);
            initRootView(mRootView);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mActivityCreated) {
            mActivityCreated = true;
            onFirstActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        if (mRxViewClickHolder != null) {
            mRxViewClickHolder.release();
        }
        super.onDestroy();
    }

    //**********************************************************************************************
    // clicks and keys
    //**********************************************************************************************

    public void addRxViewClick(View view) {
        if (view != null) {
            if (mRxViewClickHolder == null) {
                mRxViewClickHolder = new RxViewClickHolder(this);
            }
            mRxViewClickHolder.addRxViewClick(view);
        }
    }

    public void addRxViewClick(int viewId) {
        addRxViewClick(getRootView().findViewById(viewId));
    }

    @Override
    public void onRxViewClick(View view) {
    }

    /**
     * Key events reach the top screen first; true means handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    //**********************************************************************************************
    // screens
    //**********************************************************************************************

    /**
     * Opens the fragment over this screen, in the container the activity names.
     */
    public void launchFragment(BaseFragment fragment) {
        launchFragment(fragment, ((BaseActivity) getActivity()).getFragmentContentId());
    }

    public void launchFragment(BaseFragment fragment, int containerId) {
        String name = fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putString(KEY_BACK_STACK_NAME, name);
        getFragmentManager().beginTransaction()
                .add(containerId, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    /**
     * The id of the container that launchFragment(fragment) uses from now on.
     */
    public void setFragmentContentId(int id) {
        ((BaseActivity) getActivity()).setFragmentContentId(id);
    }

    /**
     * Closes this screen; the activity's first screen closes the activity.
     */
    public void finish() {
        String name = getArguments() == null ? null : getArguments().getString(KEY_BACK_STACK_NAME);
        if (name != null) {
            getFragmentManager().popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    //**********************************************************************************************
    // helpers
    //**********************************************************************************************

    /**
     * Uses the application, so it still works after the screen has gone.
     */
    public void toast(String msg) {
        Toast.makeText(DriveApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True while the operation runs; then msg, when given, is shown.
     */
    public boolean checkIsRunning(BaseHttpOperation operation, String msg) {
        boolean running = operation != null && operation.isRunning();
        if (running && msg != null) {
            toast(msg);
        }
        return running;
    }

    public static void cancelIfRunning(BaseHttpOperation operation) {
        BaseHttpOperation.cancelIfRunning(operation);
    }

    /**
     * Dark status bar icons on Meizu's Flyme; false where the system has no such flag.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // not Flyme
            }
        }
        return result;
    }
}
