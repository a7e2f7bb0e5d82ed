package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

/**
 * Base class for entities tied to one installment of a payment plan. Subclasses name the entity
 * they hang from.
 */
public abstract class EntidadCuota extends Entidad implements ICuotaPlanPago{

	private static final long serialVersionUID = 8872052499545596371L;
	
	/**
	 * Cuota del plan de pago que tiene asociada.
	 */
	private CuotaPlanPago cuotaPlanPago;
	
	
	/**
	 * Retorna el Cuota Plan Pago <b>Asociada</b>.
	 * @return .
	 */
	@Override
	public CuotaPlanPago getCuotaPlanPago(){
		return cuotaPlanPago;
	}
	
	/**
	 * Setea el Cuota Plan Pago <b>Asociada</b>.
	 * @param cuotaPlanPago .
	 */
	public void setCuotaPlanPago(CuotaPlanPago cuotaPlanPago){
		this.cuotaPlanPago = cuotaPlanPago;
	}

	
	/**
	 * Each subclass returns the entity this installment belongs to.
	 */
	public abstract Entidad getEntidadPrincipal();
	
	
}
