/*
 * Order line bound by JAXB only through its two annotated fields (access type NONE): the product's
 * codes as repeated codigos elements and the quantity.
 */
package com.brinovik.ftweb.ws.model.pedidoPendiente;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A product line of a pending order: the product's codes and the quantity ordered.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ItemValorPedido {

	@XmlElement
	private List<CodigoProductoWS> codigos;

	/**
	 * BigDecimal keeps fractional quantities exact; null when the line carries no quantity.
	 */
	@XmlElement
	private BigDecimal cantidad;

	public List<CodigoProductoWS> getCodigos() {
		return codigos;
	}

	public void setCodigos(List<CodigoProductoWS> codigos) {
		this.codigos = codigos;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}

	@Override
	public String toString() {
		return "ItemValorPedido [codigos=" + codigos + ", cantidad=" + cantidad + "]";
	}
}
