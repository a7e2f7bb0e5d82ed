package com.brinovik.ftpos.commons.ws;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;

/**
 * A supplier's answer about the stock of one product: the quantity asked for, the availability
 * state (one of the constants, shown as is in the Estado column), and the supplier's offers and
 * observations as text.
 */
public class ResultadoConsultStockWS {

	public static final String DISPONIBLE = "Disponible";
	public static final String INSUFICIENTE = "Insuficiente";
	public static final String EN_FALTA = "En falta";
	public static final String ERROR = "Error";

	private ProductoBase producto;
	private BigDecimal cantidadConsultada;
	private String resultado;
	private String estado;
	private String ofertas;
	private String observaciones;

	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	public BigDecimal getCantidadConsultada() {
		return cantidadConsultada;
	}

	public void setCantidadConsultada(BigDecimal cantidadConsultada) {
		this.cantidadConsultada = cantidadConsultada;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getOfertas() {
		return ofertas;
	}

	public void setOfertas(String ofertas) {
		this.ofertas = ofertas;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
}
