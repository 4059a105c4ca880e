package com.rallelio.walsworth.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one app-wide token that model setters ask for; a setter given another key changes nothing.
 */
@Singleton
public class ModificationKey {

    @Inject
    public ModificationKey() {
    }
}
