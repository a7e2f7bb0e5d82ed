/*
 * Adds no behaviour of its own: each constructor hands message and cause to
 * ShrinkedStackTraceException, whose printed traces keep two frames.
 */
package com.ia.wf.services;

public class ChainedException extends ShrinkedStackTraceException {

    public ChainedException() {
        super();
    }

    public ChainedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainedException(String message) {
        super(message);
    }

    public ChainedException(Throwable cause) {
        super(cause);
    }

}
