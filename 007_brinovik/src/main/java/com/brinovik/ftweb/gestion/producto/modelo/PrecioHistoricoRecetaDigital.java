/*
 * Records a sale price for one product at one node, together with its VAT rate type and two
 * timestamps: the date the history entry refers to and the date it was calculated. The class is
 * only data with accessors. The exception is toString, which prints every field for logging.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.Calendar;

public class PrecioHistoricoRecetaDigital extends BasicId {

	private static final long serialVersionUID = 4864922080660728106L;
	/**
	 * This is a separate value from whatever identifier BasicId supplies, and it has its own
	 * getter and setter.
	 */
	private Long histId;
	private ProductoBase producto;
	private Nodo nodo;
	private TipoAlicuotaIva tipoAlicuotaIva;
	private BigDecimal precioVenta;
	private Calendar fechaHistorico;
	private Calendar fechaCalculo;

	public Long getHistId() {
		return histId;
	}

	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	public Nodo getNodo() {
		return nodo;
	}

	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
	}

	public void setHistId(Long histId) {
		this.histId = histId;
	}

	public TipoAlicuotaIva getTipoAlicuotaIva() {
		return tipoAlicuotaIva;
	}

	public void setTipoAlicuotaIva(TipoAlicuotaIva tipoAlicuotaIva) {
		this.tipoAlicuotaIva = tipoAlicuotaIva;
	}

	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	public Calendar getFechaCalculo() {
		return fechaCalculo;
	}

	public void setFechaCalculo(Calendar fechaCalculo) {
		this.fechaCalculo = fechaCalculo;
	}
	
	public Calendar getFechaHistorico() {
		return fechaHistorico;
	}

	public void setFechaHistorico(Calendar fechaHistorico) {
		this.fechaHistorico = fechaHistorico;
	}

	/**
	 * Product, node, rate type and both Calendar fields go through their own toString methods.
	 * Calendar prints its full internal state, so the output is long.
	 */
	@Override
	public String toString() {
		return "PrecioHistoricoRecetaDigital [histId=" + histId + ", producto=" + producto + ", nodo=" + nodo
				+ ", tipoAlicuotaIva=" + tipoAlicuotaIva + ", precioVenta=" + precioVenta + ", fechaHistorico=" + fechaHistorico + ", fechaCalculo=" + fechaCalculo
				+ "]";
	}
}
