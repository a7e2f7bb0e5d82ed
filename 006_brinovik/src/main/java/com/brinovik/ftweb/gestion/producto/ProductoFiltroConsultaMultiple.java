/*
 * Extends the product filter with ranges for stock, price, price date and movement date, a set of
 * warehouse codes, and optional flags and lists, all set in the same chained con... style. Every
 * inherited setter is overridden only to cast the parent's result, which is this same object, back
 * to this class, so a chain can go on to call the range and collection setters. Range bounds are
 * stored as given, null included, and nothing checks that a Desde value is below its Hasta value.
 * toString nests the parent's rendering under "base" and then lists this class's fields.
 */
package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ProductoFiltroConsultaMultiple extends ProductoFiltro {

	// - - Campos para filtrar por rangos

	// - Campos de stock

	private BigDecimal stockDesde;
	private BigDecimal stockHasta;

	// - Campos de precios

	private BigDecimal precioDesde;
	private BigDecimal precioHasta;
	private Calendar fechaPrecioDesde;
	private Calendar fechaPrecioHasta;

	// - Campos generales (ni stock ni precio)

	private Calendar fechaMovimientoDesde;
	private Calendar fechaMovimientoHasta;

	// - Campos para filtrar por colecciones

	private Collection<Short> depositos;

	/**
	 * stockNonZero, vmdNonZero and discontinuados are Boolean objects that start as null and so
	 * have three states, while stockDebajoMinimo and stockEncimaMaximo are primitives that start
	 * as false.
	 */
	private Boolean stockNonZero; // Con stock=0 o != 0
	private Boolean vmdNonZero; // Con vmd=0 o != 0
	private boolean stockDebajoMinimo;
	private boolean stockEncimaMaximo;
	private List<String> codigosBarra;
	private List<Long> idsProductos;
	private Boolean discontinuados; // Con o sin discontinuados

	/**
	 * Hides the parent's static crear(), so ProductoFiltroConsultaMultiple.crear() yields this
	 * type with every inherited default already applied by the parent's field initialisers.
	 */
	public static ProductoFiltroConsultaMultiple crear() {
		return new ProductoFiltroConsultaMultiple();
	}

	// GETTERS

	public BigDecimal getStockDesde() {
		return stockDesde;
	}

	public BigDecimal getStockHasta() {
		return stockHasta;
	}

	public boolean hayRangoStock() {
		// True when at least one bound is set, so a range with only stockDesde = 10 counts as a
		// range; there is no matching check for the price or date ranges.
		if (stockDesde == null && stockHasta == null) {
			return false;
		}
		return true;
	}

	public BigDecimal getPrecioDesde() {
		return precioDesde;
	}

	public BigDecimal getPrecioHasta() {
		return precioHasta;
	}

	public Calendar getFechaPrecioDesde() {
		return fechaPrecioDesde;
	}

	public Calendar getFechaPrecioHasta() {
		return fechaPrecioHasta;
	}

	public Calendar getFechaMovimientoDesde() {
		return fechaMovimientoDesde;
	}

	public Calendar getFechaMovimientoHasta() {
		return fechaMovimientoHasta;
	}

	public Collection<Short> getDepositos() {
		return depositos;
	}

	/**
	 * Devuelve el primer deposito que se utilizará en la consulta. Generalmente
	 * utilizado para obtener el numero de deposito en la consulta por criteria.
	 *
	 * @return deposito o null si no hay
	 */
	public Short getPrimerDeposito() {
		// CollectionUtils.isNotEmpty is false for both null and empty collections, so either gives
		// null. When depositos is the HashSet built by conDeposito, the element returned is
		// whatever the set's iterator yields first, which need not be the first code added.
		return CollectionUtils.isNotEmpty(depositos) ? depositos.iterator().next() : null;
	}

	public Boolean getStockNonZero() {
		return stockNonZero;
	}

	public Boolean getVmdNonZero() {
		return vmdNonZero;
	}

	public boolean isStockDebajoMinimo() {
		return stockDebajoMinimo;
	}

	public boolean isStockEncimaMaximo() {
		return stockEncimaMaximo;
	}

	public List<String> getCodigosBarra() {
		return codigosBarra;
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	public Boolean getDiscontinuados() {
		return discontinuados;
	}

	// SETTERS

	@Override
	public ProductoFiltroConsultaMultiple conTextoBusqueda(String textoBusqueda) {
		// The cast cannot fail: the parent method returns this, and this is an instance of this
		// class.
		return (ProductoFiltroConsultaMultiple) super.conTextoBusqueda(textoBusqueda);
	}

	@Override
	public ProductoFiltroConsultaMultiple conNodo(NodoBase nodo) {
		return (ProductoFiltroConsultaMultiple) super.conNodo(nodo);
	}

	@Override
	public ProductoFiltroConsultaMultiple conIdsGrupos(List<Long> idsGrupos) {
		return (ProductoFiltroConsultaMultiple) super.conIdsGrupos(idsGrupos);
	}

	@Override
	public ProductoFiltroConsultaMultiple conTipoBusquedaCompra() {
		// The parent routes through conTipoBusqueda, which this class does not override, but the
		// object returned is still this, so the cast holds.
		return (ProductoFiltroConsultaMultiple) super.conTipoBusquedaCompra();
	}

	@Override
	public ProductoFiltroConsultaMultiple conSoloHabilitados(boolean soloHabilitados) {
		return (ProductoFiltroConsultaMultiple) super.conSoloHabilitados(soloHabilitados);
	}

	@Override
	public ProductoFiltroConsultaMultiple conSoloDeshabilitados(boolean soloDeshabilitados) {
		return (ProductoFiltroConsultaMultiple) super.conSoloDeshabilitados(soloDeshabilitados);
	}

	@Override
	public ProductoFiltroConsultaMultiple conTipoHabilitacion(TipoHabilitacion mostrarHabilitados) {
		return (ProductoFiltroConsultaMultiple) super.conTipoHabilitacion(mostrarHabilitados);
	}

	@Override
	public ProductoFiltroConsultaMultiple conMostrarDeshabilitadosPorCodBarra(boolean mostrarDeshabilitadosPorCodBarra) {
		return (ProductoFiltroConsultaMultiple) super.conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra);
	}

	@Override
	public ProductoFiltroConsultaMultiple conIdTipoCodigo(Long idTipoCodigo) {
		return (ProductoFiltroConsultaMultiple) super.conIdTipoCodigo(idTipoCodigo);
	}

	@Override
	public ProductoFiltroConsultaMultiple conIdsListaPrecio(List<Long> idsListaPrecio) {
		return (ProductoFiltroConsultaMultiple) super.conIdsListaPrecio(idsListaPrecio);
	}

	@Override
	public ProductoFiltroConsultaMultiple conConsiderarNodosHijos(boolean considerarNodosHijos) {
		return (ProductoFiltroConsultaMultiple) super.conConsiderarNodosHijos(considerarNodosHijos);
	}

	@Override
	public ProductoFiltroConsultaMultiple conCampoOrden(String campoOrden) {
		return (ProductoFiltroConsultaMultiple) super.conCampoOrden(campoOrden);
	}

	@Override
	public ProductoFiltroConsultaMultiple conOrdenAscendente(boolean ordenAscendente) {
		return (ProductoFiltroConsultaMultiple) super.conOrdenAscendente(ordenAscendente);
	}

	/**
	 * Both bounds are replaced together; passing null for one clears it even if it was set before.
	 */
	public ProductoFiltroConsultaMultiple conRangoStock(BigDecimal stockDesde, BigDecimal stockHasta) {
		this.stockDesde = stockDesde;
		this.stockHasta = stockHasta;
		return this;
	}

	/**
	 * Keeps null as null, so a missing Integer bound stays null; otherwise 7 becomes the
	 * BigDecimal 7 with scale 0.
	 */
	private BigDecimal integerToBigDecimal(Integer number) {
		if (number == null) {
			return null;
		}

		return BigDecimal.valueOf(number);
	}

	/**
	 * Version alternativa que recibe integers.
	 *
	 * @param stockDesde
	 * @param stockHasta
	 * @return ProductoFiltroConsultaMultiple
	 */
	public ProductoFiltroConsultaMultiple conRangoStock(Integer stockDesde, Integer stockHasta) {
		return conRangoStock(integerToBigDecimal(stockDesde), integerToBigDecimal(stockHasta));
	}

	public ProductoFiltroConsultaMultiple conRangoPrecio(BigDecimal precioDesde, BigDecimal precioHasta) {
		this.precioDesde = precioDesde;
		this.precioHasta = precioHasta;
		return this;
	}

	public ProductoFiltroConsultaMultiple conRangoFechaPrecio(Calendar fechaDesde, Calendar fechaHasta) {
		this.fechaPrecioDesde = fechaDesde;
		this.fechaPrecioHasta = fechaHasta;
		return this;
	}

	public ProductoFiltroConsultaMultiple conRangoFechaMovimientoStock(Calendar fechaDesde, Calendar fechaHasta) {
		this.fechaMovimientoDesde = fechaDesde;
		this.fechaMovimientoHasta = fechaHasta;
		return this;
	}

	/**
	 * Agrega un deposito; el parametro es sumado a la coleccion. NO sobreescribe
	 * los depositos existentes si los habia, para sobreescribir, usar
	 * conDepositos(Collection<Short> codDepositos)
	 *
	 * @param codDeposito
	 * @return ProductoFiltroConsultaMultiple
	 * @see #conDepositos(Collection)
	 */
	public ProductoFiltroConsultaMultiple conDeposito(Short codDeposito) {
		// A null code is ignored and the existing collection is left untouched.
		if (codDeposito == null) {
			return this;
		}

		// The set is created on the first non-null code; a HashSet drops duplicates, so adding 3
		// twice keeps a single entry.
		if (depositos == null) {
			// El hashset es mutable
			depositos = new HashSet<Short>(1);
		}

		// If depositos was supplied earlier through conDepositos, the code is added to that
		// caller's collection, so that collection must accept add.
		depositos.add(codDeposito);
		return this;
	}

	/**
	 * Replaces any codes added through conDeposito; the given collection is stored by reference,
	 * and null sets depositos back to null.
	 */
	public ProductoFiltroConsultaMultiple conDepositos(Collection<Short> codDepositos) {
		this.depositos = codDepositos;
		return this;
	}

	public ProductoFiltroConsultaMultiple conStockNonZero(Boolean nonZero) {
		this.stockNonZero = nonZero;
		return this;
	}

	public ProductoFiltroConsultaMultiple conVmdNonZero(Boolean vmdNonZero) {
		this.vmdNonZero = vmdNonZero;
		return this;
	}

	public ProductoFiltroConsultaMultiple conStockDebajoMinimo(boolean stockDebajoMinimo) {
		this.stockDebajoMinimo = stockDebajoMinimo;
		return this;
	}

	public ProductoFiltroConsultaMultiple conStockEncimaMaximo(boolean stockEncimaMaximo) {
		this.stockEncimaMaximo = stockEncimaMaximo;
		return this;
	}

	public ProductoFiltroConsultaMultiple conCodigosBarra(List<String> codigosBarra) {
		this.codigosBarra = codigosBarra;
		return this;
	}

	public ProductoFiltroConsultaMultiple conIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
		return this;
	}

	public ProductoFiltroConsultaMultiple conDiscontinuados(Boolean discontinuados) {
		this.discontinuados = discontinuados;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ProductoFiltroConsultaMultiple{");
		// This counter starts at zero on its own, independent of the one used inside
		// super.toString().
		final int[] count = new int[1];

		// base

		String base = super.toString();
		// The parent's text is nested only when it is longer than the 16 characters of
		// "ProductoFiltro{}", that is when the parent wrote anything between its braces.
		if (base != null && base.length() > "ProductoFiltro{}".length()) {
			FiltroToStringHelper.appendObject(sb, "base", base, count);
		}

		FiltroToStringHelper.appendNumber(sb, "stockDesde", stockDesde, count);
		FiltroToStringHelper.appendNumber(sb, "stockHasta", stockHasta, count);

		FiltroToStringHelper.appendNumber(sb, "precioDesde", precioDesde, count);
		FiltroToStringHelper.appendNumber(sb, "precioHasta", precioHasta, count);

		FiltroToStringHelper.appendCalendar(sb, "fechaPrecioDesde", fechaPrecioDesde, count);
		FiltroToStringHelper.appendCalendar(sb, "fechaPrecioHasta", fechaPrecioHasta, count);

		FiltroToStringHelper.appendCalendar(sb, "fechaMovimientoDesde", fechaMovimientoDesde, count);
		FiltroToStringHelper.appendCalendar(sb, "fechaMovimientoHasta", fechaMovimientoHasta, count);

		FiltroToStringHelper.appendCollection(sb, "depositos", depositos, 5, count);
		FiltroToStringHelper.appendCollection(sb, "codigosBarra", codigosBarra, 5, count);
		FiltroToStringHelper.appendCollection(sb, "idsProductos", idsProductos, 5, count);

		// The three Boolean fields go through appendObject with no default, while the two
		// primitive flags below get false as their default, matching their initial value.
		FiltroToStringHelper.appendObject(sb, "stockNonZero", stockNonZero, count);
		FiltroToStringHelper.appendObject(sb, "vmdNonZero", vmdNonZero, count);
		FiltroToStringHelper.appendObject(sb, "discontinuados", discontinuados, count);

		FiltroToStringHelper.appendBoolean(sb, "stockDebajoMinimo", stockDebajoMinimo, false, count);
		FiltroToStringHelper.appendBoolean(sb, "stockEncimaMaximo", stockEncimaMaximo, false, count);

		sb.append('}');
		return sb.toString();
	}

}
