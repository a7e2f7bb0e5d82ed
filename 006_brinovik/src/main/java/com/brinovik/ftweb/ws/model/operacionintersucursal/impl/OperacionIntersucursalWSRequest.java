/*
 * JAXB root request carrying a list of voucher items; access type NONE maps only the items field,
 * and each list entry becomes one repeated items element.
 */
package com.brinovik.ftweb.ws.model.operacionintersucursal.impl;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An inter-branch operation sent to the central web service: the voucher items it carries.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class OperacionIntersucursalWSRequest {

	/**
	 * A null list leaves the element out of the XML, and an empty list writes no items element
	 * either.
	 */
	@XmlElement
	private List<ItemComprobanteOperacionIntersucursalWS> items;

	public List<ItemComprobanteOperacionIntersucursalWS> getItems() {
		return items;
	}

	public void setItems(List<ItemComprobanteOperacionIntersucursalWS> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "OperacionIntersucursalWSRequest [items=" + items + "]";
	}
}
