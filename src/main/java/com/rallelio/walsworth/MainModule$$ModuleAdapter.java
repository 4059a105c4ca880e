/*
 * Gives Dagger the module's metadata without reflection: the keys of the types it may
 * members-inject and a factory for the module instance. The class name must stay the module's name
 * with $$ModuleAdapter appended, since Dagger finds the adapter by that name when MainApplication
 * calls ObjectGraph.create.
 */
package com.rallelio.walsworth;

import dagger.internal.ModuleAdapter;

/**
 * Dagger's adapter for MainModule, written by hand in the form dagger-compiler gives: Dagger 1 has
 * no reflective module adapter. Its list must match MainModule's injects.
 */
public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {

    /**
     * Keys use Dagger 1's members-injection form, "members/" followed by the class name.
     */
    private static final String[] INJECTS = {
            "members/com.rallelio.walsworth.folioview.FolioActivity",
            "members/com.rallelio.walsworth.library.CoverGridView",
            "members/com.rallelio.walsworth.library.operation.SignOut",
            "members/com.rallelio.walsworth.library.operation.FolioParse",
            "members/com.rallelio.walsworth.jsapi.ReadingApiMediator",
            "members/com.rallelio.walsworth.utils.ActivityLifecycleService",
            "members/com.rallelio.walsworth.analytics.TrackerService",
            "members/com.rallelio.walsworth.content.overlays.OverlayFactory",
            "members/com.rallelio.walsworth.content.RendererFactory",
            "members/com.rallelio.walsworth.library.settings.SettingsActivity",
            "members/com.rallelio.walsworth.library.LibraryActivity",
            "members/com.rallelio.walsworth.library.EntitlementBannerView",
    };

    public MainModule$$ModuleAdapter() {
        // Arguments in order: module class, injectable keys, no static injections, overrides
        // false, no included modules, complete true so graph validation requires every dependency
        // to resolve, library false.
        super(MainModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], true, false);
    }

    @Override
    public MainModule newModule() {
        return new MainModule();
    }
}
