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
            _bitmaps.put(uri, bitmap);
        }
        return bitmap;
    }

    /** Forgets the kept bitmaps; recycles them as well when no view shows them any more (recycle true). */
    public synchronized void releaseResources(boolean recycle) {
        if (recycle) {
            for (Bitmap bitmap : _bitmaps.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        _bitmaps.clear();
    }
}
