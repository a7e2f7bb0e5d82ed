/*
 * Base record for per-node monthly data: a node id stored as a String, plus a year and a month as
 * Shorts. Subclasses pass these three values up through the public constructor and add their own
 * fields.
 */
package com.brinovik.ftpos.json.comprascentralizadas;

import com.brinovik.util.Util;

public class NodoPorMesJS
{
    private String idNodo;
    private Short anio;
    private Short mes;
	
	protected NodoPorMesJS()
	{
	
	}
	
	public NodoPorMesJS(Long idNodo, Short anio, Short mes)
    {
	    this.idNodo = Util.longToString(idNodo);
	    this.anio = anio;
	    this.mes = mes;
    }


	public String getIdNodo() {
		return idNodo;
	}

	protected void setIdNodo(String nodo) {
		this.idNodo = nodo;
	}

	public Short getAnio() {
		return anio;
	}

	protected void setAnio(Short anio) {
		this.anio = anio;
	}

	public Short getMes() {
		return mes;
	}

	protected void setMes(Short mes) {
		this.mes = mes;
	}
}
