package com.rallelio.walsworth.foliomodel;

/** An image file (png, jpg, ...). */
public class RasterAsset extends Asset {

    public RasterAsset(String uri, Dimension size) {
        super(uri, size);
    }
}
