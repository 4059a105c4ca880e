package com.rallelio.walsworth.model;

import android.net.Uri;

import com.rallelio.walsworth.foliomodel.SupportedOrientations;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.library.operation.BaseFolioDownload;
import com.rallelio.walsworth.library.operation.Operation;
import com.rallelio.walsworth.model.vo.FolioDescriptor;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * A publication read from a Folio.xml: its articles plus the state kept in the library database.
 */
public class Folio extends ContentImpl {

    private final ModificationKey _key;
    private final String _title;
    private final String _productId;
    private final Uri _rootUri;
    private final String _preview;
    private final SupportedOrientations _supportedOrientations;
    private final boolean _rightBinding;
    private final Provider<PersistenceManager> _persistenceManager;
    private final Provider<LibraryModel> _libraryModel;
    private final List<Article> _articles = new ArrayList<Article>();
    private final Map<String, Article> _partsMap = new HashMap<String, Article>();

    private volatile boolean _viewable;
    private volatile String _volumeId;
    private volatile ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
    private volatile String _entitlementType;
    private volatile String _subscriberId;
    private volatile String _subscriberType;
    private volatile String _manifest = "Folio.xml";

    public Folio(ModificationKey key, String id, String title, String productId, Uri rootUri, String preview,
            SupportedOrientations supportedOrientations, boolean rightBinding,
            Provider<PersistenceManager> persistenceManager, Provider<LibraryModel> libraryModel) {
        super(key, id);
        _key = key;
        _title = title;
        _productId = productId;
        _rootUri = rootUri;
        _preview = preview;
        _supportedOrientations = supportedOrientations;
        _rightBinding = rightBinding;
        _persistenceManager = persistenceManager;
        _libraryModel = libraryModel;
    }

    public String getTitle() {
        return _title;
    }

    public Uri getRootUri() {
        return _rootUri;
    }

    /** The cover image (Folio.xml's preview file under the root), or null. */
    public Uri getPreviewUri() {
        return _preview == null ? null : Uri.withAppendedPath(_rootUri, _preview);
    }

    public String getProductId() {
        return _productId;
    }

    /** Free when there is no product to be entitled to (no product id). */
    public boolean isFree() {
        return _productId == null || _productId.isEmpty();
    }

    public boolean isDownloading() {
        return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
    }

    /** The operation changing this folio's state; folios here are opened in place, never downloaded, so none. */
    public Operation getCurrentStateChangingOperation() {
        return null;
    }

    public String getEntitlementType() {
        return _entitlementType;
    }

    public String getSubscriberId() {
        return _subscriberId;
    }

    public String getSubscriberType() {
        return _subscriberType;
    }

    /** Copies the descriptor's non-null entitlement fields; true when one of them changed. */
    public boolean updateWith(ModificationKey key, FolioDescriptor descriptor) {
        checkKey(key);
        boolean changed = false;
        if (descriptor.entitlementType != null && !descriptor.entitlementType.equals(_entitlementType)) {
            _entitlementType = descriptor.entitlementType;
            changed = true;
        }
        if (descriptor.subscriberId != null && !descriptor.subscriberId.equals(_subscriberId)) {
            _subscriberId = descriptor.subscriberId;
            changed = true;
        }
        if (descriptor.subscriberType != null && !descriptor.subscriberType.equals(_subscriberType)) {
            _subscriberType = descriptor.subscriberType;
            changed = true;
        }
        return changed;
    }

    public boolean isViewable() {
        return _viewable;
    }

    public void setViewable(ModificationKey key, boolean viewable) {
        checkKey(key);
        _viewable = viewable;
    }

    public String getVolumeId() {
        return _volumeId;
    }

    public void setVolumeId(ModificationKey key, String volumeId) {
        checkKey(key);
        _volumeId = volumeId;
    }

    public ScrollPosition getScrollPosition() {
        return _scrollPosition;
    }

    public void setScrollPosition(ModificationKey key, ScrollPosition scrollPosition) {
        checkKey(key);
        _scrollPosition = scrollPosition;
    }

    /** The file under the root this folio is read from. */
    public String getManifest() {
        return _manifest;
    }

    public void setManifest(ModificationKey key, String manifest) {
        checkKey(key);
        _manifest = manifest;
    }

    public boolean isRightBinding() {
        return _rightBinding;
    }

    public SupportedOrientations getSupportedOrientations() {
        return _supportedOrientations;
    }

    public List<Article> getArticles() {
        return _articles;
    }

    /** The articles by id. */
    public Map<String, Article> getPartsMap() {
        return _partsMap;
    }

    /** Appends an article (used while the folio is read). */
    public void addArticle(ModificationKey key, Article article) {
        checkKey(key);
        _articles.add(article);
        _partsMap.put(article.getId(), article);
    }

    /** Saves this folio's state and puts it in the library unless it is there already (a stale copy is replaced). */
    public void persist() throws SQLException {
        _persistenceManager.get().saveFolio(this);
        LibraryModel libraryModel = _libraryModel.get();
        if (libraryModel.getFolios().get(getId()) != this) {
            libraryModel.addFolio(_key, this);
        }
    }

    /** Deletes this folio's stored state. */
    public void unpersist() {
        _persistenceManager.get().deleteFolio(this);
    }
}
