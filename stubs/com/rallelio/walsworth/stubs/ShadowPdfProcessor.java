// A stand-in for the PDF renderer's native processor (pdfium) under Robolectric: page count only, pages painted plain white.
package com.rallelio.walsworth.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/** Shadows the PdfProcessor members that PdfRenderer and its Page call; a page is 612 x 792 points. */
@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {
    private int _pages;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("Unable to load the document!");
        }
        _pages = (int) Pattern.compile("/Type\\s*/Page\\b").matcher(pdf).results().count();
    }

    @Implementation
    protected int getNumPages() {
        return _pages;
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    /**
     * Every page reports 612 x 792 here, whatever the document declares, and renderPage only
     * paints the bitmap white; the real processor reads and draws each page's own size and
     * content.
     */
    @Implementation
    protected int getPageWidth(int page) {
        return 612;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return 792;
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forms) {
        bitmap.eraseColor(Color.WHITE);
    }
}
