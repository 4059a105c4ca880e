package com.rallelio.walsworth.foliomodel;

/** An image larger than its bounds that can be panned sideways. */
public class ImagePanOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
}
