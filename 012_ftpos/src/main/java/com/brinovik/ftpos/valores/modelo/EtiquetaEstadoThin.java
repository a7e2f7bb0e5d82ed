/*
 * Holds the same last-printed label data as EtiquetaEstado but refers to the product and node by
 * their Long ids, so no Producto or Nodo object is needed to build one. The fields and accessors
 * mirror EtiquetaEstado one to one, including the protected setter for the update time.
 */
package com.brinovik.ftpos.valores.modelo;

import com.brinovik.app.manager.BasicId;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Versión liviana de EtiquetaEstado, con los ids de producto y nodo en lugar de
 * sus relaciones.
 * 
 * Registra lo último impreso en la etiqueta de un producto en un nodo.
 */
public class EtiquetaEstadoThin extends BasicId {

	private static final long serialVersionUID = 1L;

	/**
	 * Product and node are plain ids here, and nothing in this class checks that they refer to
	 * existing records.
	 */
	private Long producto;
	private Long nodo;
	private BigDecimal precioListaImpreso;
	private BigDecimal precioPromoImpreso;
	private BigDecimal precioPackImpreso;
	private String descripcionEtiquetaImpresa;
	private Calendar vigenciaHastaImpresa;
	private Long promoUsoImpresa;
	/**
	 * May be null as well as true or false, since it is a Boolean wrapper.
	 */
	private Boolean estadoPendiente;
	private Calendar fechaUltimaImpresion;
	private Calendar fechaActualizacion;

	public EtiquetaEstadoThin() {
		super();
	}

	public Long getProducto() {
		return producto;
	}

	public void setProducto(Long producto) {
		this.producto = producto;
	}

	public Long getNodo() {
		return nodo;
	}

	public void setNodo(Long nodo) {
		this.nodo = nodo;
	}

	public BigDecimal getPrecioListaImpreso() {
		return precioListaImpreso;
	}

	public void setPrecioListaImpreso(BigDecimal precioListaImpreso) {
		this.precioListaImpreso = precioListaImpreso;
	}

	public BigDecimal getPrecioPromoImpreso() {
		return precioPromoImpreso;
	}

	public void setPrecioPromoImpreso(BigDecimal precioPromoImpreso) {
		this.precioPromoImpreso = precioPromoImpreso;
	}

	public BigDecimal getPrecioPackImpreso() {
		return precioPackImpreso;
	}

	public void setPrecioPackImpreso(BigDecimal precioPackImpreso) {
		this.precioPackImpreso = precioPackImpreso;
	}

	public String getDescripcionEtiquetaImpresa() {
		return descripcionEtiquetaImpresa;
	}

	public void setDescripcionEtiquetaImpresa(String descripcionEtiquetaImpresa) {
		this.descripcionEtiquetaImpresa = descripcionEtiquetaImpresa;
	}

	public Calendar getVigenciaHastaImpresa() {
		return vigenciaHastaImpresa;
	}

	public void setVigenciaHastaImpresa(Calendar vigenciaHastaImpresa) {
		this.vigenciaHastaImpresa = vigenciaHastaImpresa;
	}

	public Long getPromoUsoImpresa() {
		return promoUsoImpresa;
	}

	public void setPromoUsoImpresa(Long promoUsoImpresa) {
		this.promoUsoImpresa = promoUsoImpresa;
	}

	public Boolean getEstadoPendiente() {
		return estadoPendiente;
	}

	public void setEstadoPendiente(Boolean estadoPendiente) {
		this.estadoPendiente = estadoPendiente;
	}

	public Calendar getFechaUltimaImpresion() {
		return fechaUltimaImpresion;
	}

	public void setFechaUltimaImpresion(Calendar fechaUltimaImpresion) {
		this.fechaUltimaImpresion = fechaUltimaImpresion;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	/**
	 * Protected, unlike the other setters, so only subclasses and classes in this package can set
	 * the update time.
	 */
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("EtiquetaEstadoThin[");
		// The ids are appended as they are, so a missing one shows as null. For example, product
		// 12 at node 3 with promo use 5 prints EtiquetaEstadoThin[producto=12, nodo=3,
		// promoUsoImpresa=5].
		str.append("producto=").append(producto);
		str.append(", nodo=").append(nodo);
		str.append(", promoUsoImpresa=").append(promoUsoImpresa);
		str.append("]");
		return str.toString();
	}
}
