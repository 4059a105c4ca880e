/*
 * Serves the page path "analyticsService"; its init JSON is just that path, and every action is
 * logged as unsupported.
 */
package com.rallelio.walsworth.jsapi;

import javax.inject.Inject;

/** The page's "analyticsService" path. */
public class AnalyticsApi extends JsApiService {

    @Inject
    public AnalyticsApi() {
    }

    @Override
    public String getName() {
        return "analyticsService";
    }
}
