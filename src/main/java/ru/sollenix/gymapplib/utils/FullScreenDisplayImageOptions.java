/*
 * Builds Universal Image Loader display options for full-screen images, showing the caller's
 * drawable while loading, for an empty URI and on failure, with images cached in memory and on
 * disk.
 */
package ru.sollenix.gymapplib.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FullScreenDisplayImageOptions {

  /**
   * Drawable resource id shown in all three placeholder states.
   */
  private final Integer waitLoadingImage;

  public FullScreenDisplayImageOptions(Integer waitLoadingImage) {
    this.waitLoadingImage = waitLoadingImage;
  }

  /**
   * Each call returns a new options object, and loading of each image starts after a 100 ms delay.
   */
  public DisplayImageOptions options() {
    return new DisplayImageOptions.Builder()
        .showImageOnLoading(waitLoadingImage)
        .showImageForEmptyUri(waitLoadingImage)
        .showImageOnFail(waitLoadingImage)
        .resetViewBeforeLoading(false)

        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisk(true)
        .delayBeforeLoading(100)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //TODO: think how to decide what kind of layout is by different resolutions
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
  }

}
