/*
 * Serves the page path "configurationService"; its init JSON is just that path, and every action
 * is logged as unsupported.
 */
package com.rallelio.walsworth.jsapi;

import javax.inject.Inject;

/** The page's "configurationService" path. */
public class ConfigurationApi extends JsApiService {

    @Inject
    public ConfigurationApi() {
    }

    @Override
    public String getName() {
        return "configurationService";
    }
}
