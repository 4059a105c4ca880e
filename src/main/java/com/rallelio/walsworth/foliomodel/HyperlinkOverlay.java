package com.rallelio.walsworth.foliomodel;

/** A tappable area opening a uri, with optional up/down images. */
public class HyperlinkOverlay extends Overlay {
    public String uri;
    public boolean requestNavigationConfirmation;
    public boolean openInApplication;
    public String upStateAssetUri;
    public String downStateAssetUri;
}
