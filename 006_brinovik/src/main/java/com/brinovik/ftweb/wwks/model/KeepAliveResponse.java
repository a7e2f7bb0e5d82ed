/*
 * Keep-alive response with the same three fields as the request.
 */
package com.brinovik.ftweb.wwks.model;

public class KeepAliveResponse extends KeepAlive {

	@Override
	public String toString() {
		return "KeepAliveResponse [" +
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+
				"]";
	}
}
