package com.zenneza.c12student;

import android.os.Bundle;

import com.zenneza.c12student.fragment.MainFragment;

/**
 * The main screen: MainFragment with its four tabs.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRootFragment(savedInstanceState, MainFragment.newInstance());
    }
}
