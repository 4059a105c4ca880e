/*
 * Connects seven JS API services to the JsApiMediator bridge for a WebView. Each service is
 * registered in the inherited _services collection under the name its getName returns. The
 * mediator also supplies the ready and actions event type strings that the supertype asks for
 * through the two overridden methods.
 */
package com.rallelio.walsworth.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator {
	@Inject
	TransactionApi _transactionApi;
	@Inject
	DialogApi _dialogApi;
	@Inject
	DeviceApi _deviceApi;
	@Inject
	ConfigurationApi _configurationApi;
	@Inject
	AnalyticsApi _analyticsApi;
	@Inject
	ReadingApi _readingApi;
	@Inject
	FolioDataApi _folioDataApi;

	public ReadingApiMediator(WebView webView) {
		super(webView);

		_services.put(_readingApi.getName(), _readingApi);
		_services.put(_transactionApi.getName(), _transactionApi);
		_services.put(_dialogApi.getName(), _dialogApi);
		_services.put(_deviceApi.getName(), _deviceApi);
		_services.put(_configurationApi.getName(), _configurationApi);
		_services.put(_analyticsApi.getName(), _analyticsApi);
		_services.put(_folioDataApi.getName(), _folioDataApi);
	}

	@Override
	protected String getJsApiReadyEventType() {
		return "ReadingAPIReady";
	}

	@Override
	protected String getJsApiActionsEventType() {
		return "ReadingAPIActions";
	}
}
