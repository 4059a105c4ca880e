package com.rallelio.walsworth.library;

import android.app.Activity;
import android.widget.LinearLayout;

import com.rallelio.walsworth.library.preview.FolioPreviewProvider;
import com.rallelio.walsworth.library.preview.PreviewLoadPriority;

/**
 * One row of the cover grid: numColumns covers of equal width side by side, hSpacing left of each
 * and right of the last, vSpacing below the row.
 */
public class CoverGroup extends LinearLayout {
	private final CoverView[] _coverViews;

	public CoverGroup(Activity activity, int numColumns, int hSpacing, int vSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
		super(activity);
		setOrientation(HORIZONTAL);
		setPadding(0, 0, hSpacing, vSpacing);

		_coverViews = new CoverView[numColumns];
		for (int column = 0; column < numColumns; column++) {
			_coverViews[column] = new CoverView(activity, loadPriorityGenerator, previewProvider);
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			params.leftMargin = hSpacing;
			addView(_coverViews[column], params);
		}
	}

	public int getNumColumns() {
		return _coverViews.length;
	}

	public CoverView getCoverView(int column) {
		return _coverViews[column];
	}
}
