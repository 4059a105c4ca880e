package com.rallelio.walsworth.model;

import android.net.Uri;

import com.rallelio.walsworth.content.overlays.IOverlayDataStore;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.utils.ModificationKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One article of a folio. Its file (folio root + source) is parsed later, by FolioParse, to give
 * the page image and the overlays; asset uris in it are relative to getFolderUri().
 */
public class Article extends ContentImpl implements IOverlayDataStore {

    private final String _title;
    private final Uri _folderUri;
    private final String _source;
    private final Map<String, Object> _store = new HashMap<String, Object>();

    private volatile boolean _parsed;
    private volatile Uri _pageUri;
    private volatile List<Overlay> _overlays = Collections.emptyList();

    /** @param sourcePath the article file relative to the folio root, e.g. "a1/article.xml" */
    public Article(ModificationKey key, String id, String title, Folio folio, String sourcePath) {
        super(key, id);
        _title = title;
        int slash = sourcePath.lastIndexOf('/');
        _folderUri = slash < 0 ? folio.getRootUri() : Uri.withAppendedPath(folio.getRootUri(), sourcePath.substring(0, slash));
        _source = sourcePath.substring(slash + 1);
    }

    public String getTitle() {
        return _title;
    }

    public Uri getFolderUri() {
        return _folderUri;
    }

    /** The article file's name within its folder. */
    public String getSource() {
        return _source;
    }

    public boolean isParsed() {
        return _parsed;
    }

    /** The page image, null before the parse. */
    public Uri getPageUri() {
        return _pageUri;
    }

    /** The overlays, empty before the parse. */
    public List<Overlay> getOverlays() {
        return _overlays;
    }

    public void setParsed(ModificationKey key, Uri pageUri, List<Overlay> overlays) {
        checkKey(key);
        _pageUri = pageUri;
        _overlays = overlays;
        _parsed = true;
    }

    @Override
    public Object get(String key) {
        return _store.get(key);
    }

    @Override
    public void put(String key, Object value) {
        _store.put(key, value);
    }
}
