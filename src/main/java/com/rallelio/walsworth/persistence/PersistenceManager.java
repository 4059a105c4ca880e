/*
 * Keeps library state in an SQLite database: one folio row per id, and one row for the signed-in
 * flag. saveFolio writes a folio's changeable state along with its root uri and manifest name.
 * loadFolios re-reads each manifest from its root and then applies the stored columns, so the XML
 * gives the structure and the database gives only the state.
 */
package com.rallelio.walsworth.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.foliomodel.parser.FolioReaderException;
import com.rallelio.walsworth.foliomodel.parser.FolioXmlReader;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.ScrollPosition;
import com.rallelio.walsworth.model.vo.FolioDescriptor;
import com.rallelio.walsworth.utils.ModificationKey;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The library database: the state of each folio (keyed by id, with the root and manifest it is read
 * from) and the signed-in flag.
 */
@Singleton
public class PersistenceManager {

    private static final String FOLIOS = "folios";
    private static final String LIBRARY = "library";

    private final SQLiteOpenHelper _helper;
    private final FolioXmlReader _folioXmlReader;
    /**
     * Passed to every checked setter in loadFolios; a folio whose own key differs would make those
     * setters throw IllegalArgumentException.
     */
    private final ModificationKey _key;

    @Inject
    public PersistenceManager(FolioXmlReader folioXmlReader, ModificationKey key) {
        _folioXmlReader = folioXmlReader;
        _key = key;
        // Opens library.db at version 1 on the first getReadableDatabase or getWritableDatabase
        // call, and runs onCreate only when the file is new.
        _helper = new SQLiteOpenHelper(MainApplication.getAppContext(), "library.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + FOLIOS + " (id TEXT PRIMARY KEY, root TEXT NOT NULL, volume TEXT,"
                        + " installed INTEGER, viewable INTEGER, entitlement_type TEXT, subscriber_id TEXT,"
                        + " subscriber_type TEXT, focus_index INTEGER, manifest TEXT)");
                db.execSQL("CREATE TABLE " + LIBRARY + " (id INTEGER PRIMARY KEY, signed_in INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // only version 1 exists
            }
        };
    }

    /** Inserts or replaces the folio's row; focus_index is NULL for ScrollPosition.BEGINNING. */
    public void saveFolio(Folio folio) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("id", folio.getId());
        values.put("root", folio.getRootUri().toString());
        values.put("volume", folio.getVolumeId());
        values.put("installed", folio.isInstalled());
        values.put("viewable", folio.isViewable());
        values.put("entitlement_type", folio.getEntitlementType());
        values.put("subscriber_id", folio.getSubscriberId());
        values.put("subscriber_type", folio.getSubscriberType());
        ScrollPosition position = folio.getScrollPosition();
        // BEGINNING is stored as NULL so that it loads back as BEGINNING. new ScrollPosition(0) is
        // stored as 0 and loads as a plain position 0, since equals tells the two apart.
        values.put("focus_index", position.equals(ScrollPosition.BEGINNING) ? null : position.getFocusIndex());
        values.put("manifest", folio.getManifest());
        try {
            // replaceOrThrow removes any row with the same id before inserting, so saving a folio
            // twice still leaves one row.
            _helper.getWritableDatabase().replaceOrThrow(FOLIOS, null, values);
        } catch (android.database.SQLException e) {
            // Wraps the unchecked Android exception in the checked java.sql.SQLException that
            // Folio.persist declares.
            throw new SQLException(e);
        }
    }

    public void deleteFolio(Folio folio) {
        _helper.getWritableDatabase().delete(FOLIOS, "id = ?", new String[] { folio.getId() });
    }

    /** Reads each stored folio's manifest again and applies its stored state; folios that cannot be read are skipped. */
    public List<Folio> loadFolios() {
        List<Folio> folios = new ArrayList<Folio>();
        Context context = MainApplication.getAppContext();
        // The column indexes below follow this projection, from 0 for root to 8 for manifest;
        // reordering it means renumbering every getString and getInt call.
        Cursor cursor = _helper.getReadableDatabase().query(FOLIOS, new String[] { "root", "volume", "installed", "viewable",
                "entitlement_type", "subscriber_id", "subscriber_type", "focus_index", "manifest" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Uri root = Uri.parse(cursor.getString(0));
                Folio folio;
                try {
                    // The manifest name from column 8 is appended to the root, for example root
                    // plus Folio.xml, and the reader also gets the root.
                    folio = _folioXmlReader.readTopLevelFolioXml(
                            context.getContentResolver().openInputStream(Uri.withAppendedPath(root, cursor.getString(8))), root);
                } catch (IOException e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "Skipping stored folio at %s", root);
                    // A folio that cannot be read is left out of the result, but its row stays in
                    // the table.
                    continue;
                } catch (FolioReaderException e) {
                    DpsLog.w(DpsLogCategory.DATABASE, e, "Skipping stored folio at %s", root);
                    continue;
                }
                // Stored state overrides whatever the reader set, so these calls must come after
                // the read.
                folio.setVolumeId(_key, cursor.getString(1));
                folio.setManifest(_key, cursor.getString(8));
                folio.setInstalled(_key, cursor.getInt(2) != 0);
                folio.setViewable(_key, cursor.getInt(3) != 0);
                FolioDescriptor descriptor = new FolioDescriptor();
                descriptor.id = folio.getId();
                descriptor.entitlementType = cursor.getString(4);
                descriptor.subscriberId = cursor.getString(5);
                descriptor.subscriberType = cursor.getString(6);
                // updateWith copies only non-null values, so a NULL column keeps the value the
                // reader produced.
                folio.updateWith(_key, descriptor);
                // A NULL focus_index brings back BEGINNING, mirroring saveFolio.
                folio.setScrollPosition(_key, cursor.isNull(7) ? ScrollPosition.BEGINNING : new ScrollPosition(cursor.getInt(7)));
                folios.add(folio);
            }
        } finally {
            cursor.close();
        }
        return folios;
    }

    public boolean isSignedIn() {
        Cursor cursor = _helper.getReadableDatabase().query(LIBRARY, new String[] { "signed_in" }, null, null, null, null, null);
        try {
            // Returns false when no row exists yet, for example before setSignedIn has ever run.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    public void setSignedIn(boolean signedIn) {
        ContentValues values = new ContentValues();
        // The fixed id 0 makes replace overwrite the single row instead of adding more rows.
        values.put("id", 0);
        values.put("signed_in", signedIn);
        _helper.getWritableDatabase().replace(LIBRARY, null, values);
    }
}
