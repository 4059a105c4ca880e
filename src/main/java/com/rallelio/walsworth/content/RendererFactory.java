package com.rallelio.walsworth.content;

import android.graphics.Bitmap;
import android.net.Uri;

import com.rallelio.walsworth.content.overlays.IAssetRenderer;
import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.PdfAsset;
import com.rallelio.walsworth.image.BitmapFactory;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.pdf.PdfManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Gives the renderers that turn an article's assets into bitmaps.
 */
@Singleton
public class RendererFactory
{
	private final BitmapFactory _bitmapFactory;
	private final PdfManager _pdfManager;
	private final Map<String, IAssetRenderer> _pdfRenderers = new HashMap<>();

	@Inject
	public RendererFactory(BitmapFactory bitmapFactory, PdfManager pdfManager)
	{
		_bitmapFactory = bitmapFactory;
		_pdfManager = pdfManager;
	}

	public IAssetRenderer rendererForAsset(Article article, Asset asset)
	{
		if (asset instanceof PdfAsset)
			return rendererForPdfAsset(article, (PdfAsset)asset, true, false);

		final Uri uri = Uri.withAppendedPath(article.getFolderUri(), asset.uri);
		return new IAssetRenderer()
		{
			@Override
			public Bitmap getBitmap()
			{
				return _bitmapFactory.getBitmap(uri);
			}
		};
	}

	/**
	 * Renders the asset's page over white when opaque, at the asset's size for the viewport and at
	 * half of it otherwise; the rendered page is kept until {@link #releaseResources()}.
	 */
	public IAssetRenderer rendererForPdfAsset(Article article, final PdfAsset asset, final boolean opaque, boolean viewport)
	{
		final Uri uri = Uri.withAppendedPath(article.getFolderUri(), asset.uri);
		final int scale = viewport ? 1 : 2;
		String key = uri + "#" + asset.page + "/" + scale + "/" + opaque;
		IAssetRenderer renderer = _pdfRenderers.get(key);

		if (renderer == null)
		{
			renderer = new IAssetRenderer()
			{
				private Bitmap _bitmap;

				@Override
				public synchronized Bitmap getBitmap()
				{
					if (_bitmap == null)
						_bitmap = _pdfManager.renderPage(uri, asset.page, asset.size.width / scale, asset.size.height / scale, opaque);
					return _bitmap;
				}
			};
			_pdfRenderers.put(key, renderer);
		}
		return renderer;
	}

	/** Drops the kept PDF renderers and their pages. */
	public void releaseResources()
	{
		_pdfRenderers.clear();
	}
}
