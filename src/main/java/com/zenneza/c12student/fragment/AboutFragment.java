/*
 * Shows the about screen laid out by fragment_about. When the activity is first created, it fills
 * the version label with the application name, a space, the letter V and the version name returned
 * by Common.getVersionName for the current activity.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.zenneza.c12student.R;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.tools.Common;

public class AboutFragment extends ToolBarFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        TextView versionTV = (TextView) getRootView().findViewById(R.id.about_version_tv);
        versionTV.setText(getString(R.string.app_name) + " V" + Common.getVersionName(getActivity()));
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_about;
    }
}
