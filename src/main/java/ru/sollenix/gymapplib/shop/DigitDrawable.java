/*
 * Draws a bitmap scaled into the drawable's bounds and, while the counter is above zero, a red
 * circle with the count in white at the top right. setCounter stores the number and invalidates
 * the drawable so its host redraws it. Alpha and the colour filter apply only to the bitmap, not
 * to the badge.
 */
package ru.sollenix.gymapplib.shop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The cart icon with the number of items in the cart in a red badge at its top right corner; no
 * badge while the cart is empty.
 */
public class DigitDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int counter;

    public DigitDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCounter(int counter) {
        this.counter = counter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
        }
        if (counter > 0) {
            // The radius is a quarter of the shorter side. On 48 by 48 bounds that gives radius
            // 12, centred 12 px in from the right and top edges.
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float cx = bounds.right - radius;
            float cy = bounds.top + radius;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            // "99+" uses 0.9 of the radius and one or two digits use 1.3 of it; with radius 12
            // these are 10.8 px and 15.6 px.
            textPaint.setTextSize(radius * (counter > 99 ? 0.9f : 1.3f));
            String text = counter > 99 ? "99+" : String.valueOf(counter);
            // Ascent is negative, so lowering the baseline by minus half of descent plus ascent
            // centres the text vertically on cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the framework there is no intrinsic size when no bitmap was given.
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT tells the host that the drawable may not cover its whole bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
