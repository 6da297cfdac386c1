/*
 * Bitmap helpers for list and selector thumbnails, plus a dip-to-pixel conversion. Vertical images
 * are turned a quarter turn so they fit wide cells. Rounded copies are drawn by one shared
 * routine: it paints a black rounded rectangle onto a fresh transparent bitmap and then draws the
 * image over it with SRC_IN, so the image only shows inside the rounded shape. The selector
 * variant draws into a square canvas with an offset, and the plain variant draws into a canvas of
 * the image's own size.
 */
package com.galletro.android.gearfit.watchstyler.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class GraphicUtils {
	/**
	 * Horizontal images (orientation 0) come back as they are. Vertical ones are turned a quarter,
	 * so a 128x432 thumbnail lies as 432x128 in the wide list cells.
	 */
	public static Bitmap getMatrixRotate(int orientation, Bitmap bitmap, Matrix matrix) {
		// Any non-zero orientation counts as vertical. A null bitmap is passed back as null rather
		// than failing.
		if (bitmap == null || orientation == 0) {
			return bitmap;
		}
		matrix.reset();
		// reset first so that rotations from earlier calls on the same Matrix don't add up. -90
		// turns the image counter-clockwise.
		matrix.postRotate(-90);
		// With the matrix applied, the new bitmap's width and height are swapped relative to the
		// source. Filtering smooths the resampled edges.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A copy of the bitmap with its corners cut round; the source is left as it is.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		drawRounded(new Canvas(output), bitmap, 0, 0, radius);
		return output;
	}

	/**
	 * The selector strip's cells are square, so the rounded image is centred on a transparent
	 * square as wide as its longer side.
	 */
	public static Bitmap getRoundedCornerBitmapToSelector(Bitmap bitmap, int radius) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// For a 432x128 image the square is 432 on a side, the left offset is 0 and the top offset
		// is (432 - 128) / 2 = 152, leaving transparent bands above and below.
		drawRounded(new Canvas(output), bitmap, (side - bitmap.getWidth()) / 2, (side - bitmap.getHeight()) / 2, radius);
		return output;
	}

	private static void drawRounded(Canvas canvas, Bitmap bitmap, int left, int top, int radius) {
		// FILTER_BITMAP_FLAG only affects the bitmap draw, and ANTI_ALIAS_FLAG smooths the curved
		// corners of the mask.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(Color.BLACK);
		// This draws as a mask before any xfermode is set. Only its alpha matters, because SRC_IN
		// later takes the colour from the image. The canvas must start transparent, which a
		// freshly created ARGB_8888 bitmap is.
		canvas.drawRoundRect(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), radius, radius, paint);
		// Only the pixels inside the rounded shape take the image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The paint is reused, so this draw uses the xfermode set just before it, and the
		// rectangle above was drawn before that mode was set.
		canvas.drawBitmap(bitmap, left, top, paint);
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to nearest. At density 1.5, 10 dip gives 15.5 and
		// becomes 15, and 11 dip gives 17.0 and becomes 17.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
