/*
 * Shows network or local images through Fresco's SimpleDraweeView, addressed by a path string and
 * optionally decoded at one of the fixed resize presets. The static helpers build resize-aware
 * ImageRequests and start or stop Fresco. The instance setters first check Fresco's controller
 * builder supplier and do nothing while it is null, so initFresco must run before any image can
 * load. An empty path always clears the view instead of loading.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class CustomImageView extends SimpleDraweeView {
  /**
   * Resize presets in pixels, handed to Fresco as decode targets; the halved forms are plain
   * arithmetic, for example 360 / 2 gives a 180x180 decode and 720 / 2 by 432 / 2 gives 360x216.
   */
  public static final ResizeOptions bannerSize = new ResizeOptions(720, 280);
  public static final ResizeOptions musicSize = new ResizeOptions(360 / 2, 360 / 2);
  public static final ResizeOptions trackListSize = new ResizeOptions(720 / 2, 720 / 2);
  public static final ResizeOptions trackListDetailSize =
      new ResizeOptions(720, 720);
  public static final ResizeOptions MVSize = new ResizeOptions(720 / 2, 432 / 2);
  public static final ResizeOptions bigMVSize = new ResizeOptions(720, 432);
  public static final ResizeOptions headerSize =
      new ResizeOptions(360, 360);
  public static final ResizeOptions smallHeaderSize =
      new ResizeOptions(360 / 2, 360 / 2);
  public static final ResizeOptions bgBlurSize = new ResizeOptions(720 / 2, 720 / 2);

  //build image request
  public static ImageRequest buildImageRequest(String imageUrl, ResizeOptions resizeOptions) {
    // A null or empty URL yields a null request, which setImagePathAndSize treats as a request to
    // clear the image; any other string is parsed as a Uri without validation.
    ImageRequest imageRequest;
    ImageRequestBuilder imageRequestBuilder;
    if (TextUtils.isEmpty(imageUrl)) {
      imageRequest = null;
    } else {
      imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl));
      imageRequestBuilder = imageRequestBuilder.setResizeOptions(resizeOptions);
      imageRequest = imageRequestBuilder.build();
    }
    return imageRequest;
  }

  public static void initFresco(Context context) {
    // A null supplier is taken to mean Fresco is not initialized, so repeated calls initialize it
    // only once.
    if (Fresco.getDraweeControllerBuilderSupplier() == null) {
      Fresco.initialize(context);
    }
  }

  public static void shutDownFresco() {
    Fresco.shutDown();
  }

  public CustomImageView(Context context) {
    super(context);
  }

  public CustomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public CustomImageView(Context context, GenericDraweeHierarchy hierarchy) {
    super(context, hierarchy);
  }

  public void setImagePath(String path) {
    // Skipping here leaves whatever image is already shown untouched rather than loading through
    // an uninitialized Fresco.
    if (Fresco.getDraweeControllerBuilderSupplier() == null) {
      return;
    }
    if (TextUtils.isEmpty(path)) {
      clearImage();
    } else {
      setImageURI(Uri.parse(path));
    }
  }

  public void clearImage() {
    if (Fresco.getDraweeControllerBuilderSupplier() == null) {
      return;
    }
    // The cast picks the Uri overload of setImageURI; a bare null would be ambiguous between that
    // overload and the String one.
    setImageURI((Uri) null);
  }

  public void setImagePathAndSize(String path, ResizeOptions resizeOptions,
      ControllerListener controllerListener) {
    if (Fresco.getDraweeControllerBuilderSupplier() == null) {
      return;
    }
    ImageRequest imageRequest = buildImageRequest(path, resizeOptions);
    // A null request comes only from an empty path, which falls through to clearImage.
    if (imageRequest != null) {
      PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder =
          Fresco.newDraweeControllerBuilder();
      // Passing the current controller lets Fresco reuse it for the new request instead of
      // building a separate one.
      pipelineDraweeControllerBuilder =
          pipelineDraweeControllerBuilder.setImageRequest(imageRequest)
              .setOldController(getController());
      pipelineDraweeControllerBuilder =
          pipelineDraweeControllerBuilder.setControllerListener(controllerListener);
      DraweeController draweeController = pipelineDraweeControllerBuilder.build();
      setController(draweeController);
    } else {
      clearImage();
    }
  }

  public void setImagePathAndSize(@Nullable String path, @NonNull ResizeOptions resizeOptions) {
    setImagePathAndSize(path, resizeOptions, null);
  }
}
