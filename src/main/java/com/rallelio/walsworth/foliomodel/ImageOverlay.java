package com.rallelio.walsworth.foliomodel;

/** An image; a PDF asset may come with a raster thumbnail shown while it renders. */
public class ImageOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;
}
