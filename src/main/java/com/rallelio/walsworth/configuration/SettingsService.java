package com.rallelio.walsworth.configuration;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's settings, read from assets/settings.properties. */
@Singleton
public class SettingsService {

    private final Properties _settings = new Properties();

    @Inject
    public SettingsService() {
        try (InputStream stream = MainApplication.getAppContext().getAssets().open("settings.properties")) {
            _settings.load(stream);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, e);
        }
    }

    public String getString(String key) {
        return _settings.getProperty(key);
    }

    /** The setting as a number, 0 when unset. */
    public int getInteger(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /** The setting as a flag, null when unset. */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /** Whether the app runs as a plain content viewer, without entitlements. */
    public boolean isAdobeContentViewer() {
        return Boolean.TRUE.equals(getBoolean("ContentViewer"));
    }
}
