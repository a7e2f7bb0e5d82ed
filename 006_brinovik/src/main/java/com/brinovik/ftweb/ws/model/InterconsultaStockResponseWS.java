/*
 * JAXB root element that answers a stock inter-query with an ok flag, an error text and the
 * per-branch stock of each product. With access type NONE only the three @XmlElement fields reach
 * the XML; the getters, setters and toString play no part in binding.
 */
package com.brinovik.ftweb.ws.model;

import com.brinovik.ftweb.app.webservices.StockProductoSucursal;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer to an {@link InterconsultaStockRequestWS}: the stock of each product in each branch.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class InterconsultaStockResponseWS {

	/**
	 * Starts true, so a response that is filled without calling setOk(false) reports success;
	 * setting an error text alone does not clear it.
	 */
	@XmlElement
	private boolean ok = true;

	@XmlElement
	private String error;

	@XmlElement
	private List<StockProductoSucursal> stockProductosSucursales;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<StockProductoSucursal> getStockProductosSucursales() {
		return stockProductosSucursales;
	}

	public void setStockProductosSucursales(List<StockProductoSucursal> stockProductosSucursales) {
		this.stockProductosSucursales = stockProductosSucursales;
	}

	@Override
	public String toString() {
		return "InterconsultaStockResponseWS [ok=" + ok + ", error=" + error + ", stockProductosSucursales=" + stockProductosSucursales + "]";
	}
}
