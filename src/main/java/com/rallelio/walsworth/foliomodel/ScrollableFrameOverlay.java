package com.rallelio.walsworth.foliomodel;

/** Content larger than its bounds that scrolls inside them. */
public class ScrollableFrameOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
}
