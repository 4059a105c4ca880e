package com.rallelio.walsworth.foliomodel;

import android.graphics.Rect;

/** An element placed on an article's page, with its bounds in each orientation (null = not shown). */
public class Overlay {
    public String id;
    public Rect portraitBounds;
    public Rect landscapeBounds;
    public String contentDescriptionForAutomation;
}
