/*
 * Contract for bitmap caches keyed by arbitrary objects: add, look up, remove and clear.
 */
package com.syrivel.image.loaderrunner;

import android.graphics.Bitmap;

public interface BitmapCacheInterface {
    void addBitmapToCache(Object o, Bitmap bitmap);

    Bitmap getBitmapFromCache(Object o);

    void clear();

    void remove(Object o);

}
