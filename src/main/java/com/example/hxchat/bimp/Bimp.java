/*
 * Static bitmap helpers for loading a picture from a file path, rounding its corners, and
 * shrinking it to fit 480x800. Each one returns null for a null or unreadable input, so calls can
 * be chained, for example toRoundCorner(comp(getLoacalBitmap(path)), r).
 */
package com.example.hxchat.bimp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap helpers: load a local picture, round its corners, scale it down for the lists.
 */
public class Bimp {
	/** 列表里显示的图片最大的宽和高 */
	private static final float MAX_WIDTH = 480f;
	/**
	 * The width and height bounds apply together: comp shrinks by whichever of the two is exceeded
	 * more.
	 */
	private static final float MAX_HEIGHT = 800f;

	/**
	 * 读取本地图片；文件不存在或不是图片时为null
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// A missing file throws FileNotFoundException, which is an IOException, and yields null.
		// The finally block closes the stream even if decoding throws.
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 圆角图片，pixels为圆角半径；null仍为null
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 has an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The canvas starts fully transparent.
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of the rounded rectangle matters for the masking step, so the colour
		// itself never shows.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps picture pixels only where the rounded rectangle was drawn, so the cut
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按比例缩小到不超过480x800；小图原样返回，null仍为null
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		// The scale is the larger of the two ratios. For example, 960x1200 gives max(960/480,
		// 1200/800) = max(2, 1.5) = 2, and the result is 480x600.
		float scale = Math.max(image.getWidth() / MAX_WIDTH, image.getHeight() / MAX_HEIGHT);
		// When the image already fits, the same object is returned rather than a copy.
		if (scale <= 1) {
			return image;
		}
		// Math.max(1, ...) keeps a very thin image from reaching size 0. A 4000x1 image gives
		// scale 8.33, and its height 0.12 rounds to 0, so it becomes 1.
		return Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() / scale)),
				Math.max(1, (int) (image.getHeight() / scale)), true);
	}
}
