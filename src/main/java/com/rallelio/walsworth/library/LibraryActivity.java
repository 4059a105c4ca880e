package com.rallelio.walsworth.library;

import android.app.Activity;
import android.os.Bundle;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.library.model.LibraryViewModel;
import com.rallelio.walsworth.library.preview.FolioPreviewProvider;

import javax.inject.Inject;

/**
 * The launcher screen: the displayable folios as a grid of covers, under the entitlement banner.
 */
public class LibraryActivity extends Activity {
	@Inject
	LibraryViewModel _libraryViewModel;
	@Inject
	FolioPreviewProvider _previewProvider;

	private CoverAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setContentView(R.layout.library);

		CoverGridView coverGrid = (CoverGridView) findViewById(R.id.cover_grid);
		_adapter = new CoverAdapter(this, _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
		coverGrid.setAdapter(_adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the displayable folios on the filter's thread; the view model's changed
		// signal then refreshes the covers.
		_adapter.getFilter().filter(null);
	}

	@Override
	protected void onDestroy() {
		_libraryViewModel.getChangedSignal().remove(_adapter._changeHandler);
		super.onDestroy();
	}
}
