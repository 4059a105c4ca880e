/*
 * Signs a user in against the direct entitlement server and returns its answer. getToken picks the
 * request form from the configured version: a GET with the credentials as query parameters, or a
 * POST with an XML body from DirectEntitlementParser. It then adds app and device identifiers,
 * connects to the configured endpoint plus "/SignInWithCredentials", and hands a successful body
 * to the parser. A failed status records only the code. Missing credentials, endpoint or
 * connection return the default response with code -1, and the connection is disconnected in a
 * finally block.
 */
package com.rallelio.walsworth.entitlement;

import com.google.common.base.Strings;
import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.HttpUtils;
import com.rallelio.walsworth.utils.UriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService
{
    /**
     * The same singleton parser builds the version-2 POST body and reads every successful reply.
     */
    private DirectEntitlementParser _xmlParser;
    private HttpUtils _httpUtils;
    private SettingsService _settingsService;
    private DeviceUtils _deviceUtils;
    
    @Inject
    public DirectEntitlementService(SignalFactory signalFactory,
                                    HttpUtils httpUtils,
                                    SettingsService settingsService,
                                    DeviceUtils deviceUtils,
                                    DirectEntitlementParser xmlParser)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _xmlParser = xmlParser;
    }
    
    public DirectEntitlementResponse getToken(String emailAddress, String password) throws Exception
    {
        // This default instance is returned unchanged whenever no request is made, so
        // httpResponseCode stays -1.
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        String url = null;
        HttpURLConnection connection = null;

        // No point in running entitlement server if either the username or password is empty.
        if (!Strings.isNullOrEmpty(emailAddress) && !Strings.isNullOrEmpty(password))
        {
            // For a version other than 1 or 2, the request stays a GET and carries neither
            // credential, only the app and device parameters.
            String entitlementMethod = "GET";
            String payload = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            int entitlementVersion = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");

            if (entitlementVersion == 1)
            {
                // If we're working with the first version of the direct entitlement service, then we want
                // to use a GET request and pass the entitlement credentials as query parameters.
                entitlementMethod = "GET";
                params.add(new BasicNameValuePair("emailAddress", emailAddress));
                params.add(new BasicNameValuePair("password", password));
            }
            else if (entitlementVersion == 2)
            {
                // If we're working with the second version of the direct entitlement service, then
                // we want to use a POST request and pass the entitlement credentials in the POST request body.
                entitlementMethod = "POST";
                payload = _xmlParser.createCredentialsPayload(emailAddress, password);
            }
    
            // These three parameters are added for every version; in version 1 they follow the two
            // credential parameters.
            params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
            params.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
                
            try
            {
                url = _settingsService.getString("Endpoints/DirectEntitlement");
                
                if (!Strings.isNullOrEmpty(url))
                {
                    List<Header> headerList = new ArrayList<Header>();
                    headerList.add(new BasicHeader("Accept", "application/xml"));
                    // The sign-in path is appended to the configured endpoint base.
                    url = UriUtils.combinePathParts(url, "/SignInWithCredentials");
                    // payload is null for GET, so only a version-2 request has a body.
                    connection = _httpUtils.createConnection(url, params, payload, headerList, "application/xml", entitlementMethod, 0L);
                    if (connection != null)
                    {
                        connection.connect();
                        int httpResponseCode = connection.getResponseCode();
                        
                        if (HttpUtils.isHttpSuccessful(httpResponseCode))
                        {
                            // The parser's response replaces the local one whole, so
                            // httpResponseCode comes from the body's result element, not from the
                            // HTTP status, and stays -1 if that element is absent.
                            response = _xmlParser.parseSignInResponse(connection.getInputStream());
                        }
                        else
                        {
                            // On a non-success status only the code is set; token and errorCode
                            // stay null.
                            response.httpResponseCode = httpResponseCode;
                            
                            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", httpResponseCode);
                        }
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", url);                    
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");                    
                }
            }
            finally
            {
                // The disconnect runs even if connect, getResponseCode or parsing throws; those
                // exceptions still reach the caller, since the method declares Exception.
                if (connection != null)
                {
                    connection.disconnect();
                    connection = null;
                }
            }
            
            // Makes sure the caller never receives a null response.
            if (response == null)
            {
                response = new DirectEntitlementResponse();
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
        }
        
        return response;
    }
}
