package com.brinovik.ftpos.valores.modelo;

import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;
import com.brinovik.zweb.services.helpers.AfipTransformHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;

/**
 * Datos Comprobante según APIReference AFIP, usados para generar el código QR
 * del comprobante.
 * 
 * ver = versión del formato de los datos (1 para la presente especificación).
 * fecha = Fecha de emisión del comprobante, formato: AAAA-MM-DD. cuit = Cuit
 * del emisor del comprobante. ptoVta = Punto de venta utilizado para emitir el
 * comprobante. TipoCmp = Tipo de comprobante. nroCmp = Número del
 * comprobante. importe = campo Importe total del comprobante. moneda = Moneda de
 * la operación en formato paramétrico. ctz = Cotización del dólar u otra moneda
 * extranjera, de ser necesario. tipoDocRec = Tipo de documento del receptor del
 * comprobante. nroDocRec = Número de documento del receptor del comprobante.
 * tipoCodAut = "E" para comprobante autorizado por CAE o “A” para autorizado por
 * CAEA. codAut = CAE/CAEA del comprobante
 */
public class DatosComprobanteAFIP {

	/**
	 * Written to ver only after every required value has been checked, so a non-null ver means the
	 * object is complete.
	 */
	private final Integer VER_FORMATO = 1;
	/**
	 * ctz always uses this value, whatever the currency.
	 */
	private final BigDecimal COTIZACION = BigDecimal.ONE; // cotización fija
	/*
	 * Campos definidos en el JSON de datos de comprobante
	 * en formato String.
	 */
	private String ver; // Versión del formato de los datos
	private String fecha; // Fecha de emisión del comprobante
	private String cuit; // Cuit del emisor del comprobante
	private String ptoVta; // Punto de venta utilizado para emitir el comprobante.
	private String tipoCmp; // Tipo de comprobante
	private String nroCmp; // Número del comprobante.
	private String importe; // Importe total del comprobante, con dos decimales.
	private String moneda; // Moneda de la operación en formato paramétrico.
	private String ctz; // Cotización
	private String tipoDocRec; // Tipo de documento del receptor del comprobante
	private String nroDocRec; // Número de documento del receptor del comprobante.
	private String tipoCodAut; // tipo código autorización
	private String codAut; // CAE/CAEA
	
