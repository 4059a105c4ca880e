/*
 * Renders one page of a PDF file or content uri into a new bitmap with the platform PdfRenderer.
 * When the file cannot be opened, it logs the error and returns null.
 */
package com.rallelio.walsworth.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Renders pages of PDF assets.
 */
@Singleton
public class PdfManager {

    @Inject
    public PdfManager() {
    }

    /** Renders page (0-based) of the PDF at uri into a width x height bitmap, over white when opaque; null on failure. */
    public Bitmap renderPage(Uri uri, int page, int width, int height, boolean opaque) {
        // ARGB_8888 keeps alpha, so a non-opaque render leaves transparent whatever the page does
        // not paint; opaque pages get a white background first.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (opaque) {
            bitmap.eraseColor(Color.WHITE);
        }
        // The descriptor, renderer and page are closed in reverse order when the block ends, also
        // when rendering throws.
        try (ParcelFileDescriptor fd = MainApplication.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page pdfPage = renderer.openPage(page)) {
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.OVERLAYS, e, "PdfManager.renderPage(%s, %d)", uri, page);
            return null;
        }
    }
}
