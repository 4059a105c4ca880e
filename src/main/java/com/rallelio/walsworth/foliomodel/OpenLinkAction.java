package com.rallelio.walsworth.foliomodel;

/** Opens a uri, optionally after asking the reader, optionally inside the app. */
public class OpenLinkAction {
    public final String uri;
    public final boolean requestNavigationConfirmation;
    public final boolean openInApplication;

    public OpenLinkAction(String uri, boolean requestNavigationConfirmation, boolean openInApplication) {
        this.uri = uri;
        this.requestNavigationConfirmation = requestNavigationConfirmation;
        this.openInApplication = openInApplication;
    }
}
