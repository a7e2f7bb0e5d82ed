/*
 * Keep-alive request holding only id, source and destination; toString prints those three.
 */
package com.brinovik.ftweb.wwks.model;

public class KeepAliveRequest extends KeepAlive {

	@Override
	public String toString() {
		return "KeepAliveRequest [" +
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+
				"]";
	}
}
