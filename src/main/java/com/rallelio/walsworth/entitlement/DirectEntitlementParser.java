/*
 * Builds the XML sign-in body and reads the server's XML sign-in reply into a
 * DirectEntitlementResponse. parseSignInResponse pulls parser events from the stream, copies the
 * result attributes and the auth token, and passes any other element to skipTag from
 * BaseXmlParser. I/O, XML and number-format failures all come back as
 * DirectEntitlementParserException, and a non-null stream is closed on every path.
 */
package com.rallelio.walsworth.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.rallelio.walsworth.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser
{
    @Inject
    DirectEntitlementParser()
    {
    }
    
    /**
     * Builds the version-2 sign-in body. A null email or password becomes an empty element, and
     * both values are XML-content-escaped, so "a<b" is sent as "a&lt;b".
     */
    public String createCredentialsPayload(String email, String password) throws DirectEntitlementParserException
    {
        // Protection about malformed xml is handled via the xml escaping of the name and password.
        Escaper escaper = XmlEscapers.xmlContentEscaper();
        
        // A null Locale makes String.format apply no localization; the two %s slots take the
        // escaped email, then the escaped password.
        return String.format((Locale) null, "<credentials>" +
                "<emailAddress>%s</emailAddress>" +
                "<password>%s</password>" +
                "</credentials>", 
                (email == null) ? "" : escaper.escape(email),
                (password == null) ? "" : escaper.escape(password)
                );
    }
        
    public DirectEntitlementResponse parseSignInResponse(InputStream stream) throws DirectEntitlementParserException
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        
        try
        {
            // With a null stream nothing is read, and the caller gets the defaults: code -1 and
            // null token and errorCode.
            if (stream != null)
            {
                XmlPullParser parser = createParser(stream);
                
                // The loop stops at the first end-tag event that next() returns.
                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() == XmlPullParser.START_TAG)
                    {
                        String tagName = parser.getName();
                        
                        if (tagName.equals("result"))
                        {
                            // If the attribute is missing, getAttributeValue gives null and
                            // parseInt throws NumberFormatException, which is wrapped below;
                            // httpResponseCode="401" yields 401.
                            String httpResponseCode = parser.getAttributeValue(null, "httpResponseCode");
                            response.httpResponseCode = Integer.parseInt(httpResponseCode);
                            response.errorCode = parser.getAttributeValue(null, "errorCode");
                        }
                        else if (tagName.equals("authToken"))
                        {
                            // The NoFail helper from BaseXmlParser reads the element's text.
                            response.token = readXmlTextNoFail(parser);
                        }
                        else
                        {
                            skipTag(parser);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new DirectEntitlementParserException(e);
        }
        catch (XmlPullParserException e)
        {
            throw new DirectEntitlementParserException(e);
        }
        catch (NumberFormatException e)
        {
            throw new DirectEntitlementParserException(e);
        }
        finally
        {
            // Close failures are swallowed, so they never replace the returned response or an
            // exception already on its way out.
            if (stream != null)
            {
                try
                {
                    stream.close();
                    stream = null;
                }
                catch (Exception e)
                {
                }
            }
        }
        
        return response;
    }
}
