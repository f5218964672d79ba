package com.qnext.skin;

/**
 * Stand-in for the host client: a skin could not be loaded or used.
 */
public class SkinException extends Exception
{
    public SkinException(String message)
    {
        super(message);
    }
}
