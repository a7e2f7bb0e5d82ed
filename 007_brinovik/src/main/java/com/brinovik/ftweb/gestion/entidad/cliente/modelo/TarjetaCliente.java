package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

/**
 * Entidad TarjetaCliente de los Clientes.
 */
public class TarjetaCliente extends Entidad
{
	/**
	 * serialVersionUID.
	 */
    private static final long serialVersionUID = 2870860370126451535L;
    
	/**
	 * Adds no fields; only the type id differs from Entidad.
	 */
	public TarjetaCliente()
	{
		super();
	}
	
	/**
	 * Constante del Tipo de Entidad.
	 */
	public static final Long TIPO_ENTIDAD = new Long(23);

	/**
	 * @return Su identificador de tipo de entidad.
	 */
	@Override
	public Long getIdTipoEntidad(){
		// The id for TarjetaCliente is 23.
		return TIPO_ENTIDAD;
	}
	
	
}
