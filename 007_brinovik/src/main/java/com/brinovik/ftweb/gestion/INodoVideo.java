/*
 * Contract for reading and writing a String video value on an implementing object.
 */
package com.brinovik.ftweb.gestion;

public interface INodoVideo {
	public String getVideo();
	public void setVideo(String video);
	
}
