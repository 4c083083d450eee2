package com.zenneza.c12student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (see README), not a test: starts the app as a device does, a new user's first
 * start, against the backend stand-in. It prints each activity and fragment that shows and saves a
 * picture of each screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    private int mScreen = 0;

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            show(welcome, "guide page " + (page + 1));
        }
        // The new user taps the last guide page's button; the app decides where it leads.
        View current = pager.getChildAt(pager.getChildCount() - 1);
        current.findViewById(R.id.guide_btn).performClick();
        show(next(welcome), "next screen");
    }

    private void show(Activity activity, String what) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder line = new StringBuilder(what + ": " + activity.getClass().getSimpleName());
        if (activity instanceof BaseActivity) {
            for (Fragment fragment : ((BaseActivity) activity).getSupportFragmentManager().getFragments()) {
                line.append(' ').append(fragment.getClass().getSimpleName());
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++mScreen, what.replace(' ', '-')));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + line + " -> " + file);
    }
}
