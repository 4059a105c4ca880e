/*
 * Holds the library's folios keyed by id and the signed-in flag, both loaded once in the
 * constructor. Every mutation must present the same ModificationKey instance that was injected, or
 * it throws before changing anything. Each accepted change dispatches a one-item list naming the
 * property, and persist writes the current state back.
 */
package com.rallelio.walsworth.library.model;

import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.PropertyChange;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ModificationKey;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folios in the library, by id, and whether the user is signed in; loaded from the database
 * when created. Changes dispatch "folios" or "isSignedIn".
 */
@Singleton
public class LibraryModel {

	/**
	 * Concurrent, so callers of getFolios, which hands out this live map, can iterate while
	 * another thread adds or removes; null ids or folios are rejected by the map.
	 */
	private final Map<String, Folio> _folios = new ConcurrentHashMap<String, Folio>();
	private final PersistenceManager _persistenceManager;
	private final ModificationKey _key;
	private final Signal<List<PropertyChange<LibraryModel>>> _changedSignal;
	private volatile boolean _signedIn;

	@Inject
	public LibraryModel(PersistenceManager persistenceManager, ModificationKey key, SignalFactory signalFactory) {
		_persistenceManager = persistenceManager;
		_key = key;
		_changedSignal = signalFactory.createSignal();
		for (Folio folio : persistenceManager.loadFolios()) {
			_folios.put(folio.getId(), folio);
		}
		_signedIn = persistenceManager.isSignedIn();
	}

	public Map<String, Folio> getFolios() {
		return _folios;
	}

	public boolean isSignedIn() {
		return _signedIn;
	}

	public void setSignedIn(ModificationKey key, boolean signedIn) {
		checkKey(key);
		// Dispatches only on a real change, so setting true twice sends one "isSignedIn" event.
		if (_signedIn != signedIn) {
			_signedIn = signedIn;
			dispatchChange("isSignedIn");
		}
	}

	public void addFolio(ModificationKey key, Folio folio) {
		checkKey(key);
		// A folio with an existing id replaces the earlier one, and "folios" is dispatched even
		// then.
		_folios.put(folio.getId(), folio);
		dispatchChange("folios");
	}

	public void removeFolios(ModificationKey key, List<Folio> folios) {
		checkKey(key);
		for (Folio folio : folios) {
			_folios.remove(folio.getId());
		}
		// Dispatched once per call, even for an empty list or ids that were not present.
		dispatchChange("folios");
	}

	public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
		return _changedSignal;
	}

	/** Saves every folio and the signed-in flag. */
	public void persist() throws SQLException {
		for (Folio folio : _folios.values()) {
			_persistenceManager.saveFolio(folio);
		}
		// If a save throws, the loop stops and this call does not write the flag.
		_persistenceManager.setSignedIn(_signedIn);
	}

	private void checkKey(ModificationKey key) {
		// Compares identity, not equals, so only the injected instance passes.
		if (key != _key) {
			throw new IllegalArgumentException("Wrong modification key for the library");
		}
	}

	private void dispatchChange(String propertyName) {
		_changedSignal.dispatch(Collections.singletonList(new PropertyChange<LibraryModel>(propertyName)));
	}
}
