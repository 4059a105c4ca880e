/*
 * Signs the user out and then brings the stored folios in line with what the account is still
 * entitled to. doWork logs out first, then takes one of two paths chosen by the settings service.
 * The viewer path cancels downloads and removes folios that are not installed. The default path
 * cancels downloads of paid, entitled folios and indexes folios by product id; it then reapplies
 * server entitlements when online, or clears "integrator" entitlements when offline or when
 * fetching fails. Folio changes go through updateWith with the operation's _key, and the library
 * model is persisted only when a folio was changed or removed.
 */
package com.rallelio.walsworth.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.rallelio.walsworth.auth.AuthenticationProvider;
import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.entitlement.Entitlement;
import com.rallelio.walsworth.entitlement.EntitlementService;
import com.rallelio.walsworth.entitlement.exceptions.EntitlementException;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.vo.FolioDescriptor;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignOut extends Operation<Void>
{
   /**
    * These six fields stay null until the adapter's injectMembers has run, and doWork uses all of
    * them.
    */
   @Inject LibraryModel _libraryModel;
   @Inject AuthenticationProvider _authenticationProvider;
   @Inject EntitlementService _entitlementService;
   @Inject PersistenceManager _persistenceManager;
   @Inject NetworkUtils _networkUtils;
   @Inject SettingsService _settingsService;
   
   protected SignOut()
   {
      super(true);
   }

   @Override
   public void postConstruct()
   {
      super.postConstruct();
      // The injected library model becomes this operation's owner, so injection must already have
      // happened when this runs.
      this.setOwner(_libraryModel);
   }

   @Override
   protected void doWork() throws Throwable
   {
      // Only the offline and error branches set this to true; the online branch persists directly
      // when something changed.
      boolean needsPersist = false;
      
      // Logout comes before any folio work, so the entitlement fetch below runs after it.
      _authenticationProvider.logout();
      
      if (_settingsService.isAdobeContentViewer())
      {
         doWorkForAdobeContentViewer();
      }
      else
      {
         // Index all folios by product id so we can find them fast later on.
         Multimap<String, Folio> folios = HashMultimap.create();
         for (Folio folio : _libraryModel.getFolios().values())
         {
            // Folios with a null or empty product id are skipped entirely, so they are neither
            // cancelled nor cleared. Two folios sharing id "p1" both land under "p1".
            if (!Strings.isNullOrEmpty(folio.getProductId()))
            {
               folios.put(folio.getProductId(), folio);
               
               // If this is an entitled folio that is downloading, cancel its pending download.
               if (!folio.isFree())
               {
                  if (folio.isDownloading())
                  {
                     if (folio.getEntitlementType() != null)
                     {
                        // Only downloads of non-free folios whose entitlement type is not null are
                        // cancelled; other downloads keep running.
                        Operation currentStateChangingOperation = folio.getCurrentStateChangingOperation();
                        if (currentStateChangingOperation != null && currentStateChangingOperation instanceof BaseFolioDownload)
                        {
                           currentStateChangingOperation.cancel();
                        }
                     }
                  }
               }
            }
         }
   
         if (_networkUtils.isOnline())
         {
            boolean updates = false;
            try
            {
               List<Entitlement> entitlements = _entitlementService.getEntitlements();
               if (entitlements != null)
               {
                  // Apply all entitlements of the user to the matching folios.
                  for (Entitlement entitlement : entitlements)
                  {
                     // HashMultimap returns an empty collection, not null, for an id it does not
                     // hold.
                     Collection<Folio> folioCollection = folios.get(entitlement.productId);
                     if (!folioCollection.isEmpty())
                     {
                        for (Folio folio : folioCollection)
                        {
                           FolioDescriptor desc = new FolioDescriptor();
                           desc.id = folio.getId();
                           desc.entitlementType = Strings.nullToEmpty(entitlement.type);
                           desc.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                           desc.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                           // updateWith reports whether the folio actually changed, and a single
                           // change is enough to trigger a persist.
                           if (folio.updateWith(_key, desc))
                           {
                              updates = true;
                           }
                        }
                        
                        // Dropping the id once applied leaves only unentitled folios for the
                        // clearing loop below. With entitlements [p1, p1], the second p1 finds an
                        // empty collection and is logged as an error.
                        folios.removeAll(entitlement.productId);
                     }
                     else
                     {
                        DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %scould not complete because the folio could not be found.", entitlement.productId);
                     }
                  }

                  // Folios whose product id does not appear in the entitlements list lose their entitlement type.
                  for (Folio folio : folios.values())
                  {
                     FolioDescriptor desc = new FolioDescriptor();
                     desc.id = folio.getId();
                     // An empty type, not null, is what marks the folio as no longer entitled.
                     desc.entitlementType = "";
                     if (folio.updateWith(_key, desc))
                     {
                        updates = true;
                     }
                  }

                  
                  if (updates)
                  {
                     // Persists once here, after every folio has been updated.
                     _libraryModel.persist();
                     needsPersist = false;
                  }
                  else
                  {
                     needsPersist = updates;
                  }
               }
            }
            catch (EntitlementException e)
            {
               // On a failed fetch, only "integrator" entitlements are cleared; all other
               // entitlement types are left as they were.
               DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");
               if (clearIntegratorEntitlements(folios.values()) || updates)
               {
                  needsPersist = true;
               }
            }
         }
         else
         {
            // Offline, the same clearing applies: "integrator" entitlements are dropped and other
            // types are left unchanged.
            if (clearIntegratorEntitlements(folios.values()))
            {
               needsPersist = true;
            }
         }
   
         if (needsPersist)
         {
            // One persist covers every change made by the offline or error branch.
            _libraryModel.persist();
         }
      }
   }

   /**
    * Runs instead of the entitlement sync whenever the settings service selects the viewer mode.
    */
   private void doWorkForAdobeContentViewer() throws Throwable
   {
      List<Folio> removedFolios = new ArrayList<Folio>();
      
      for (Folio folio : _libraryModel.getFolios().values())
      {
         // If there is any pending download associated, cancel it.
         Operation currentOperation = folio.getCurrentStateChangingOperation();
         // instanceof is false for null, so folios with no current operation are simply skipped.
         if (currentOperation instanceof BaseFolioDownload)
         {
            currentOperation.cancel();
         }
         
         // Folios that are not installed are removed from the library.
         if (!folio.isInstalled())
         {
            removedFolios.add(folio);
         }
      }
      
      if (removedFolios.size() > 0)
      {
         // The model is persisted without the removed folios before each folio's own stored data
         // is unpersisted, so the saved library no longer lists folios whose data is being
         // deleted.
         _libraryModel.removeFolios(_key, removedFolios);
         _libraryModel.persist();
         
         for (Folio removedFolio : removedFolios)
         {
            removedFolio.unpersist();
         }
      }
   }

   /**
    * Returns true if any folio whose entitlement type is exactly "integrator" changed. A null type
    * never matches, because equals is called on the literal; for example, types ["integrator",
    * null, "paid"] clear only the first folio.
    */
   private boolean clearIntegratorEntitlements(Collection<Folio> folios)
   {
      boolean updates = false;
      
      for (Folio folio : folios)
      {
         if ("integrator".equals(folio.getEntitlementType()))
         {
            FolioDescriptor desc = new FolioDescriptor();
            desc.id = folio.getId();
            desc.entitlementType = "";
            if (folio.updateWith(_key, desc))
            {
               updates = true;
            }
         }
      }
      
      return updates;
   }
}
