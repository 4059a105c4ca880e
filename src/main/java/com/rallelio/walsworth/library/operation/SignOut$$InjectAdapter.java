/*
 * Wires SignOut into a Dagger 1 object graph. attach asks the linker for one binding per injected
 * field plus the members binding of Operation, and getDependencies reports those bindings so the
 * graph can link and check them. get and injectMembers then pull a value from each binding into
 * the SignOut fields before passing the object to the Operation binding. attach must run before
 * get or injectMembers, because until then every binding field is null.
 */
package com.rallelio.walsworth.library.operation;

import com.rallelio.walsworth.auth.AuthenticationProvider;
import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.entitlement.EntitlementService;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut> {
  private Binding<LibraryModel> _libraryModel;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // The first key is the provides key and the second the members-injection key; false marks the
    // binding as not a singleton, and SignOut.class names who required it in error reports.
    super("com.rallelio.walsworth.library.operation.SignOut", "members/com.rallelio.walsworth.library.operation.SignOut", false, SignOut.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rallelio.walsworth.library.model.LibraryModel", SignOut.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.rallelio.walsworth.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.rallelio.walsworth.entitlement.EntitlementService", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.rallelio.walsworth.persistence.PersistenceManager", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.rallelio.walsworth.utils.NetworkUtils", SignOut.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rallelio.walsworth.configuration.SettingsService", SignOut.class);
    // false lets Operation have no injectable members of its own, and true marks the request as
    // library-style so it is not reported as unused.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.rallelio.walsworth.library.operation.Operation", SignOut.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the members set and none into getBindings, since SignOut receives
    // every value by field injection rather than through constructor arguments.
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOut get() {
    // Builds through the no-argument constructor and then fills the fields, so callers of get
    // never see a SignOut with unset dependencies.
    SignOut result = new SignOut();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOut object) {
    object._libraryModel = _libraryModel.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._persistenceManager = _persistenceManager.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    // Operation's own members are injected last, after all six SignOut fields are set.
    supertype.injectMembers(object);
  }
}
