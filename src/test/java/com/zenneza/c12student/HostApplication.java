package com.zenneza.c12student;

/**
 * The app as Robolectric hosts it: a device gives every app a native library folder, which
 * Fresco's loader reads, and Robolectric gives none.
 */
public class HostApplication extends DriveApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
    }
}
