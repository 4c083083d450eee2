package com.zenneza.c12student;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The app as Robolectric hosts it: a device gives every app a native library folder, which
 * Fresco's loader reads, and Fresco's native libraries; Robolectric gives neither. So the host
 * starts Fresco first, in its pure-Java mode, and the app's own start leaves it as it is.
 */
public class HostApplication extends DriveApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
        super.onCreate();
    }
}
