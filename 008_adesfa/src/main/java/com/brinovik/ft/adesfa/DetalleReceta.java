package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Detalle de la receta: los items y, en las consultas, las referencias a los renglones de la
 * receta. En el XML ADESFA cada item es un elemento Item directamente bajo DetalleReceta.
 */
public class DetalleReceta {

	/** Empty at first: the file validators (ISSN, OSEP) add the items of their answer to it. */
	private List<ItemReceta> Items = new ArrayList<ItemReceta>();
	private List<ReferenciaRx> ReferenciasRx;

	@XmlElement(name = "ItemReceta", namespace = "validartarjetans")
	public List<ItemReceta> getItems() {
		return Items;
	}

	public void setItems(List<ItemReceta> items) {
		Items = items;
	}

	@XmlElement(name = "ReferenciaRx", namespace = "validartarjetans")
	public List<ReferenciaRx> getReferenciasRx() {
		return ReferenciasRx;
	}

	public void setReferenciasRx(List<ReferenciaRx> referenciasRx) {
		ReferenciasRx = referenciasRx;
	}
}
