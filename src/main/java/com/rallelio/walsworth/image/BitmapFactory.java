/*
 * Caches decoded bitmaps by uri. getBitmap decodes through BitmapUtils only on a miss and keeps
 * the result until releaseResources empties the map; both methods lock the instance, so a lookup
 * and a clear never interleave.
 */
package com.rallelio.walsworth.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.rallelio.walsworth.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes images and keeps them until released.
 */
@Singleton
public class BitmapFactory {
    private final BitmapUtils _bitmapUtils;
    private final Map<Uri, Bitmap> _bitmaps = new HashMap<>();

    @Inject
    public BitmapFactory(BitmapUtils bitmapUtils) {
        _bitmapUtils = bitmapUtils;
    }

    public synchronized Bitmap getBitmap(Uri uri) {
        Bitmap bitmap = _bitmaps.get(uri);
        if (bitmap == null) {
            bitmap = _bitmapUtils.decode(uri);
            // A null decode result is stored too, but since get then returns null the next call
            // treats it as a miss and decodes again.
            _bitmaps.put(uri, bitmap);
        }
        return bitmap;
    }

    /** Forgets the kept bitmaps. */
    public synchronized void releaseResources(boolean recycle) {
        _bitmaps.clear();
    }
}
