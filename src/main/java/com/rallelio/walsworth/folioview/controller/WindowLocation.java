package com.rallelio.walsworth.folioview.controller;

/**
 * Where content lies relative to the viewport.
 */
public enum WindowLocation {
    BEFORE,
    AFTER
}
