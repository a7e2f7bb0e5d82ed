/*
 * Records, for one product at one node, what was last printed on its label: list, promo and pack
 * prices, description, validity end and promo use. It also holds a pending flag and the last print
 * and update times. It is a plain bean that holds the Producto and Nodo objects themselves, while
 * EtiquetaEstadoThin carries the same data with their ids instead.
 */
package com.brinovik.ftpos.valores.modelo;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.Calendar;

public class EtiquetaEstado extends BasicId {

	private static final long serialVersionUID = 1L;

	private Producto producto;
	private Nodo nodo;
	private BigDecimal precioListaImpreso;
	private BigDecimal precioPromoImpreso;
	private BigDecimal precioPackImpreso;
	private String descripcionEtiquetaImpresa;
	private Calendar vigenciaHastaImpresa;
	private Long promoUsoImpresa;
	/**
	 * Being a Boolean wrapper, the pending flag may be null as well as true or false, so unboxing
	 * it without a check can throw.
	 */
	private Boolean estadoPendiente;
	private Calendar fechaUltimaImpresion;
	private Calendar fechaActualizacion;

	public EtiquetaEstado() {
		super();
	}

	public Producto getProducto() {
		return producto;
	}

	public void setProducto(Producto producto) {
		this.producto = producto;
	}

	public Nodo getNodo() {
		return nodo;
	}

	public void setNodo(Nodo nodo) {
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

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	/**
	 * Protected, unlike the other setters, so only subclasses and classes in this package can
	 * change the update time.
	 */
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	public Long getPromoUsoImpresa() {
		return promoUsoImpresa;
	}

	public void setPromoUsoImpresa(Long promoUsoImpresa) {
		this.promoUsoImpresa = promoUsoImpresa;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("EtiquetaEstado[");
		// Only the product and node ids and promoUsoImpresa are printed, with null written when
		// the product or node is missing. For example, a product with id 12 at node 3 and no promo
		// prints EtiquetaEstado[producto=12, nodo=3, promoUsoImpresa=null].
		str.append("producto=").append(producto != null ? producto.getId() : null);
		str.append(", nodo=").append(nodo != null ? nodo.getId() : null);
		str.append(", promoUsoImpresa=").append(promoUsoImpresa);
		str.append("]");
		return str.toString();
	}
}
