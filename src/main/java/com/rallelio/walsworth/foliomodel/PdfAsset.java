package com.rallelio.walsworth.foliomodel;

/** One page of a PDF file. */
public class PdfAsset extends Asset {
    public int page;

    public PdfAsset(String uri, Dimension size, int page) {
        super(uri, size);
        this.page = page;
    }
}
