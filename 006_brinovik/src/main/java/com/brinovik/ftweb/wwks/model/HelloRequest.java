/*
 * Hello request; toString prints the inherited id and the subscriber.
 */
package com.brinovik.ftweb.wwks.model;

public class HelloRequest extends Hello {

	@Override
	public String toString() {
		return "HelloRequest [" +
				"Id="+id+", " +
				subscriber + 
				"]";
	}
}
