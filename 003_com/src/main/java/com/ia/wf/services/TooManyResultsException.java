package com.ia.wf.services;

/**
 * A search found more results than may be shown; the message asks to narrow it.
 */
public class TooManyResultsException extends ShrinkedStackTraceException {
    public TooManyResultsException(String m){super(m);}
}
