package com.rallelio.walsworth.utils;

import com.rallelio.walsworth.MainApplication;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {

    /** The entitlement banner's image in assets/. */
    public static final String BANNER_ASSET = "banner.png";

    @Inject
    public AssetUtils() {
    }

    /** Whether the entitlement banner's image ships with the app. */
    public boolean evaluateBannerAvailability() {
        try (InputStream stream = MainApplication.getAppContext().getAssets().open(BANNER_ASSET)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
