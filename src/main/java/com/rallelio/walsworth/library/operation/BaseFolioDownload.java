package com.rallelio.walsworth.library.operation;

/**
 * Base of operations that download a folio (SignOut cancels them); this app has none yet.
 */
public abstract class BaseFolioDownload<T> extends Operation<T>
{
   protected BaseFolioDownload(boolean dispatchOnUiThread)
   {
      super(dispatchOnUiThread);
   }
}
