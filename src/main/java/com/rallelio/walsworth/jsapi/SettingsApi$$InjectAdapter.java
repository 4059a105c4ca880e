/*
 * Unlike a members-only adapter, this one also acts as a Provider. get builds SettingsApi through
 * its @Inject constructor, using the tracker service resolved from the graph. It then runs
 * injectMembers, which only delegates to the members binding of the JsApiService supertype. attach
 * must run first, because both binding fields are null until it does.
 */
package com.rallelio.walsworth.jsapi;

import com.rallelio.walsworth.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@code SettingsApi} with its {@code TrackerService}
 * and injects the members of its {@code JsApiService} supertype.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> jsApiServiceBinding;

  public SettingsApi$$InjectAdapter() {
    super("com.rallelio.walsworth.jsapi.SettingsApi", "members/com.rallelio.walsworth.jsapi.SettingsApi", false, SettingsApi.class);
  }

  @Override
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.rallelio.walsworth.analytics.TrackerService", SettingsApi.class);
    jsApiServiceBinding = (Binding<JsApiService>) linker.requestBinding("members/com.rallelio.walsworth.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The tracker is a constructor argument, so it goes in getBindings. The supertype binding only
    // injects fields, so it goes in the members set.
    getBindings.add(trackerService);
    injectMembersBindings.add(jsApiServiceBinding);
  }

  @Override
  public SettingsApi get() {
    SettingsApi result = new SettingsApi(trackerService.get());
    // Members are injected after construction, so fields declared by the supertype are still unset
    // while the SettingsApi constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsApi object) {
    jsApiServiceBinding.injectMembers(object);
  }
}
