/*
 * Draws a ring-shaped progress gauge: a background ring in the second colour, a foreground arc in
 * the first colour that sweeps clockwise from the top in proportion to progress, and an icon
 * bitmap with a number in the middle. Callers set a maximum with setLoopMaxValue and then call
 * setValue. setValue divides the value by that maximum, stores the value as the centre text and
 * passes the ratio to animate, whose update listener recolours the rings by range and feeds each
 * frame back through setProgress. onMeasure must run before onDraw, because it fills radius,
 * circleBounds and the translation offsets that drawing relies on. Progress and both colours
 * survive a save and restore cycle through a Bundle.
 */
package ru.sollenix.gymapplib.food;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.utils.Log;

public class CircularProgressBar extends View {


	// PRIVATE VARIABLES
	private final RectF circleBounds = new RectF();

	// PRIVATE ATTRIBUTES

	private int circleStrokeWidth = 70;


	/**
	 * Placement of the square ring inside a measured area that isn't square; computeInsets
	 * resolves it against the layout direction.
	 */
	private int gravity = Gravity.CENTER;



	/**
	 * Pixel offsets from computeInsets that move the ring centre within the leftover width or
	 * height.
	 */
	private int horizontalInset = 0;
	/**
	 * True only while the constructor runs, so setProgress skips invalidate before the view is
	 * fully set up.
	 */
	private boolean isInitializing = true;
	/**
	 * When true, onDraw skips the background ring and draws the foreground as a full circle.
	 */
	private boolean overrdraw = false;

	/**
	 * Fraction of the ring covered by the foreground arc; for non-negative input setProgress keeps
	 * it in [0, 1), except that exactly 1 is kept as a full ring.
	 */
	private float progress = 0.01f;
	private int verticalInset = 0;


	/**
	 * Ring radius in pixels, derived in onMeasure; onDraw also scales the icon size and text
	 * position from it.
	 */
	private float radius;
	private int firstColor;   // Color of the progress
	private int secondColor; // Color of the background
	private int colorTextIcon;

	private int textSize;

	private boolean isTextBold;

	private Paint firstColorPaint;

	private Paint secondColorPaint = new Paint();

	private Drawable icon;

	/**
	 * Canvas translation that moves the origin to the ring centre, so circleBounds can stay
	 * centred on (0,0).
	 */
	private float translationOffsetX;

	private float translationOffsetY;

	/**
	 * Length in milliseconds of the animation that setValue starts.
	 */
	private int duration = 1800;

	private Paint textIconColorPaint;

	private Paint iconColorPaint;

	/**
	 * True from the start to the end of an animation that uses the default listener.
	 */
	private boolean isAnimatedProgress = false;

	/**
	 * Animator started by the latest call to animate.
	 */
	private ValueAnimator progressAnimator;

	/**
	 * Last value shown and the maximum it is divided by; setValue does nothing while maxValue is
	 * 0.
	 */
	private Double value = 0d;
	private Double maxValue = 0d;

	/**
	 * Number drawn in the centre, set by setValue before it animates.
	 */
	private double textIcon;

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	/**
	 * Routes each styled attribute, read by index, through its setter so the paints are built from
	 * it; gravity is stored directly.
	 */
	public CircularProgressBar(Context context, AttributeSet attrs,
	                           int defStyle) {
		super(context, attrs, defStyle);

		iconColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Load the styled attributes and set their properties
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CircularProgressBar, defStyle, 0);

		if (attributes != null) {
			try {
				setFirstLoopColor(attributes.getColor(3, Color.WHITE));
				setSecondLoopColor(attributes.getColor(4, Color.WHITE));
				setProgress(attributes.getFloat(2, 0f));
				setWheelSize((int) attributes.getDimension(1, 70));
				setIcon(attributes.getDrawable(7));
				setTextSize((int) attributes.getDimension(8, 48));
				setTextBold(attributes.getBoolean(9, true));
				setColorTextIcon(attributes.getColor(5, Color.GRAY));
				setDuration(attributes.getInt(6, 1800));
				gravity = attributes.getInt(0, Gravity.CENTER);

			} finally {
				attributes.recycle();
			}
		}