	/**
	 * Genera los parámetros del comprobante según AFIP APIReference a partir 
	 * de un valor existente.
	 * El campo ver siempre estará vacío a menos que pueda completar todos los datos
	 * mínimos.
	 */
	public DatosComprobanteAFIP(Valor valor) {

		// Each early return leaves every field null, not just ver. toStringJS then throws
		// NullPointerException on the trim() calls, so callers must check getVer() first.
		setVer(null);
		if (valor == null) {
			// Sin datos hacer nada para fallar el chequeo de la version.
			return;
		}

		// reviso valor completo
		if (valor.getFechaEmision() == null) {
			return;
		}
		if (valor.getNodoModificacion() == null) {
			return;
		}
		if (valor.getNodoModificacion().getCuitSoloNumeros() == null) {
			return;
		}
		if (StringUtils.isBlank(valor.getNodoModificacion().getCuitSoloNumeros())) {
			return;
		}
		// Codificacion en formato PtoVta-NroCmp
		if (valor.getCodificacion() == null) {
			return;
		}
		if (StringUtils.isBlank(valor.getCodificacion())) {
			return;
		}
		// Expected as PtoVta-NroCmp. For example, "0001-00012345" gives ptoVta "1" and nroCmp
		// "12345" once parsed below. Any parts after the second are ignored.
		String[] codificacion = valor.getCodificacion().split("-");
		if (codificacion.length < 2) {
			// Sin datos basicos hago nada para fallar el chequeo de la version
			return;
		}
		if (StringUtils.isBlank(codificacion[0])) {
			return;
		}
		if (StringUtils.isBlank(codificacion[1])) {
			return;
		}

		Integer tipoComprobanteAFIP = null;
		// Any exception while resolving the voucher type ends construction with ver still null.
		try {
			FacturaElectronicaWS.TipoComprobanteEnum tce = AfipTransformHelper.getTipoComprobante(valor);
			tipoComprobanteAFIP = tce.getCodigo();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Sin datos basicos hago nada para fallar el chequeo de la version
			return;
		}

		// Reviso demás datos que pueden ser usados
		if (valor.getMontoPrincipal() == null) {
			return;
		}

		if (valor.getMoneda() == null) {
			return;
		}

		if (valor.getNumeroAutorizacion() == null) {
			return;
		}
		if (StringUtils.isBlank(valor.getNumeroAutorizacion().toString())) {
			return;
		}

		setVer(VER_FORMATO.toString());
		setFecha(new SimpleDateFormat("yyyy-MM-dd").format(valor.getFechaEmision().getTime()));
		setCuit(valor.getNodoModificacion().getCuitSoloNumeros().toString());
		// A non-numeric part makes parseLong throw NumberFormatException, which propagates out of
		// the constructor.
		setPtoVta(Long.valueOf(Long.parseLong(codificacion[0], 10)).toString());
		setTipoCmp(tipoComprobanteAFIP.toString());
		setNroCmp(Long.valueOf(Long.parseLong(codificacion[1], 10)).toString());
		// Two decimals with HALF_UP: 12124 gives "12124.00" and 10.005 gives "10.01".
		// toPlainString keeps exponent notation out of the JSON.
		String monto = valor.getMontoPrincipal().setScale(2, RoundingMode.HALF_UP).toPlainString();
		setImporte(monto);
		// Any currency whose text contains "DOL", ignoring case, becomes "DOL". Every other
		// currency, including one with no such text, becomes "PES".
		if (StringUtils.containsIgnoreCase(valor.getMoneda().toString(), "DOL")) {
			setMoneda("DOL");
		} else {
			setMoneda("PES");
		}
		// "%.0f" of one gives "1".
		setCtz(String.format("%.0f", COTIZACION));
		// "E" is the default, including when the authorization form is null. Only the CAEA form
		// switches it to "A".
		setTipoCodAut("E");
		if (valor.getFormaAutorizacion() != null 
		 && valor.getFormaAutorizacion() == Valor.FORMA_AUTORIZACION_CAEA) {
			setTipoCodAut("A");
		}
		setCodAut(valor.getNumeroAutorizacion().toString());
	}

	/**
	 * Stores the values exactly as given, with no checks. This is the only constructor that can
	 * set tipoDocRec and nroDocRec.
	 */
	public DatosComprobanteAFIP(String ver, String fecha, String cuit, String ptoVta, String tipoCmp, String nroCmp,
			String importe, String moneda, String ctz, String tipoDocRec, String nroDocRec, String tipoCodAut,
			String codAut) {
		this.ver = ver;
		this.fecha = fecha;
		this.cuit = cuit;
		this.ptoVta = ptoVta;
		this.tipoCmp = tipoCmp;
		this.nroCmp = nroCmp;
		this.importe = importe;
		this.moneda = moneda;
		this.ctz = ctz;
		this.tipoDocRec = tipoDocRec;
		this.nroDocRec = nroDocRec;
		this.tipoCodAut = tipoCodAut;
		this.codAut = codAut;
	}

	public String getVer() {
		return ver;
	}

	/**
	 * Setters are private, so once built the object cannot be changed from outside.
	 */
	private void setVer(String ver) {
		this.ver = ver;
	}

	public String getFecha() {
		return fecha;
	}

	private void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getCuit() {
		return cuit;
	}

	private void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public String getPtoVta() {
		return ptoVta;
	}

	private void setPtoVta(String ptoVta) {
		this.ptoVta = ptoVta;
	}

	public String getTipoCmp() {
		return tipoCmp;
	}

	private void setTipoCmp(String tipoCmp) {
		this.tipoCmp = tipoCmp;
	}

	public String getNroCmp() {
		return nroCmp;
	}

	private void setNroCmp(String nroCmp) {
		this.nroCmp = nroCmp;
	}

	public String getImporte() {
		return importe;
	}

	private void setImporte(String importe) {
		this.importe = importe;
	}

	public String getMoneda() {
		return moneda;
	}

	private void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public String getCtz() {
		return ctz;
	}

	private void setCtz(String ctz) {
		this.ctz = ctz;
	}

	public String getTipoDocRec() {
		return tipoDocRec;
	}

