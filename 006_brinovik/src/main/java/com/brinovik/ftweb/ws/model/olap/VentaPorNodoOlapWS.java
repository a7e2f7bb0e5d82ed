/*
 * Holds one node's sales data for XML exchange: a map of per-product entries keyed by Long, plus
 * the branch name and external code. JAXB, set to access type NONE, binds only the three
 * @XmlElement fields.
 */
package com.brinovik.ftweb.ws.model.olap;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class VentaPorNodoOlapWS {

	/**
	 * The setter stores the caller's map reference and the getter returns that same instance, so
	 * changes made through either side show up in the other.
	 */
	@XmlElement
	protected Map<Long, ProductoVentaOlapWS> ventasProducto;
	@XmlElement
	protected String nombreSucursal;
	@XmlElement
	protected String codigoExternoSucursal;

	public Map<Long, ProductoVentaOlapWS> getVentasProducto() {
		return ventasProducto;
	}

	public void setVentasProducto(Map<Long, ProductoVentaOlapWS> ventasProducto) {
		this.ventasProducto = ventasProducto;
	}

	public String getNombreSucursal() {
		return nombreSucursal;
	}

	public void setNombreSucursal(String nombreSucursal) {
		this.nombreSucursal = nombreSucursal;
	}

	public String getCodigoExternoSucursal() {
		return codigoExternoSucursal;
	}

	public void setCodigoExternoSucursal(String codigoExternoSucursal) {
		this.codigoExternoSucursal = codigoExternoSucursal;
	}
	
}