		// Rebuilds both ring paints after all attributes are read, so they exist even when no
		// attributes were obtained and carry the final stroke width.
		updateSecondColor();
		updateFirstColor();

		isInitializing = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All coordinates below are relative to the ring centre computed in onMeasure.
		canvas.translate(translationOffsetX, translationOffsetY);
		float currentRotation = getCurrentRotation();

		// The background arc starts at the bottom (90°) and sweeps 360 plus the rotation, so it
		// always covers the whole ring under the foreground.
		if (!overrdraw) {
			canvas.drawArc(circleBounds, 90, 360 + currentRotation, false,
					secondColorPaint);
		}
		// The foreground starts at the top (270°, since angles run clockwise from the right) and
		// sweeps progress × 360; for example, progress 0.25 gives a 90° quarter ring that ends at
		// the right.
		canvas.drawArc(circleBounds, 270, overrdraw ? 360 : currentRotation, false, firstColorPaint);
		// The icon is rasterised on every frame into a square of radius/2 − 5 pixels and drawn up
		// and left of centre; for example, radius 100 gives a 45-pixel bitmap at (−25, −50).
		int iconSize = (int) radius / 2 - 5;
		if (icon != null && iconSize > 0) {
			Bitmap bitmap = convertToBitmap(icon, iconSize, iconSize);
			canvas.drawBitmap(bitmap, -radius / 4, -radius / 2, iconColorPaint);
		}

