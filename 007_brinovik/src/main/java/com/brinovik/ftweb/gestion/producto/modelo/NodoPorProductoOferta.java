/*
 * Holds one supplier offer for a product: price, offer percentage, extra discounts, validity
 * dates, minimum units and bonus quantities, with plain accessors.
 * getPrecioConPorcentajeOfertaAplicado derives the discounted price from precio and porcentaje.
 * valorParaAuditar reuses toString to build the audit text, so any field added to toString also
 * shows up in the audit value.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;
import java.util.Calendar;

public class NodoPorProductoOferta extends NodoPorProductoAbstract {

	private static final long serialVersionUID = -7904704905498089L;

	/**
	 * Printed by toString as the supplier (proveedor) through its getNombre, so both toString and
	 * valorParaAuditar need it set.
	 */
	private Entidad entidad;

	private Short plazo;

	private BigDecimal precio;

	/**
	 * Read as a fraction of precio, not a whole percentage, as
	 * getPrecioConPorcentajeOfertaAplicado shows.
	 */
	private BigDecimal porcentaje;

	private BigDecimal descuento2;

	private BigDecimal descuento3;

	private BigDecimal descuento4;

	private Calendar inicio;

	private Calendar fin;

	// A partir de cuantas unidades es válida la oferta
	private BigDecimal unidadesMinimas;

	// Cantidad de productos que se regalan
	private BigDecimal bonificacion1;
	// Cantidad de productos necesarios para regalar bonificacion1
	private BigDecimal bonificacion2;

	private String observacion;
	
	private Estado estado;

	public Entidad getEntidad() {
		return entidad;
	}

	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}

	public Short getPlazo() {
		return plazo;
	}

	public void setPlazo(Short plazo) {
		this.plazo = plazo;
	}

	public BigDecimal getPrecio() {
		return precio;
	}

	public void setPrecio(BigDecimal precio) {
		this.precio = precio;
	}

	public BigDecimal getPorcentaje() {
		return porcentaje;
	}

	public void setPorcentaje(BigDecimal porcentaje) {
		this.porcentaje = porcentaje;
	}

	public BigDecimal getDescuento2() {
		return descuento2;
	}

	public void setDescuento2(BigDecimal descuento2) {
		this.descuento2 = descuento2;
	}

	public BigDecimal getDescuento3() {
		return descuento3;
	}

	public void setDescuento3(BigDecimal descuento3) {
		this.descuento3 = descuento3;
	}

	public BigDecimal getDescuento4() {
		return descuento4;
	}

	public void setDescuento4(BigDecimal descuento4) {
		this.descuento4 = descuento4;
	}

	public Calendar getInicio() {
		return inicio;
	}

	public void setInicio(Calendar inicio) {
		this.inicio = inicio;
	}

	public Calendar getFin() {
		return fin;
	}

	public void setFin(Calendar fin) {
		this.fin = fin;
	}

	public BigDecimal getUnidadesMinimas() {
		return unidadesMinimas;
	}

	public void setUnidadesMinimas(BigDecimal unidadesMinimas) {
		this.unidadesMinimas = unidadesMinimas;
	}

	public BigDecimal getBonificacion1() {
		return bonificacion1;
	}

	public void setBonificacion1(BigDecimal bonificacion1) {
		this.bonificacion1 = bonificacion1;
	}

	public BigDecimal getBonificacion2() {
		return bonificacion2;
	}

	public void setBonificacion2(BigDecimal bonificacion2) {
		this.bonificacion2 = bonificacion2;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public Estado getEstado() {
		return estado;
	}
	/**
	 * Applies porcentaje as a fraction, precio × (1 − porcentaje), and reads a null porcentaje as
	 * zero so the plain price comes back. Example: precio 200 and porcentaje 0.15 give 200 × 0.85
	 * = 170.00. precio must be set. No rounding is applied, so the scale is whatever BigDecimal
	 * multiplication yields.
	 */
	public BigDecimal getPrecioConPorcentajeOfertaAplicado() {
		
		BigDecimal porcentajeOferta = this.getPorcentaje() != null ? this.getPorcentaje() : BigDecimal.ZERO;
		
		BigDecimal precio = this.getPrecio().multiply(BigDecimal.ONE.subtract(porcentajeOferta));

		return precio;
	}	

	@Override
	public String toString() {
		// Dates print as java.util.Date through getTime, or as empty text when null, while other
		// null fields print as null. Fields are separated by "; " and the whole list sits inside
		// brackets, which valorParaAuditar depends on.
		return new StringBuilder("NodoPorProductoOferta[")
			.append("proveedor=")
			.append(entidad.getNombre())
			.append("; precio=")
			.append(precio)
			.append("; porcentaje=")
			.append(porcentaje)
			.append("; bonificacion1=")
			.append(bonificacion1)
			.append("; bonificacion2=")
			.append(bonificacion2)
			.append("; unidades minimas=")
			.append(unidadesMinimas)
			.append("; inicio=")
			.append(inicio != null ? inicio.getTime() : "")
			.append("; fin=")
			.append(fin != null ? fin.getTime() : "")
			.append("; observacion=")
			.append(observacion)
			.append("]")
		.toString();
	}




	@Override
	public String valorParaAuditar() {
		String toString = this.toString();
		// Keeps only the text between the first "[" and the last "]", which drops the class-name
		// prefix and the closing bracket. lastIndexOf matters because observacion is appended last
		// and may itself contain brackets. Example: NodoPorProductoOferta[proveedor=A; precio=5;
		// ...] becomes proveedor=A; precio=5; ...
		return this.formatearValorParaAuditar(toString.substring(toString.indexOf("[")+1, toString.lastIndexOf("]")));
	}

}
