package com.rallelio.walsworth.library.operation;

import android.content.ContentResolver;
import android.net.Uri;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.foliomodel.parser.FolioXmlReader;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Folio;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Parses the file of every article of a folio not parsed yet, the focused article first, then the
 * others in order; stops early when cancelled. Work-done is dispatched on the worker thread.
 */
public class FolioParse extends Operation<FolioParse.Progress>
{
   /** The progress type of this operation; it reports nothing beyond work-done. */
   public static class Progress
   {
   }

   @Inject FolioXmlReader _folioXmlReader;

   private final Folio _folio;
   private final int _focusIndex;

   FolioParse(Folio folio, int focusIndex)
   {
      super(false);
      _folio = folio;
      _focusIndex = focusIndex;
   }

   public String getFolioId()
   {
      return _folio.getId();
   }

   @Override
   protected void doWork() throws Throwable
   {
      List<Article> articles = new ArrayList<Article>(_folio.getArticles());
      if (_focusIndex > 0 && _focusIndex < articles.size())
      {
         articles.add(0, articles.remove(_focusIndex));
      }
      ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
      for (Article article : articles)
      {
         if (isCancelled())
         {
            break;
         }
         if (!article.isParsed())
         {
            _folioXmlReader.readArticleXml(resolver.openInputStream(Uri.withAppendedPath(article.getFolderUri(), article.getSource())), article);
         }
      }
   }
}
