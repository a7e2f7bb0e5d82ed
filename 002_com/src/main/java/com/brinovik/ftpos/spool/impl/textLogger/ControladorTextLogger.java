/*
 * Renders receipts and closing reports as plain text, one line at a time, into a buffer, and
 * writes each finished line to the logger instead of driving a printer. The abrir* methods print a
 * receipt header and reset the running totals. The item, discount and payment methods print
 * formatted lines and update those totals. The cerrar* methods print the change and the trailers,
 * then clear the receipt state. emitirCierreFiscal prints the accumulated daily figures. Nearly
 * all state is static, so every instance shares it; items and payments only make sense between an
 * open call and a close call.
 */
package com.brinovik.ftpos.spool.impl.textLogger;

import static com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion1.Formats.cpad;
import static com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion1.Formats.lpad;
import static com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion1.Formats.rpad;
import static org.apache.commons.lang.StringUtils.contains;
import static org.apache.commons.lang.StringUtils.isBlank;
import static org.apache.commons.lang.StringUtils.isNotBlank;

import com.taliter.fiscal.device.FiscalPacket;
import com.taliter.fiscal.device.hasar.AbstractFiscalPacket;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion1;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.impl.hasar.CierreFiscalHasar;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class ControladorTextLogger extends ControladorFiscalBase<ValidadorTextLogger> {

	/**
	 * Always true, so appendFormat and appendLn flush the buffer to the log right after writing;
	 * plain append does not flush, so pieces built with append join the next appendLn into one
	 * logged line.
	 */
	private final boolean concomitante = true;
	private final StringBuilder textoImpresora = new StringBuilder();
	/**
	 * Formats straight into textoImpresora, so formatted output and appended text share one buffer
	 * and one flush.
	 */
	private final Formatter printf = new Formatter(textoImpresora);
	/**
	 * Line width in columns used by every padding, dash line and centering helper.
	 */
	private final int ANCHO = 48;
	/**
	 * Static and shared by all instances; abrirComprobante pre-increments it, so the first receipt
	 * printed is 10000001.
	 */
	private static int nroComprobante = 10000000;
	private static final String centroEmision = "0666";
	/**
	 * Set by abrirComprobante and nulled on close or cancel; cancelar reads it, so a receipt must
	 * be open before cancelar runs.
	 */
	private static AbrirComprobante datosComprobante;
	private static String tipoComprobante;
	private static boolean abierto = false;
	/**
	 * Net item total of the open receipt: items add to it, discounts subtract from it, surcharges
	 * add to it.
	 */
	private static BigDecimal totalItems = BigDecimal.ZERO;
	private static BigDecimal totalPagos = BigDecimal.ZERO;
	/**
	 * Guards the single TOTAL line per receipt; reset on open and on close.
	 */
	private static boolean totalImpreso = false;
	/**
	 * Header slots 0-9 and trailer slots 0-14 after inicioHeaderTrailer pads them; cabeceras and
	 * colas are the copies borrarHeaderTrailer restores from.
	 */
	private static List<String> headers = new ArrayList<String>(10);
	private static List<String> trailers = new ArrayList<String>(10);
	private static List<String> cabeceras = new ArrayList<String>(10);
	private static List<String> colas = new ArrayList<String>(10);
	/**
	 * Daily figures that outlive single receipts; only totalVentaDiaria is zeroed, by the Z
	 * report.
	 */
	private static BigDecimal nroCierreZ = BigDecimal.ZERO;
	private static BigDecimal totalVentaDiaria = BigDecimal.ZERO;
	private static BigDecimal totalDocNoFiscEmetidos = BigDecimal.ZERO;
	private static BigDecimal totalDocNoFiscHomologadosEmetidos = BigDecimal.ZERO;

	public ControladorTextLogger(Dispositivo dispositivo) {
		super(dispositivo, ValidadorTextLogger.class);

		// Pads the shared static lists to their fixed sizes; a list that already holds entries is
		// left as it is.
		inicioHeaderTrailer();
	}

	/**
	 * Does not flush, so the text stays buffered until the next appendLn or appendFormat logs it
	 * with the rest of the line.
	 */
	private void append(String str) {
		textoImpresora.append(str);
	}

	private void appendFormat(final String format, final Object... args) {
		printf.format(format, args);

		if (concomitante) {
			logConcomitante();
		}
	}

	private void appendLn(String str) {
		textoImpresora.append(str);
		textoImpresora.append('\n');

		if (concomitante) {
			logConcomitante();
		}
	}

	/**
	 * Removes one trailing newline, logs what is left and empties the buffer; appendLn("")
	 * therefore logs an empty message.
	 */
	protected void logConcomitante() {
		String str = textoImpresora.toString();
		if (str.endsWith("\n")) {
			str = str.substring(0, str.length() - 1);
		}
		logger.info(str);
		textoImpresora.setLength(0);
	}

	@Override
	public boolean isAbierto() {
		return abierto;
	}

	@Override
	public boolean abrir() {
		abierto = true;
		return true;
	}

	@Override
	public boolean cerrar() {
		abierto = false;
		return true;
	}

	@Override
	public void cancelar() {
		appendLn("************************************************");
		appendLn("************ COMPROBANTE CANCELADO *************");
		appendLn("**************** POR EL USUARIO ****************");
		// The title is padded to 28 columns and followed by the letter, or by two spaces when the
		// letter is blank, so the number stays in the same column.
		append(rpad(tipoComprobante, 28) + (isNotBlank(datosComprobante.getLetraDocumento()) ? " " + datosComprobante.getLetraDocumento() : "  "));
		append("Nro. ");
		append(centroEmision);
		append("-");
		appendLn(FiscalUtil.FormatNumber(nroComprobante, "00000000"));
		appendLn("************************************************");

		datosComprobante = null;
		tipoComprobante = null;
	}

	@Override
	protected FiscalPacket ejecutar(final int commandCode, final String... params) {
		return new AbstractFiscalPacket() {

			@Override
			public void setTime(final int field, final int hour, final int minute, final int second) {
			}

			@Override
			public void setString(final int field, final String value, final int domain) {
			}

			@Override
			public void setString(final int field, final String value) {
			}

			@Override
			public void setPrinterStatus(final int value) {
			}

			@Override
			public void setFiscalStatus(final int value) {
			}

			@Override
			public void setDate(final int field, final int year, final int month, final int day) {
			}

			@Override
			public void setCommandCode(final int value) {
			}

			@Override
			public int getTimeSecond(final int field) {
				return 0;
			}

			@Override
			public int getTimeMinute(final int field) {
				return 0;
			}

			@Override
			public int getTimeHour(final int field) {
				return 0;
			}

			@Override
			public int getStringStyle(final int field) {
				return 0;
			}

			@Override
			public String getString(final int field) {
				return null;
			}

			@Override
			public int getPrinterStatus() {
				return 0;
			}

			@Override
			public int getFiscalStatus() {
				return 0;
			}

			@Override
			public int getDateYear(final int field) {
				return 0;
			}

			@Override
			public int getDateMonth(final int field) {
				return 0;
			}

			@Override
			public int getDateDay(final int field) {
				return 0;
			}

			@Override
			public int getCommandCode() {
				return 0;
			}
		};
	}

	@Override
	public String obtenerPuntoVenta() {
		return FiscalUtil.FormatNumber(centroEmision, "0000");
	}

	@Override
	public String obtenerTipoDocumento(String tipoDocumento) {

		if ("CUIT".equals(tipoDocumento)) {
			tipoDocumento = "C";
		} else if ("CUIL".equals(tipoDocumento)) {
			tipoDocumento = "L";
		} else if ("LE".equals(tipoDocumento)) {
			tipoDocumento = "0";
		} else if ("LC".equals(tipoDocumento)) {
			tipoDocumento = "1";
		} else if ("DNI".equals(tipoDocumento)) {
			tipoDocumento = "2";
		} else if ("PA".equals(tipoDocumento)) {
			tipoDocumento = "3";
		} else if ("CI".equals(tipoDocumento)) {
			tipoDocumento = "4";
		} else
			tipoDocumento = " ";

		return tipoDocumento;
	}

	@Override
	public StatusResponse chequearEstado() {
		return new StatusResponse();
	}

	@Override
	public Boolean cambiarFecha(final Calendar nuevaFecha) {
		return true;
	}

	@Override
	public Calendar obtenerFecha() {
		return GregorianCalendar.getInstance();
	}

	@Override
	public CierreFiscal emitirCierreFiscal(final String tipoCierre) {

		cabeceraCierreFiscal();
		infoCompFiscales();
		infoDocNoFIscales();
		finalizarCierre();

		return new CierreFiscalHasar();
	}

	private void infoDocNoFIscales() {
		appendLn("");
		textoCentrado("INFORMACION GENERAL DE DOCUMENTOS NO FISCALES");
		// These counters are never reset, so they are cumulative since the class was loaded, not
		// per Z.
		textoConDetalleDecimal("Doc. NO Fisc. Emitidos ", totalDocNoFiscEmetidos);
		textoConDetalleDecimal("Doc. NO Fisc. Homologados Emitidos ", totalDocNoFiscHomologadosEmetidos);
	}

	private void finalizarCierre() {
		appendLn("");
		appendLn("");
		appendLn("");
		appendLn("");
		appendLn("");
		appendLn("");
		appendLn("");
		appendLn("");
		appendLn("");
		lineaNOFISCAL();
		lineaNOFISCAL();
	}

	private void infoCompFiscales() {
		appendLn("");
		textoCentrado("INFORMACION GENERAL DE COMPBROBANTES FISCALES");
		textoConDetalleDecimal("Venta Diaria ", totalVentaDiaria);
		// Zeroed after printing, so the next Z only counts sales totalled after this one.
		totalVentaDiaria = BigDecimal.ZERO;
	}

	private void cabeceraCierreFiscal() {
		lineaNOFISCAL();
		lineaNOFISCAL();
		lineaConGuiones();
		textoCentradoRelleno("IMPRESION A ARCHIVO DE TEXTO", '*');
		appendLn("Ejemplo Soft S.A.");
		lineaConGuiones();
		append("Puesto de Venta:  ");
		appendLn(centroEmision);
		Date date = obtenerFecha().getTime();
		append(rpad("Fecha: " + ApplicationConfigurationsFormatters.formatDate(date),24));
		appendLn(lpad("Hora: " + ApplicationConfigurationsFormatters.formatTime(date),24));
		lineaConGuiones();
		textoCentrado("INFORME Z");
		lineaConGuiones();
		// Incremented before printing, so the first report shows 1.
		nroCierreZ = nroCierreZ.add(BigDecimal.ONE);
		textoConDetalleInteger("COMPROBANTE DIARIO DE CIERRE N\u00b0", nroCierreZ);
	}

	private void lineaNOFISCAL() {
		appendLn("NO FISCAL****NO FISCAL****NO FISCAL****NO FISCAL");

	}

	private void lineaConGuiones() {
		appendLn(lpad("", ANCHO, '-'));
	}

	private void textoCentrado(String texto) {
		appendLn(cpad(texto, ANCHO));

	}

	/**
	 * Right-aligns the number: the label is padded to ANCHO minus the number's length. Example:
	 * "12" pads the label to 46 columns, giving a 48-column line.
	 */
	private void textoConDetalleInteger(String texto, Object detalle) {
		String numero = TemplateUtilVersion1.Formats.integer(detalle);
		int l = numero.length();
		append(rpad(texto, ANCHO - l));
		appendLn(rpad(numero, l));
	}

	/**
	 * Same layout as textoConDetalleInteger, but the value goes through the string formatter
	 * instead of the integer one.
	 */
	private void textoConDetalleDecimal(String texto, Object detalle) {
		String numero = TemplateUtilVersion1.Formats.string(detalle);
		int l = numero.length();
		append(rpad(texto, ANCHO - l));
		appendLn(rpad(numero, l));
	}

	private void textoCentradoRelleno(String texto, char relleno) {
		appendLn(cpad(texto, ANCHO, relleno));

	}

	@Override
	public CierreFiscal reimprimirCierreFiscal(final String tipoCierre, final boolean global, final Calendar fechaDesde, final Calendar fechaHasta, final int comprobanteDesde, final int comprobanteHasta) {

		return null;
	}

	@Override
	public boolean abrirNoFiscalNoHomologado() {
		appendFormat("%1$-50s\n", "***NO FISCAL***NO FISCAL***NO FISCAL***");
		return true;
	}

	private void abrirComprobante(final AbrirComprobante ac, final String tipoComprobante) {
		// Sets abierto, stores the receipt data and prints the header; the running totals are
		// reset only at the end, after the header.
		abierto = true;
		datosComprobante = ac;
		// The parameter has the same name as the static field, so the field is reached through the
		// class name.
		com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger.tipoComprobante = tipoComprobante;
		appendLn("");
		appendLn("********* IMPRESION A ARCHIVO DE TEXTO *********");
		appendLn("Ejemplo Soft S.A.");
		lineaConGuiones();
		append(rpad(tipoComprobante, 28) + (ac.getLetraDocumento().isEmpty() ? "  " : " " + ac.getLetraDocumento()));
		append("Nro. ");
		append(centroEmision);
		append("-");
		// Pre-increment: the new number is printed here and is what obtenerNumeroComprobanteActual
		// returns until the next open.
		appendLn(FiscalUtil.FormatNumber(++nroComprobante, "00000000"));
		Date date = obtenerFecha().getTime();
		appendLn(lpad("Fecha: " + ApplicationConfigurationsFormatters.formatDate(date), ANCHO));
		appendLn(lpad("Hora: " + ApplicationConfigurationsFormatters.formatTime(date), ANCHO));
		lineaConGuiones();
		appendLn(rpad(ac.getRazonSocial(), ANCHO));
		// The CUIT line is printed only when a number is present.
		if (!ac.getNroCUIT().isEmpty()) {
			append("CUIT: ");
			appendLn(ac.getNroCUIT());
		}
		append("IVA: ");
		appendLn(getDescripcionSituacionIva(ac.getResponsabilidadIVA()));
		appendLn(rpad(ac.getDomicilioFiscal(), ANCHO));
		lineaConGuiones();
		imprimirHeaders();
		totalItems = BigDecimal.ZERO;
		totalPagos = BigDecimal.ZERO;
		totalImpreso = false;
	}

	private void imprimirHeaders() {

		boolean hayHeader = false;

		for (final String header : headers) {
			if (isNotBlank(header)) {
				appendLn(rpad(header, ANCHO));
				hayHeader = true;
			}
		}

		if (hayHeader) {
			lineaConGuiones();
		}
	}

	private void imprimirTrailers() {

		boolean hayTrailer = false;

		if ((trailers.size() > 0) && (trailers.get(0) != null) && (isNotBlank(trailers.get(0)))) {
			lineaConGuiones();
		}

		for (final String trailer : trailers) {
			if (isNotBlank(trailer)) {
				if (contains(trailer, "$")) {
					appendLn(cpad(trailer, ANCHO));
				} else {
					appendLn(rpad(trailer, ANCHO));
				}
				hayTrailer = true;
			}
		}

		if (hayTrailer) {
			lineaConGuiones();
		}
	}

	private String getDescripcionSituacionIva(final String responsabilidadIVA) {
		// Maps one-letter IVA codes to their printed text; null or any other code gives
		// DESCONOCIDO.
		if ("I".equals(responsabilidadIVA)) {
			return "RESPONSABLE INSCRIPTO";
		} else if ("N".equals(responsabilidadIVA)) {
			return "RESPONSABLE NO INSCRIPTO";
		} else if ("C".equals(responsabilidadIVA)) {
			return "CONSUMIDOR FINAL";
		} else if ("E".equals(responsabilidadIVA)) {
			return "EXENTO";
		} else if ("M".equals(responsabilidadIVA)) {
			return "MONOTRIBUTISTA";
		}

		return "DESCONOCIDO";
	}

	@Override
	public boolean abrirTicket(final AbrirComprobante ac) {
		abrirComprobante(ac, "TIQUE");
		return true;
	}

	@Override
	public boolean abrirFactura(final AbrirComprobante ac, final int copias) {
		abrirComprobante(ac, "FACTURA");
		return true;
	}

	@Override
	public boolean abrirNotaCredito(final AbrirComprobante ac, final int copias) {
		abrirComprobante(ac, "NOTA DE CR\u00c9DITO");
		return true;
	}

	@Override
	public boolean abrirNotaDebito(final AbrirComprobante ac, final int copias) {
		abrirComprobante(ac, "NOTA DE D\u00c9BITO");
		return true;
	}

	@Override
	public boolean imprimirItemTicket(final String descripcion, final BigDecimal cantidad, final BigDecimal precioUnitario, final BigDecimal alicuotaIva) {
		// Example: quantity 3 at 2.50 gives 7.50, added to totalItems and printed with the
		// quantity rounded to whole units in two columns, a 37-column description and a 7.2
		// amount; alicuotaIva is not used.
		final BigDecimal totalItem = precioUnitario.multiply(cantidad);
		totalItems = totalItems.add(totalItem);
		appendFormat("%1$-2.0f %2$-37s %3$7.2f\n", cantidad, descripcion, totalItem);
		return true;
	}

	@Override
	public boolean cancelItem(final ItemValor itemValor) {
		final String descripcion = "*" + itemValor.getDescription() + "*";
		final BigDecimal precioUnitario = itemValor.getPrecioUnitario();
		final BigDecimal cantidad = itemValor.getCantidad().negate();
		final BigDecimal alicuotaIva = itemValor.getAlicuota();
		imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva);
		return true;
	}

	@Override
	public boolean imprimirItemFactura(final String descripcion, final BigDecimal cantidad, final BigDecimal precioUnitario, final BigDecimal alicuotaIva, final Valor cmp) {
		final String letraComprobante = cmp.getLetraFactura();
		return imprimirItemFactura(descripcion, cantidad, precioUnitario, alicuotaIva, letraComprobante);
	}

	@Override
	public boolean imprimirItemFactura(final String descripcion, final BigDecimal cantidad, final BigDecimal precioUnitario, final BigDecimal alicuotaIva, final String letraComprobante) {
		imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva);
		return true;
	}

	@Override
	public boolean imprimirItemNotaCredito(final String descripcion, final BigDecimal cantidad, final BigDecimal precioUnitario, final BigDecimal alicuotaIva, final String letraComprobante) {
		imprimirItemTicket(descripcion, cantidad, precioUnitario, alicuotaIva);
		return true;
	}

	@Override
	public int imprimirItemDescuentoTicket(final String descripcion, final BigDecimal monto, BigDecimal alicuotaIva) {
		totalItems = totalItems.subtract(monto);
		appendFormat("%1$-40s %2$7.2f\n", descripcion, monto);
		return 999990999;
	}

	@Override
	public int imprimirItemDescuentoTicket(final String textoDescuento, final BigDecimal descuentoItem) {
		return 99990123;
	}

	@Override
	public int imprimirItemDescuentoFactura(final String descripcion, final BigDecimal monto, BigDecimal alicuotaIva) {
		return imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva);
	}

	@Override
	public int imprimirItemDescuentoFactura(final String textoDescuento, final BigDecimal descuentoItem) {
		return imprimirItemDescuentoTicket(textoDescuento, descuentoItem, null);
	}

	@Override
	public boolean imprimirDescuentoGeneralFactura(final String descripcion, final BigDecimal monto, final String imputacion) {
		imprimirItemDescuentoTicket(descripcion, monto, null);
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralFactura(String descripcion, final Map<BigDecimal, BigDecimal> descuentosPorAlicuota, final String imputacion) {
		BigDecimal descuento;
		for (final BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
			descuento = descuentosPorAlicuota.get(alicuota);
			if (descuento.compareTo(BigDecimal.ZERO) > 0) {
				imprimirItemDescuentoFactura(descripcion, descuento, alicuota);
			}
			if (descuento.compareTo(BigDecimal.ZERO) < 0) {
				descripcion = getTextoRecargoGral(descripcion);
				imprimirItemFactura(descripcion, BigDecimal.ONE, descuento.abs(), alicuota, "");
			}
		}
		return true;
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(final String descripcion, final BigDecimal monto, BigDecimal alicuotaIva) {
		if (imprimirItemDescuentoTicket(descripcion, monto, alicuotaIva) == 999990999) {
			return true;
		}
		return (false);
	}

	@Override
	public boolean imprimirItemDescuentoNotaCredito(final String descripcion, final BigDecimal monto) {
		imprimirItemDescuentoTicket(descripcion, monto, null);
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(final String descripcion, final BigDecimal monto) {
		imprimirItemDescuentoTicket(descripcion, monto, null);
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(final String descripcion, final BigDecimal monto, final String imputacion) {
		imprimirItemDescuentoTicket(descripcion, monto, null);
		return true;
	}

	@Override
	public boolean imprimirDescuentoGeneralTicket(String descripcion, final Map<BigDecimal, BigDecimal> descuentosPorAlicuota, final String imputacion) {
		BigDecimal descuento;
		for (final BigDecimal alicuota : descuentosPorAlicuota.keySet()) {
			descuento = descuentosPorAlicuota.get(alicuota);
			if (descuento.compareTo(BigDecimal.ZERO) > 0) {
				imprimirItemDescuentoTicket(descripcion, descuento, alicuota);
			}
			if (descuento.compareTo(BigDecimal.ZERO) < 0) {
				descripcion = getTextoRecargoGral(descripcion);
				imprimirItemTicket(descripcion, BigDecimal.ONE, descuento.abs(), alicuota);
			}
		}
		return true;
	}

	@Override
	public boolean imprimirPercepciones(final BigDecimal monto) {
		appendFormat("%1$-40s %2$7.2f\n", "PERCEPCIONES IIBB:", monto.doubleValue());
		return true;
	}

	@Override
	public SubTotal subTotalizarTicket() {
		return null;
	}

	@Override
	public SubTotal subTotalizarFactura() {
		return null;
	}

	@Override
	public SubTotal subTotalizarNotaCredito() {
		return null;
	}

	@Override
	public boolean imprimirFormaDePagoTicket(final String descripcion, final BigDecimal monto, final Integer codigo) {
		// Runs on every payment line. Each call counts one more homologated non-fiscal document.
		// The TOTAL line is printed, and the item total added to the daily sales figure, only once
		// per receipt, controlled by totalImpreso, which is reset when a receipt opens or closes.
		totalDocNoFiscHomologadosEmetidos = totalDocNoFiscHomologadosEmetidos.add(BigDecimal.ONE);
		// totalItems is taken at the first payment, so items or discounts printed after a payment
		// are missing from TOTAL and from the daily sales.
		if (!totalImpreso) {

			totalImpreso = true;
			totalVentaDiaria = totalVentaDiaria.add(totalItems);
			appendFormat("%1$-40s %2$7.2f\n", "TOTAL", totalItems.doubleValue());
		}
		// Accumulated here, but cerrarTicket prints its own parameter and not this field.
		totalPagos = totalPagos.add(monto);
		appendFormat("%1$-40s %2$7.2f\n", descripcion, monto);
		return true;
	}

	@Override
	public boolean totalizarCupom(final String tipo, final BigDecimal valor) {
		appendFormat("%1$-40s %2$7.2f\n", tipo, valor);
		return true;
	}

	@Override
	public boolean imprimirFormaDePagoFactura(final String descripcion, final BigDecimal monto, final Integer codigo) {
		imprimirFormaDePagoTicket(descripcion, monto, codigo);
		return true;
	}

	@Override
	public boolean imprimirFormaDePagoNotaCredito(final String descripcion, final BigDecimal monto, final Integer codigo) {
		imprimirFormaDePagoTicket(descripcion, monto, codigo);
		return true;
	}

	@Override
	public boolean imprimirVendedorTicket(final String nombre) {

		appendLn("Vendedor: " + nombre);
		return true;
	}

	@Override
	public boolean imprimirVendedor(final String nombreVendedor, final String nombreCajero) {

		appendLn("Vendedor: " + nombreVendedor);
		appendLn("Cajero  : " + nombreCajero);
		return true;
	}

	@Override
	public boolean imprimirVendedor(final String nombre) {
		imprimirVendedorTicket(nombre);
		return true;
	}

	@Override
	public boolean imprimirTextoFiscal(final String textoFiscal) {
		appendLn(textoFiscal);
		return true;
	}

	@Override
	public boolean imprimirTextoNoFiscal(final String textoNoFiscal) {
		appendLn(textoNoFiscal);
		return true;
	}

	@Override
	public int getCantidadCaracteresTextoFiscal() {
		return 100;
	}

	@Override
	public int getCantidadCaracteresTextoNoFiscal() {
		return 100;
	}

	@Override
	public int getCantidadCaracteresItemFiscal40() {
		return 100;
	}

	@Override
	public boolean imprimirItemFiscalNulo(final String texto) {
		appendLn(texto.isEmpty() ? "----------------" : texto);
		return true;
	}

	@Override
	public boolean imprimirItemFacturaFiscalNulo(final String texto) {

		imprimirItemFiscalNulo(texto);
		return true;
	}

	@Override
	public String cerrarTicket(final BigDecimal totalPagos) {

		appendFormat("%1$-40s %2$7.2f\n", "Suma de sus pagos", totalPagos.doubleValue());
		appendFormat("%1$-40s %2$7.2f\n", "Su Vuelto", totalPagos.subtract(totalItems).doubleValue());
		appendFormat("%1$-40s %2$7.2f\n", "IMPORTE A ABONAR", totalItems.doubleValue());
		imprimirTrailers();
		return cerrarComprobante();
	}

	@Override
	public int obtenerNumeroComprobanteActual() {
		return Integer.valueOf(nroComprobante);
	}

	@Override
	public String cerrarFactura(final String letraDocumento, final int copias, final BigDecimal totalPagos) {
		return cerrarTicket(totalPagos);
	}

	@Override
	public String cerrarNotaCredito(final String letraDocumento, final int copias, final BigDecimal totalPagos) {
		return cerrarTicket(totalPagos);
	}

	@Override
	public String cerrarNoFiscalNoHomologado() {
		appendFormat("%1$-50s\n", "***NO FISCAL***NO FISCAL***NO FISCAL***");
		totalDocNoFiscEmetidos = totalDocNoFiscEmetidos.add(BigDecimal.ONE);
		return cerrarComprobante();
	}

	private String cerrarComprobante() {
		// Clears all per-receipt state so the next open starts from zero; the daily figures are
		// kept.
		abierto = false;
		datosComprobante = null;
		tipoComprobante = null;
		totalItems = BigDecimal.ZERO;
		totalPagos = BigDecimal.ZERO;
		totalImpreso = false;
		return (Integer.valueOf(obtenerNumeroComprobanteActual())).toString();
	}

	@Override
	public int getDiscountCommandTicket() {
		return 0;
	}

	@Override
	public int getDiscountCommandFactura() {
		return 0;
	}

	@Override
	public void desconectar() {
	}

	@Override
	public String getStatus() {
		return ("Ok!");
	}

	@Override
	public String getDiagnostics() {
		return ("Ok!");
	}

	@Override
	public String getCancelarFiscal() {
		return ("Ok!");
	}

	@Override
	public String getHeaderTrailer() {

		final StringBuilder retval = new StringBuilder();
		Integer nro;
		int i;

		for (i = 0; i < 10; i++) {

			nro = new Integer(i + 1);
			retval.append(nro.toString());
			retval.append("|H|");
			if (isNotBlank(headers.get(i))) {
				retval.append("N");
				retval.append(headers.get(i));

			}
			retval.append("\n");
			
		}

		for (i = 0; i < 10; i++) {

			nro = new Integer(i + 1);
			retval.append(nro.toString());
			retval.append("|T|");
			if (isNotBlank(trailers.get(i))) {
				retval.append("N");
				retval.append(trailers.get(i));
			}
			
			if (i != 10){
				retval.append("\n");
			}						
		}

		return retval.toString();
	}

	@Override
	public String getHeaderTrailer(final int nroLinea) {

		if (nroLinea < 10) {
			if (headers.size() > nroLinea) {
				return headers.get(nroLinea);
			}
		} else {
			if (trailers.size() > nroLinea-10) {
				return trailers.get(nroLinea-10);
			}
		}
		return "";
	}

	@Override
	public Boolean setHeaderTrailer(final String headerTrailer) {

		try {
			final String[] lines = headerTrailer.split("\\|");

			for (int i = 0; i < 20; i++) {
				String aux = "";

				if (i < lines.length) {
					aux = lines[i];
				}

				// An empty field, or one that is only "N" in either case, blanks the slot;
				// otherwise one leading N, D or E in either case is stripped.
				if ((aux.length() == 0) || ((aux.toUpperCase().equals("N")) && (aux.length() == 1))) {
					aux = "";
				} else {
					if (aux.toUpperCase().startsWith("N")) {
						aux = aux.substring(1);
					} else if (aux.toUpperCase().startsWith("D")) {
						aux = aux.substring(1);
					} else if (aux.toUpperCase().startsWith("E")) {
						aux = aux.substring(1);
					}

				}

				if (i < 10) {
					headers.set(i, aux);
				} else {
					trailers.set(i - 10, aux);
				}

			}

			// Saves the new lines as the copies borrarHeaderTrailer restores.
			cabeceras = cloneList(headers);
			colas = cloneList(trailers);
		} catch (final Throwable e) {

			if (logger.isDebugEnabled()) {
				logger.debug(e.getMessage(), e);
			}

			return false;
		}

		return true;
	}

	@Override
	public Boolean setHeaderTrailer(final String headerTrailer, final int nroLinea) {

		if (nroLinea < 10) {
			if (headers.size() > nroLinea) {
				headers.set(nroLinea, headerTrailer);
			}
		} else {
			if (trailers.size() > nroLinea - 10) {
				trailers.set(nroLinea - 10, headerTrailer);
			}
		}

		return null;
	}

	@Override
	public int getcantidadFormasPago() {
		return 40;
	}

	@Override
	public int getcantidadDescuentosComprobantes() {
		return 20;
	}

	@Override
	public String obtenerImporteAbonar(final BigDecimal importeAbonar) {

		final StringBuilder texto = new StringBuilder();

		if (importeAbonar.compareTo(BigDecimal.ZERO) >= 0) {
			texto.append("ABONA CON");
		} else {
			texto.append("SE DEVUELVE");
		}

		texto.append(" $ " + FiscalUtil.FormatNumber(importeAbonar.abs()));
		return (StringUtils.center(texto.toString(), 20));
	}

	@Override
	public void borrarHeaderTrailer() {

		headers = cloneList(cabeceras);
		trailers = cloneList(colas);

	}

	@Override
	public boolean imprimirTextoFiscalFactura(final String texto, final String lineaExtra1, final String lineaExtra2, final String lineaExtra3) {

		return (false);
	}

	@Override
	public String obtTextoExpandido(final String texto) {
		return texto;
	}

	@Override
	protected void configurarHeaderTrailer(final List<String> headers, final List<String> trailers, final List<String> rgTranspFiscal) {

		try {
			inicioHeaderTrailer();

			for (final String rg : rgTranspFiscal) {
				trailers.add(rg);
			}

			int n = 0;
			// Stops after ten slots or when the given headers run out; a supplied header with no
			// blank slot left is dropped.
			for (int i = 0; (i < 10) && (!headers.isEmpty() && n < headers.size()); i++) {

				if (isBlank(com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger.headers.get(i))) {
					com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger.headers.set(i, headers.get(n++));
				}
			}

			n = 0;
			// Trailers use all 15 slots, more than the ten that getHeaderTrailer writes out.
			for (int i = 0; (i < 15) && (!trailers.isEmpty() && n < trailers.size()); i++) {
				if (isBlank(com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger.trailers.get(i))) {
					com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger.trailers.set(i, trailers.get(n++));
				}
			}
		} catch (final Throwable e) {

			if (logger.isDebugEnabled()) {
				logger.debug(e.getMessage(), e);
			}
		}
	}

	@Override
	public boolean imprimirTextoFiscalFactura(final Vector<String> coberturas) {

		return false;
	}

	@Override
	public boolean getImprimeTicketFactura() {

		return true;
	}

	@Override
	public boolean getImprimeNotaCredito() {

		return true;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologado() {

		return true;
	}

	@Override
	public int getCantidadCaracteresFormaPago() {

		return 27;
	}

	@Override
	public boolean consultarStatus() {

		return true;
	}

	@Override
	public boolean gerarVendasPorPeriodo(final String przIni, final String przFin, final EnumTipoRelatorio tipoRelatorio) {
		return false;
	}

	/**
	 * Builds a new list with the same elements, so later set calls on either list leave the other
	 * one unchanged.
	 */
	private static List<String> cloneList(final List<String> list) {
		final List<String> clone = new ArrayList<String>(list.size());
		for (final String item : list) {
			clone.add(item);
		}
		return clone;
	}

	private void inicioHeaderTrailer() {
		// Replaces a null or empty list, then pads headers to 10 and trailers to 15 blank entries.
		// A list that already holds entries keeps them, so each new instance leaves the shared
		// configuration as it is.
		if (headers == null) {
			headers = new ArrayList<String>(10);
		}

		if (headers.isEmpty()) {
			headers = new ArrayList<String>(10);
		}

		while (headers.size() < 10) {
			headers.add("");
		}

		if (trailers == null) {
			trailers = new ArrayList<String>(15);
		}

		if (trailers.isEmpty()) {
			trailers = new ArrayList<String>(15);
		}

		while (trailers.size() < 15) {
			trailers.add("");
		}

		// The saved copies are taken again only when they are shorter than the padded lists, so
		// earlier saved copies of full size survive.
		if ((cabeceras == null) || (cabeceras.isEmpty()) || (cabeceras.size() < 10)) {
			cabeceras = cloneList(headers);
		}

		if ((colas == null) || (colas.isEmpty()) || (colas.size() < 15)) {
			colas = cloneList(trailers);
		}

	}

}
