/*
 * Checked exception whose printed stack trace keeps only the two innermost frames, and whose
 * message can be replaced after construction through setMessage.
 */
package com.ia.wf.services;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;

public class ShrinkedStackTraceException extends Exception {
	private String myMessage;
	
	public String getMessage()
	{
		// Until setMessage is called with a non-null value, the constructor message applies.
		if (myMessage == null)
			return super.getMessage();
		else
			return myMessage;
	}


	public void setMessage(String myMessage)
	{
		this.myMessage = myMessage;
	}

	public ShrinkedStackTraceException() {
		super();
	}

	public ShrinkedStackTraceException(String message) {
		super(message);
	}


	public ShrinkedStackTraceException(Throwable cause) {
		super(cause);
	}

	public ShrinkedStackTraceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public void printStackTrace()
	{		
	    super.printStackTrace();
	}
	
	public void printStackTrace(PrintStream s)
	{
		// Throwable's no-argument printStackTrace prints to System.err through this overload, so
		// it is shortened too.
		shrinkStacktrace();
		super.printStackTrace(s);
	}

	private void shrinkStacktrace() 
	{
		StackTraceElement[] st = getStackTrace();
		int l = Math.min(st.length, 2);//lo min para cuando la traza tiene menos de dos elementos
		// The stored trace itself is replaced, so getStackTrace afterwards also returns at most
		// two frames; a ten-frame trace keeps frames 0 and 1, a one-frame trace stays as it is.
		st = Arrays.asList(st).subList(0, l).toArray(new StackTraceElement[l]);
		setStackTrace(st);
	}
	
	public void printStackTrace(PrintWriter s)
	{
		shrinkStacktrace();
		super.printStackTrace(s);
	}

}
