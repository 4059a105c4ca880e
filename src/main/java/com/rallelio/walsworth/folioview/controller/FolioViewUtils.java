package com.rallelio.walsworth.folioview.controller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for the reading view.
 */
@Singleton
public class FolioViewUtils {

    @Inject
    public FolioViewUtils() {
    }
}
