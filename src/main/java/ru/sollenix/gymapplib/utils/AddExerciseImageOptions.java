/*
 * Builds Universal Image Loader display options that show a transparent drawable while an image
 * loads, and the caller's drawable when the URI is empty or loading fails.
 */
package ru.sollenix.gymapplib.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ru.sollenix.gymapplib.R;

public class AddExerciseImageOptions {


  /**
   * Drawable resource id used for both the empty-URI and the failed-load cases.
   */
  private final Integer waitLoadingImage;

  public AddExerciseImageOptions(Integer waitLoadingImage) {
    this.waitLoadingImage = waitLoadingImage;
  }

  /**
   * Each call builds a new options object; images are cached in memory only, never on disk, and
   * load with no delay.
   */
  public DisplayImageOptions options() {
    return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.md_transparent)
        .showImageForEmptyUri(waitLoadingImage)
        .showImageOnFail(waitLoadingImage)
        .resetViewBeforeLoading(false)
        .cacheOnDisk(false)
        .cacheInMemory(true)
        .delayBeforeLoading(0)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //TODO: think how to decide what kind of layout is by different resolutions
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
  }

}
