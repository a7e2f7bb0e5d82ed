/*
 * Carries a translated message. Every constructor and both static helpers prefix the given key
 * with "@@" and resolve it through MessagesManager.tra, optionally with parameters, so callers
 * pass the bare key.
 */
package com.brinovik.ftweb.gestion.producto.exception;

import com.ia.wf.forms.MessagesManager;

public class EjecutarReglaVmdException extends Exception {

    private static final long serialVersionUID = 1L;

	public EjecutarReglaVmdException(String key) {
		super(MessagesManager.tra("@@" + key));
	}
	
	/**
	 * Keeps the original exception as the cause next to the translated message.
	 */
	public EjecutarReglaVmdException(String key, Exception cause) {
		super(MessagesManager.tra("@@" + key), cause);
	}

	public EjecutarReglaVmdException(String key, String[] params) {
		super(MessagesManager.tra("@@" + key, params));
	}

	public static String getPropertieText(String key) {
		return MessagesManager.tra("@@" + key);
	}

	public static String getPropertieText(String key, String[] params) {
		return MessagesManager.tra("@@" + key, params);
	}
}
