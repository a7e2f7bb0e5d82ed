/*
 * Hello response; same fields as the request, told apart only by type.
 */
package com.brinovik.ftweb.wwks.model;

public class HelloResponse extends Hello {

	@Override
	public String toString() {
		return "HelloResponse [" +
				"Id="+id+", " + 
				subscriber + 
				"]";
	}
}
