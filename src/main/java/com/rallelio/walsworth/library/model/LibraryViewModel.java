/*
 * Keeps a sorted snapshot of the library's folios. It recomputes the snapshot whenever the library
 * model dispatches any change, including "isSignedIn", then fires its own changed signal with a
 * null payload.
 */
package com.rallelio.walsworth.library.model;

import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.PropertyChange;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folios the library screen shows: the library's folios sorted by title, then id.
 */
@Singleton
public class LibraryViewModel {

	private final LibraryModel _libraryModel;
	private final Signal<Void> _changedSignal;
	/**
	 * Replaced wholesale and never modified here, so a reader gets either the old list or the new
	 * one.
	 */
	private volatile List<Folio> _displayableFolios;

	@Inject
	public LibraryViewModel(LibraryModel libraryModel, SignalFactory signalFactory) {
		_libraryModel = libraryModel;
		_changedSignal = signalFactory.createSignal();
		_displayableFolios = sortedFolios();
		libraryModel.getChangedSignal().add(new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
			@Override
			public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
				updateDisplayableFolios();
			}
		});
	}

	public List<Folio> getDisplayableFolios() {
		return _displayableFolios;
	}

	/** Recomputes the displayable folios from the library and dispatches the changed signal. */
	public void updateDisplayableFolios() {
		_displayableFolios = sortedFolios();
		// Signal<Void> carries no data; handlers reread getDisplayableFolios.
		_changedSignal.dispatch(null);
	}

	public Signal<Void> getChangedSignal() {
		return _changedSignal;
	}

	private List<Folio> sortedFolios() {
		// Builds a new list each time, so lists returned earlier keep their order.
		List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());
		Collections.sort(folios, new Comparator<Folio>() {
			@Override
			public int compare(Folio a, Folio b) {
				// Titles and ids must be non-null. For example, (A,3), (B,2), (A,1) sorts to
				// (A,1), (A,3), (B,2).
				int byTitle = a.getTitle().compareTo(b.getTitle());
				return byTitle != 0 ? byTitle : a.getId().compareTo(b.getId());
			}
		});
		return folios;
	}
}
