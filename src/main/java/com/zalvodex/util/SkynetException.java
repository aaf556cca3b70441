package com.zalvodex.util;

/** Thrown when a call to the company web service fails. */
public class SkynetException extends Exception
{
    public SkynetException()
    {
        super();
    }
}
