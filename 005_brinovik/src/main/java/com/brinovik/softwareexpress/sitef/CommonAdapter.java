/*
 * Shared helpers for adapters that turn a sale into outgoing invoice data. It takes the
 * operation's voucher as a Factura and offers date and time stamps, zero-padded emission center
 * and voucher numbers, card type checks by name, card brand codes from a map given at
 * construction, and digit-only strings. Subclasses can read the operation, invoice and store node
 * fields directly.
 */
package com.brinovik.softwareexpress.sitef;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class CommonAdapter {

	protected final OperacionAdapter operationAdapter;
	protected final Factura factura;
	protected final Nodo storeNode;
	/**
	 * Maps a card entity id to its brand code; ids absent from it yield an empty code.
	 */
	private final Map<Long, String> mapIdCard2CardBrand;

	//Formatos fecha y numerico
	private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	private final DateFormat timeFormat = new SimpleDateFormat("HHmmss");
	/**
	 * Leading zeros pad to at least five digits, e.g. 12 becomes 00012.
	 */
	private final DecimalFormat centroEmisionFormat = new DecimalFormat("00000"); //5 caracteres
	private final DecimalFormat numeroCompFormat = new DecimalFormat("00000000"); //8 caracteres

	public CommonAdapter(OperacionAdapter operationAdapter, Nodo storeNode, Map<Long, String> mapIdCard2CardBrand) {
		this.operationAdapter = operationAdapter;
		// Casts the operation's voucher, so a voucher of another type fails here with
		// ClassCastException.
		this.factura = (Factura) operationAdapter.getComprobante();
		this.storeNode = storeNode;
		this.mapIdCard2CardBrand = mapIdCard2CardBrand;
	}

	protected String formatDate(Calendar dateTime) {
		return dateFormat.format(dateTime.getTime());
	}
	
	protected String formatTime(Calendar dateTime) {
		return timeFormat.format(dateTime.getTime());
	}

	private String getNombreTarjeta(OperacionValorAdapterConvenio ovacTarjeta) {
		return ovacTarjeta.getEntidadPrincipal().getNombre();
	}

	protected boolean isDebito(OperacionValorAdapterConvenio ovacTarjeta) {
		String nombreTarjeta = getNombreTarjeta(ovacTarjeta);
		// Matches are case-sensitive; MAESTRO must be the whole name while the other markers may
		// appear anywhere in it.
		if (nombreTarjeta.contains("DEBITO") || nombreTarjeta.contains("VISA ELECTRON") || nombreTarjeta.equals("MAESTRO") || nombreTarjeta.contains("CABAL 24")) {
			return true;
		}
		return false;
	}

	protected boolean isCredito(OperacionValorAdapterConvenio ovacTarjeta) {
		String nombreTarjeta = getNombreTarjeta(ovacTarjeta);
		return nombreTarjeta.contains("CREDITO");
	}

	protected String obtenerCodigoTarjetaIRSA(OperacionValorAdapterConvenio ovaTarjeta) {
		// Null for non-card entities, empty string for cards not in the map, otherwise the mapped
		// code.
		if (!ovaTarjeta.getEntidad().isTipoEntidadTarjeta()) {
			return null;
		}
		Long idTarjeta = ovaTarjeta.getEntidad().getId();
		String codigo = mapIdCard2CardBrand.get(idTarjeta);
		if (codigo == null) {
			return "";
		}
		return codigo;
	}

	protected String obtenerCentroEmisionFormat5() {
		// The emission center code must parse as an int, else NumberFormatException is thrown.
		int nroCE = Integer.parseInt(operationAdapter.getOperacion().getPuestoVenta().getCentroEmisionThin().getCodigo());
		return centroEmisionFormat.format(nroCE);
	}

	protected String obtenerNroComprobanteFormat8() {
		String codificacion = factura.getCodificacion();
		// With a dash, only the second dash-separated part is kept: 0003-00001234 gives 00001234,
		// parsed to 1234 and padded back to 00001234.
		if (codificacion.contains("-")) {
			String[] parte = codificacion.split("-");
			codificacion = parte[1];
		}
		int nroComp = Integer.parseInt(codificacion.trim());
		return numeroCompFormat.format(nroComp);
	}

	protected boolean convenioTieneMonto(OperacionValorAdapterConvenio ovaConvenio) {
		return BigDecimalUtils.positive(ovaConvenio.getMontoPrincipal());
	}

	protected String obtenerDigitosNumericos(String valorAlfanumerico) {
		// Null, empty or whitespace-only input gives an empty string; otherwise every non-digit is
		// removed, e.g. AB-12 3 gives 123.
		if (StringUtils.isBlank(valorAlfanumerico)) {
			return "";
		}
		return quitarCaracteresNoNumericos(valorAlfanumerico);
	}
	
	private String quitarCaracteresNoNumericos(String textoConNumeros) {
		return textoConNumeros.replaceAll("[^0-9]","");
	}
	
}
