package com.brinovik.ftpos.spool.dao.impl;

import java.math.BigInteger;

/**
 * <p>
 * Titulo: Classe ImpresionesPendientes
 * </p>
 * <p>
 * Descricao: Utilizada para indicar as impressoes pendentes para alguns utilitarios.
 * </p>
 */
public class ImpresionesPendientes {
	
	/**
	 * The constructor sets every field to an empty string or zero, so a fresh row has no nulls.
	 */
	private String descripcion;
	private Short estado;
	/**
	 * padre and cantidad are BigInteger, so their values are not limited to the long range.
	 */
	private BigInteger padre;
	private String codificacion;
	private BigInteger cantidad;
	/**
	 * Construtor da classe.
	 */
	public ImpresionesPendientes() {
		// Defaults are an empty description and encoding, state 0, parent 0 and count 0.
		this.setDescripcion("");
		this.setEstado((short)0);
		this.setPadre(new BigInteger("0"));
		this.setCodificacion("");
		this.setCantidad(new BigInteger("0"));
	}
	
	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}
	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	/**
	 * @return the estado
	 */
	public Short getEstado() {
		return estado;
	}
	/**
	 * @param estado the estado to set
	 */
	public void setEstado(Short estado) {
		this.estado = estado;
	}
	/**
	 * @return the padre
	 */
	public BigInteger getPadre() {
		return padre;
	}
	/**
	 * @param padre the padre to set
	 */
	public void setPadre(BigInteger padre) {
		this.padre = padre;
	}
	/**
	 * @return the codificacion
	 */
	public String getCodificacion() {
		return codificacion;
	}
	/**
	 * @param codificacion the codificacion to set
	 */
	public void setCodificacion(String codificacion) {
		this.codificacion = codificacion;
	}
	/**
	 * @return the cantidad
	 */
	public BigInteger getCantidad() {
		return cantidad;
	}
	/**
	 * @param cantidad the cantidad to set
	 */
	public void setCantidad(BigInteger cantidad) {
		this.cantidad = cantidad;
	}
	
	
	

}
