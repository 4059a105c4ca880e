package com.rallelio.walsworth.foliomodel;

/** A file of the article's folder (uri relative to it) shown at the given size. */
public abstract class Asset {
    public String uri;
    public Dimension size;

    protected Asset(String uri, Dimension size) {
        this.uri = uri;
        this.size = size;
    }
}
