package com.rallelio.walsworth.debug.log;

/** The areas the log is tagged with. */
public enum DpsLogCategory {
    ACTIVITY,
    ANALYTICS,
    AUTHENTICATION,
    DATABASE,
    ENTITLEMENT,
    FOLIO_CONTROLLER,
    FOLIO_VIEW,
    FOLIO_VIEWMODEL,
    JS_BRIDGE,
    LIBRARY,
    OVERLAYS,
    SETTINGS
}
