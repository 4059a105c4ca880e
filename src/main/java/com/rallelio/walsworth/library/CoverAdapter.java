/*
 * Feeds a ListView with rows of book covers. Each list position is one CoverGroup that holds
 * _numColumns CoverViews, so the flat folio list is cut into rows. The list starts from the
 * constructor argument and is replaced whenever the LibraryViewModel changed signal fires. The
 * swap happens on the UI thread and only when the new list differs. Filtering does no local work:
 * it asks the view model to recompute its displayable folios, and the change signal that follows
 * is what updates the list.
 */
package com.rallelio.walsworth.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.rallelio.walsworth.library.model.LibraryViewModel;
import com.rallelio.walsworth.library.preview.FolioPreviewProvider;
import com.rallelio.walsworth.library.preview.PreviewLoadPriority;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable {
	private final Activity _activity;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

	private LibraryViewModel _libraryViewModel;
	private List<Folio> _folioList = null;
	private CoverFilter _coverFilter = null;
	/**
	 * Starts at 1, and setNumColumns rejects values below 1, so getCount never divides by zero.
	 */
	private int _numColumns = 1;
	private int _verticalSpacing;
	private int _horizontalSpacing;
	final Signal.Handler<Void> _changeHandler;

	FolioPreviewProvider _previewProvider;


	public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folios) {
		super();

		_previewProvider = previewProvider;
		_activity = activity;
		_folioList = folios;
		_libraryViewModel = libraryViewModel;

		_changeHandler = new Signal.Handler<Void>() {
			@Override
			public void onDispatch(Void data) {
				setFolioList(libraryViewModel.getDisplayableFolios());
			}
		};

		libraryViewModel.getChangedSignal().add(_changeHandler);

		// One generator with the IN_VIEW reason is shared by every CoverGroup that getView
		// creates.
		_loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
	}

	public void setNumColumns(int numColumns) {
		// Only a real change calls notifyDataSetChanged. This matters because
		// CoverGridView.onMeasure calls this method on every measure pass.
		if (numColumns > 0 && _numColumns != numColumns) {
			_numColumns = numColumns;
			notifyDataSetChanged();
		}
	}

	/**
	 * Spacing is stored without a refresh. It affects only groups created afterwards; recycled
	 * groups keep the spacing they were built with.
	 */
	public void setSpacing(int horizontalSpacing, int verticalSpacing) {
		_verticalSpacing = verticalSpacing;
		_horizontalSpacing = horizontalSpacing;
	}


	/**
	 * Get the number of views that will be needed for displaying all of the covers.
	 * <p/>
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// Rounds up so a partial last row still gets a position; for example, 7 folios in 3
		// columns give ceil(7/3) = 3 rows.
		return (int) (_folioList == null ? 0 : Math.ceil((double) _folioList.size() / _numColumns));
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Position p covers indices from p*n up to, but not including, min(p*n + n, size). With 7
		// folios and 3 columns, position 2 returns the sublist [6, 7).
		int start = _numColumns * position;
		int end = Math.min(_numColumns + start, _folioList.size());
		return _folioList == null ? null : _folioList.subList(start, end);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoverGroup coverGroup;
		// A recycled view is reused only if it was built with the current column count, because a
		// group's column count is fixed when it is constructed.
		if (convertView instanceof CoverGroup && ((CoverGroup)convertView).getNumColumns() == _numColumns) {
			// recycle the group
			coverGroup = (CoverGroup)convertView;
		} else {
			// need a new group
			coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
		}

		// populate the folios in the group
		for (int column = 0; column < _numColumns; column++) {
			// Example: with 3 columns, row 2 maps to folio indices 6, 7 and 8.
			int folioIndex = position * _numColumns + column;
			CoverView view = coverGroup.getCoverView(column);

			// Cells past the end of the list in the last row are cleared with null; with 7 folios
			// in 3 columns, columns 1 and 2 of row 2 get null.
			if (folioIndex < _folioList.size()) {
				view.setFolio(_folioList == null ? null : _folioList.get(folioIndex));
			} else {
				view.setFolio(null);
			}
		}

		return coverGroup;
	}

	private void setFolioList(final List<Folio> newList) {
		// The signal handler may run off the UI thread, so the list is swapped and the adapter
		// notified only inside runOnUiThread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null list is ignored, and a list equal to the current one skips the refresh.
				if (newList != null && !newList.equals(_folioList)) {
					_folioList = newList;
					notifyDataSetChanged();
				}
			}
		});
	}

    @Override
	public Filter getFilter() {
		if (_coverFilter == null) {
			_coverFilter = new CoverFilter();
		}

		return _coverFilter;
	}

	private class CoverFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			_libraryViewModel.updateDisplayableFolios();
			// Returns null, and publishResults does nothing, so the prefix is ignored. The visible
			// list changes only through the view model's changed signal.
			return null;
		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) { }
	}
}
