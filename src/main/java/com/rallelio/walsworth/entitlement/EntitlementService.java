/*
 * Fetches the current user's entitlements from the entitlement server and parses the XML answer
 * into Entitlement objects. getEntitlements builds the query parameters and the Accept header,
 * opens a GET connection through HttpUtils, checks the status code and hands the body to
 * parseEntitlements. Every failure, whether no connection, a non-success status, an I/O error or a
 * malformed body, is rethrown as EntitlementException, and the connection is disconnected in all
 * cases once it has been opened.
 */
package com.rallelio.walsworth.entitlement;

import com.rallelio.walsworth.auth.AuthenticationProvider;
import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.entitlement.exceptions.EntitlementException;
import com.rallelio.walsworth.utils.BaseXmlParser;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.HttpUtils;
import com.rallelio.walsworth.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the entitlement server (GET [Endpoints/DirectEntitlement]/entitlements with authToken when
 * signed in, appId and uuid) which products the user may read. The answer is
 * {@code <entitlements><entitlement productId="" type="" subscriberId="" subscriberType=""/>...</entitlements>}.
 */
@Singleton
public class EntitlementService
{
    private final HttpUtils _httpUtils;
    private final SettingsService _settingsService;
    private final DeviceUtils _deviceUtils;
    private final AuthenticationProvider _authenticationProvider;

    @Inject
    public EntitlementService(HttpUtils httpUtils, SettingsService settingsService, DeviceUtils deviceUtils, AuthenticationProvider authenticationProvider)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _authenticationProvider = authenticationProvider;
    }

    public List<Entitlement> getEntitlements() throws EntitlementException
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String token = _authenticationProvider.getToken();
        // The token is sent only when one is available; without it the request carries just appId
        // and uuid.
        if (token != null)
        {
            params.add(new BasicNameValuePair("authToken", token));
        }
        params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
        params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));

        List<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Accept", "application/xml"));
        // The base endpoint comes from settings, so the server can change without a code change.
        String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/DirectEntitlement"), "/entitlements");

        HttpURLConnection connection = null;
        try
        {
            connection = _httpUtils.createConnection(url, params, null, headerList, "application/xml", "GET", 0L);
            // A null connection is turned into an EntitlementException naming the url, so callers
            // only ever deal with that one exception type.
            if (connection == null)
            {
                throw new EntitlementException("no connection available for host: " + url);
            }
            int httpResponseCode = connection.getResponseCode();
            // Non-success codes are rejected before the body is read, so an error page is never
            // parsed as entitlements.
            if (!HttpUtils.isHttpSuccessful(httpResponseCode))
            {
                throw new EntitlementException("Unsuccessful response code [" + httpResponseCode + "] received from entitlement server.");
            }
            return parseEntitlements(connection.getInputStream());
        }
        catch (IOException e)
        {
            throw new EntitlementException(e);
        }
        catch (EntitlementParserException e)
        {
            throw new EntitlementException(e);
        }
        finally
        {
            // Runs on success and on every exception path; the null check covers a failure inside
            // createConnection.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    private List<Entitlement> parseEntitlements(InputStream stream) throws EntitlementParserException
    {
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        BaseXmlParser xml = new BaseXmlParser();

        try
        {
            XmlPullParser parser = xml.createParser(stream);
            // Moves to the root element; require throws unless it is <entitlements>, which
            // surfaces as an EntitlementException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "entitlements");

            // Each pass starts on a child's start tag; after the root's last child nextTag returns
            // the root's END_TAG and the loop ends. An empty root gives an empty list.
            while (parser.nextTag() == XmlPullParser.START_TAG)
            {
                // Children with other names are skipped, e.g. <entitlements><entitlement
                // productId="p1"/><note/></entitlements> yields one entitlement.
                if (parser.getName().equals("entitlement"))
                {
                    Entitlement entitlement = new Entitlement();
                    // Absent attributes stay null on the Entitlement.
                    entitlement.productId = parser.getAttributeValue(null, "productId");
                    entitlement.type = parser.getAttributeValue(null, "type");
                    entitlement.subscriberId = parser.getAttributeValue(null, "subscriberId");
                    entitlement.subscriberType = parser.getAttributeValue(null, "subscriberType");
                    entitlements.add(entitlement);
                }
                // Moves to the child's end tag, skipping anything nested, so the next nextTag
                // lands on the following sibling.
                xml.skipTag(parser);
            }
        }
        catch (IOException e)
        {
            throw new EntitlementParserException(e);
        }
        catch (XmlPullParserException e)
        {
            throw new EntitlementParserException(e);
        }

        return entitlements;
    }
}
