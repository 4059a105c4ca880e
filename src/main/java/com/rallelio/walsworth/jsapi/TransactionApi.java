/*
 * Serves the page path "transactionService"; its init JSON is just that path, and every action is
 * logged as unsupported.
 */
package com.rallelio.walsworth.jsapi;

import javax.inject.Inject;

/** The page's "transactionService" path. */
public class TransactionApi extends JsApiService {

    @Inject
    public TransactionApi() {
    }

    @Override
    public String getName() {
        return "transactionService";
    }
}
