/*
 * Holds the settings of a product search as a mutable object built by chaining: crear() returns a
 * fresh instance with the defaults below, and each con... method sets a setting and returns the
 * same instance. Getters give the settings back, some as plain values and some as strings, with
 * null mapped to an empty string or to the text "null". toString passes the fields, with their
 * declared defaults where they have one, and one shared counter to FiltroToStringHelper.
 */
package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS;

import java.util.ArrayList;
import java.util.List;

public class ProductoFiltro {

	/**
	 * The default search text; getTextoBusqueda trims the field before returning it, and toString
	 * compares that trimmed text against this value.
	 */
	private static final String DEFAULT_TEXTO_BUSQUEDA = "%%";
	private static final TIPO_BUSQUEDA_PRODUCTOS DEFAULT_TIPO_BUSQUEDA = TIPO_BUSQUEDA_PRODUCTOS.VENTA;
	private static final boolean DEFAULT_SOLO_HABILITADOS = true;
	private static final boolean DEFAULT_SOLO_DESHABILITADOS = false;
	private static final boolean DEFAULT_MOSTRAR_DESHAB_X_COD_BARRA = false;
	private static final boolean DEFAULT_CONSIDERAR_NODOS_HIJOS = false;
	private static final String DEFAULT_CAMPO_ORDEN = "nombre";
	private static final boolean DEFAULT_ORDEN_ASCENDENTE = true;

	/**
	 * Each field starts at its declared default, so an instance from crear() already carries a
	 * complete filter; only nodo, idTipoCodigo and idsListaPrecio start as null.
	 */
	private String textoBusqueda = DEFAULT_TEXTO_BUSQUEDA;
	private NodoBase nodo;
	/**
	 * Starts as an empty list, but conIdsGrupos stores whatever list it is given, null included,
	 * and getIdsGrupos returns that same reference.
	 */
	private List<Long> idsGrupos = new ArrayList<Long>();
	private TIPO_BUSQUEDA_PRODUCTOS tipoBusqueda = DEFAULT_TIPO_BUSQUEDA;
	private boolean soloHabilitados = DEFAULT_SOLO_HABILITADOS;
	private boolean soloDeshabilitados = DEFAULT_SOLO_DESHABILITADOS;
	private boolean mostrarDeshabilitadosPorCodBarra = DEFAULT_MOSTRAR_DESHAB_X_COD_BARRA;
	private Long idTipoCodigo;
	private List<Long> idsListaPrecio;
	private boolean considerarNodosHijos = DEFAULT_CONSIDERAR_NODOS_HIJOS;
	private String campoOrden = DEFAULT_CAMPO_ORDEN;
	private boolean ordenAscendente = DEFAULT_ORDEN_ASCENDENTE;

	public static ProductoFiltro crear() {
		return new ProductoFiltro();
	}

	public String getTextoBusqueda() {
		// A null text, possible after conTextoBusqueda(null), comes back as an empty string;
		// otherwise surrounding whitespace is removed, so "  abc " yields "abc".
		if (textoBusqueda == null) {
			return "";
		}

		return textoBusqueda.trim();
	}

	public NodoBase getNodo() {
		return nodo;
	}

	public String getCodJerNodo() {
		// Returns an empty string, not null, when there is no node or its getCodigoJerarquico() is
		// null, so callers can use the result without a null check.
		if (nodo == null || nodo.getCodigoJerarquico() == null) {
			return "";
		}

		return nodo.getCodigoJerarquico();
	}

	public List<Long> getIdsGrupos() {
		return idsGrupos;
	}

	public TIPO_BUSQUEDA_PRODUCTOS getTipoBusqueda() {
		return tipoBusqueda;
	}

	public String getTipoBusquedaString() {
		// Unlike getIdTipoCodigoString, a null value here maps to an empty string rather than to
		// the text "null".
		if (tipoBusqueda == null) {
			return "";
		}

		return tipoBusqueda.toString();
	}

