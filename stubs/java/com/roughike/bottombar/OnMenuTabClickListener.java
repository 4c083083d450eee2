// Stand-in for OnMenuTabClickListener of com.roughike:bottom-bar, which no registry serves; the
// original can't be had. Written from MainFragment, its only user.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnMenuTabClickListener {

    /**
     * A tap on a tab other than the selected one, which it selects.
     */
    void onMenuTabSelected(@IdRes int menuItemId);

    /**
     * A tap on the tab already selected.
     */
    void onMenuTabReSelected(@IdRes int menuItemId);
}
