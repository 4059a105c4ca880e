package com.rallelio.walsworth.model;

import com.rallelio.walsworth.utils.ModificationKey;

/**
 * Base of folios and articles: an id, an installed flag, and the key every setter must be given.
 */
public class ContentImpl {

    private final ModificationKey modificationKey;
    private final String _id;
    private volatile boolean _installed;

    public ContentImpl(ModificationKey key, String id) {
        modificationKey = key;
        _id = id;
    }

    public String getId() {
        return _id;
    }

    /** The id the content is stored under on this device (its id). */
    public String getLocalStorageId() {
        return _id;
    }

    public boolean isInstalled() {
        return _installed;
    }

    public void setInstalled(ModificationKey key, boolean installed) {
        checkKey(key);
        _installed = installed;
    }

    /** Throws IllegalArgumentException unless the key is this content's own key. */
    protected void checkKey(ModificationKey key) {
        if (key != modificationKey) {
            throw new IllegalArgumentException("Wrong modification key for " + _id);
        }
    }
}