	public boolean isSoloHabilitados() {
		return soloHabilitados;
	}

	public String isSoloHabilitadosString() {
		return Boolean.toString(soloHabilitados);
	}

	public String isSoloDeshabilitadosString() {
		return Boolean.toString(soloDeshabilitados);
	}

	/**
	 * @return the mostrarDeshabilitadosPorCodBarra
	 */
	public boolean isMostrarDeshabilitadosPorCodBarra() {
		return mostrarDeshabilitadosPorCodBarra;
	}

	/**
	 * @return true si mostrarDeshabilitadosPorCodBarra tiene su valor por defecto (false)
	 */
	public boolean isMostrarDeshabilitadosPorCodBarraDefault() {
		if (mostrarDeshabilitadosPorCodBarra) {
			return false;
		}

		return true;
	}

	public String isMostrarDeshabilitadosPorCodBarraString() {
		return Boolean.toString(mostrarDeshabilitadosPorCodBarra);
	}

	/**
	 * @return the idTipoCodigo
	 */
	public Long getIdTipoCodigo() {
		return idTipoCodigo;
	}

	public String getIdTipoCodigoString() {
		// A null id yields the four-character text "null", not an empty string; callers that
		// compare the result must expect that literal.
		if (idTipoCodigo == null) {
			return "null";
		}

		return idTipoCodigo.toString();
	}

	/**
	 * @return the idsListaPrecio
	 */
	public List<Long> getIdsListaPrecio() {
		return idsListaPrecio;
	}

	public boolean isConsiderarNodosHijos() {
		return considerarNodosHijos;
	}

	public String isConsiderarNodosHijosString() {
		return Boolean.toString(considerarNodosHijos);
	}

	public String getCampoOrden() {
		return campoOrden;
	}

	public boolean isOrdenAscendente() {
		return ordenAscendente;
	}

	public ProductoFiltro conTextoBusqueda(String textoBusqueda) {
		this.textoBusqueda = textoBusqueda;
		return this;
	}

	public ProductoFiltro conNodo(NodoBase nodo) {
		this.nodo = nodo;
		return this;
	}

	public ProductoFiltro conIdsGrupos(List<Long> idsGrupos) {
		this.idsGrupos = idsGrupos;
		return this;
	}

	/**
	 * Delegates to conTipoBusqueda, which the subclass does not override, so the declared return
	 * type is this class unless a subclass overrides this method as well.
	 */
	public ProductoFiltro conTipoBusquedaCompra() {
		return conTipoBusqueda(TIPO_BUSQUEDA_PRODUCTOS.COMPRA);
	}

	public ProductoFiltro conTipoBusqueda(TIPO_BUSQUEDA_PRODUCTOS tipoBusqueda) {
		this.tipoBusqueda = tipoBusqueda;
		return this;
	}

	public ProductoFiltro conSoloHabilitados() {
		return conSoloHabilitados(true);
	}

	public ProductoFiltro conSoloHabilitados(boolean soloHabilitados) {
		this.soloHabilitados = soloHabilitados;
		return this;
	}

	public ProductoFiltro conSoloDeshabilitados(boolean soloDeshabilitados) {
		this.soloDeshabilitados = soloDeshabilitados;
		return this;
	}

	public ProductoFiltro conTipoHabilitacion(TipoHabilitacion tipoHabilitacion) {
		// A null argument leaves both flags as they were.
		if (tipoHabilitacion == null) {
			return this;
		}

		switch (tipoHabilitacion) {
		case SOLO_HABILITADOS:
			this.soloHabilitados = true;
			this.soloDeshabilitados = false;
			return this;

		case SOLO_INHABILITADOS:
			this.soloHabilitados = false;
			this.soloDeshabilitados = true;
			return this;

		case TODOS:
			this.soloHabilitados = false;
			this.soloDeshabilitados = false;
			return this;

		default:
		}

		return this;
	}

