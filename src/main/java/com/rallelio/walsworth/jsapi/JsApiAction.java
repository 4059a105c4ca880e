package com.rallelio.walsworth.jsapi;

import org.json.JSONObject;

/** One action posted by the page: the "data" object of {"path": "<service name>", "data": {...}}. */
public class JsApiAction {

    public final JSONObject data;

    public JsApiAction(JSONObject data) {
        this.data = data;
    }
}
