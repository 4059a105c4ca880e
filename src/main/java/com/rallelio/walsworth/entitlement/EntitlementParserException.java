/*
 * Checked exception whose one constructor wraps a cause and keeps it for the caller.
 */
package com.rallelio.walsworth.entitlement;

public class EntitlementParserException extends Exception
{
    /**
     * Generated serial id.
     */
    private static final long serialVersionUID = 1L;

    public EntitlementParserException(Throwable e)
    {
        super(e);
    }
}
