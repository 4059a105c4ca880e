package com.rallelio.walsworth;

import dagger.Module;

/**
 * The app's one module: every class that injects itself from the graph, or is taken from it with
 * get(). All bindings come from @Inject constructors.
 */
@Module(injects = {
        com.rallelio.walsworth.folioview.FolioActivity.class,
        com.rallelio.walsworth.library.CoverGridView.class,
        com.rallelio.walsworth.library.operation.SignOut.class,
        com.rallelio.walsworth.library.operation.FolioParse.class,
        com.rallelio.walsworth.jsapi.ReadingApiMediator.class,
        com.rallelio.walsworth.utils.ActivityLifecycleService.class,
        com.rallelio.walsworth.analytics.TrackerService.class,
        com.rallelio.walsworth.content.overlays.OverlayFactory.class,
        com.rallelio.walsworth.content.RendererFactory.class,
        com.rallelio.walsworth.library.settings.SettingsActivity.class,
        com.rallelio.walsworth.library.LibraryActivity.class,
        com.rallelio.walsworth.library.EntitlementBannerView.class,
})
public class MainModule {
}
