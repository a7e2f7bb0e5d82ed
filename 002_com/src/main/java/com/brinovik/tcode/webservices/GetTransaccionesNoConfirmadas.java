package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the fields directly, so the field names, not the getter names, define the XML
 * element names. propOrder must list every field exactly once, and it fixes the element order in
 * the request. Adding or renaming a field without updating propOrder makes JAXB reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTransaccionesNoConfirmadas", propOrder = { "idTransaccionGlobal", "glnAgenteInformador",
		"glnAgenteOrigen", "glnAgenteDestino", "idEvento", "fechaOpDesde", "fechaOpHasta", "fechaTransaccionDesde",
		"fechaTransaccionHasta", "fechaVencimientoDesde", "fechaVencimientoHasta", "nRemito", "nFactura", "idEstado",
		"gln" })
public class GetTransaccionesNoConfirmadas {

	// Every value is a plain String, including the date bounds. No format or range is checked
	// here. A field left null is left out of the XML.
	protected String idTransaccionGlobal;
	protected String glnAgenteInformador;
	protected String glnAgenteOrigen;
	protected String glnAgenteDestino;
	protected String idEvento;
	// The Desde and Hasta pairs are sent as given. Nothing here checks that a lower bound comes
	// before its upper bound, or that both are set.
	protected String fechaOpDesde;
	protected String fechaOpHasta;
	protected String fechaTransaccionDesde;
	protected String fechaTransaccionHasta;
	protected String fechaVencimientoDesde;
	protected String fechaVencimientoHasta;
	// The getter is getNRemito, but with field access the element is named nRemito after the
	// field. Renaming the field changes the request.
	protected String nRemito;
	protected String nFactura;
	protected String idEstado;
	protected String gln;

	/**
	 * Gets the value of the idTransaccionGlobal property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIdTransaccionGlobal() {
		return idTransaccionGlobal;
	}

	/**
	 * Sets the value of the idTransaccionGlobal property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIdTransaccionGlobal(String value) {
		// The setters store the value unchecked. Null and empty strings are both accepted.
		this.idTransaccionGlobal = value;
	}

	/**
	 * Gets the value of the glnAgenteInformador property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGlnAgenteInformador() {
		return glnAgenteInformador;
	}

	/**
	 * Sets the value of the glnAgenteInformador property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGlnAgenteInformador(String value) {
		this.glnAgenteInformador = value;
	}

	/**
	 * Gets the value of the glnAgenteOrigen property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGlnAgenteOrigen() {
		return glnAgenteOrigen;
	}

	/**
	 * Sets the value of the glnAgenteOrigen property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGlnAgenteOrigen(String value) {
		this.glnAgenteOrigen = value;
	}

	/**
	 * Gets the value of the glnAgenteDestino property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGlnAgenteDestino() {
		return glnAgenteDestino;
	}

	/**
	 * Sets the value of the glnAgenteDestino property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGlnAgenteDestino(String value) {
		this.glnAgenteDestino = value;
	}

	/**
	 * Gets the value of the idEvento property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIdEvento() {
		return idEvento;
	}

	/**
	 * Sets the value of the idEvento property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIdEvento(String value) {
		this.idEvento = value;
	}

	/**
	 * Gets the value of the fechaOpDesde property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFechaOpDesde() {
		return fechaOpDesde;
	}

	/**
	 * Sets the value of the fechaOpDesde property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFechaOpDesde(String value) {
		this.fechaOpDesde = value;
	}

	/**
	 * Gets the value of the fechaOpHasta property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFechaOpHasta() {
		return fechaOpHasta;
	}

	/**
	 * Sets the value of the fechaOpHasta property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFechaOpHasta(String value) {
		this.fechaOpHasta = value;
	}

	/**
	 * Gets the value of the fechaTransaccionDesde property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFechaTransaccionDesde() {
		return fechaTransaccionDesde;
	}

	/**
	 * Sets the value of the fechaTransaccionDesde property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFechaTransaccionDesde(String value) {
		this.fechaTransaccionDesde = value;
	}

	/**
	 * Gets the value of the fechaTransaccionHasta property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFechaTransaccionHasta() {
		return fechaTransaccionHasta;
	}

	/**
	 * Sets the value of the fechaTransaccionHasta property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFechaTransaccionHasta(String value) {
		this.fechaTransaccionHasta = value;
	}

	/**
	 * Gets the value of the fechaVencimientoDesde property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFechaVencimientoDesde() {
		return fechaVencimientoDesde;
	}

	/**
	 * Sets the value of the fechaVencimientoDesde property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFechaVencimientoDesde(String value) {
		this.fechaVencimientoDesde = value;
	}

	/**
	 * Gets the value of the fechaVencimientoHasta property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFechaVencimientoHasta() {
		return fechaVencimientoHasta;
	}

	/**
	 * Sets the value of the fechaVencimientoHasta property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFechaVencimientoHasta(String value) {
		this.fechaVencimientoHasta = value;
	}

	/**
	 * Gets the value of the nRemito property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNRemito() {
		return nRemito;
	}

	/**
	 * Sets the value of the nRemito property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNRemito(String value) {
		this.nRemito = value;
	}

	/**
	 * Gets the value of the nFactura property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNFactura() {
		return nFactura;
	}

	/**
	 * Sets the value of the nFactura property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNFactura(String value) {
		this.nFactura = value;
	}

	/**
	 * Gets the value of the idEstado property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIdEstado() {
		return idEstado;
	}

	/**
	 * Sets the value of the idEstado property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIdEstado(String value) {
		this.idEstado = value;
	}

	/**
	 * Gets the value of the gln property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGln() {
		return gln;
	}

	/**
	 * Sets the value of the gln property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGln(String value) {
		this.gln = value;
	}

}
