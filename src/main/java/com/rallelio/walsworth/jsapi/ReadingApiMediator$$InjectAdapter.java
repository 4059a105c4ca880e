/*
 * Dagger members-injection binding for ReadingApiMediator. Its provide key is null, so it cannot
 * build a mediator and can only fill the fields of one that already exists. attach resolves one
 * binding for each injected API field, plus the members binding of the JsApiMediator supertype.
 * getDependencies reports all of them as members dependencies so the graph can check them.
 * injectMembers then writes each API instance into the object's package-private fields and passes
 * the object on to the supertype binding. attach must run before the other two methods, because
 * they read the bindings it stores.
 */
package com.rallelio.walsworth.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> jsApiMediatorBinding;

  public ReadingApiMediator$$InjectAdapter() {
    // The first argument is the provide key; leaving it null registers only the "members/" key, so
    // this binding is reachable for field injection but not for construction.
    super(null, "members/com.rallelio.walsworth.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  @Override
  public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.rallelio.walsworth.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The "members/" prefix requests the supertype's field injector rather than a provider, so the
    // fields JsApiMediator declares are filled by its own adapter.
    jsApiMediatorBinding = (Binding<JsApiMediator>) linker.requestBinding("members/com.rallelio.walsworth.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(jsApiMediatorBinding);
  }

  @Override
  public void injectMembers(ReadingApiMediator object) {
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // Supertype fields are injected last, after this class's own seven fields have been assigned.
    jsApiMediatorBinding.injectMembers(object);
  }
}
