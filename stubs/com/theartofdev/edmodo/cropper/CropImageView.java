// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper): only its
// Guidelines enum is used (the stand-in crop has no UI, so it draws no guidelines).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
