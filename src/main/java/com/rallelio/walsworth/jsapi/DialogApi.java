/*
 * Serves the page path "dialogService"; its init JSON is just that path, and every action is
 * logged as unsupported.
 */
package com.rallelio.walsworth.jsapi;

import javax.inject.Inject;

/** The page's "dialogService" path. */
public class DialogApi extends JsApiService {

    @Inject
    public DialogApi() {
    }

    @Override
    public String getName() {
        return "dialogService";
    }
}
