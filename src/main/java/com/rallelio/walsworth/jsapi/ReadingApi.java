/*
 * Serves the page path "readingService"; its init JSON is just that path, and every action is
 * logged as unsupported.
 */
package com.rallelio.walsworth.jsapi;

import javax.inject.Inject;

/** The page's "readingService" path. */
public class ReadingApi extends JsApiService {

    @Inject
    public ReadingApi() {
    }

    @Override
    public String getName() {
        return "readingService";
    }
}
