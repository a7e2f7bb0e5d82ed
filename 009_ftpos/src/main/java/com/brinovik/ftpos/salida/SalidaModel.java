/*
 * Holds the perspective that was active when the exit dialog opened, plus a Properties lookup from
 * key strings to command ids. Nothing in this class fills the lookup, so getCommandId returns null
 * for every key.
 */
package com.brinovik.ftpos.salida;

import java.util.Properties;

import org.eclipse.ui.IPerspectiveDescriptor;

public class SalidaModel {

	//mapa con los commandos:<alt+letra, idCommand>
	private Properties cache = new Properties();	
	private IPerspectiveDescriptor perspectiva;
	
	public void setPerspectiva(IPerspectiveDescriptor perspectiva) {
		this.perspectiva = perspectiva;
	}

	public IPerspectiveDescriptor getPerspectiva() {
		return perspectiva;
	}


	public String getCommandId(String keyAlt) {
		return cache.getProperty(keyAlt);
	}

}
