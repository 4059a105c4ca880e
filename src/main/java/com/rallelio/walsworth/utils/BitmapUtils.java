/*
 * Decodes an image from a file or content uri into a bitmap through the content resolver. When the
 * stream cannot be opened, it logs the error and returns null.
 */
package com.rallelio.walsworth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    /** Decodes the image at the (file or content) uri; null when it cannot be read. */
    public Bitmap decode(Uri uri) {
        try (InputStream in = MainApplication.getAppContext().getContentResolver().openInputStream(uri)) {
            // decodeStream itself returns null for data it cannot decode, without throwing, so
            // callers get null in both cases.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.OVERLAYS, e, "BitmapUtils.decode(%s)", uri);
            return null;
        }
    }
}
