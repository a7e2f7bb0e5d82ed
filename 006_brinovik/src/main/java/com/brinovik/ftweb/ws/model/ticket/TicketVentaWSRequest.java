/*
 * Root XML element for a sale ticket: the item list plus node, user, client id, invocation-origin
 * text and a general discount. It is built through the full constructor, as its setters are
 * protected, and TicketVentaWSResponse can carry it back. It has no toString override, so the
 * response's toString shows it as class name and hash code.
 */
package com.brinovik.ftweb.ws.model.ticket;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class TicketVentaWSRequest {
	/**
	 * The getter returns this same list, so callers share it with the request.
	 */
	@XmlElement
	private List<ItemTicketVentaWS> productos;
	@XmlElement
	private String nodo;
	@XmlElement
	private String usuario;
	@XmlElement
	private Long idCliente;
	@XmlElement
	private String datosOrigenInvocacion;

	/**
	 * Held apart from each item's descuento; nothing here combines the two.
	 */
	@XmlElement
	private BigDecimal descuentoGeneral;

	/**
	 * Constructor vacío necesario para JAXB.
	 */
	protected TicketVentaWSRequest(){

	}

	/**
	 * Stores each argument as passed, with no copy of the list and no null checks.
	 */
	public TicketVentaWSRequest(List<ItemTicketVentaWS> productos, String nodo, String usuario, Long idCliente, String datosOrigenInvocacion, BigDecimal descuentoGeneral) {
		super();
		this.productos = productos;
		this.nodo = nodo;
		this.usuario = usuario;
		this.idCliente = idCliente;
		this.datosOrigenInvocacion = datosOrigenInvocacion;
		this.descuentoGeneral = descuentoGeneral;
	}

	public List<ItemTicketVentaWS> getProductos() {
		return productos;
	}

	protected void setProductos(List<ItemTicketVentaWS> productos) {
		this.productos = productos;
	}

	public String getNodo() {
		return nodo;
	}

	protected void setNodo(String nodo) {
		this.nodo = nodo;
	}

	public String getUsuario() {
		return usuario;
	}

	protected void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public Long getIdCliente() {
		return idCliente;
	}

	protected void setIdCliente(Long idCliente) {
		this.idCliente = idCliente;
	}

	public String getDatosOrigenInvocacion() {
		return datosOrigenInvocacion;
	}

	protected void setDatosOrigenInvocacion(String datosOrigenInvocacion) {
		this.datosOrigenInvocacion = datosOrigenInvocacion;
	}

	public BigDecimal getDescuentoGeneral() {
		return descuentoGeneral;
	}

	protected void setDescuentoGeneral(BigDecimal descuentoGeneral) {
		this.descuentoGeneral = descuentoGeneral;
	}
}
