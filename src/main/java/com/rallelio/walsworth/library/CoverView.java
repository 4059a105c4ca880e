package com.rallelio.walsworth.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelio.walsworth.R;
import com.rallelio.walsworth.folioview.FolioActivity;
import com.rallelio.walsworth.library.preview.FolioPreviewProvider;
import com.rallelio.walsworth.library.preview.PreviewLoadPriority;
import com.rallelio.walsworth.model.Folio;

import java.util.Objects;

/**
 * One cover: the folio's preview image (a placeholder until it loads, or when it has none) over
 * its title. A tap opens the folio in FolioActivity.
 */
public class CoverView extends LinearLayout implements FolioPreviewProvider.Callback, View.OnClickListener {
	private final Activity _activity;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private final FolioPreviewProvider _previewProvider;
	private final ImageView _preview;
	private final TextView _title;
	private Folio _folio;
	private Uri _previewUri;

	public CoverView(Activity activity, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
		super(activity);
		_activity = activity;
		_loadPriorityGenerator = loadPriorityGenerator;
		_previewProvider = previewProvider;
		setOrientation(VERTICAL);

		_preview = new ImageView(activity);
		_preview.setAdjustViewBounds(true);
		_preview.setImageResource(R.drawable.library_cover_placeholder);
		addView(_preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_title = new TextView(activity);
		_title.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setOnClickListener(this);
	}

	/** A null folio leaves an empty (invisible) slot. The preview reloads only when its uri changes. */
	public void setFolio(Folio folio) {
		_folio = folio;
		if (folio == null) {
			setVisibility(INVISIBLE);
			return;
		}
		setVisibility(VISIBLE);
		_title.setText(folio.getTitle());

		Uri uri = folio.getPreviewUri();
		if (!Objects.equals(uri, _previewUri)) {
			_previewUri = uri;
			_preview.setImageResource(R.drawable.library_cover_placeholder);
			if (uri != null) {
				_previewProvider.loadPreview(uri, _loadPriorityGenerator.next(), this);
			}
		}
	}

	/** Ignores a preview that arrives after this view was given another folio. */
	@Override
	public void onPreviewLoaded(Uri uri, Bitmap bitmap) {
		if (uri.equals(_previewUri)) {
			_preview.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(_activity, FolioActivity.class);
		intent.putExtra("folioId", _folio.getId());
		_activity.startActivity(intent);
	}
}
