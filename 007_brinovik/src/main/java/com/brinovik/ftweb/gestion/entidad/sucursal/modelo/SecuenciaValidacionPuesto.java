/*
 * Pairs a point-of-sale id with an integer sequence value; both are wrapper types, so either stays
 * null until set.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

public class SecuenciaValidacionPuesto {

	private Long idPuestoVenta;
	private Integer secuencia;
	
	public Long getIdPuestoVenta() {
		return idPuestoVenta;
	}
	
	public void setIdPuestoVenta(Long idPuestoVenta) {
		this.idPuestoVenta = idPuestoVenta;
	}
	
	public Integer getSecuencia() {
		return secuencia;
	}
	
	public void setSecuencia(Integer secuencia) {
		this.secuencia = secuencia;
	}
	
}