	/**
	 * @param mostrarDeshabilitadosPorCodBarra the mostrarDeshabilitadosPorCodBarra to set
	 */
	public ProductoFiltro conMostrarDeshabilitadosPorCodBarra(boolean mostrarDeshabilitadosPorCodBarra) {
		this.mostrarDeshabilitadosPorCodBarra = mostrarDeshabilitadosPorCodBarra;
		return this;
	}

	/**
	 * @param idTipoCodigo the idTipoCodigo to set
	 */
	public ProductoFiltro conIdTipoCodigo(Long idTipoCodigo) {
		this.idTipoCodigo = idTipoCodigo;
		return this;
	}

	/**
	 * @param idsListaPrecio the idsListaPrecio to set
	 */
	public ProductoFiltro conIdsListaPrecio(List<Long> idsListaPrecio) {
		this.idsListaPrecio = idsListaPrecio;
		return this;
	}

	public ProductoFiltro conConsiderarNodosHijos(boolean considerarNodosHijos) {
		this.considerarNodosHijos = considerarNodosHijos;
		return this;
	}

	public ProductoFiltro conCampoOrden(String campoOrden) {
		this.campoOrden = campoOrden;
		return this;
	}

	public ProductoFiltro conOrdenAscendente(boolean ordenAscendente) {
		this.ordenAscendente = ordenAscendente;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ProductoFiltro{");
		// One-element array so every helper call below can read and update the same counter, which
		// a plain int argument would not allow because Java passes it by value.
		final int[] count = new int[1];

		// Uses the trimmed getter, so a null text is passed as an empty string and never as null.
		FiltroToStringHelper.appendString(sb, "textoBusqueda", getTextoBusqueda(), DEFAULT_TEXTO_BUSQUEDA, count);

		// Only the node's id is written, or null when no node is set.
		FiltroToStringHelper.appendNumber(sb, "nodo", (nodo != null) ? nodo.getId() : null, count);

		FiltroToStringHelper.appendCollection(sb, "idsGrupos", getIdsGrupos(), 5, count);
		FiltroToStringHelper.appendEnum(sb, "tipoBusqueda", getTipoBusqueda(), DEFAULT_TIPO_BUSQUEDA, count);

		FiltroToStringHelper.appendBoolean(sb, "soloHabilitados", soloHabilitados, DEFAULT_SOLO_HABILITADOS, count);
		FiltroToStringHelper.appendBoolean(sb, "soloDeshabilitados", soloDeshabilitados, DEFAULT_SOLO_DESHABILITADOS,
				count);
		FiltroToStringHelper.appendBoolean(sb, "mostrarDeshabilitadosPorCodBarra", mostrarDeshabilitadosPorCodBarra,
				DEFAULT_MOSTRAR_DESHAB_X_COD_BARRA, count);

		FiltroToStringHelper.appendNumber(sb, "idTipoCodigo", idTipoCodigo, count);

		FiltroToStringHelper.appendCollection(sb, "idsListaPrecio", idsListaPrecio, 5, count);

		FiltroToStringHelper.appendBoolean(sb, "considerarNodosHijos", considerarNodosHijos,
				DEFAULT_CONSIDERAR_NODOS_HIJOS, count);
		FiltroToStringHelper.appendString(sb, "campoOrden", campoOrden, DEFAULT_CAMPO_ORDEN, count);
		FiltroToStringHelper.appendBoolean(sb, "ordenAscendente", ordenAscendente, DEFAULT_ORDEN_ASCENDENTE, count);

		sb.append('}');

		return sb.toString();
	}

	/**
	 * Enumerados de habilitacion que se puede utilizar como procolo de filtro.
	 * Ver {@link ProductoFiltro#conTipoHabilitacion(TipoHabilitacion)}
	 */
	public static enum TipoHabilitacion {
		SOLO_HABILITADOS, SOLO_INHABILITADOS, TODOS;
	}

}
