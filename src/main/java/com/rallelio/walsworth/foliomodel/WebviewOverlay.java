package com.rallelio.walsworth.foliomodel;

/** A web view on a url (relative urls are files of the article's folder). */
public class WebviewOverlay extends Overlay {
    public String url;
}
