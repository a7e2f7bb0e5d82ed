/*
 * Serializable holder whose tipoRegistro is fixed to "EAD", carrying a single assinaturaDigital
 * string that is null until set.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;

public class PafEcfRegistroEAD implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private final String tipoRegistro = "EAD";
	private String assinaturaDigital;

	public String getTipoRegistro() {
		return tipoRegistro;
	}

	public String getAssinaturaDigital() {
		return assinaturaDigital;
	}

	public void setAssinaturaDigital(String assinaturaDigital) {
		this.assinaturaDigital = assinaturaDigital;
	}
	
	

}
