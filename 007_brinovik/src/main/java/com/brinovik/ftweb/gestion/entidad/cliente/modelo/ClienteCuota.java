/*
 * Links a deprecated instalment record to its Cliente, which getEntidadPrincipal and
 * getEntidadSaldable both return, so both are null until setCliente runs. getIdTipoEntidad always
 * reports the TIPO_ENTIDAD constant.
 */
package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

@Deprecated
public class ClienteCuota extends EntidadCuota {

	private static final long serialVersionUID = 7202417537690296280L;

	private Cliente cliente;

	public static final Long TIPO_ENTIDAD = new Long(32);

	public ClienteCuota() {
		super();
	}

	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente Cliente) {
		this.cliente = Cliente;
	}

	@Override
	public Entidad getEntidadPrincipal() {
		return getCliente();
	}

	@Override
	public Entidad getEntidadSaldable() {
		return getCliente();
	}
	
}
