/*
 * Checked exception whose one constructor wraps the cause of a failed sign-in parse.
 */
package com.rallelio.walsworth.entitlement;

public class DirectEntitlementParserException extends Exception
{
    /**
     * Generated serial id.
     */
    private static final long serialVersionUID = 1L;

    public DirectEntitlementParserException(Throwable e)
    {
        super(e);
    }
}
