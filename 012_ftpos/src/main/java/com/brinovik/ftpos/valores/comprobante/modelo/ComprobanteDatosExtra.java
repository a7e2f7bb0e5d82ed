/*
 * Holds three optional, JSON-mapped blocks of extra data for a document: home delivery,
 * goods-control audit dates and fiscal document data. Any of them may be null. Only the delivery
 * setter is public. The other two setters are package-private, so only classes in this package,
 * such as ControlMercaderiaHelper, can write them. toString prints each block through its own
 * toString, or "null" when that block is absent.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;

/** Datos adicionales de un comprobante */
public class ComprobanteDatosExtra extends BasicId {

	private static final long serialVersionUID = 1L;

	/**	Datos de envío a domicilio del comprobante */	
	@JsonProperty
	private DatosEnvioDomicilio datosEnvioDomicilio;
	
	@JsonProperty
	private DatosControlMercaderia datosControlMercaderia;
	
	@JsonProperty
	private DatosDocumentoArca datosDocumentoArca;
	
	public DatosEnvioDomicilio getDatosEnvioDomicilio() {
		return datosEnvioDomicilio;
	}
	
	public void setDatosEnvioDomicilio(DatosEnvioDomicilio datosEnvioDomicilio) {
		this.datosEnvioDomicilio = datosEnvioDomicilio;
	}

	public DatosControlMercaderia getDatosControlMercaderia() {
		return datosControlMercaderia;
	}

	/**
	 * Package-private, so writes go through ControlMercaderiaHelper.set, which passes in a copy.
	 */
	void setDatosControlMercaderia(DatosControlMercaderia datosControlMercaderia) {
		this.datosControlMercaderia = datosControlMercaderia;
	}

	public DatosDocumentoArca getDatosDocumentoArca() {
		return datosDocumentoArca;
	}

	void setDatosDocumentoArca(DatosDocumentoArca datosDocumentoArca) {
		this.datosDocumentoArca = datosDocumentoArca;
	}

	@Override
	public String toString() {
		// The nested objects format themselves, so one line shows all three blocks.
		return String.format("ComprobanteDatosExtra [datosEnvioDomicilio=%s, datosControlMercaderia=%s, datosDocumentoArca=%s]",
				this.datosEnvioDomicilio, this.datosControlMercaderia, this.datosDocumentoArca);
	}

}
