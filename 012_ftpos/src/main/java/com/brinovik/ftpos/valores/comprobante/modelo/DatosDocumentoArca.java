/*
 * Holds a document type and number. The type is stored as the name of a
 * FacturaElectronicaWS.TiposDocumentoEnum constant, and the two predicates compare plain strings
 * against those names. The no-arg constructor serves Jackson. The setters are package-private.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;
import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;

/**
 * Datos de documento fiscal que se desean incluir en un
 * ticket de AFIP.
 */
public class DatosDocumentoArca extends BasicId {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These constants are enum names as Strings, so tipoDocumento must carry exactly that spelling
	 * to match.
	 */
	public static final String TIPO_CUIT = FacturaElectronicaWS.TiposDocumentoEnum.CUIT.name();
	public static final String TIPO_ANONIMO = FacturaElectronicaWS.TiposDocumentoEnum.DOC_OTRO.name();
	
	/** jackson */
	protected DatosDocumentoArca() {}
	
	public DatosDocumentoArca(String tipoDocumento, Long numeroDocumento) {
		this.tipoDocumento = tipoDocumento;
		this.numeroDocumento = numeroDocumento;
	}

	@JsonProperty
	private String tipoDocumento;
	
	@JsonProperty
	private Long numeroDocumento;
	
	public String getTipoDocumento() {
		return tipoDocumento;
	}

	void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public Long getNumeroDocumento() {
		return numeroDocumento;
	}

	void setNumeroDocumento(Long numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}
	
	public boolean isCuit() {
		// The constant goes on the left, so a null tipoDocumento yields false instead of throwing.
		if (TIPO_CUIT.equals(tipoDocumento)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAnonimo() {
		// Both parts must hold. With the DOC_OTRO name and 0L the result is true. With the
		// DOC_OTRO name and 123L it is false. A null number also gives false, since
		// Long.valueOf(0L).equals(null) is false.
		if (TIPO_ANONIMO.equals(tipoDocumento) && Long.valueOf(0L).equals(numeroDocumento)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return String.format("DatosDocumentoArca [tipoDocumento=%s, numeroDocumento=%s]",
				this.tipoDocumento, this.numeroDocumento);
	}
	
}
