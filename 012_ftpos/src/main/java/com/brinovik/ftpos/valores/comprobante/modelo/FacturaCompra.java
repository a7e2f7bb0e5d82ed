/*
 * Purchase invoice that stores the supplier as the inherited entity and exposes its tipo valor id
 * as a constant. initialize also initializes the tipo valor, and permiteAgregarItems is kept in
 * the inherited repuesto flag.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

import org.hibernate.HibernateException;

public class FacturaCompra extends Factura {

	private static final long serialVersionUID = 8252169078855804890L;


	public void setProveedor(EntidadComercial _proveedor) {
		super.setEntidad(_proveedor);
	}

	public static final Long TIPO_VALOR = TipoValor.ID_FACTURA_DE_COMPRA_POS;

	@Override
	public void initialize() throws HibernateException {
		super.initialize();
		// Runs after the superclass initialization and needs a tipo valor already set.
		super.getTipoValor().initialize();
	}
	
	/**
	 * No field of its own: the value lives in the inherited repuesto flag, and getRepuesto reads
	 * it back.
	 */
	public void setPermiteAgregarItems(boolean permiteAgregarItems) {
		this.setRepuesto(permiteAgregarItems);
	}
	
	public boolean isPermiteAgregarItems() {
		return this.getRepuesto();
	}

	
}
