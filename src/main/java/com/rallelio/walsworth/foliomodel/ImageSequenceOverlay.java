package com.rallelio.walsworth.foliomodel;

import java.util.ArrayList;
import java.util.List;

/** Frames played in order at fps frames per second. */
public class ImageSequenceOverlay extends Overlay {
    public final List<Asset> images = new ArrayList<Asset>();
    public int fps;
    public boolean autoStart;
    public int autoStartDelay;
}
