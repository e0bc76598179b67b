/*
 * Draws the ImageView's drawable as a circle framed by a ring in a border color, and does not call
 * ImageView's own drawing. onDraw turns the drawable into a bitmap, scales it to a square the size
 * of the canvas's shorter side, and paints it through a BitmapShader into an inner circle over a
 * larger circle in the border paint. Border width and color come from styled attributes in the
 * constructor and can be changed later. onMeasure sizes the view from the measure specs or, when
 * unspecified, from the last drawn size or the drawable's intrinsic size.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.attrs.AttrStyles;
import com.voicepass.R;

public class RoundedImageView extends ImageView {
	private Bitmap sourceBitmap;
	private Paint bitmapPaint;
	/**
	 * Shorter canvas side from the last draw with a bitmap; 0 until then. Measurement also reads
	 * it.
	 */
	private int viewSize;

	private Paint borderPaint;
	private int borderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularImageViewStyle);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);

		// Index 0 is the border switch (default true), 1 the width and 2 the color; when the
		// switch is false the width stays 0, so the border circle lies fully under the image
		// circle.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrStyles.StyleableNames.CircularImageView, defStyle, 0);
		final boolean borderOverride = a.getBoolean(0, true);
		if (borderOverride) {
			// The default width is 1dp converted to pixels and truncated: density 2.0 gives 2, and
			// density 1.5 gives 1.
			final int defaultBorderSize = (int) (1 * getContext().getResources()
					.getDisplayMetrics().density + 0.0f);
			setBorderWidth(a.getDimensionPixelOffset(1, defaultBorderSize));
			setBorderColor(a.getColor(2, context.getResources().getColor(R.color.colorBgTransparent)));
		}
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		requestLayout();
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (borderPaint != null) {
			borderPaint.setColor(borderColor);
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// load the bitmap
		sourceBitmap = getBitmapFromDrawable(getDrawable());

		if (sourceBitmap != null) {
			// Example: a 100x80 canvas with borderWidth 2 gives viewSize 80 and a half difference
			// of 38, so both circles are centred at 40,40, with a border radius of 40 and an image
			// radius of 38.
			viewSize = canvas.getWidth();
			if (canvas.getHeight() < viewSize)
				viewSize = canvas.getHeight();

			final int halfViewSizeDifference;
			halfViewSizeDifference = ((viewSize - borderWidth * 2) / 2);

			// init shader
			Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, viewSize, viewSize, false);

			// CLAMP repeats edge pixels outside the bitmap, but both circles stay inside the
			// scaled viewSize square that starts at the origin.
			BitmapShader shader = new BitmapShader(bitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapPaint.setShader(shader);

			// border circle first, then the textured circle inside it
			canvas.drawCircle(halfViewSizeDifference + borderWidth, halfViewSizeDifference + borderWidth,
					(float) (halfViewSizeDifference) + borderWidth - 0.0f, borderPaint);
			canvas.drawCircle(halfViewSizeDifference + borderWidth, halfViewSizeDifference + borderWidth,
					(float) (halfViewSizeDifference) - 0.0f, bitmapPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST) {
			// We were told how big to be
			result = specSize;
		} else {
			// Before the first draw viewSize is 0, so the drawable's own width stands in.
			result = Math.max(viewSize, getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth());
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST) {
			// We were told how big to be
			result = specSize;
		} else {
			// Same rule as the width, using the intrinsic height.
			result = Math.max(viewSize, getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight());
		}
		// The 2 pixels are added in every mode, so an EXACTLY spec of 100 measures as 102.
		result+=2;
		return result;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Other drawables are painted into a new bitmap on
	 * each call, and onDraw makes this call on every draw.
	 */
	public Bitmap getBitmapFromDrawable(Drawable drawable) {

		if (drawable == null) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// Other drawables are rendered at their intrinsic size, or at the view size when they
		// have none.
		final int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
		// Example: a drawable with no intrinsic size, in a view not yet laid out, renders into a
		// 1x1 bitmap.
		final int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
