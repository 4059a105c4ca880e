package com.rallelio.walsworth.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the services in {@link #_services} to the page in one WebView. The page calls
 * {@code JsApiBridge.postMessage(type, json)}: first with the ready event type once it listens, then
 * with the actions event type and {"path": "<service name>", "data": {...}} for each action. The
 * mediator answers with a DOM CustomEvent of the ready type whose detail is the array of the
 * services' init JSON, and pushes service updates as CustomEvents of the actions type.
 */
public abstract class JsApiMediator {

    /** Name of the bridge object in the page's window. */
    public static final String JAVASCRIPT_INTERFACE_NAME = "JsApiBridge";

    protected final Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    @Inject
    ThreadUtils _threadUtils;
    /** Every page with the bridge can reach the settings service. */
    @Inject
    SettingsApi _settingsApi;

    private final WebView _webView;

    public JsApiMediator(WebView webView) {
        // Subclasses read their injected fields right after this constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webView = webView;
        _services.put(_settingsApi.getName(), _settingsApi);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), JAVASCRIPT_INTERFACE_NAME);
    }

    protected abstract String getJsApiReadyEventType();

    protected abstract String getJsApiActionsEventType();

    private void onPageReady() {
        JSONArray initJson = new JSONArray();
        for (JsApiService service : _services.values()) {
            service.setMediator(this);
            initJson.put(service.onActivate());
        }
        dispatchEvent(getJsApiReadyEventType(), initJson);
    }

    private void onAction(String actionJson) {
        try {
            JSONObject json = new JSONObject(actionJson);
            String path = json.getString("path");
            JsApiService service = _services.get(path);
            if (service == null) {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "No service for the path %s", path);
            } else {
                service.call(new JsApiAction(json.getJSONObject("data")));
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Malformed action %s", actionJson);
        }
    }

    void sendUpdate(JSONObject update) {
        dispatchEvent(getJsApiActionsEventType(), update);
    }

    private void dispatchEvent(String type, Object detail) {
        _webView.evaluateJavascript(String.format("document.dispatchEvent(new CustomEvent('%s', {detail: %s}));", type, detail), null);
    }

    /** The object the page calls; WebView calls it on its own thread, so the work moves to the UI thread. */
    public class Bridge {

        @JavascriptInterface
        public void postMessage(final String type, final String json) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type.equals(getJsApiReadyEventType())) {
                        onPageReady();
                    } else if (type.equals(getJsApiActionsEventType())) {
                        onAction(json);
                    } else {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown message type %s", type);
                    }
                }
            });
        }
    }
}
