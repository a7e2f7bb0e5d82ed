/*
 * Carries stock figures for one product at one branch, shaped for JAXB marshalling, and builds a
 * short text form of the stock at construction time. Only the fields marked @XmlElement are
 * written, because the access type is NONE.
 */
package com.brinovik.ftweb.app.webservices;

import com.brinovik.common.utils.BigDecimalUtils;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class StockProductoSucursal {

	@XmlElement
	private long sucursalID;
	@XmlElement
	private long productoID;
	@XmlElement
	private BigDecimal stock;
	@XmlElement
	private BigDecimal stockReservado;
	@XmlElement
	private BigDecimal stockPendiente;
	/**
	 * Set only by the constructors; it is not recomputed if the numbers change later.
	 */
	@XmlElement
	private String stockString;
	
	public String getStockString() {
		return stockString;
	}
	
	public BigDecimal getStockReservado() {
		return stockReservado;
	}

	public BigDecimal getStockPendiente() {
		return stockPendiente;
	}

	/**
	 * Empty no-argument constructor, as JAXB needs when it creates instances while unmarshalling;
	 * all fields stay at their defaults.
	 */
	protected StockProductoSucursal() {
	}
	
	public StockProductoSucursal(BigDecimal stock, long productoID, long sucursalID) {
		
		this.stock = stock;
		this.productoID = productoID;
		this.sucursalID = sucursalID;
		// intValue drops any fractional part, so a stock of 12.7 shows as "12"; a null stock gives
		// an empty string.
		this.stockString = stock == null ? "" :	Integer.toString(stock.intValue());
	}
	
	/**
	 * Builds the text as stock, then reserved in parentheses, then pending in braces; for example
	 * 10, 2 and 3 give "10 (2) {3}".
	 */
	public StockProductoSucursal(BigDecimal stock, long productoID, long sucursalID,
			BigDecimal stockReservado, BigDecimal stockPendiente) {
		
		this.stock = stock;
		this.productoID = productoID;
		this.sucursalID = sucursalID;
		this.stockReservado = stockReservado;
		this.stockPendiente = stockPendiente;
	
		this.stockString = "";
		// If stock is null the text starts empty, so with reserved 2 it becomes " (2)".
		if (stock != null) {
			stockString = Integer.valueOf(stock.intValue()).toString();
		}
		// Reserved and pending are appended only when BigDecimalUtils.nonZero accepts them, so a
		// zero value adds nothing.
		if (BigDecimalUtils.nonZero(stockReservado)) {
			stockString += " (" + Integer.valueOf(stockReservado.intValue()).toString() + ")";
		}
		if (BigDecimalUtils.nonZero(stockPendiente)) {
			stockString += " {" + Integer.valueOf(stockPendiente.intValue()).toString() + "}";
		}
	}

	public long getSucursalID() {
		return sucursalID;
	}

	public BigDecimal getStock() {
		return stock;
	}

	public long getProductoID() {
		return productoID;
	}
	
	/**
	 * Appends stock, stockReservado and stockPendiente only when non-null, so objects from the
	 * three-argument constructor show just the ids and stock.
	 */
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("StockProductoSucursal [sucursalID=");
		builder.append(sucursalID);
		builder.append(", productoID=");
		builder.append(productoID);
		if (stock != null) {
			builder.append(", ");
			builder.append("stock=");
			builder.append(stock);
		}
		if (stockReservado != null) {
			builder.append(", ");
			builder.append("stockReservado=");
			builder.append(stockReservado);
		}
		if (stockPendiente != null) {
			builder.append(", ");
			builder.append("stockPendiente=");
			builder.append(stockPendiente);
		}
		builder.append("]");
		
		return builder.toString();
	}
}
