package com.rallelio.walsworth.content.overlays;

import android.graphics.Bitmap;

/**
 * Gives the bitmap of one asset (null when it cannot be read).
 */
public interface IAssetRenderer
{
	Bitmap getBitmap();
}
