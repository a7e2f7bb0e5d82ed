/*
 * Base model holding the target environment, the service and a certificate alias, each mapped to
 * an XML element through its annotated getter.
 */
package com.brinovik.ftweb.ws.model;

import javax.xml.bind.annotation.XmlElement;

public class AbstractAFipWS {
	public static enum AmbienteEnum {HOMOLOGACION, PRODUCCION};	
	public static enum ServicioEnum {FEV1, MTXCA, DDJJ, FECRED, PADRONA13};
	
	protected AmbienteEnum ambiente;
	/**
	 * Protected so subclass constructors can fix the service directly, as AbstractDDJJWS does with
	 * DDJJ.
	 */
	protected ServicioEnum servicio;
	protected String aliasCertificado;

	
	public AbstractAFipWS() {
		super();
	}
	
	@XmlElement
	public AmbienteEnum getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(AmbienteEnum ambiente) {
		this.ambiente = ambiente;
	}
	@XmlElement
	public ServicioEnum getServicio() {
		return servicio;
	}
	public void setServicio(ServicioEnum servicio) {
		this.servicio = servicio;
	}
	@XmlElement
	public String getAliasCertificado() {
		return aliasCertificado;
	}
	public void setAliasCertificado(String aliasCertificado) {
		this.aliasCertificado = aliasCertificado;
	}
	
}
