package com.brinovik.ft.adesfa;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Detalle de una receta electronica consultada: un texto por item.
 */
public class DetalleRecetaConsulta {

	private List<String> Items;

	@XmlElement(name = "Item", namespace = "validartarjetans")
	public List<String> getItems() {
		return Items;
	}

	public void setItems(List<String> items) {
		Items = items;
	}
}
