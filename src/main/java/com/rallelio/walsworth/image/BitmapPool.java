/*
 * A single shared injectable instance that holds no state and offers no operations.
 */
package com.rallelio.walsworth.image;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapPool {

    @Inject
    public BitmapPool() {
    }
}
