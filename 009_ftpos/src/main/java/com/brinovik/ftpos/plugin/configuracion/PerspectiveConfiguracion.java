/*
 * A Perspective subclass whose identifier is a static string; setId overwrites that single value,
 * so every instance sees the change.
 */
package com.brinovik.ftpos.plugin.configuracion;

import com.brinovik.ftpos.commons.perspective.Perspective;

public class PerspectiveConfiguracion extends Perspective {
	
	public static String ID = "com.brinovik.ftpos.plugin.configuracion.PerspectiveConfiguracion";

	public String getId(){
		return ID;
	}
	
	public void setId(String id){
		this.ID=id;
	}
}
