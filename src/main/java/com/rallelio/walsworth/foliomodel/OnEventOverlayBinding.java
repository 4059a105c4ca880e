package com.rallelio.walsworth.foliomodel;

/** The action an overlay runs on an event. */
public class OnEventOverlayBinding {

    public enum Type {
        CLICK
    }

    public final Type type;
    public OpenLinkAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
