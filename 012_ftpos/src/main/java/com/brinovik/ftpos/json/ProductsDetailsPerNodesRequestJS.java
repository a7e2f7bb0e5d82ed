/*
 * Holds the filters for a product-details-per-node lookup: node, product and deposit id lists,
 * four more code and name lists, a pending-stock flag, a previous sale price and a price-update
 * date range. Jackson binds the id lists, flag, price and dates from JSON, and the date range is
 * read and written as text. The four @JsonIgnore lists can only be filled from Java code, through
 * the single-value constructor or the add methods. Both of those store fixed-size one-element
 * lists, so later code must replace these lists rather than add to them.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProductsDetailsPerNodesRequestJS 
{
	private List<Long>idsNodos;
	private List<Long>idsProductos;
	private List<Long>idsDepositos;
	/**
	 * Jackson skips codigosBarra, codigosTroquel, codigosAlfabeta and nombres when reading and
	 * writing JSON, so a value for them in request JSON is dropped.
	 */
	@JsonIgnore
	private List<String>codigosBarra;
	@JsonIgnore
	private List<String>codigosTroquel;
	@JsonIgnore
	private List<Long>codigosAlfabeta;
	@JsonIgnore
	private List<String>nombres;
	private Boolean recalcularStockPendiente;
	private Long precioVentaAnterior;

	/**
	 * Both bounds use day/month/year then hour:minute:second with two-digit fields and a
	 * four-digit year; text in any other shape fails to parse.
	 */
	@JsonFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private Calendar fechaActualizacionPrecioDesde;
	
	@JsonFormat(pattern="dd/MM/yyyy HH:mm:ss")
	private Calendar fechaActualizacionPrecioHasta;
	
	/**
	 * Leaves every field null; it is the no-argument constructor a binder such as Jackson needs
	 * before it calls the setters.
	 */
	protected ProductsDetailsPerNodesRequestJS()
	{
	}

	public ProductsDetailsPerNodesRequestJS ( List<Long>idsNodos, List<Long>idsProductos )
	{
		this.setIdsNodos(idsNodos);
		this.setIdsProductos(idsProductos);
	}
	
	/**
	 * setRecalcularStockPendiente is protected, so this constructor is the public way for other
	 * packages to set the flag.
	 */
	public ProductsDetailsPerNodesRequestJS ( List<Long>idsNodos, List<Long>idsProductos, Boolean recalcularStockPendiente )
	{
		this.setIdsNodos(idsNodos);
		this.setIdsProductos(idsProductos);
		this.setRecalcularStockPendiente(recalcularStockPendiente);
	}

	/**
	 * Each value becomes a one-element list, or null when it is null (ids) or blank (strings, by
	 * StringUtils.isBlank). For example, a barcode of "  " gives null, while "779" gives ["779"].
	 * Node and deposit lists stay null.
	 */
	public ProductsDetailsPerNodesRequestJS ( Long idProducto 		  , String codigoBarra, String codigoTroquel
										    , Long   codigoAlfabeta , String nombre
										    )
	{
		this.idsProductos   = (idProducto   != null		   ? Arrays.asList(idProducto  ) : null);
		this.codigosAlfabeta= (codigoAlfabeta != null	   ? Arrays.asList(codigoAlfabeta  ) : null);
		this.codigosBarra   = (!StringUtils.isBlank(codigoBarra)   ? Arrays.asList(codigoBarra  ) : null);
		this.codigosTroquel = (!StringUtils.isBlank(codigoTroquel) ? Arrays.asList(codigoTroquel) : null);
		this.nombres        = (!StringUtils.isBlank(nombre)       ? Arrays.asList(nombre        ) : null);
	}

	public List<Long> getIdsNodos() {
		return idsNodos;
	}

	public void setIdsNodos(List<Long> idsNodos) {
		this.idsNodos = idsNodos;
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	public void setIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
	}

	public List<Long> getIdsDepositos() {
		return idsDepositos;
	}

	public void setIdsDepositos(List<Long> idsDepositos) {
		this.idsDepositos = idsDepositos;
	}

	public List<String> getCodigosBarra() {
		return codigosBarra;
	}

	public void setCodigosBarra(List<String> codigosBarra) {
		this.codigosBarra = codigosBarra;
	}

	public List<String> getCodigosTroquel() {
		return codigosTroquel;
	}
	
	public List<Long> getCodigosAlfabeta() {
		return codigosAlfabeta;
	}

	public List<String> getNombres() {
		return nombres;
	}
	
	public Boolean getRecalcularStockPendiente() {
		return recalcularStockPendiente;
	}

	protected void setRecalcularStockPendiente(Boolean recalcularStockPendiente) {
		this.recalcularStockPendiente = recalcularStockPendiente;
	}

	public Long getPrecioVentaAnterior() {
		return precioVentaAnterior;
	}

	public void setPrecioVentaAnterior(Long precioVentaAnterior) {
		this.precioVentaAnterior = precioVentaAnterior;
	}

	public Calendar getFechaActualizacionPrecioDesde() {
		return fechaActualizacionPrecioDesde;
	}

	public void setFechaActualizacionPrecioDesde(Calendar fechaActualizacionPrecioDesde) {
		this.fechaActualizacionPrecioDesde = fechaActualizacionPrecioDesde;
	}

	public Calendar getFechaActualizacionPrecioHasta() {
		return fechaActualizacionPrecioHasta;
	}

	public void setFechaActualizacionPrecioHasta(Calendar fechaActualizacionPrecioHasta) {
		this.fechaActualizacionPrecioHasta = fechaActualizacionPrecioHasta;
	}

	/**
	 * Replaces the list rather than appending, so addIdProducto(1) followed by addIdProducto(2)
	 * leaves [2]. A null argument gives [null], unlike the constructor, which stores null.
	 */
	public void addIdProducto ( Long idProducto )
	{
		this.idsProductos = Arrays.asList(idProducto);
	}

	/**
	 * Same replace rule. There is no blank check here, so "" is stored as [""].
	 */
	public void addCodigoBarra ( String codigoBarra )
	{
		this.codigosBarra = Arrays.asList(codigoBarra);
	}
	
	public void addCodigoTroquel ( String codigoTroquel )
	{
		this.codigosTroquel = Arrays.asList(codigoTroquel);
	}

	public void addCodigoAlfabeta ( Long codigoAlfabeta )
	{
		this.codigosAlfabeta = Arrays.asList(codigoAlfabeta);
	}

	
}
