/*
 * Adds a represented taxpayer CUIT and a file name, both mapped as XML elements, to the DDJJ base.
 * Its constructor sets servicio to DDJJ, the value the parent constructor already assigns.
 */
package com.brinovik.ftweb.ws.model;

import javax.xml.bind.annotation.XmlElement;

public class DDJJFileWS extends AbstractDDJJWS{
	private String representadoCuit;
	private String fileName;
	
	public DDJJFileWS() {
		this.servicio = ServicioEnum.DDJJ;
	}

	@XmlElement
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String name) {
		this.fileName = name;
	}

	@XmlElement
	public String getRepresentadoCuit() {
		return representadoCuit;
	}

	public void setRepresentadoCuit(String representadoCuit) {
		this.representadoCuit = representadoCuit;
	}
	
}
