/*
 * Message-only exception that inherits the two-frame printed trace of ShrinkedStackTraceException.
 */
package com.ia.wf.services;

public class ObjectNotFoundException extends ShrinkedStackTraceException {
    public ObjectNotFoundException(String m){super(m);}
}
