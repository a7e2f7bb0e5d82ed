/*
 * Holds the three optional JSON-mapped parts of a receta: consultation data, additional validation
 * actions and validator data. @JsonProperty on the private fields lets Jackson read and write them
 * directly. The setters are package-private, so writes stay inside this package, where
 * RecetaHelper performs them and clears empty parts to null.
 */
package com.brinovik.ftpos.valores.receta.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;

public class RecetaDatosExtra extends BasicId {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	private DatosConsultaReceta datosConsulta;

	@JsonProperty
	private AccionesAdicionalesValidacion accionesAdicionalesValidacion;

	@JsonProperty
	private DatosValidador datosValidador;

	public DatosConsultaReceta getDatosConsulta() {
		return datosConsulta;
	}

	void setDatosConsulta(DatosConsultaReceta datosConsulta) {
		this.datosConsulta = datosConsulta;
	}

	public AccionesAdicionalesValidacion getAccionesAdicionalesValidacion() {
		return accionesAdicionalesValidacion;
	}

	void setAccionesAdicionalesValidacion(AccionesAdicionalesValidacion accionesAdicionalesValidacion) {
		this.accionesAdicionalesValidacion = accionesAdicionalesValidacion;
	}

	public DatosValidador getDatosValidador() {
		return datosValidador;
	}

	void setDatosValidador(DatosValidador datosValidador) {
		this.datosValidador = datosValidador;
	}

	@Override
	public String toString() {
		return String.format("RecetaDatosExtra [datosConsulta=%s, accionesAdicionalesValidacion=%s, datosValidador=%s]", datosConsulta, accionesAdicionalesValidacion, datosValidador);
	}
}
