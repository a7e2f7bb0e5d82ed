/*
 * Checked exception whose message is the text MessagesManager.tra returns for the given key
 * prefixed with "@@", optionally with arguments and a cause; getPropertieText returns the same
 * text without throwing.
 */
package com.brinovik.ftweb.operaciones.exception;

import com.ia.wf.forms.MessagesManager;

public class OperacionesException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public OperacionesException(String propertie){
		super(MessagesManager.tra("@@"+propertie));
	}
	
	public OperacionesException(String propertie, Throwable e){
		super(MessagesManager.tra("@@"+propertie), e);		
	}
	
	public OperacionesException(String propertie, String... args){
		super(MessagesManager.tra("@@"+propertie, args));
	}
	
	public OperacionesException(String propertie, Throwable e, String... args){
		super(MessagesManager.tra("@@"+propertie, args), e);		
	}
	
	public static String getPropertieText(String propertie){
		return MessagesManager.tra("@@"+propertie);
	}

	public static String getPropertieText(String propertie, String... args){
		// A null args array falls back to the argument-less lookup instead of passing null to tra.
		if (args == null){
			return MessagesManager.tra("@@"+propertie);
		}
		return MessagesManager.tra("@@"+propertie, args);
	}
}
