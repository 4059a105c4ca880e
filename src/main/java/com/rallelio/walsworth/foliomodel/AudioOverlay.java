package com.rallelio.walsworth.foliomodel;

/** An audio player on a url (relative urls are files of the article's folder). */
public class AudioOverlay extends Overlay {
    public String url;
    public boolean autoStart;
    public int autoStartDelay;
}
