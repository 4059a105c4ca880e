package com.rallelio.walsworth.foliomodel;

/** A video player on a url (relative urls are files of the article's folder). */
public class VideoOverlay extends Overlay {
    public String url;
    public boolean autoStart;
    public int autoStartDelay;
}
