/*
 * Volley image cache held in memory by an LruCache that is limited to 10 MiB of bitmap bytes, not
 * to a count of entries.
 */
package com.selrovan.usersdk;

import android.graphics.Bitmap;

import android.support.v4.util.LruCache;
import com.android.volley.toolbox.ImageLoader;

class BitmapLruCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            10 * 1024 * 1024) {

        // The cost of an entry is its pixel bytes. For example, a 100×100 bitmap at 4 bytes per
        // pixel costs 400 × 100 = 40,000 of the 10,485,760 budget.
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmapSize(key, bitmap);
        }

        protected int bitmapSize(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };


    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
