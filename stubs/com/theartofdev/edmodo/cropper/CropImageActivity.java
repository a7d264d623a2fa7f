// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper): a crop screen
// without UI. It cuts the largest centred part of the given aspect ratio out of the source picture,
// writes it as a JPEG file in the cache dir and returns that file's uri (RESULT_OK, intent data),
// as the library's crop would. If the picture can't be decoded, the source uri is returned unchanged.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Uri result = source;
        try {
            result = crop(source, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        } catch (Exception e) {
            android.util.Log.w("CropImageActivity", "crop failed, keeping " + source, e);
        }
        setResult(result != null ? RESULT_OK : RESULT_CANCELED, new Intent().setData(result));
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return source;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
                (bitmap.getHeight() - h) / 2, Math.max(w, 1), Math.max(h, 1));
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
