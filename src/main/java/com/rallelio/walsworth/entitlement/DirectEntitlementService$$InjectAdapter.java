/*
 * Lets Dagger build DirectEntitlementService by constructor injection. attach looks up bindings
 * for the five constructor arguments, getDependencies reports them all as needed by get, and get
 * takes one value from each and passes them to the constructor. There is no members-injection
 * step. attach must run before get, or the binding fields are still null.
 */
package com.rallelio.walsworth.entitlement;

import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code DirectEntitlementService}'s constructor.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService>  implements Provider<DirectEntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    // Registers both the provider key and the members key for the service class.
    super("com.rallelio.walsworth.entitlement.DirectEntitlementService", "members/com.rallelio.walsworth.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override 
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.rallelio.walsworth.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.rallelio.walsworth.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>)linker.requestBinding("com.rallelio.walsworth.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.rallelio.walsworth.utils.DeviceUtils", DirectEntitlementService.class);
    xmlParser = (Binding<DirectEntitlementParser>)linker.requestBinding("com.rallelio.walsworth.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the get set because get() reads each one; the members set stays
    // empty because no fields are injected.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  @Override 
  public DirectEntitlementService get() {
    // Arguments are passed in the constructor's parameter order: signalFactory, httpUtils,
    // settingsService, deviceUtils, xmlParser.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }
}
