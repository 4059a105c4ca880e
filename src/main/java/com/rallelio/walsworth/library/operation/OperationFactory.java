/*
 * Builds operations that are ready to run: FolioParse gets its fields from the application graph,
 * SignOut is created by the graph, and postConstruct() runs on each only after its fields are set.
 */
package com.rallelio.walsworth.library.operation;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes operations with their fields injected from the application graph, postConstruct() called.
 */
@Singleton
public class OperationFactory
{
   @Inject
   public OperationFactory()
   {
   }

   public FolioParse createFolioParse(Folio folio, int focusIndex)
   {
      FolioParse parse = new FolioParse(folio, focusIndex);
      MainApplication.getApplication().getApplicationGraph().inject(parse);
      parse.postConstruct();
      return parse;
   }

   public SignOut createSignOut()
   {
      // Unlike FolioParse, SignOut needs no arguments, so the graph can create it directly.
      SignOut signOut = MainApplication.getApplication().getApplicationGraph().get(SignOut.class);
      signOut.postConstruct();
      return signOut;
   }
}
