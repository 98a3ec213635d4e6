/*
 * Renders a drawable, given directly or by resource id, into a bitmap of the requested width and
 * height and turns it into a blurred outer-shadow image. All the work happens once in the
 * constructor through init, and getBitmap and getDrawable only hand out the stored result. Each
 * constructor sets the context, size and either the drawable or the id before init runs, because
 * init resolves the id only when no drawable was given.
 */
package com.syrivel.image.loaderrunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AndroidRuntimeException;

public class CanvasPaint {
    private Drawable mDrawable;

    private Context mContext;

    private Bitmap shadowImage32;

    private int mDid, width, height;

    public CanvasPaint(Context context, Drawable drawable, int width, int height) {
        mContext = context;
        mDrawable = drawable;
        this.width = width;
        this.height = height;
        init();
    }
    
    public CanvasPaint(Context context, int did, int width, int height) {
		mContext = context;
		mDid = did;
		this.width = width;
		this.height = height;
		init();
	}

    private void init() {
        if (mDrawable == null)
            mDrawable = mContext.getResources().getDrawable(mDid);
        // The guard fires only when intrinsic height is -1, intrinsic width is 0 and both
        // requested sizes are 0; any other combination goes on to drawableToBitmap.
        if (mDrawable.getIntrinsicHeight() == -1 && height == 0 && mDrawable.getIntrinsicWidth() == 0 && width == 0) {
            throw new AndroidRuntimeException("The param Drawable may be a xml drawer? please input width and height");
        }   
        BlurMaskFilter blurFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        Bitmap image32 = drawableToBitmap(mDrawable, width, height);
        // extractAlpha with the OUTER blur of radius 3 keeps only the alpha channel and spreads it
        // outside the shape; the copy then makes a mutable ARGB_8888 bitmap.
        Bitmap shadowImage32 = image32.extractAlpha(shadowPaint, offsetXY);
        this.shadowImage32 = shadowImage32.copy(Bitmap.Config.ARGB_8888, true);
    }

    /***
     * 获取阴影的bitmap
     */
    public Bitmap getBitmap() {
        return shadowImage32;
    }

    /***
     * 获取阴影的drawable
     */
    public Drawable getDrawable() {
        return new BitmapDrawable(mContext.getResources(), shadowImage32);
    }

    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Opaque drawables get RGB_565 and all others get ARGB_8888; setBounds then stretches the
        // drawable to fill the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
