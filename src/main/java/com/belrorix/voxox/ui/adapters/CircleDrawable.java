/*
 * Draws a bitmap as an oval. The bitmap becomes a clamped shader on an anti-aliased paint, and
 * draw fills the current bounds with that paint as an oval. Bounds are copied in onBoundsChange,
 * so the oval stays empty until the host sets bounds. The intrinsic size is the bitmap's pixel
 * size.
 */
package com.belrorix.voxox.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/***
 * A drawable that draws a bitmap clipped to an oval filling its bounds.
 */
public class CircleDrawable extends Drawable {
	private final RectF bounds;
	private final Bitmap bitmap;
	private final Paint paint;
	private final int width;
	private final int height;

	public CircleDrawable(Bitmap bmp) {
		bitmap = bmp;
		bounds = new RectF();
		paint = new Paint();
		paint.setAntiAlias(true); // set anti alias so it smooths
		paint.setDither(true);
		// The shader has no local matrix, so the bitmap is not scaled to the bounds; CLAMP repeats
		// its edge pixels wherever the bounds reach past it.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(bounds, paint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		this.bounds.set(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		// Redraws only when the alpha actually changes.
		if (paint.getAlpha() != alpha) {
			paint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Pixels outside the oval stay transparent, so the result is never opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		paint.setFilterBitmap(filter);
		invalidateSelf();
	}

	@Override
	public void setDither(boolean dither) {
		paint.setDither(dither);
		invalidateSelf();
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}

}
