package com.rallelio.walsworth.utils;

import java.io.File;

/** A place folios are stored in. */
public class StorageLocation {

    private final File _root;

    public StorageLocation(File root) {
        _root = root;
    }

    public boolean canWrite() {
        return _root.isDirectory() && _root.canWrite();
    }
}
