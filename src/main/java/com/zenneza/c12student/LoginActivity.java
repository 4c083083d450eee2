package com.zenneza.c12student;

import android.os.Bundle;

import com.zenneza.c12student.fragment.LoginFragment;

/**
 * The login screen; registration and password recovery open over it.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRootFragment(savedInstanceState, LoginFragment.newInstance());
    }
}
