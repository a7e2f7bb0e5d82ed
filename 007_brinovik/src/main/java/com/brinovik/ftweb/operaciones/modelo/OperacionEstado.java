/*
 * Describes an operation processing state as a named row with a description. It also declares the
 * known state ids 0 through 16 as constants, with 1 meaning OK and the others pending, imported or
 * error states.
 */
package com.brinovik.ftweb.operaciones.modelo;

import com.brinovik.ftweb.app.manager.Basic;

public class OperacionEstado extends Basic
{
	private static final long serialVersionUID = 4189789407183305475L;

	public static final Long ESTADO_NINGUN_PERIODO = new Long(3);
	public static final Long ESTADO_ASIENTO_DESBALANCEADO = new Long(4);
	public static final Long ESTADO_ASIENTO_EXISTENTE = new Long(5);
	public static final Long ESTADO_SIN_PROCESAR = new Long(2);
	public static final Long ESTADO_ERROR_IMPUTACION = new Long(6);
	public static final Long ESTADO_ERROR_STOCK = new Long(7);
	public static final Long ESTADO_OK = new Long(1);
	public static final Long ESTADO_OTRO_ERROR = new Long(0);
	public static final Long ESTADO_IMPORTADO_SIN_PROCESAR = new Long(8);
	public static final Long ESTADO_CUENTA_INEXISTENTE = new Long(9);
	public static final Long ESTADO_STOCK_INSUFICIENTE = new Long(10);
	public static final Long ESTADO_SIN_MODIFICA_STOCK = new Long(11);
	public static final Long ESTADO_PROCESO_STOCK = new Long(12);
	public static final Long ESTADO_ERROR_FECHA_EMISION= new Long(13);
	public static final Long ESTADO_ASIENTO_AGRUPADO = new Long(14);
	public static final Long ESTADO_ERROR_AJUSTE_SALDO = new Long(15);
	public static final Long ESTADO_ERROR_PERIODO_NOIMP = new Long(16);

	private String nombre;
	private String descripcion;

	public OperacionEstado()
	{
	}

	/**
	 * Builds a state that carries only the id, for example new OperacionEstado(ESTADO_OK), leaving
	 * name and description null.
	 */
	public OperacionEstado(Long id)
	{
		this.setId(id);
	}

	public String getDescripcion()
	{
		return this.descripcion;
	}

	public void setDescripcion(String descripcion)
	{
		this.descripcion = descripcion;
	}

	public String getNombre()
	{
		return this.nombre;
	}

	public void setNombre(String nombre)
	{
		this.nombre = nombre;
	}

	public String toString()
	{
		// Shows the description, so a state built from its id alone prints null.
		return this.getDescripcion();
	}

	public String valorParaAuditar() {
		// Only the name goes into the audit text, and the text is empty when the name is null.
		String toString = new String(); 
		if(nombre != null){
			toString += "nombre=" + nombre;
		}
		return formatearValorParaAuditar(toString);
	}
}