		// Whole numbers print without a decimal part and start further left as the digits grow
		// (under 100, under 1000, above), so 250.0 prints "250" at −radius/2 + 12; fractional
		// values print through Double.toString at −radius/2.
		int ivalue = (int) textIcon;
		if (textIcon - ivalue == 0) {
			if (ivalue<100){
				canvas.drawText(Integer.toString((int) textIcon), -radius / 4 + 2, radius / 2 - 15, textIconColorPaint);
			} else if (ivalue<1000){
				canvas.drawText(Integer.toString((int) textIcon), -radius / 2 + 12, radius / 2 - 15, textIconColorPaint);
			} else {
				canvas.drawText(Integer.toString((int) textIcon), -radius / 2, radius / 2 - 15, textIconColorPaint);
			}
		} else {
			canvas.drawText(Double.toString(textIcon), -radius / 2, radius / 2 - 15, textIconColorPaint);
		}
	}

	/**
	 * Fits the largest square into the offered size and places the ring inside it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight()
				+ getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth()
				+ getPaddingLeft() + getPaddingRight(), widthMeasureSpec);

        int finalValue;
		// A spec whose mode is UNSPECIFIED makes the square take the other side's size with no insets;
		// otherwise the smaller side wins and the leftover goes to computeInsets.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			finalValue = width;
			computeInsets(0, 0);
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            finalValue = height;
            computeInsets(0, 0);
		} else {
			// For example, 400×600 gives a side of 400 with dx 0 and dy 200, so CENTER gravity
			// yields verticalInset 100.
			finalValue = Math.min(width, height);
			computeInsets(width - finalValue, height - finalValue);
		}

		setMeasuredDimension(finalValue, finalValue);

		float halfWidth = finalValue * 0.5f;
		// Leaves room for 40% of the stroke width plus 13 pixels inside the half side; for
		// example, side 400 and stroke 70 give 200 − 28 − 13 = 159.
		float drawedWith = circleStrokeWidth * 0.4f;

        radius = halfWidth - drawedWith - 13;


		// The bounds are centred on the origin because onDraw translates the canvas to the ring
		// centre first.
		circleBounds.set(-radius, -radius, radius, radius);

		translationOffsetX = halfWidth + horizontalInset;
		translationOffsetY = halfWidth + verticalInset;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle is unpacked; a paint is rebuilt only when its saved colour differs, and
		// the view's own state goes to super from the nested entry.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));

			final int progressColor = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
			if (progressColor != firstColor) {
				firstColor = progressColor;
				updateFirstColor();
			}

			final int progressBackgroundColor = bundle
					.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
			if (progressBackgroundColor != secondColor) {
				secondColor = progressBackgroundColor;
				updateSecondColor();
			}

			super.onRestoreInstanceState(bundle
					.getParcelable(INSTANCE_STATE_SAVED_STATE));
		} else {
			super.onRestoreInstanceState(state);
		}

	}

	/**
	 * Wraps the superclass state together with progress and both colours under the key constants
	 * at the end of the class.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();

		bundle.putParcelable(INSTANCE_STATE_SAVED_STATE,
				super.onSaveInstanceState());
		bundle.putFloat(INSTANCE_STATE_PROGRESS, progress);
		bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, firstColor);
		bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, secondColor);
		return bundle;
	}


	/**
	 * Keeps only the fractional part of one turn, so 1.5 becomes 0.5 and 2.0 becomes 0, while
	 * exactly 1 stays a full ring; redraw is skipped during construction.
	 */
	private void setProgress(float i) {


		if (i == this.progress) {
			this.progress = 0;
		}

		if (i == 1f) {
			overrdraw = false;
			this.progress = 1F;
		} else {
			if (i > 2F) {
				overrdraw = false;
			}
			this.progress = (i % 1F);
		}

		if (!isInitializing) {
			invalidate();
		}
	}

	/**
	 * Stroke width lives inside the paints, so both ring paints are rebuilt.
	 */
	private void setWheelSize(int dimension) {
		circleStrokeWidth = dimension;

		updateSecondColor();
		updateFirstColor();
	}

	private void setFirstLoopColor(int color) {
		firstColor = color;
		updateFirstColor();
	}

	private void setColorTextIcon(int color) {
		colorTextIcon = color;
		updateTextIconColorSize();
	}

	private void setTextBold(boolean isBold) {
		isTextBold = isBold;
		updateTextIconColorSize();
	}

	private void setTextSize(int textSize) {
		this.textSize = textSize;
        updateTextIconColorSize();
	}

	private void setTextIcon(double icon) {
		this.textIcon = icon;
	}

	private int getTextSize() {
		return this.textSize;
	}

	private void setSecondLoopColor(int color) {
		secondColor = color;
		updateSecondColor();
	}

	private void setIcon(Drawable drawable) {
		icon = drawable;
	}

	/**
	 * Allocates a new ARGB bitmap of the given size and draws the drawable scaled into it; it
	 * needs a non-null drawable, and createBitmap rejects sizes of zero or less.
	 */
	private Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
		Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		drawable.setBounds(0, 0, widthPixels, heightPixels);
		drawable.draw(canvas);

		return mutableBitmap;
	}

	/**
	 * Splits the unused width dx and height dy by gravity: the start edge gets 0, the end edge
	 * gets all of it, and centre or any other value gets half. On API 17 and up, relative gravity
	 * is first resolved with the layout direction.
	 */
	@SuppressLint("NewApi")
	private void computeInsets(int dx, int dy) {
		int absoluteGravity = gravity;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			absoluteGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
		}
		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				horizontalInset = 0;
				break;
			case Gravity.RIGHT:
				horizontalInset = dx;
				break;
			case Gravity.CENTER_HORIZONTAL:
			default:
				horizontalInset = dx / 2;
				break;
		}
		switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				verticalInset = 0;
				break;
			case Gravity.BOTTOM:
				verticalInset = dy;
				break;
			case Gravity.CENTER_VERTICAL:
			default:
				verticalInset = dy / 2;
				break;
		}
	}

	/**
	 * Converts the progress fraction into degrees of sweep, from 0 to 360.
	 */
	private float getCurrentRotation() {
        return progress * 360;

	}


	private void setDuration(int duration) {
		this.duration = duration;
	}


	/**
	 * Stroke style makes drawArc render an outline ring rather than a filled wedge.
	 */
	private void updateSecondColor() {
		secondColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondColorPaint.setColor(secondColor);
		secondColorPaint.setStyle(Paint.Style.STROKE);
		secondColorPaint.setStrokeWidth(circleStrokeWidth);
		invalidate();
	}

	private void updateFirstColor() {
		firstColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		firstColorPaint.setColor(firstColor);
		firstColorPaint.setStyle(Paint.Style.STROKE);
		firstColorPaint.setStrokeWidth(circleStrokeWidth);
		invalidate();
	}

	/**
	 * Colour, size and bold share one paint, so each of their setters rebuilds it from all three
	 * fields.
	 */
	private void updateTextIconColorSize() {
		textIconColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textIconColorPaint.setColor(colorTextIcon);
		textIconColorPaint.setTextSize(textSize);
		textIconColorPaint.setFakeBoldText(isTextBold);
		invalidate();
	}

	public void setAnimateProgress(boolean animate) {
		this.isAnimatedProgress = animate;
	}

	public boolean isAnimateProgress() {
		return this.isAnimatedProgress;
	}

	/**
	 * A basic animation framework.
	 *
	 * @param listener An animator listener, a default one is used when null
	 * @param finalValue Numerical value to be animated
	 * @param duration How long the animation will last, in milliseconds
	 *
	 * */
	private void animate(Animator.AnimatorListener listener, final float finalValue, long duration)
	{
		// Caps the target at 2, the top of the colour ranges below; f captures the capped value
		// for the end listener.
		float max = finalValue;
		if (finalValue > 2f) {
			max = 2f;
		}
		final float f = max;
		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		ValueAnimator mProgressBarAnimator = ValueAnimator.ofFloat(0f, max);
		progressAnimator = mProgressBarAnimator;
		mProgressBarAnimator.setDuration(duration);
		// The default listener marks the view as animating and whitens both rings at start, then
		// stores the capped target and clears the flag at end.
		if(listener==null){
			listener = new Animator.AnimatorListener() {
				@Override public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					CircularProgressBar.this.setProgress(f);
					setAnimateProgress(false);
				}

				@Override public void onAnimationRepeat(Animator animation) {}

				@Override public void onAnimationStart(Animator animation) {
					setAnimateProgress(true);
					CircularProgressBar.this.setFirstLoopColor(Color.WHITE);
					CircularProgressBar.this.setSecondLoopColor(Color.WHITE);
				}
			};
		}
		mProgressBarAnimator.addListener(listener);
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				Float progress = (Float) animation.getAnimatedValue();

				// Colours follow the range of the animated value: 2 and above uses both danger
				// colours, 1 up to 2 puts danger over success, and above 0 up to 1 puts success
				// over white; exactly 0 leaves the colours as they were.
				if (progress >= 2f) {
					CircularProgressBar.this.setFirstLoopColor(getResources().getColor(R.color.button_danger_pressed));
					CircularProgressBar.this.setSecondLoopColor(getResources().getColor(R.color.button_danger));

				} else if (progress >= 1f && progress < 2f) {
					CircularProgressBar.this.setFirstLoopColor(getResources().getColor(R.color.button_danger));
					CircularProgressBar.this.setSecondLoopColor(getResources().getColor(R.color.button_success));
				} else if (progress > 0f && progress < 1f) {
					CircularProgressBar.this.setFirstLoopColor(getResources().getColor(R.color.button_success));
					CircularProgressBar.this.setSecondLoopColor(Color.WHITE);
				}

				// The raw value passes through setProgress, which wraps it, so 1.5 draws a half
				// ring in the second-lap colours.
				CircularProgressBar.this.setProgress((Float) animation.getAnimatedValue());
			}
		});
		mProgressBarAnimator.start();
	}
	/**
	 * Runs only with a nonzero maximum; for example, value 150 over max 100 gives a ratio of 1.5.
	 * A null value or maximum throws during unboxing, which is caught and logged, so the drawing
	 * stays unchanged.
	 */
	public void setValue(Double value) {
		try {
			this.value = value;
			if (maxValue!=0) {
				float progress = (float) (value/maxValue);
				setTextIcon(value);
				animate(null, progress, duration);
			}
		} catch (Exception e) {
			Log.e("LOG_TAG", e.getMessage(), e);
		}
	}

	/**
	 * Takes effect on the next setValue; the current drawing is not updated.
	 */
	public void setLoopMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
	public Double getMaxValue() {
		return maxValue;
	}

	public Double getValue() {
		return value;
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; renaming one loses any
	 * state saved under the old name.
	 */
	private static final String INSTANCE_STATE_SAVED_STATE = "saved_state";
	private static final String INSTANCE_STATE_PROGRESS = "progress";
	private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";
	private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
}
