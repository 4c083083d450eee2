/*
 * Shrinks an image behind a content Uri into a JPEG file. A first decode reads only the size, and
 * a second decodes at a power-of-two sample size. A final scaled bitmap is fitted exactly within
 * the bounds and then written at quality 85.
 */
package com.zenneza.c12student.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zenneza.c12student.DriveApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JpegUtil {

    /**
     * Decodes the image, scales it down to fit maxWidth x maxHeight and writes it to savePath as
     * a JPEG. False on any failure. Runs on worker threads, where the screen may already be gone.
     */
    public static boolean compressImage(Context context, Uri src, int maxWidth, int maxHeight, String savePath) {
        // A null context falls back to the application.
        Context ctx = context != null ? context : DriveApplication.getApplication();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(ctx, src, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles while half the size still covers both bounds. For 4000x3000 into 1000x1000:
            // 1 becomes 2, then 4000/4=1000 passes but 3000/4=750 fails, so the decode is
            // 2000x1500.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(ctx, src, options);
            if (bitmap == null) {
                return false;
            }
            // Never above 1, so small images are not enlarged; continuing the example, min(0.5,
            // 0.667) gives 1000x750, and max(1, …) keeps each side at least one pixel.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            try (OutputStream out = new FileOutputStream(savePath)) {
                return scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap decode(Context context, Uri src, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(src)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
