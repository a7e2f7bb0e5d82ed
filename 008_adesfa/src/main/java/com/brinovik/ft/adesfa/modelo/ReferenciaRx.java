/*
 * Models one prescribed line with its number, generic presentation, prescribed quantity and a
 * Droga, each bound to a validartarjetans element, plus the list of ItemReceta entries attached to
 * that line.
 */
package com.brinovik.ft.adesfa.modelo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * "Renglon" de la receta donde muestra un medicamento y la cantidad prescripta, y tambien la lista de items de esa receta
 *
 */
public class ReferenciaRx {
	
	private String NroLinea;
	private String GenericoPresentacion;
	/**
	 * CantidadPrescripta is text and is never compared with the quantities of the items in this
	 * line.
	 */
	private String CantidadPrescripta;
	/**
	 * The field shares its name with its type Droga; in type positions Droga still resolves to the
	 * type, so getDroga and setDroga are typed by it.
	 */
	private Droga Droga;
	
	/**
	 * Unlike the other properties, items has no annotated getter. The list is stored and returned
	 * as the same reference and is null until setItems is called.
	 */
	private List<ItemReceta> items;

	@XmlElement(name="NroLinea",namespace="validartarjetans")
	public String getNroLinea() {
		return NroLinea;
	}

	public void setNroLinea(String nroLinea) {
		NroLinea = nroLinea;
	}
	@XmlElement(name="GenericoPresentacion",namespace="validartarjetans")
	public String getGenericoPresentacion() {
		return GenericoPresentacion;
	}

	public void setGenericoPresentacion(String genericoPresentacion) {
		GenericoPresentacion = genericoPresentacion;
	}
	@XmlElement(name="CantidadPrescripta",namespace="validartarjetans")
	public String getCantidadPrescripta() {
		return CantidadPrescripta;
	}

	public void setCantidadPrescripta(String cantidadPrescripta) {
		CantidadPrescripta = cantidadPrescripta;
	}
	
	@XmlElement(name="Droga",namespace="validartarjetans")
	public Droga getDroga() {
		return Droga;
	}

	public void setDroga(Droga droga) {
		Droga = droga;
	}

	public List<ItemReceta> getItems() {
		return items;
	}

	public void setItems(List<ItemReceta> items) {
		this.items = items;
	}
	
	
	
}
