package com.rallelio.walsworth.entitlement.exceptions;

/**
 * The entitlement server could not be asked, answered with a failure status, or sent a body that
 * does not parse.
 */
public class EntitlementException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EntitlementException(String message)
    {
        super(message);
    }

    public EntitlementException(Throwable e)
    {
        super(e);
    }
}
