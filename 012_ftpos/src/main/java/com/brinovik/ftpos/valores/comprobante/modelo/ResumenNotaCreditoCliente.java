/*
 * Liquidation document that stores its own invoice letter and issuing centre. It overrides
 * getLetraFactura to return the stored letter and reports a fixed class name through getClassName.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;

/**
 * <p>Resumen de Nota de Credito de Cliente</p>	
 * 
 * */
public class ResumenNotaCreditoCliente extends ComprobanteLiquidacion {

	private static final long serialVersionUID = 8161690508753821456L;
	
	private String letraFactura;
	
	private CentroEmision centroEmision;
	
	public CentroEmision getCentroEmision() {
		return centroEmision;
	}

	public void setCentroEmision(CentroEmision centroEmision) {
		this.centroEmision = centroEmision;
	}

	/**
	 * Returns only what setLetraFactura stored, which is null until it is called; the parent's
	 * version is not consulted.
	 */
	@Override
	public String getLetraFactura() {
		return letraFactura;
	}
	
	/**
	 * 
	 * @param tipo - letra A-B 
	 */
	public void setLetraFactura(String tipo) {
		this.letraFactura = tipo;
	}
	
	public String getClassName() {
		return "OperacionArmaResumenNC";
	}

}
