package com.rallelio.walsworth.foliomodel;

import java.util.ArrayList;
import java.util.List;

/** Shows one of its states at a time; a slideshow moves to the next state every interval. */
public class MultiStateOverlay extends Overlay {
    public final List<State> states = new ArrayList<State>();
    public int initialState;
    public boolean autoStart;
    public int autoStartDelay;
    /** Milliseconds between states, 0 = no slideshow. */
    public int slideshowInterval;

    public static class State {
        public Asset portraitAsset;
        public Asset landscapeAsset;
    }
}
