/*
 * Members-only Dagger binding for CoverGridView with no provide key. Android constructs the view,
 * and the view then passes itself to the application graph for field injection. attach resolves
 * bindings for the four injected services, and getDependencies lists them as members dependencies.
 * injectMembers copies each resolved instance into the view's package-private fields. attach must
 * have run before injectMembers. Unlike the mediator adapter, there is no supertype binding to
 * chain to.
 */
package com.rallelio.walsworth.library;

import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.utils.AssetUtils;
import com.rallelio.walsworth.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector that fills the {@code @Inject}-annotated fields of {@code CoverGridView}.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // A null provide key means the graph can inject fields into a CoverGridView but cannot create
    // one.
    super(null, "members/com.rallelio.walsworth.library.CoverGridView", false, CoverGridView.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rallelio.walsworth.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.rallelio.walsworth.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rallelio.walsworth.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.rallelio.walsworth.utils.AssetUtils", CoverGridView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  @Override
  public void injectMembers(CoverGridView object) {
    // These assignments must be complete before the view's constructor continues, because that
    // constructor immediately reads _settingsService, _assetUtils and _libraryModel.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }
}
