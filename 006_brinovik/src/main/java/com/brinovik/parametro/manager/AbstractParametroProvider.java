/*
 * Builds every typed getter of IParametroProvider from one lookup chain. vigentes asks the
 * subclass's findByClave for the rows of the upper-cased key, keeps those valid now and picks the
 * row or rows that apply by the first row's type; valor, getBoolean, convertir and getLista turn
 * that pick into a string, a boolean, a parsed value or a list. Getters without a node parameter
 * read the session node from getNodoSesion, the others the node passed in. setFecha is the one
 * path that writes, through save; a subclass also supplies node lookup, tipo_parametro and the
 * puesto check.
 */
package com.brinovik.parametro.manager;

import static com.brinovik.ftweb.app.manager.Parametros.*;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.manager.TipoParametro;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Reads every parameter of {@link IParametroProvider} from the parametro rows of a node and its
 * ancestors, as the subclass finds them ({@link #findByClave(String, Nodo)}: ordered nearest node
 * first). Only rows valid today (desde/hasta) count. A tipo_parametro of type ACUMULADO takes the
 * values of every node, GLOBAL the root's, any other the nearest node's. Values are converted to
 * the getter's type; a missing or unreadable value gives the getter's default.
 */
public abstract class AbstractParametroProvider implements IParametroProvider {

	/**
	 * Logger named after the runtime subclass, because getClass() is evaluated per instance, so
	 * warnings from convertir and getVersiones show the concrete provider.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/** Pattern of the TyS/ZWeb version parameters, the same as the bundle qualifier. */
	private static final String FORMATO_VERSION = "yyyyMMddHHmm";

	/** Pattern of the date parameters this provider writes. */
	private static final String FORMATO_FECHA = "dd/MM/yyyy HH:mm:ss";

	/**
	 * Last-resort separator of getLista, used when the caller passes none and the row's
	 * tipo_parametro has none either.
	 */
	private static final String SEPARADOR_LISTA = ",";

	/** Parameters of the node and its ancestors with that key, nearest node first. */
	public abstract List<Parametro> findByClave(String clave, Nodo nodo);

	/**
	 * Node the no-node getters read for; it is handed unchanged to vigentes and findByClave, and
	 * setFecha writes its row.
	 */
	protected abstract Nodo getNodoSesion();

	/**
	 * Resolves the node for getNodosComprasCentralizadas when the caller gives no node; its
	 * result, null included, goes straight to the lookup.
	 */
	protected abstract Nodo getNodoByCodigoJerarquico(String codigoJerarquico);

	/**
	 * Used only by setFecha, to give a newly created row its type.
	 */
	protected abstract TipoParametro getTipoParametro(Parametros parametro);

	/**
	 * Persists a new or changed row; a ValidationException is rethrown by setFecha as
	 * IllegalStateException.
	 */
	protected abstract void save(Parametro parametro) throws ValidationException;

	/** True when the code is the one of this puesto de venta. */
	protected abstract boolean isPuestoActual(String codigoPuesto);

	// -----------------------------------------------------------------------------------------
	// Lookup and conversion
	// -----------------------------------------------------------------------------------------

	/** The rows that apply: valid today, then all (ACUMULADO), the root's (GLOBAL) or the nearest. */
	private List<Parametro> vigentes(String clave, Nodo nodo) {
		// The key is upper-cased before the lookup, so a key written as url_wiki finds the
		// URL_WIKI rows; the subclass is relied on to return them nearest node first, which the
		// index choices at the end of this method depend on.
		List<Parametro> encontrados = findByClave(clave.toUpperCase(), nodo);
		List<Parametro> vigentes = new ArrayList<Parametro>();
		// One reference instant for all rows. A row is dropped only when desde is after it or
		// hasta before it, so both bounds are inclusive and a null bound is open; e.g. a row whose
		// hasta is a moment earlier today no longer applies.
		Calendar hoy = Calendar.getInstance();
		// A null result from the subclass is handled as no rows, giving an empty list.
		if (encontrados != null) {
			for (Parametro p : encontrados) {
				if ((p.getDesde() == null || !p.getDesde().after(hoy)) && (p.getHasta() == null || !p.getHasta().before(hoy))) {
					vigentes.add(p);
				}
			}
		}
		// With no valid row or just one there is nothing to choose, so the type is not read and a
		// single row applies whatever its type, ACUMULADO included.
		if (vigentes.size() < 2) {
			return vigentes;
		}
		// The type comes from the nearest valid row alone; the other rows' types are not compared.
		// A row without tipo_parametro, or a type that is neither ACUMULADO nor GLOBAL, leads to
		// the nearest row.
		Byte tipo = vigentes.get(0).getTipoParametro() != null ? vigentes.get(0).getTipoParametro().getTipo() : null;
		if (tipo != null && tipo == TipoParametro.TIPO_ACUMULADO) {
			return vigentes;
		}
		boolean global = tipo != null && tipo == TipoParametro.TIPO_GLOBAL;
		// E.g. three valid rows ordered branch, region, top: ACUMULADO returns all three, GLOBAL
		// the top one (index 2, the farthest node with a row valid now, which is the root only
		// when the root has one), any other type the branch's (index 0). The single-element list
		// is immutable, so callers must not add to it.
		return Collections.singletonList(vigentes.get(global ? vigentes.size() - 1 : 0));
	}

	/**
	 * First applying row: for ACUMULADO the nearest node's, otherwise the one row vigentes chose;
	 * null when nothing is valid now.
	 */
	protected Parametro getParametro(String clave, Nodo nodo) {
		List<Parametro> vigentes = vigentes(clave, nodo);
		return vigentes.isEmpty() ? null : vigentes.get(0);
	}

	/**
	 * The constant's toString is the key, which vigentes then upper-cases.
	 */
	protected Parametro getParametro(Parametros parametro, Nodo nodo) {
		return getParametro(parametro.toString(), nodo);
	}

	/**
	 * Public lookup for the session node under the same validity and type rules as the getters; it
	 * returns the row itself, so a blank value is not turned into null here.
	 */
	@Override
	public Parametro findByClave(String clave) {
		return getParametro(clave, getNodoSesion());
	}

	/** The value, or null when the parameter is missing or blank. */
	private String valor(String clave, Nodo nodo) {
		// A value of only whitespace counts as missing, so the getters fall back to their default;
		// a non-blank value comes back untrimmed, leading and trailing spaces kept.
		Parametro p = getParametro(clave, nodo);
		return p == null || p.getValor() == null || p.getValor().trim().isEmpty() ? null : p.getValor();
	}

	/**
	 * String reads for the session node and for a given node, both through valor, so a blank value
	 * gives null.
	 */
	private String getString(Parametros p) {
		return valor(p.toString(), getNodoSesion());
	}

	private String getString(Parametros p, Nodo nodo) {
		return valor(p.toString(), nodo);
	}

	/** Any value but "false" is true (see {@link Parametro#isTrue()}). */
	private boolean getBoolean(String clave, Nodo nodo, boolean porDefecto) {
		// Unlike valor this does not treat blank as missing: a row with an empty or blank value
		// goes to isTrue, and only a missing row or a null value gives porDefecto.
		Parametro p = getParametro(clave, nodo);
		return p == null || p.getValor() == null ? porDefecto : p.isTrue();
	}

	/**
	 * Session node with false as default, the form most boolean getters below use.
	 */
	private boolean getBoolean(Parametros p) {
		return getBoolean(p.toString(), getNodoSesion(), false);
	}

	/**
	 * Three-state read: null when the row or its value is missing, so a caller can tell unset from
	 * false.
	 */
	private Boolean getBooleanONull(Parametros p, Nodo nodo) {
		Parametro par = getParametro(p, nodo);
		return par == null || par.getValor() == null ? null : par.isTrue();
	}

	/** Parses the value with the converter; null or unreadable gives porDefecto. */
	private <T> T convertir(String clave, Nodo nodo, T porDefecto, Conversor<T> conversor) {
		// valor already maps missing and blank to null, so porDefecto covers both and the
		// converter never receives null.
		String valor = valor(clave, nodo);
		if (valor == null) {
			return porDefecto;
		}
		try {
			// Trimmed before parsing, so ' 30 ' reads as 30. Any exception from the converter,
			// e.g. NumberFormatException for 'abc', is logged as a warning with the key and raw
			// value and yields porDefecto, so a bad value does not throw to the caller.
			return conversor.convertir(valor.trim());
		} catch (Exception e) {
			logger.warn("Valor no válido para el parámetro " + clave + ": " + valor);
			return porDefecto;
		}
	}

	/**
	 * Converter whose method may throw checked exceptions, which lets method references such as
	 * Integer::valueOf and the date-parsing lambdas share the single catch in convertir.
	 */
	private interface Conversor<T> {
		T convertir(String valor) throws Exception;
	}

	/**
	 * Integer::valueOf rejects decimals and values past the int range, so '1.5' or '3000000000'
	 * gives porDefecto.
	 */
	private Integer getInteger(Parametros p, Integer porDefecto) {
		return convertir(p.toString(), getNodoSesion(), porDefecto, Integer::valueOf);
	}

	/**
	 * Long::valueOf likewise rejects decimals and values past the long range; this form lets
	 * callers pick the node and a default such as 0L.
	 */
	private Long getLong(Parametros p, Nodo nodo, Long porDefecto) {
		return convertir(p.toString(), nodo, porDefecto, Long::valueOf);
	}

	/**
	 * Session node with a null default, so the getters built on it return null when unset.
	 */
	private Long getLong(Parametros p) {
		return getLong(p, getNodoSesion(), null);
	}

	/**
	 * BigDecimal keeps the written scale, e.g. '3.50' stays 3.50 with scale 2; a comma decimal
	 * such as '3,5' throws and gives null.
	 */
	private BigDecimal getBigDecimal(String clave, Nodo nodo) {
		return convertir(clave, nodo, null, BigDecimal::new);
	}

	private BigDecimal getBigDecimal(Parametros p) {
		return getBigDecimal(p.toString(), getNodoSesion());
	}

	/**
	 * Null default, so a missing or unparseable date or version gives null; the caller chooses the
	 * pattern.
	 */
	private Calendar getCalendar(Parametros p, String formato) {
		return convertir(p.toString(), getNodoSesion(), null, valor -> aCalendar(valor, formato));
	}

	/**
	 * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls into
	 * the next year instead of failing, and parse(String) ignores text after a match. The result
	 * is in the default time zone.
	 */
	private static Calendar aCalendar(String valor, String formato) throws ParseException {
		Calendar fecha = Calendar.getInstance();
		fecha.setTime(new SimpleDateFormat(formato).parse(valor));
		return fecha;
	}

	/** The constant named by the value, case ignored. */
	private <E extends Enum<E>> E getEnum(Parametros p, Nodo nodo, Class<E> tipo, E porDefecto) {
		// Enum.valueOf on the upper-cased value; a name that matches no constant throws
		// IllegalArgumentException inside convertir and gives porDefecto.
		return convertir(p.toString(), nodo, porDefecto, valor -> Enum.valueOf(tipo, valor.toUpperCase()));
	}

	/**
	 * Session node with a null default, so every enum getter built on this returns null when unset
	 * and the is-comparisons built on those are then all false.
	 */
	private <E extends Enum<E>> E getEnum(Parametros p, Class<E> tipo) {
		return getEnum(p, getNodoSesion(), tipo, null);
	}

	/**
	 * The items of the values that apply, split by the given separator, else by the type's own
	 * separator, else by a comma. Items are kept as written (also empty ones, for positional
	 * lists). Missing: an empty list.
	 */
	private List<String> getLista(String clave, Nodo nodo, String separador) {
		// Rows come in vigentes order, so for ACUMULADO the nearest node's items come first; e.g.
		// rows 'A,B' and 'C' with comma separators give [A, B, C]. A row with a null value adds
		// nothing.
		List<String> items = new ArrayList<String>();
		for (Parametro p : vigentes(clave, nodo)) {
			if (p.getValor() != null) {
				// The separator is picked again for each row, from that row's own tipo_parametro
				// when the caller passes none.
				String sep = separador != null ? separador
						: p.getTipoParametro() != null && p.getTipoParametro().getSeparador() != null ? p.getTipoParametro().getSeparador() : SEPARADOR_LISTA;
				// Pattern.quote makes separators such as '|' or '.' literal, and limit -1 keeps
				// trailing empties: 'A,,B,' gives A, an empty item, B and another empty item. An
				// empty value gives one empty item, so the list is not empty.
				items.addAll(Arrays.asList(p.getValor().split(Pattern.quote(sep), -1)));
			}
		}
		return items;
	}

	/**
	 * Session node, with the separator taken from the row's type or else a comma.
	 */
	private List<String> getLista(Parametros p) {
		return getLista(p.toString(), getNodoSesion(), null);
	}

	/** Saves the date as this node's value of the parameter, creating the row if the node has none. */
	private void setFecha(Parametros parametro, Calendar fecha) {
		Nodo nodo = getNodoSesion();
		// A null date stores a null value on the row instead of removing it; dates go out in
		// FORMATO_FECHA, the pattern the matching getters read them back with.
		String valor = fecha == null ? null : new SimpleDateFormat(FORMATO_FECHA).format(fecha.getTime());
		// The applying row may belong to an ancestor, since the lookup walks up the hierarchy.
		Parametro p = getParametro(parametro, nodo);
		// A new row for the session node is created unless the applying row belongs to this very
		// node, compared by id, so an ancestor's value is shadowed rather than changed. A null
		// session node always creates a row, and a row of this node that is not valid today is not
		// found, so a further row is created beside it.
		if (p == null || p.getNodo() == null || nodo == null || !nodo.getId().equals(p.getNodo().getId())) {
			p = new Parametro(nodo, valor, getTipoParametro(parametro));
		} else {
			p.setValor(valor);
		}
		try {
			// ValidationException is wrapped in IllegalStateException, so the public setters
			// declare no checked exception.
			save(p);
		} catch (ValidationException e) {
			throw new IllegalStateException("No se pudo guardar el parámetro " + parametro, e);
		}
	}

	/** Key suffix of the per-jurisdiction IIBB parameters; the general keys have none. */
	private static String sufijoJurisdiccion(Integer codigoJurisdiccion) {
		// Any other code, null included, gives the general key; calling equals on the constants
		// keeps a null code from throwing.
		if (Nodo.JURISDICCION_CABA.equals(codigoJurisdiccion)) return "_CABA";
		if (Nodo.JURISDICCION_ENTRERIOS.equals(codigoJurisdiccion)) return "_ENTRE_RIOS";
		if (Nodo.JURISDICCION_MENDOZA.equals(codigoJurisdiccion)) return "_MENDOZA";
		if (Nodo.JURISDICCION_MISIONES.equals(codigoJurisdiccion)) return "_MISIONES";
		if (Nodo.JURISDICCION_SALTA.equals(codigoJurisdiccion)) return "_SALTA";
		return "";
	}

	private BigDecimal getIIBB(String prefijo, Integer codigoJurisdiccion, String sufijo) {
		// E.g. prefijo ALICUOTA_PERCEPCION_IIBB with the CABA code and sufijo _DEFAULT reads
		// ALICUOTA_PERCEPCION_IIBB_CABA_DEFAULT; with another code it reads
		// ALICUOTA_PERCEPCION_IIBB_DEFAULT. Always the session node.
		return getBigDecimal(prefijo + sufijoJurisdiccion(codigoJurisdiccion) + sufijo, getNodoSesion());
	}

	// -----------------------------------------------------------------------------------------
	// URLs and web services
	// -----------------------------------------------------------------------------------------

	/** The ZWeb (ftweb) application is reached through the concentrator server. */
	@Override public String getUrlFtweb() { return getUrlServerConcentrador(); }
	/**
	 * These URL getters return the session node's value untrimmed, or null when missing or blank.
	 */
	@Override public String getUrlWiki() { return getString(URL_WIKI); }
	@Override public String getUrlNoticias() { return getString(URL_NOTICIAS); }
	@Override public String getUrlApiOs() { return getString(URL_API_OS); }
	@Override public String getUrlApiPm() { return getString(URL_API_PM); }
	@Override public String getUrlApiPr() { return getString(URL_API_PR); }
	@Override public String getUrlApiPrConcentrador() { return getString(URL_API_PR_CONCENTRADOR); }

	/**
	 * Entries split by the given separator; each is the URL, then after blanks its description
	 * (the URL itself when it has none). Null when the parameter is missing.
	 */
	@Override
	public HashMap<String, String> getUrlsPermitidas(String separador) {
		// A null separator lets getLista use the row's own or a comma; under ACUMULADO the entries
		// of every node are merged.
		List<String> entradas = getLista(URLS_PERMITIDAS.toString(), getNodoSesion(), separador);
		// Null only when no row applies; an empty value yields one empty entry, skipped below, so
		// an empty map can come back too.
		if (entradas.isEmpty()) {
			return null;
		}
		HashMap<String, String> urls = new HashMap<String, String>();
		for (String entrada : entradas) {
			// Splits at the first whitespace run only, so a description may contain spaces: 'URL_A
			// Panel de ventas' maps URL_A to 'Panel de ventas'. A URL listed twice keeps the later
			// description.
			String[] partes = entrada.trim().split("\\s+", 2);
			if (!partes[0].isEmpty()) {
				urls.put(partes[0], partes.length > 1 ? partes[1] : partes[0]);
			}
		}
		return urls;
	}

	/**
	 * The deprecated getters still read their parameters like any other.
	 */
	@Override @Deprecated public String getAfipBrinovikWS() { return getString(FE_WS_ZWEB); }
	@Override @Deprecated public String getUrlZWebOAuth() { return getString(URL_ZWEB_OAUTH); }
	@Override @Deprecated public String getUrlZWebAPIRest() { return getString(URL_ZWEB_API_REST); }
	@Override public String getUrlServerLocal() { return getString(URL_SERVER_LOCAL); }
	/**
	 * getUrlFtweb delegates here, so both give the same value.
	 */
	@Override public String getUrlServerConcentrador() { return getString(URL_SERVER_CONCENTRADOR); }
	/**
	 * The key is URL_SERVER_ plus the Server constant's toString; valor applies the same
	 * blank-to-null rule.
	 */
	@Override public String getUrlServer(Parametros.Server servidor) { return valor("URL_SERVER_" + servidor, getNodoSesion()); }
	/**
	 * Under ACUMULADO the items of every applying node are merged; unset gives an empty list,
	 * never null.
	 */
	@Override public List<String> getTipoValoresAbonaCon() { return getLista(ABONA_CON); }

	/** Null when the parameter is missing, so the caller keeps its own default. */
	@Override
	public List<String> getUrlDefault(String separador) {
		// Same empty-value case as getUrlsPermitidas: an empty value gives a list with one empty
		// string, not null.
		List<String> urls = getLista(URL_DEFAULT.toString(), getNodoSesion(), separador);
		return urls.isEmpty() ? null : urls;
	}

	@Override public String getUrlZTurnos() { return getString(URL_ZTURNOS); }
	@Override public String getUrlMicroStrategy() { return getString(URL_MICROSTRATEGY); }
	@Override public String getUrlFtpDds() { return getString(URL_FTP_DDS); }
	@Override public String getUrlAfipRG4892() { return getString(URL_AFIP_QR_RG4892); }
	@Override public String getEscalaCodigoQrAfipRG4892() { return getString(ESCALA_IMPRESION_QR_RG4892); }
	/**
	 * Null when missing or not a whole number.
	 */
	@Override public Long getCCorrienteWSTimeOut() { return getLong(TARJETA_WS_TIMEOUT); }
	@Override public Integer getApiPmTimeout() { return getInteger(API_PM_TIMEOUT, 60000); }
	@Override public String getDirectorioArchivosExternos() { return getString(DIRECTORIO_ARCHIVOS_EXTERNOS); }

	// -----------------------------------------------------------------------------------------
	// Printing and sales
	// -----------------------------------------------------------------------------------------

	/** IMPRESION_ followed by the tipo de valor's name. */
	@Override public boolean getImpresion(TipoValorBase cod) { return getBoolean(IMPRESION_.toString() + cod.getNombre(), getNodoSesion(), false); }
	/**
	 * Boolean, not boolean: null when unset, so the caller chooses the default; a blank value
	 * still reaches isTrue.
	 */
	@Override public Boolean getImprimeTicket() { return getBooleanONull(IMPRIME_TICKET, getNodoSesion()); }
	@Override public boolean getUsaPadronMedicosLocal() { return getBoolean(USA_PADRON_MEDICOS_LOCAL); }
	/**
	 * 0 when missing or unreadable, as the primitive return cannot carry null.
	 */
	@Override public long getAdesfaTimeout() { return getLong(ADESFA_TIMEOUT, getNodoSesion(), 0L); }
	/**
	 * Null default: unset or unreadable gives null, unlike the zero defaults of some integer
	 * getters.
	 */
	@Override public Integer getCantidadDeStocks() { return getInteger(CANTIDAD_DE_STOCKS, null); }
	/**
	 * Decimal quantity read as BigDecimal; null when unset.
	 */
	@Override public BigDecimal getCantidadProducto() { return getBigDecimal(CANTIDAD_PRODUCTO); }
	@Override public String getLaposPlan() { return getString(LAPOS_PLAN); }
	@Override public String getLaposCodigoComercio() { return getString(LAPOS_CODIGOCOMERCIO); }
	@Override public String getLaposDirectory() { return getString(LAPOS_DIRECTORY); }
	/**
	 * Same 0L default as getAdesfaTimeout.
	 */
	@Override public long getLaposTimeout() { return getLong(LAPOS_TIMEOUT, getNodoSesion(), 0L); }

	/** Stored as the action's id; DEFAULT when not set. */
	@Override
	public Parametros.AccionAlConfirmar getAccionAlConfirmar() {
		// The value is parsed as a short and mapped through getById; a non-numeric or out-of-range
		// value falls back to DEFAULT, while whatever getById returns for an unknown id is passed
		// on unchanged.
		return convertir(ACCION_AL_CONFIRMAR.toString(), getNodoSesion(), Parametros.AccionAlConfirmar.DEFAULT,
				valor -> Parametros.AccionAlConfirmar.getById(Short.valueOf(valor)));
	}

	/** Stored as the action's id. */
	@Override
	public Parametros.AccionAlModificarTemporal getAccionAlModificarTemporal() {
		// Same id parsing, but unset or unreadable gives null.
		return convertir(MODIFICAR_TEMPORAL.toString(), getNodoSesion(), null,
				valor -> Parametros.AccionAlModificarTemporal.getById(Short.valueOf(valor)));
	}

	@Override public Parametros.CuandoAutorizaNotaDeCredito getCuandoAutorizaNotaDeCredito() { return getEnum(CUANDO_AUTORIZA_NOTA_DE_CREDITO, Parametros.CuandoAutorizaNotaDeCredito.class); }
	/**
	 * These read the enum once per call and compare with ==, so all four are false when the
	 * parameter is unset or names no constant.
	 */
	@Override public boolean isCuandoAutorizaNotaDeCreditoNUNCA() { return getCuandoAutorizaNotaDeCredito() == Parametros.CuandoAutorizaNotaDeCredito.NUNCA; }
	@Override public boolean isCuandoAutorizaNotaDeCreditoTEMPORAL() { return getCuandoAutorizaNotaDeCredito() == Parametros.CuandoAutorizaNotaDeCredito.TEMPORAL; }
	@Override public boolean isCuandoAutorizaNotaDeCreditoDEFINITIVA() { return getCuandoAutorizaNotaDeCredito() == Parametros.CuandoAutorizaNotaDeCredito.DEFINITIVA; }
	@Override public boolean isCuandoAutorizaNotaDeCreditoSIEMPRE() { return getCuandoAutorizaNotaDeCredito() == Parametros.CuandoAutorizaNotaDeCredito.SIEMPRE; }
	/**
	 * Boolean flags of the session node; false when no row applies.
	 */
	@Override public boolean getFichaProductoVerCampoInyectable() { return getBoolean(FICHA_PRODUCTO_VER_CAMPO_INYECTABLE); }
	@Override public boolean getUtilizaMillaje() { return getBoolean(UTILIZA_MILLAJE); }
	@Override public boolean getPermitirComprobanteImporteCero() { return getBoolean(PERMITIR_COMPROBANTE_IMPORTE_CERO); }
	@Override public boolean getMostrarBotaoNovoCliente() { return getBoolean(MOSTRAR_BOTAO_NOVO_CLIENTE); }
	@Override public boolean getMuestraPorcentajeOSP() { return getBoolean(IMPRIMIR_PORCENTAJE_A_CARGO_OBRA_SOCIAL); }
	@Override public boolean getMuestraPrecioFinalItem() { return getBoolean(IMPRIMIR_PRECIO_FINAL_POR_ITEM); }
	@Override public boolean getMuestraTotalCargoAfiliado() { return getBoolean(IMPRIMIR_TOTAL_A_CARGO_AFILIADO); }
	@Override public boolean getMuestraImporteAbonar() { return getBoolean(IMPRIMIR_IMPORTE_A_ABONAR); }
	@Override public boolean getMuestraACargoAfiliadoItem() { return getBoolean(IMPRIMIR_A_CARGO_AFILIADO_POR_ITEM); }
	@Override @Deprecated public boolean getMuestraPuntajeEnTiquet() { return getBoolean(IMPRIMIR_PUNTAJE_EN_COMPROBANTE_DE_VENTA); }
	@Override public boolean getMuestraCajeroEnTiquet() { return getBoolean(IMPRIMIR_CAJERO_EN_COMPROBANTE_DE_VENTA); }
	@Override public boolean getImprimeRecetaComoDNFHFarmacia() { return getBoolean(IMPRIMIR_RECETA_COMO_DNFH_FARMACIA); }
	@Override public boolean getImprimeNombreVendedorEnTiquet() { return getBoolean(IMPRIMIR_NOMBRE_VENDEDOR_EN_COMPROBANTE_DE_VENTA); }
	@Override public boolean getImprimeSaldoCtaCteEnTiquet() { return getBoolean(IMPRIMIR_SALDO_CTA_CTE_TICKET); }
	@Override public Parametros.ImprimirPuntajesEnTiquet getImprimirPuntajesEnTiquet() { return getEnum(IMPRIMIR_PUNTAJES_EN_TIQUET, Parametros.ImprimirPuntajesEnTiquet.class); }
	@Override public boolean isImprimirPuntajeEnTiquet() { return getImprimirPuntajesEnTiquet() == Parametros.ImprimirPuntajesEnTiquet.PUNTOS; }
	@Override public boolean isImprimirAcumuladoEnTiquet() { return getImprimirPuntajesEnTiquet() == Parametros.ImprimirPuntajesEnTiquet.ACUMULADOS; }
	@Override public boolean isImprimirPuntajeyAcumuladoEnTiquet() { return getImprimirPuntajesEnTiquet() == Parametros.ImprimirPuntajesEnTiquet.TODO; }
	@Override public boolean getImprimirPromocionesTySPie() { return getBoolean(IMPRIMIR_PROMOCIONES_TYS_PIE); }

	/** Stored as S or N. */
	@Override public boolean getImprimirCodigoBarrasTySPie() { return "S".equalsIgnoreCase(getString(IMPRIMIR_CODIGO_BARRAS_TYS_PIE)); }

	/** Barcode type and alignment, comma separated (e.g. CODE128,C). */
	@Override public String getFuenteCodigoBarrasPDF() { return getString(CODIGO_BARRA_PLANTILLA); }
	@Override public String getTextoRecargos() { return getString(TEXTO_RECARGOS); }
	@Override public boolean getSeparaRecargosPorLinea() { return getBoolean(SEPARA_RECARGOS); }
	@Override public BigDecimal getEspaciosEnBlancoPorCentimetro() { return getBigDecimal(ESPACIOS_EN_BLANCO_POR_CENTIMETRO); }
	/**
	 * Null when unset, like getImprimeTicket.
	 */
	@Override public Boolean getBorrarArchivoTemporal() { return getBooleanONull(BORRAR_ARCHIVO_TEMPORAL, getNodoSesion()); }
	/**
	 * Both spool periods are null when unset, so the caller decides what unset means.
	 */
	@Override public Integer getDiasLimpiezaSpool() { return getInteger(DIAS_LIMPIEZA_SPOOL, null); }
	@Override public Integer getDiasLimpiezaSpoolImpresos() { return getInteger(DIAS_LIMPIEZA_SPOOL_IMPRESOS, null); }
	@Override public boolean isMotorImprimeDatosPrescripcion() { return getBoolean(IMPRIMIR_DATOS_PRESCRIPCION); }
	@Override public List<String> getImagenEtiquetaGondola() { return getLista(ETIQUETA_GONDOLA); }
	@Override public boolean getAcumulaProductos() { return getBoolean(ACUMULA_PRODUCTOS); }
	@Override public boolean getActivarPromocionesTyS() { return getBoolean(ACTIVAR_PROMOCIONES_TYS); }
	@Override public boolean permiteVentaSinSeleccionarCliente() { return getBoolean(PERMITE_VENDER_SIN_SELECCIONAR_CLIENTE); }
	@Override public boolean permiteModificarVendedorAnulacion() { return getBoolean(PERMITE_MODIFICAR_VENDEDOR_ANULACION); }
	@Override public boolean getRefacturarLuegoDeAnular() { return getBoolean(REFACTURAR_DESPUES_DE_ANULAR); }
	@Override public Integer getDiasValidezDevolucion() { return getInteger(DIAS_VALIDEZ_DEVOLUCIONES, null); }
	@Override public Integer getDiasMostrarHistoricoCliente() { return getInteger(DIAS_A_MOSTRAR_HISTORICO_CLIENTE, null); }
	@Override public boolean isMostrarTXenHistoricoVC() { return getBoolean(MOSTRAR_TX_HISTORICO_VC); }
	@Override public boolean forzarControlMercaderia() { return getBoolean(FORZAR_CONTROL_MERCADERIA); }
	@Override public String getCodigoContratoHonorarioFarmacia() { return getString(CODIGO_CONTRATO_HONORARIO_FARMACIA); }
	@Override public String lineaProductoWondersoft() { return getString(LINEA_PRODUCTO_WONDERSOFT); }
	@Override public BigDecimal getImporteMaximoClienteEventual() { return getBigDecimal(IMPORTE_MAXIMO_CLIENTE_EVENTUAL); }
	@Override public String getNodoGrupoDefaultABMClientes() { return getString(NODO_GRUPO_DEFAULT_ABM_CLIENTES); }
	@Override public Integer getTiempoAutoConsultaProductos() { return getInteger(TIEMPO_AUTO_CONSULTA_PRODUCTOS, null); }

	/** Rows per page of the voucher search. */
	@Override public Integer getCantidadComprobantes() { return getInteger(CANTIDAD_COMPROBANTES, 50); }
	/**
	 * Reads for the given node instead of the session node.
	 */
	@Override public String getSegmentaValoresAIncluir(Nodo nodo) { return getString(SEGMENTA_VALORES_A_INCLUIR, nodo); }
	@Override public boolean getMuestraTooltipCompleto() { return getBoolean(TOOLTIP_COMPLETO_PRECIO_VENTA); }
	@Override public Integer getDiasFechaFactura() { return getInteger(DIAS_FECHA_EMISION, null); }
	/**
	 * 0 when unset, unlike the null defaults of the neighbouring integer getters.
	 */
	@Override public Integer getControlDeProductosLecturasMinimas() { return getInteger(CONTROL_DE_PRODUCTOS_LECTURAS_MINIMAS, 0); }
	@Override public Integer getDiasAMostrarEvolucionDetalladaStock() { return getInteger(DIAS_A_MOSTRAR_EN_EVOLUCION_DETALLADA_DE_STOCK, 0); }
	@Override public boolean getPermiteTomarEstaionesTomadasPK() { return getBoolean(PERMITE_TOMAR_ESTACION_TOMADA_PK); }
	@Override public boolean isTurnosRequiereUsuario() { return getBoolean(TURNOS_REQUIERE_USUARIO); }
	@Override public Integer getTiempoResfrescoColasTurnero() { return getInteger(TIEMPO_REFRESCO_COLAS_TURNERO, null); }
	@Override public boolean getIngresoEgresoEmpleadosSoloScanner() { return getBoolean(INGRESO_EGRESO_EMPLEADOS_SOLO_CON_SCANNER_HUELLA); }

	// -----------------------------------------------------------------------------------------
	// Brazil
	// -----------------------------------------------------------------------------------------

	@Override public boolean getUsaTouchAndSaleBrasil() { return getBoolean(USA_TS_BRASIL); }
	@Override public boolean getUsaMinasLegal() { return getBoolean(USA_TS_MINAS_LEGAL); }
	@Override public boolean getUsaCupomManiaRJ() { return getBoolean(USA_TS_CUPOM_MANIA_RJ); }
	@Override public boolean getUsaNotaLegalDF() { return getBoolean(USA_TS_NOTA_LEGAL_DF); }
	@Override public boolean getUsaParaibaLegal() { return getBoolean(USA_TS_PARAIBA_LEGAL); }
	/**
	 * Null when missing or not a whole number.
	 */
	@Override public Long getEntidadBancoNaoDefinidoDefault() { return getLong(ENTIDAD_BANCO_NAO_DEFINIDO_DEFAULT); }
	@Override public String getCpfResponsavelTecnico() { return getString(CPF_RESPONSAVEL_TECNICO); }

	// -----------------------------------------------------------------------------------------
	// Customers, traceability and versions
	// -----------------------------------------------------------------------------------------

	@Override public Long getEntidadAgrupadoraDefault() { return getLong(ENTIDAD_AGRUPADORA_SIN_ASIGNAR); }
	@Override public Integer getDiasTrazables() { return getInteger(TIEMPO_DE_TRAZADO, null); }
	/**
	 * Null when unset or when the value names no AmbienteTZ constant.
	 */
	@Override public Parametros.AmbienteTZ getAmbienteTZ() { return getEnum(AMBIENTE_TZ, Parametros.AmbienteTZ.class); }

	/** NADA when not set. */
	@Override public Parametros.Trazabilidad getTrazabilidad() { return getEnum(TRAZABILIDAD, getNodoSesion(), Parametros.Trazabilidad.class, Parametros.Trazabilidad.NADA); }
	/**
	 * True for any value but NADA; an unreadable value also falls back to NADA and reads as false.
	 */
	@Override public boolean trazabilidadActivada() { return getTrazabilidad() != Parametros.Trazabilidad.NADA; }
	@Override public String getTipoMatriculaProfesional() { return getString(TIPO_MATRICULA_PROFESIONAL); }
	@Override public Parametros.ComportamientoTz getComportamientoTz() { return getEnum(COMPORTAMIENTO_TZ, Parametros.ComportamientoTz.class); }
	@Override public boolean getPausarTrazabilidadEnVentas() { return getBoolean(PAUSAR_TRAZABILIDAD_EN_VENTAS); }
	/**
	 * The boolean from getBoolean is boxed, so this Boolean is never null; false when unset.
	 */
	@Override public Boolean getAutoSeleccionLote() { return getBoolean(CONTROL_AUTOSELECCIONAR_LOTES); }
	@Override public boolean getCargaDeLotesAutomatico() { return getBoolean(CARGA_LOTES_AUTOMATICO); }
	/**
	 * Versions are dates in FORMATO_VERSION; null when missing or unreadable.
	 */
	@Override public Calendar getVersionMinimaZweb() { return getCalendar(VERSION_MINIMA_ZWEB, FORMATO_VERSION); }
	@Override public Calendar getVersionMinimaTyS() { return getCalendar(VERSION_MINIMA_TYS, FORMATO_VERSION); }
	/**
	 * Never null: an unset parameter gives an empty collection.
	 */
	@Override public Collection<Calendar> getVersionesInestablesZweb() { return getVersiones(VERSIONES_INESTABLES_ZWEB); }
	@Override public Collection<Calendar> getVersionesInestablesTyS() { return getVersiones(VERSIONES_INESTABLES_TYS); }

	/** The listed versions; unreadable items are skipped. */
	private Collection<Calendar> getVersiones(Parametros p) {
		List<Calendar> versiones = new ArrayList<Calendar>();
		// Each item is trimmed and parsed on its own, so a bad item is logged and skipped without
		// losing the rest; an empty value yields one empty item, which fails to parse and is
		// logged.
		for (String version : getLista(p)) {
			try {
				versiones.add(aCalendar(version.trim(), FORMATO_VERSION));
			} catch (ParseException e) {
				logger.warn("Versión no válida en " + p + ": " + version);
			}
		}
		return versiones;
	}

	@Override public boolean getActivarAuditoriaZWeb() { return getBoolean(ACTIVAR_AUDITORIA_ZWEB); }
	@Override public boolean getActivarAuditoriaTyS() { return getBoolean(ACTIVAR_AUDITORIA_TYS); }
	@Override public boolean verObrasSocialesSinCodigoRapido() { return getBoolean(VER_OBRAS_SOCIALES_SIN_CODIGO_RAPIDO); }
	/**
	 * Unboxed from the Integer, which the 0 default keeps from being null.
	 */
	@Override public int getTiempoDeRechazoDeValidacionesSimilaresDeTarjetaEnMinutos() { return getInteger(TIEMPO_DE_RECHAZO_DE_VALIDACIONES_SIMILARES_DE_TARJETA_EN_MINUTOS, 0); }
	/**
	 * Null when unset; nothing here advances the stored number.
	 */
	@Override public Long getUltNroRenglonLibroRecetarioMendoza() { return getLong(ULT_NRO_RENGLON_LIBRO_RECETARIO_MENDOZA); }
	@Override public boolean isEnvioMailClienteReemplazaImpresion() { return getBoolean(ENVIO_MAIL_A_CLIENTE_REEMPLAZA_IMPRESION); }
	@Override public String getEnvioMailRemitente() { return getString(ENVIO_MAIL_REMITENTE); }
	@Override public String getEnvioMailPagos() { return getString(ENVIO_MAIL_PAGOS); }
	/**
	 * Compares the raw, untrimmed string with the constant name ignoring case, so ' PAGOS' with a
	 * leading space matches neither getter.
	 */
	@Override public boolean isEnvioMailPagosPAGOS() { return Parametros.EnvioMailPagos.PAGOS.name().equalsIgnoreCase(getEnvioMailPagos()); }
	@Override public boolean isEnvioMailPagosENTREGAS() { return Parametros.EnvioMailPagos.ENTREGAS.name().equalsIgnoreCase(getEnvioMailPagos()); }

	// -----------------------------------------------------------------------------------------
	// Home delivery and cash desk
	// -----------------------------------------------------------------------------------------

	@Override public boolean getEnvioADomicilioAfectaCaja() { return getBoolean(ENVIO_A_DOMICILIO_AFECTA_CAJA); }
	/**
	 * Each time limit is null when unset; the value is passed on as stored.
	 */
	@Override public Integer getEnvioADomicilioTMAXAsignacion() { return getInteger(ENVIO_A_DOMICILIO_TMAX_ASIGNACION, null); }
	@Override public Integer getEnvioADomicilioTMAXExpedicion() { return getInteger(ENVIO_A_DOMICILIO_TMAX_EXPEDICION, null); }
	@Override public Integer getEnvioADomicilioTMAXDeclaracion() { return getInteger(ENVIO_A_DOMICILIO_TMAX_RENDICION, null); }
	@Override public Integer getEnvioADomicilioTMAXPreparacion() { return getInteger(ENVIO_A_DOMICILIO_TMAX_PREPARACION, null); }
	@Override public boolean getEnvioADomicilioIncluyeTransferencias() { return getBoolean(ENVIO_A_DOMICILIO_INCLUYE_TRANSFERENCIAS); }
	@Override public Integer getCajaComprobanteTiempoExcedido() { return getInteger(CAJA_TIEMPO_EXCEDIDO_COMPROBANTE, null); }
	/**
	 * Items are kept as written, empty ones included, for positional use.
	 */
	@Override public List<String> getParametrosReporteLogistica() { return getLista(REPORTE_LOGISTICA); }
	/**
	 * Cash-desk amounts are null when unset or not decimal.
	 */
	@Override public BigDecimal getMontoAvisoAlivioCaja() { return getBigDecimal(AVISO_ALIVIO_CAJA); }
	@Override public BigDecimal getMontoBloqueoAlivioCaja() { return getBigDecimal(BLOQUEO_ALIVIO_CAJA); }
	@Override public BigDecimal getMontoFaltanteDeCaja() { return getBigDecimal(MONTO_FALTANTE_DE_CAJA); }
	@Override public Long getMotivoMovimientoFaltante() { return getLong(MOTIVO_MOVIMIENTO_FALTANTE); }
	@Override public Long getMotivoMovimientoSobrante() { return getLong(MOTIVO_MOVIMIENTO_SOBRANTE); }
	/**
	 * Returns the whole row for the given node, not just its value.
	 */
	@Override public Parametro getCajatesoreriaDefault(Nodo nodo) { return getParametro(CAJA_TESORERIA_DEFAULT, nodo); }

	/** Pause between reloads of the cash desk vouchers in milliseconds; the parameter holds seconds. */
	@Override
	public Long getTiempoBusquedaComprobantesCaja() {
		// Seconds to milliseconds: 30 becomes 30000; missing or non-numeric stays null. Beyond
		// about 9.2e15 seconds the product overflows long.
		Long segundos = getLong(CAJA_FRECUANCIA_REFRESCO);
		return segundos == null ? null : segundos * 1000;
	}

	// -----------------------------------------------------------------------------------------
	// ARBA and IIBB
	// -----------------------------------------------------------------------------------------

	@Override public String getArbaWS() { return getString(ARBA_WS); }
	@Override public String getArbaBrinovikWS() { return getString(ARBA_WS_ZWEB); }
	@Override public String getArbaUsuario() { return getString(ARBA_USUARIO); }
	@Override public String getArbaClave() { return getString(ARBA_CLAVE); }
	/**
	 * The node overloads read the given node and its ancestors instead of the session node.
	 */
	@Override public String getArbaUsuario(Nodo nodo) { return getString(ARBA_USUARIO, nodo); }
	@Override public String getArbaClave(Nodo nodo) { return getString(ARBA_CLAVE, nodo); }
	@Override public String getArbaA122RTokenUrl(Nodo nodo) { return getString(ARBA_A122R_TOKEN_URL, nodo); }
	@Override public String getArbaA122RApiUrl(Nodo nodo) { return getString(ARBA_A122R_API_URL, nodo); }
	@Override public String getArbaA122RClientId(Nodo nodo) { return getString(ARBA_A122R_CLIENT_ID, nodo); }
	@Override public String getArbaA122RClientSecret(Nodo nodo) { return getString(ARBA_A122R_CLIENT_SECRET, nodo); }

	/** The connection parameters the node has no value for. */
	@Override
	public List<Parametros> getArbaA122RParametrosFaltantes(Nodo nodo) {
		// Checks the four keys in a fixed order; a blank value counts as missing because getString
		// goes through valor. Empty list when all four are set.
		List<Parametros> faltantes = new ArrayList<Parametros>();
		for (Parametros p : new Parametros[] { ARBA_A122R_TOKEN_URL, ARBA_A122R_API_URL, ARBA_A122R_CLIENT_ID, ARBA_A122R_CLIENT_SECRET }) {
			if (getString(p, nodo) == null) {
				faltantes.add(p);
			}
		}
		return faltantes;
	}

	/** DESHABILITADO when not set. */
	@Override public Parametros.ArbaA122RAmbiente getArbaA122RAmbiente(Nodo nodo) { return getEnum(ARBA_A122R_AMBIENTE, nodo, Parametros.ArbaA122RAmbiente.class, Parametros.ArbaA122RAmbiente.DESHABILITADO); }
	/**
	 * Any value but DESHABILITADO enables it; unset or unreadable falls back to DESHABILITADO.
	 */
	@Override public boolean isArbaA122RHabilitado(Nodo nodo) { return getArbaA122RAmbiente(nodo) != Parametros.ArbaA122RAmbiente.DESHABILITADO; }
	@Override public boolean isArbaA122RAmbienteHOMOLOGACION(Nodo nodo) { return getArbaA122RAmbiente(nodo) == Parametros.ArbaA122RAmbiente.HOMOLOGACION; }
	@Override public boolean isArbaA122RAmbientePRODUCCION(Nodo nodo) { return getArbaA122RAmbiente(nodo) == Parametros.ArbaA122RAmbiente.PRODUCCION; }

	/** Keys end in the jurisdiction (_CABA, _ENTRE_RIOS, _MENDOZA, _MISIONES, _SALTA); the others use the general key. */
	@Override public BigDecimal getBaseRetencionIIBB(Integer codigoJurisdiccion) { return getIIBB("BASE_RETENCION_IIBB", codigoJurisdiccion, ""); }
	@Override public BigDecimal getBasePercepcionIIBB(Integer codigoJurisdiccion) { return getIIBB("BASE_PERCEPCION_IIBB", codigoJurisdiccion, ""); }
	/**
	 * The suffix follows the jurisdiction part, e.g. ALICUOTA_RETENCION_IIBB_SALTA_FAIL for Salta.
	 */
	@Override public BigDecimal getAlicuotaRetencionIIBBDefault(Integer codigoJurisdiccion) { return getIIBB("ALICUOTA_RETENCION_IIBB", codigoJurisdiccion, "_DEFAULT"); }
	@Override public BigDecimal getAlicuotaRetencionIIBBFail(Integer codigoJurisdiccion) { return getIIBB("ALICUOTA_RETENCION_IIBB", codigoJurisdiccion, "_FAIL"); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBDefault(Integer codigoJurisdiccion) { return getIIBB("ALICUOTA_PERCEPCION_IIBB", codigoJurisdiccion, "_DEFAULT"); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBFail(Integer codigoJurisdiccion) { return getIIBB("ALICUOTA_PERCEPCION_IIBB", codigoJurisdiccion, "_FAIL"); }
	/**
	 * Fixed keys of their own, not built by getIIBB, read for the session node.
	 */
	@Override public BigDecimal getAlicuotaRetencionIIBBMisiones() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_MISIONES); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBMisiones() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_MISIONES); }
	@Override public BigDecimal getAlicuotaRetencionIIBBMendozaContribuyenteLocal() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_MENDOZA_CONTRIBUYENTE_LOCAL); }
	@Override public BigDecimal getAlicuotaRetencionIIBBMendozaContribuyenteConvenioMultilateral() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_MENDOZA_CONTRIBUYENTE_CONVENIO_MULTILATERAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBMendozaContribuyenteLocal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_MENDOZA_CONTRIBUYENTE_LOCAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBMendozaContribuyenteConvenioMultilateral() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_MENDOZA_CONTRIBUYENTE_CONVENIO_MULTILATERAL); }
	@Override public BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteLocal() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_LOCAL); }
	@Override public BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteConvenioMultilateral() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_CONVENIO_MULTILATERAL); }
	@Override public BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteInscriptoConstruccion() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_INSCRIPTO_CONSTRUCCION); }
	@Override public BigDecimal getAlicuotaRetencionIIBBSaltaContribuyenteNoInscripto() { return getBigDecimal(ALICUOTA_RETENCION_IIBB_SALTA_CONTRIBUYENTE_NO_INSCRIPTO); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteLocal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_LOCAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteConvenioMultilateral() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_CONVENIO_MULTILATERAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteInscriptoConstruccion() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_INSCRIPTO_CONSTRUCCION); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBSaltaContribuyenteNoInscripto() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_SALTA_CONTRIBUYENTE_NO_INSCRIPTO); }
	@Override public boolean isGranContribuyenteIIBBCABA() { return getBoolean(ES_GRAN_CONTRIBUYENTE_IIBB_CABA); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCCabaMedicinal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_CABA_MEDICINAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCCabaNoMedicinal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_CABA_NO_MEDICINAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCCabaNoMedicinalGranContribuyente() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_CABA_NO_MEDICINAL_GRAN_CONTRIBUYENTE); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCEntreRiosMedicinal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_ENTRE_RIOS_MEDICINAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCEntreRiosNoMedicinal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_ENTRE_RIOS_NO_MEDICINAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCMendozaMedicinal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_MENDOZA_MEDICINAL); }
	@Override public BigDecimal getAlicuotaPercepcionIIBBRTFCMendozaNoMedicinal() { return getBigDecimal(ALICUOTA_PERCEPCION_IIBB_RTFC_MENDOZA_NO_MEDICINAL); }

	// -----------------------------------------------------------------------------------------
	// Withholdings
	// -----------------------------------------------------------------------------------------

	@Override public BigDecimal getMontoRetencionIGMinimo() { return getBigDecimal(MONTO_RETENCION_IG_MINIMO); }
	/**
	 * Withholding amounts and rates are null when missing, blank or not a decimal number.
	 */
	@Override public BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto() { return getBigDecimal(MONTO_RETENCION_IG_MINIMO_ALQUILERES_NO_INCRIPTO); }
	@Override public BigDecimal getBaseRetencionIVA() { return getBigDecimal(BASE_RETENCION_IVA); }
	@Override public BigDecimal getAlicuotaRetencionIGFacturasM() { return getBigDecimal(ALICUOTA_RETENCION_FACTURAS_M); }
	@Override public BigDecimal getAlicuotaRetencionSUSS() { return getBigDecimal(ALICUOTA_RETENCION_SUSS); }
	@Override public BigDecimal getBaseRetencionSUSSAcumMensual() { return getBigDecimal(BASE_RETENCION_SUSS_ACUM_MENSUAL); }
	@Override public BigDecimal getAlicuotaRetencionIVAServiciosRI() { return getBigDecimal(ALICUOTA_RETENCION_IVA_SERVICIOS_RI); }
	@Override public BigDecimal getBaseRetencionIVAServiciosAcumMensual() { return getBigDecimal(BASE_RETENCION_IVA_SERVICIOS_ACUM_MENSUAL); }

	// -----------------------------------------------------------------------------------------
	// Electronic invoicing and sworn declarations
	// -----------------------------------------------------------------------------------------

	@Override public Parametros.WSAfipAmbiente getFEAmbiente() { return getEnum(FE_AMBIENTE, Parametros.WSAfipAmbiente.class); }
	/**
	 * Both false when FE_AMBIENTE is unset or names no constant.
	 */
	@Override public boolean isFEAmbienteHOMOLOGACION() { return getFEAmbiente() == Parametros.WSAfipAmbiente.HOMOLOGACION; }
	@Override public boolean isFEAmbientePRODUCCION() { return getFEAmbiente() == Parametros.WSAfipAmbiente.PRODUCCION; }
	/**
	 * The service getters follow the same rule: null when unset, so both checks are false.
	 */
	@Override public Parametros.WSAfipServicio getFEServicio() { return getEnum(FE_SERVICIO, Parametros.WSAfipServicio.class); }
	@Override public boolean isFEServicioWSMTXCA() { return getFEServicio() == Parametros.WSAfipServicio.WSMTXCA; }
	@Override public boolean isFEServicioWSFEV1() { return getFEServicio() == Parametros.WSAfipServicio.WSFEV1; }
	/**
	 * NUNCA, PREGUNTA and SIEMPRE are compared one by one; unset makes all three false.
	 */
	@Override public Parametros.FEFacturador getFEFacturador() { return getEnum(FE_FACTURADOR, Parametros.FEFacturador.class); }
	@Override public boolean isFEFacturadorNUNCA() { return getFEFacturador() == Parametros.FEFacturador.NUNCA; }
	@Override public boolean isFEFacturadorPREGUNTA() { return getFEFacturador() == Parametros.FEFacturador.PREGUNTA; }
	@Override public boolean isFEFacturadorSIEMPRE() { return getFEFacturador() == Parametros.FEFacturador.SIEMPRE; }
	@Override public String getFECarpetaCertificado() { return getString(FE_CARPETA_CERTIFICADO); }
	@Override public Parametros.FEAccionFallaAut getAccionAlFallarAutorizacion() { return getEnum(FE_ACCION_AL_FALLAR_AUTORIZACION, Parametros.FEAccionFallaAut.class); }
	/**
	 * 0 when unset or unreadable; the int return unboxes the Integer.
	 */
	@Override public int getFECantComprobantesCAEAPorFalla() { return getInteger(FE_CANT_CBTES_CAEA_POR_FALLA, 0); }
	@Override public int getFETimeout() { return getInteger(FE_TIMEOUT, 0); }
	@Override public BigDecimal getFEMontoObligadoRecepcionFCE() { return getBigDecimal(FE_MONTO_OBLIGADO_RECEPCION_FCE); }
	@Override public boolean isPisarFechaAutorizacionAutorizar() { return getBoolean(FE_PISAR_FECHA_EMISION_AL_AUTORIZAR); }
	@Override public Parametros.WSAfipAmbiente getDDJJAmbiente() { return getEnum(DDJJ_AMBIENTE, Parametros.WSAfipAmbiente.class); }
	@Override public String getDDJJCarpetaCertificado() { return getString(DDJJ_CARPETA_CERTIFICADO); }
	/**
	 * Reads DDJJ_SERVICIO as a WSAfipServicio and is true only for DDJJ; unset or unknown gives
	 * false.
	 */
	@Override public boolean isServicioDDJJ() { return getEnum(DDJJ_SERVICIO, Parametros.WSAfipServicio.class) == Parametros.WSAfipServicio.DDJJ; }
	@Override public boolean isDDJJAmbientePRODUCCION() { return getDDJJAmbiente() == Parametros.WSAfipAmbiente.PRODUCCION; }
	@Override public boolean isDDJJAmbienteHOMOLOGACION() { return getDDJJAmbiente() == Parametros.WSAfipAmbiente.HOMOLOGACION; }

	// -----------------------------------------------------------------------------------------
	// Stock, purchases and inter-branch operations
	// -----------------------------------------------------------------------------------------

	@Override public boolean ventaStockNegativo() { return getBoolean(VENTA_STOCK_NEGATIVO); }
	@Override public Parametros.ModoRecepcionPedido getModoRecepcionPedido() { return getEnum(MODO_RECEPCION, Parametros.ModoRecepcionPedido.class); }
	@Override public Parametros.CalculoStock getCalculoStock() { return getEnum(CALCULO_STOCK, Parametros.CalculoStock.class); }
	/**
	 * An unset CALCULO_STOCK makes both false.
	 */
	@Override public boolean isCalculoStockInmediato() { return getCalculoStock() == Parametros.CalculoStock.INMEDIATO; }
	@Override public boolean isCalculoStockPostproceso() { return getCalculoStock() == Parametros.CalculoStock.POSTPROCESO; }
	/**
	 * Under ACUMULADO the node lists of every applying level are merged.
	 */
	@Override public List<String> getNodosInterconsultaStock() { return getLista(NODOS_INTERCONSULTA_STOCK); }
	/**
	 * Passes a null node, so the other overload resolves it by hierarchical code.
	 */
	@Override public List<String> getNodosComprasCentralizadas(String jerarquiaNodo) { return getNodosComprasCentralizadas(jerarquiaNodo, null); }

	/** For the node, or when it is null for the node with that hierarchical code. */
	@Override
	public List<String> getNodosComprasCentralizadas(String jerarquiaNodo, Nodo nodo) {
		// With a node given, jerarquiaNodo is ignored; a null from getNodoByCodigoJerarquico is
		// passed to findByClave as the node.
		return getLista(NODOS_COMPRAS_CENTRALIZADAS.toString(), nodo != null ? nodo : getNodoByCodigoJerarquico(jerarquiaNodo), null);
	}

	/** UNO_A_UNO when not set. */
	@Override public Parametros.CriterioReposicionDefecto getCriterioReposicionDefecto() { return getEnum(CRITERIO_REPOSICION_DEFECTO, getNodoSesion(), Parametros.CriterioReposicionDefecto.class, Parametros.CriterioReposicionDefecto.UNO_A_UNO); }

	/** The replenishment type of the configured default criterion; null when none is set. */
	@Override
	public TipoReposicionEnum getTipoReposicionDefecto() {
		// Null default here, not UNO_A_UNO as in getCriterioReposicionDefecto, so an unset
		// parameter returns null.
		Parametros.CriterioReposicionDefecto criterio = getEnum(CRITERIO_REPOSICION_DEFECTO, Parametros.CriterioReposicionDefecto.class);
		if (criterio == null) {
			return null;
		}
		switch (criterio) {
		case UNO_A_UNO: return TipoReposicionEnum.SE_REPONEN_UNIDADES_VENDIDAS;
		case SIN_REPOSICION: return TipoReposicionEnum.NO_SE_REPONEN_UNIDADES_VENDIDAS;
		case UN_MIN_X_LOTE_ESTRICTO: return TipoReposicionEnum.UNIDADES_MINIMAS_X_LOTE_ESTRICTO;
		case UN_MIN_X_1_LOTE_MAXIMO: return TipoReposicionEnum.UNIDADES_MINIMAS_X_1_LOTE_MAXIMO;
		case UN_MIN_X_LOTES_NECESARIOS_ESTRICTO: return TipoReposicionEnum.UNIDADES_MINIMAS_X_LOTES_NECESARIOS_ESTRICTO;
		// Every criterion not matched above maps to days of stock.
		default: return TipoReposicionEnum.DIAS_STOCK_X_LOTES_NECESARIO_ESTRICTO;
		}
	}

	@Override public Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra getMostrarProductosDeshabilitadosTySPorCodigoDeBarra() { return getEnum(MOSTRAR_PRODUCTOS_DESHABILITADOS_TYS_POR_CODIGO_DE_BARRA, Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra.class); }
	@Override public String getPuestoMotorOperacionesIntersucursal() { return getString(PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL); }
	/**
	 * isPuestoActual receives null when the parameter is unset; its answer then depends on the
	 * subclass.
	 */
	@Override public boolean isPuestoActualPuestoMotorOperacionesIntersucursal() { return isPuestoActual(getPuestoMotorOperacionesIntersucursal()); }
	@Override public Parametros.GenerarOperacionIntersucursal getGenerarOperacionIntersucursal() { return getEnum(GENERAR_OPERACION_INTERSUCURSAL, Parametros.GenerarOperacionIntersucursal.class); }
	@Override public boolean isGenerarOperacionIntersucursalNUNCA() { return getGenerarOperacionIntersucursal() == Parametros.GenerarOperacionIntersucursal.NUNCA; }
	@Override public boolean isGenerarOperacionIntersucursalPREGUNTA() { return getGenerarOperacionIntersucursal() == Parametros.GenerarOperacionIntersucursal.PREGUNTA; }
	@Override public boolean isGenerarOperacionIntersucursalSIEMPRE() { return getGenerarOperacionIntersucursal() == Parametros.GenerarOperacionIntersucursal.SIEMPRE; }
	/**
	 * Null default, read for the node passed in.
	 */
	@Override public Long getTipoValorAGenerarEnOperacionIntersucursal(Nodo nodoActual) { return getLong(TC_TIPO_VALOR_A_GENERAR_EN_OPERACION_INTERSUCURSAL, nodoActual, null); }
	@Override public Parametros.ReponerProductoTx getReponerProductoTx() { return getEnum(REPONER_PRODUCTO_TRANSFERENCIA, Parametros.ReponerProductoTx.class); }
	@Override public boolean isReponerProductoTxNUNCA() { return getReponerProductoTx() == Parametros.ReponerProductoTx.NUNCA; }
	@Override public boolean isReponerProductoTxPREGUNTA() { return getReponerProductoTx() == Parametros.ReponerProductoTx.PREGUNTA; }
	@Override public boolean isReponerProductoTxSIEMPRE() { return getReponerProductoTx() == Parametros.ReponerProductoTx.SIEMPRE; }
	@Override public boolean tenerCuentaStockPendiente() { return getBoolean(TENER_CUENTA_STOCK_PENDIENTE); }
	@Override public boolean ignorarEditados() { return getBoolean(IGNORAR_EDITADOS); }
	@Override public boolean unificarRenglonesMismoProducto() { return getBoolean(UNIFICAR_RENGLONES_MISMO_PRODUCTO); }
	@Override public boolean eliminarRenglonesSinReposicion() { return getBoolean(ELIMINAR_RENGLONES_SIN_REPOSICION); }
	/**
	 * Read in FORMATO_FECHA, the pattern setUltimaFechaProcesamientoPS writes.
	 */
	@Override public Calendar getUltimaFechaProcesamientoPS() { return getCalendar(ULTIMA_FECHA_PROCESAMIENTO_PS, FORMATO_FECHA); }
	/**
	 * Stores on the session node's own row; see setFecha.
	 */
	@Override public void setUltimaFechaProcesamientoPS(Calendar fecha) { setFecha(ULTIMA_FECHA_PROCESAMIENTO_PS, fecha); }
	@Override public Parametros.DespachoConsis getDespachoConsis() { return getEnum(DESPACHO_CONSIS, Parametros.DespachoConsis.class); }
	@Override public BigDecimal getDiferenciaGeneraReclamo() { return getBigDecimal(DIFERENCIA_GENERA_RECLAMO); }
	@Override public boolean usaPreciosFTW() { return usaPreciosFTW(getNodoSesion()); }
	/**
	 * The no-node overload delegates here with the session node.
	 */
	@Override public boolean usaPreciosFTW(Nodo nodo) { return getBoolean(USA_PRECIOS_FTW.toString(), nodo, false); }
	@Override public boolean reponeAjusteStock() { return getBoolean(REPONE_AJUSTE_STOCK); }
	/**
	 * Boxed from a boolean, so never null; false when unset.
	 */
	@Override public Boolean getUsaMultiplesDepositos() { return getBoolean(USO_MULTIPLES_DEPOSITOS); }
	@Override public String getMovimientosEntreDepositos() { return getString(MOVIMIENTOS_ENTRE_DEPOSITOS); }
	@Override public Boolean getUsoStockReservado() { return getUsoStockReservado(getNodoSesion()); }
	/**
	 * The reserved-stock flags work the same way: the no-node forms pass the session node, and the
	 * Boolean results are never null.
	 */
	@Override public Boolean getUsoStockReservado(Nodo nodo) { return getBoolean(USO_STOCK_RESERVADO.toString(), nodo, false); }
	@Override public Boolean getUsoStockReservadoPresupuesto() { return getUsoStockReservadoPresupuesto(getNodoSesion()); }
	@Override public Boolean getUsoStockReservadoPresupuesto(Nodo nodo) { return getBoolean(USO_STOCK_RESERVADO_PRESUPUESTO.toString(), nodo, false); }
	/**
	 * Null when unset or not decimal.
	 */
	@Override public BigDecimal getPorcentajeCambioAEmbalaje(Nodo nodo) { return getBigDecimal(PORCENTAJE_CAMBIO_A_EMBALAJE.toString(), nodo); }
	@Override public boolean getStockProveedorComprarConStockInsuficiente() { return getBoolean(STOCK_EN_PROVEEDOR_COMPRAR_CON_STOCK_INSUFICIENTE); }
	@Override public List<String> getEstadosComprobantesAPagar() { return getLista(ESTADOS_COMPROBANTES_A_PAGAR); }
	@Override public Integer getDiasCorridosFacturasParaBloqueoRecepcion() { return getInteger(CANTIDAD_DIAS_FACTURAS_POR_BLOQUEO, null); }
	@Override public Integer getDiasCorridosReclamosParaBloqueoRecepcion() { return getInteger(CANTIDAD_DIAS_MAXIMA_RECLAMOS_SIN_RESOLVER, null); }
	@Override public Long getCentroEmisionConfigurado(Nodo nodoSesionActual) { return getLong(CENTRO_ELEC_POR_DEFECTO, nodoSesionActual, null); }

	/** The group type ids listed in the parameter (e.g. TIPO_GRUPO_VENTAS) for the node. */
	@Override
	public List<Long> getTiposGrupoConfigurados(Parametros parametro, Nodo nodo) {
		// Blank items are skipped, but a non-numeric item throws NumberFormatException out of this
		// method, unlike the single-value getters; e.g. ' 3, ,7' gives [3, 7].
		List<Long> tipos = new ArrayList<Long>();
		for (String tipo : getLista(parametro.toString(), nodo, null)) {
			if (!tipo.trim().isEmpty()) {
				tipos.add(Long.valueOf(tipo.trim()));
			}
		}
		return tipos;
	}

	// -----------------------------------------------------------------------------------------
	// Price labels, robot and background services
	// -----------------------------------------------------------------------------------------

	@Override public String getPuestoMotorImpresionEtiquetas() { return getString(PUESTO_MOTOR_IMPRESION_ETIQUETAS); }
	/**
	 * Same null case as the other puesto checks.
	 */
	@Override public boolean isPuestoActualPuestoMotorImpresionEtiquetas() { return isPuestoActual(getPuestoMotorImpresionEtiquetas()); }
	/**
	 * Read in FORMATO_FECHA, the pattern setUltimaFechaImpresionEtiquetasPrecios writes.
	 */
	@Override public Calendar getUltimaFechaImpresionEtiquetasPrecios() { return getCalendar(MOTOR_ETIQUETAS_FECHA, FORMATO_FECHA); }
	@Override public void setUltimaFechaImpresionEtiquetasPrecios(Calendar fecha) { setFecha(MOTOR_ETIQUETAS_FECHA, fecha); }
	@Override public String getNombrePlantillaEtiquetasPrecios() { return getString(MOTOR_ETIQUETAS_PLANTILLA); }
	@Override public String getNombrePlantillaEtiquetasConPromociones() { return getString(MOTOR_ETIQUETAS_PLANTILLA_PROMO); }
	/**
	 * 0 when unset or unreadable.
	 */
	@Override public long getLongitudLoteEtiquetas() { return getLong(LONGITUD_LOTE_ETIQUETAS, getNodoSesion(), 0L); }

	/** MOTOR_ETIQUETAS_IMPRIMIR is SIEMPRE, ADVERTIR or NINGUNA; printing is on unless NINGUNA or not set. */
	@Override
	public boolean isImpresionEtiquetasPreciosHabilitada() {
		// Trimmed and compared ignoring case, so ' ninguna ' disables printing; any other
		// non-blank value, unknown text included, enables it.
		String imprimir = getString(MOTOR_ETIQUETAS_IMPRIMIR);
		return imprimir != null && !"NINGUNA".equalsIgnoreCase(imprimir.trim());
	}

	@Override public String getClasificadorEtiquetasPrecios() { return getString(MOTOR_ETIQUETAS_CLASIFICADOR); }

	/** ROBOT_PUESTOS_SALIDA_ followed by the exit number. */
	@Override public List<String> getRobotPuestosSalida(int prioridad) { return getLista(ROBOT_PUESTOS_SALIDA_.toString() + prioridad, getNodoSesion(), null); }
	@Override public String getRobotPuestoInterface() { return getString(ROBOT_PUESTO_INTERFACE); }
	/**
	 * Null when unset, passed to isPuestoActual as is.
	 */
	@Override public boolean isPuestoActualInterfaceRobot() { return isPuestoActual(getRobotPuestoInterface()); }
	@Override public Integer getRobotMinUnidadesPedidoBajaPrioridad() { return getInteger(ROBOT_MIN_UNIDADES_PEDIDO_BAJA_PRIORIDAD, null); }
	@Override public Integer getRobotSalidaDeEnviosADomicilio() { return getInteger(ROBOT_SALIDA_DE_ENVIOS_A_DOMICILIO, null); }
	/**
	 * Null when unset; no unit conversion is done, unlike getTiempoBusquedaComprobantesCaja.
	 */
	@Override public Long getFrecuenciaEjecucionServiciosAltaPrioridad() { return getLong(FRECUENCIA_EJECUCION_SERVICIOS); }
	@Override public Long getFrecuenciaEjecucionServiciosBajaPrioridad() { return getLong(FRECUENCIA_EJECUCION_SERVICIOS_BAJA_PRIORIDAD); }
}
