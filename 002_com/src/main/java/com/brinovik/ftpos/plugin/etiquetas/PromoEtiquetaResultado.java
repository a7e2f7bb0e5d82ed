package com.brinovik.ftpos.plugin.etiquetas;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Resultado de resolver la promoción para la etiqueta de un producto.
 * Contiene los datos ya congelados y listos para mostrar en la etiqueta.
 */
public class PromoEtiquetaResultado {

	/** Fecha de vigencia desde de la promo. */
	private Calendar vigenciaDesde;

	/** Fecha de vigencia hasta de la promo. */
	private Calendar vigenciaHasta;

	/** Porcentaje de descuento de la promo o derivado de los precios. */
	private BigDecimal porcentajeDescuento;

	/** Precio con promo ya calculado (congelado al momento de generación). */
	private BigDecimal precioConDescuento;

	/** Precio sin descuento (precio base al momento de generación). */
	private BigDecimal precioSinDescuento;

	/** Descripción de la promo para la etiqueta. */
	private String observacion;

	/** Tipo de aplicación de la promo, en texto. */
	private String tipoAplicacion;

	/**
	 * Cantidad del kit/pack según la promo
	 * (suma de las cantidades de sus renglones).
	 */
	private int cantidadPack = 1;

	/**
	 * Precio total para comprar el pack completo.
	 * Solo se calcula cuando precioConDescuento > 0; si no, queda null.
	 */
	private BigDecimal precioPackEtiqueta;

	/** ID de la promo PromocionPrioridad para trazabilidad en el DTO. */
	private Long promoUsoId;

	// Getters y Setters

	public Calendar getVigenciaDesde() {
		return vigenciaDesde;
	}

	public void setVigenciaDesde(Calendar vigenciaDesde) {
		this.vigenciaDesde = vigenciaDesde;
	}

	public Calendar getVigenciaHasta() {
		return vigenciaHasta;
	}

	public void setVigenciaHasta(Calendar vigenciaHasta) {
		this.vigenciaHasta = vigenciaHasta;
	}

	public BigDecimal getPorcentajeDescuento() {
		return porcentajeDescuento;
	}

	/**
	 * Null when the promo gives no positive price, or in the simple case when no percentage is
	 * configured.
	 */
	public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
		this.porcentajeDescuento = porcentajeDescuento;
	}

	public BigDecimal getPrecioConDescuento() {
		return precioConDescuento;
	}

	/**
	 * Per-unit price. For pack promos it is the average over the whole pack, not the price of the
	 * single discounted unit.
	 */
	public void setPrecioConDescuento(BigDecimal precioConDescuento) {
		this.precioConDescuento = precioConDescuento;
	}

	public BigDecimal getPrecioSinDescuento() {
		return precioSinDescuento;
	}

	public void setPrecioSinDescuento(BigDecimal precioSinDescuento) {
		this.precioSinDescuento = precioSinDescuento;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getTipoAplicacion() {
		return tipoAplicacion;
	}

	public void setTipoAplicacion(String tipoAplicacion) {
		this.tipoAplicacion = tipoAplicacion;
	}

	public int getCantidadPack() {
		return cantidadPack;
	}

	/**
	 * Defaults to 1, the same minimum the manager computes, so a result always has a usable pack
	 * size.
	 */
	public void setCantidadPack(int cantidadPack) {
		this.cantidadPack = cantidadPack;
	}

	public BigDecimal getPrecioPackEtiqueta() {
		return precioPackEtiqueta;
	}

	/**
	 * Stays null when no positive discounted price was computed.
	 */
	public void setPrecioPackEtiqueta(BigDecimal precioPackEtiqueta) {
		this.precioPackEtiqueta = precioPackEtiqueta;
	}

	public Long getPromoUsoId() {
		return promoUsoId;
	}

	/**
	 * The PromocionPrioridad id, the same key used for the elements map.
	 */
	public void setPromoUsoId(Long promoUsoId) {
		this.promoUsoId = promoUsoId;
	}
}
