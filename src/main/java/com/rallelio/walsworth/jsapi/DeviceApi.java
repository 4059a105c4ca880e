/*
 * Serves the page path "deviceService"; its init JSON is just that path, and every action is
 * logged as unsupported.
 */
package com.rallelio.walsworth.jsapi;

import javax.inject.Inject;

/** The page's "deviceService" path. */
public class DeviceApi extends JsApiService {

    @Inject
    public DeviceApi() {
    }

    @Override
    public String getName() {
        return "deviceService";
    }
}
