package com.brinovik.ftweb.valores;

import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

/**
 * Common view shared by sale and purchase documents. Every accessor returns either the related
 * party (local entity, full commercial entity, client, secondary entity) or the payment plan. The
 * local entity and the full commercial entity are separate accessors and can differ in kind per
 * side.
 */
public interface IValor {
	/***********************************************************************
	 * Codificacion para el remito o comprobante pueda tener un identificador antes del 00000-00000000
	 ************************************************************************/
	String getCodificacion();
	
	/***********************************************************************
	 * EntidadComercial de la base local
	 * En Compras, ProveedorEnEntidadComercial
	 * En Ventas, ClienteEnEntidadComercial
	 * 
	 ************************************************************************/
	EntidadThin getEntidad();
	
	/***********************************************************************
	 * EntidadComercial
	 ************************************************************************/
	EntidadComercial getEntidadComercial();

	/***********************************************************************
	 * 
	 * Cliente, se usa en ventas y en compras para el credito de la devolucion
	 * 
	 ************************************************************************/
	Cliente getCliente();
	
	
	/***********************************************************************
	 * 
	 * Por ejemplo Monotributistas, Modales
	 * 
	 ************************************************************************/
	EntidadThin getEntidadSecundaria();
	
	/***********************************************************************************************************************
	 * Plan de Pago que figura en el Valor
	 * 
 	 ***********************************************************************************************************************/
	PlanPago getPlanPago();
}
