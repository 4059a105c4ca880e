package com.rallelio.walsworth.entitlement;

public class DirectEntitlementResponse
{
    // Default http response code that indicates that the response was not attempted at all.
    public int httpResponseCode = -1;
    
    /**
     * Both stay null unless the parser meets authToken and result elements.
     */
    public String token = null;
    public String errorCode = null;
}
