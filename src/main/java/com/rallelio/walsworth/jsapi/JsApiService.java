package com.rallelio.walsworth.jsapi;

import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/** A native service the page reaches under the path {@link #getName()}. */
public abstract class JsApiService {

    private JsApiMediator _mediator;

    public abstract String getName();

    /** Set by the mediator before {@link #onActivate()}; updates go to the page through it. */
    void setMediator(JsApiMediator mediator) {
        _mediator = mediator;
    }

    /** The state the page receives with the ready event. */
    protected JSONObject getInitJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return json;
    }

    /** Handles an action the page posted to this service. */
    protected void call(JsApiAction action) {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "%s does not support the action %s", getName(), action.data);
    }

    /** Called when the page is ready; returns the init JSON. */
    public JSONObject onActivate() {
        return getInitJson();
    }

    /** Pushes {key: json} to the page. */
    public void sendUpdate(JSONObject json, String key) {
        JSONObject update = new JSONObject();
        try {
            update.put(key, json);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            return;
        }
        _mediator.sendUpdate(update);
    }
}
