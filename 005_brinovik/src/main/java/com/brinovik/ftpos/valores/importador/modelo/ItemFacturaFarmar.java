package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;

/**
 * Item of a Farmar sales invoice, read from a D record. The entity, codification, external code
 * and quantity go into the inherited ValorGenerico fields.
 */
public class ItemFacturaFarmar extends ValorGenerico {

	private String nroComprobante;
	private String nombre;
	private String tipoIva;
	private BigDecimal precio;
	private BigDecimal monto;

	public ItemFacturaFarmar(String entidad, String nroComprobante, String codificacion, String codigoExterno,
			String nombre, String tipoIva, String cantidad, BigDecimal precio, BigDecimal monto) {
		super.entidad = entidad;
		this.nroComprobante = nroComprobante;
		super.codificacion = codificacion;
		super.codigoExterno = codigoExterno;
		this.nombre = nombre;
		this.tipoIva = tipoIva;
		super.cantidad = cantidad;
		this.precio = precio;
		this.monto = monto;
	}

	public String getNroComprobante() {
		return nroComprobante;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTipoIva() {
		return tipoIva;
	}

	/** Unit price, already divided by 100. */
	public BigDecimal getPrecio() {
		return precio;
	}

	/** Net total of the item, already divided by 100. */
	public BigDecimal getMonto() {
		return monto;
	}
}