	private void setTipoDocRec(String tipoDocRec) {
		this.tipoDocRec = tipoDocRec;
	}

	public String getNroDocRec() {
		return nroDocRec;
	}

	private void setNroDocRec(String nroDocRec) {
		this.nroDocRec = nroDocRec;
	}

	public String getTipoCodAut() {
		return tipoCodAut;
	}

	private void setTipoCodAut(String tipoCodAut) {
		this.tipoCodAut = tipoCodAut;
	}

	public String getCodAut() {
		return codAut;
	}

	private void setCodAut(String codAut) {
		this.codAut = codAut;
	}

	/**
	 * Retorna los datos del comprobante como objeto JSON, por ejemplo:
	 * <p/>
	 * <code>{"ver":1,
	 *             "fecha":"2012-01-15",
	 *             "cuit":"20000000001", 
	 *             "ptoVta":1,
	 *             "tipoCmp":1,
	 *             "nroCmp":94724,
	 *             "importe":12124.00,
	 *             "moneda":"PES",
	 *             "ctz":1,
	 *             "tipoCodAut":"E",
	 *             "codAut":"00000000000000"}</code>
	 */
	public String toStringJS() {
		// Fields written with obtParJS, including codAut, are emitted without quotes, so they must
		// hold plain numbers to form valid JSON. Only fecha, moneda and tipoCodAut are quoted. No
		// value is escaped.
		StringBuilder datosComprobanteJS = new StringBuilder();
		datosComprobanteJS = datosComprobanteJS.append("{");
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("ver", this.getVer(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJSCuote("fecha", this.getFecha(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("cuit", this.getCuit(), ","));
		// The trim() calls on ptoVta, nroCmp, importe and ctz throw NullPointerException when the
		// object came from an incomplete Valor.
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("ptoVta", this.getPtoVta().trim(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("tipoCmp", this.getTipoCmp(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("nroCmp", this.getNroCmp().trim(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("importe", this.getImporte().trim(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJSCuote("moneda", this.getMoneda(), ","));
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("ctz", this.getCtz().trim(), ","));

		// Los datos del receptor solo se incluyen si ambos están informados
		if(StringUtils.isNotBlank(this.getTipoDocRec()) && StringUtils.isNotBlank(this.getNroDocRec())) {
			datosComprobanteJS = datosComprobanteJS.append(obtParJS("tipoDocRec", this.getTipoDocRec(), ","));
			datosComprobanteJS = datosComprobanteJS.append(obtParJS("nroDocRec", this.getNroDocRec(), ","));
		}
		datosComprobanteJS = datosComprobanteJS.append(obtParJSCuote("tipoCodAut", this.getTipoCodAut(), ","));
		// codAut closes the object with "}" in place of ",". Any field added after it must take
		// over the closing brace.
		datosComprobanteJS = datosComprobanteJS.append(obtParJS("codAut", this.getCodAut(), "}"));
		return datosComprobanteJS.toString();
	}

	/**
	 * Retorna el resultado de toStringJS codificado en Base64.
	 */
	public String toStringJSBase64() {
		// getBytes() uses the platform default charset before the standard Base64 encoding.
		return DatatypeConverter.printBase64Binary(toStringJS().getBytes());
	}
	
	/**
	 * The returned StringBuilder is added through append(Object). A null value becomes "null"
	 * inside the quotes.
	 */
	private Object obtParJSCuote(String clave, String valor, String separador) {
		StringBuilder datoJS = new StringBuilder();
		datoJS = datoJS.append("\"");
		datoJS = datoJS.append(clave);
		datoJS = datoJS.append("\"");
		datoJS = datoJS.append(":");
		datoJS = datoJS.append("\"");
		datoJS = datoJS.append(valor);
		datoJS = datoJS.append("\"");
		datoJS = datoJS.append(separador);
		return datoJS;
	}

	/**
	 * A null value is written as the bare token null.
	 */
	private StringBuilder obtParJS(String clave, String valor, String separador) {
		StringBuilder datoJS = new StringBuilder();
		datoJS = datoJS.append("\"");
		datoJS = datoJS.append(clave);
		datoJS = datoJS.append("\"");
		datoJS = datoJS.append(":");
		datoJS = datoJS.append(valor);
		datoJS = datoJS.append(separador);
		return datoJS;
	}
}
