package com.brinovik.ftpos.spool.impl;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalDeviceSource;
import com.taliter.fiscal.device.FiscalPacket;
import com.taliter.fiscal.device.hasar.HasarFiscalDeviceSource;
import com.taliter.fiscal.port.serial.SerialFiscalPortSource;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.fiscal.util.FiscalUtil;
import com.brinovik.ftpos.spool.impl.bematech.ControladorFiscalBematechMP2100TH;
import com.brinovik.ftpos.spool.impl.bematech.ControladorFiscalBematechMP4000THFI;
import com.brinovik.ftpos.spool.impl.daruma.ControladorFiscalDaruma;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonLX300;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTM200;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTM2000;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTM2000p;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTM300;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTM300p;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTMU220;
import com.brinovik.ftpos.spool.impl.epson2G.ControladorFiscalEpson900AF;
import com.brinovik.ftpos.spool.impl.epson2G.ControladorFiscalEpson900AFb;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalGenerico;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar272;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar435;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar614;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar615;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar715;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarP1120;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarP330;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarP441;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarPL8F;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarPR4;
import com.brinovik.ftpos.spool.impl.hasar.ControladorNoFiscal3nStar;
import com.brinovik.ftpos.spool.impl.hasar.ControladorNoFiscalPDF;
import com.brinovik.ftpos.spool.impl.hasar2G.ControladorFiscalHasar1000F;
import com.brinovik.ftpos.spool.impl.pafecf.Campanha;
import com.brinovik.ftpos.spool.impl.pafecf.ECFModel;
import com.brinovik.ftpos.spool.impl.pafecf.EstadoECF;
import com.brinovik.ftpos.spool.impl.pafecf.IdentificacaoPAFECF;
import com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.message.CierreFiscal;
import com.brinovik.ftpos.spool.message.StatusResponse;
import com.brinovik.ftpos.spool.message.SubTotal;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.NotaCreditoCliente;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.contabilidad.modelo.FormaPagamento;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfRegistro;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Template de un controlador
 */
public abstract class ControladorFiscalBase<T extends ValidadorFiscal> implements IECF {
	protected static final Logger slogger = Logger.getLogger(ControladorFiscalBase.class);
	protected final Logger logger = Logger.getLogger(getClass());
	private String puerto;
	protected FiscalDevice device;
	/**
	 * Created once by getRequest and shared by every command sent through ejecutar.
	 */
	protected FiscalPacket request;
	protected DecimalFormat numberFormatter;
	protected T validador;
	private boolean isFiscal;

	public static String CHARACTER_NORMAL;
	public static String CHARACTER_EXPANDIDO;
	public static String CHARACTER_DOBLEALTO;

	static {
		try {
			// Each marker is the single character that Cp850 gives for one byte, and
			// reemplazaAscii passes these characters through unchanged. If decoding fails, the
			// marker is left empty and the error is logged.
			CHARACTER_NORMAL = new String(new byte[] { (byte) 0xF0 }, "Cp850");
		} catch (Exception e) {
			CHARACTER_NORMAL = "";
			slogger.error(e.getMessage(), e);
		}
		try {
			CHARACTER_EXPANDIDO = new String(new byte[] { (byte) 0xF4 }, "Cp850");
		} catch (Exception e) {
			CHARACTER_EXPANDIDO = "";
			slogger.error(e.getMessage(), e);
		}
		try {
			CHARACTER_DOBLEALTO = new String(new byte[] { (byte) 0xF2 }, "Cp850");
		} catch (Exception e) {
			CHARACTER_DOBLEALTO = "";
			slogger.error(e.getMessage(), e);
		}
	}

	/**
	 * Barcode type codes; getFormatoCodBar matches them as substrings of the type text.
	 */
	public static final String EAN13 = "1";
	public static final String EAN8 = "2";
	public static final String UPCA = "3";
	public static final String ETS2OF5 = "4";
	public static final String BORRADO = "0";

	public ControladorFiscalBase(Dispositivo dispositivo, Class<T> clase) {
		// Any failure here is only logged. validador, puerto and isFiscal then keep null, null and
		// false.
		try {
			// Locale.ENGLISH fixes the decimal separator to '.'. The pattern "0.00" gives two
			// decimals without grouping, so 1234.5 formats as "1234.50". Rounding is half-even, so
			// BigDecimal 2.345 gives "2.34".
			numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
			numberFormatter.applyPattern("0.00");
			// T must have a public constructor that takes a Dispositivo. It is created
			// reflectively with the same dispositivo.
			validador = clase.getConstructor(Dispositivo.class).newInstance(dispositivo);
			puerto = dispositivo.getPuerto();
			isFiscal = dispositivo.isFiscal();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static ControladorFiscalBase<?> controladorFiscalFactory(Dispositivo dispositivo) {
		// Maps the device type id to a controller. getTipoDispositivo() and its id must be
		// non-null. Ids 111 and 207 both give ControladorFiscalEpsonTMU220, and ids 121 and 206
		// both give ControladorFiscalEpsonTM300p.
		switch (dispositivo.getTipoDispositivo().getId().intValue()) {
			case 0:
				return new ControladorTextLogger(dispositivo);
			case 102:
				return new ControladorFiscalBematechMP2100TH(dispositivo);
			case 111:
				return new ControladorFiscalEpsonTMU220(dispositivo);
			case 121:
				return new ControladorFiscalEpsonTM300p(dispositivo);
			case 201:
				return new ControladorFiscalEpsonLX300(dispositivo);
			case 202:
				return new ControladorFiscalEpsonTM200(dispositivo);
			case 203:
				return new ControladorFiscalEpsonTM2000(dispositivo);
			case 204:
				return new ControladorFiscalEpsonTM2000p(dispositivo);
			case 205:
				return new ControladorFiscalEpsonTM300(dispositivo);
			case 206:
				return new ControladorFiscalEpsonTM300p(dispositivo);
			case 207:
				return new ControladorFiscalEpsonTMU220(dispositivo);
			case 208:
				return new ControladorFiscalEpson900AF(dispositivo);
			case 209:
				return new ControladorFiscalEpson900AFb(dispositivo);
			case 301:
				return new ControladorFiscalHasar435(dispositivo);
			case 302:
				return new ControladorFiscalHasar614(dispositivo);
			case 303:
				return new ControladorFiscalHasar615(dispositivo);
			case 304:
				return new ControladorFiscalHasar715(dispositivo);
			case 305:
				return new ControladorFiscalHasarP1120(dispositivo);
			case 306:
				return new ControladorFiscalHasarP330(dispositivo);
			case 307:
				return new ControladorFiscalHasarP441(dispositivo);
			case 308:
				return new ControladorFiscalHasarPL8F(dispositivo);
			case 309:
				return new ControladorFiscalHasarPR4(dispositivo);
			case 310:
				return new ControladorFiscalHasar272(dispositivo);
			case 333:
				return new ControladorFiscalHasar1000F(dispositivo);
			case 400:
				return new ControladorFiscalDaruma(dispositivo);
			case 410:
				return new ControladorFiscalBematechMP4000THFI(dispositivo);
			case 601:
				return new ControladorNoFiscal3nStar(dispositivo);
			case 602:
				return new ControladorNoFiscalPDF(dispositivo);
			// An unknown id is not an error. It is logged and served by ControladorFiscalGenerico.
			default:
				String msg = String.format("Controlador fiscal %s no implementado", dispositivo.getTipoDispositivo());
				slogger.warn(msg);
				if (slogger.isDebugEnabled()) {
					slogger.debug(msg);
				}
				return new ControladorFiscalGenerico(dispositivo);
		}
	}

	protected FiscalDevice getDevice() {
		// The device is created lazily and cached. The port is always opened through the Hasar
		// device source, whatever the subclass. On failure device stays null, so the next call
		// tries again.
		if (device == null) {
			try {
				SerialFiscalPortSource serialFiscalPortSource = new SerialFiscalPortSource(getPuerto());
				FiscalDeviceSource deviceSource = new HasarFiscalDeviceSource(serialFiscalPortSource);
				device = deviceSource.getFiscalDevice();
			} catch (Exception e) {
				logger.error("Error al obtener acceso al dispositivo. Puerto: " + getPuerto(), e);
			}
		}
		return device;
	}

	/**
	 * Generico de ejecucion de comandos.
	 *
	 * @param commandCode
	 *            C&oacute;digo del comando a ejecutar.
	 * @param params
	 *            Par&aacute;metros del comando.
	 * @return Respuesta del comando ejecutado.
	 */
	protected FiscalPacket ejecutar(final int commandCode, final String... params) {
		// Returns null when no packet or device is available, or when the command throws. The
		// exception is only logged, so callers must treat null as failure.
		FiscalPacket fiscalPacket = null;
		try {
			if (setRequest(commandCode, params)) {
				FiscalDevice dev = getDevice();
				if (dev != null) {
					FiscalPacket req = getRequest();
					if (req != null) {
						fiscalPacket = dev.execute(req);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			if (logger.isDebugEnabled()) {
				logger.debug("Error al ejecutar comando: " + Integer.valueOf(commandCode).toString() + " - " + e.getMessage(), e);
			}
		}
		return fiscalPacket;
	}

	/**
	 * Prepara el comando y sus par&aacute;metros.
	 *
	 * @param commandCode
	 *            C&oacute;digo del comando a ejecutar.
	 * @param params
	 *            Par&aacute;metros del comando.
	 * @return {@code true} si se pudo preparar el comando, {@code false} si no hay paquete disponible.
	 */
	private boolean setRequest(int commandCode, final String... params) {
		boolean retval = true;
		FiscalPacket req = getRequest();
		if (req != null) {
			// The one packet is reused for every command, so it is cleared first to drop fields
			// left by the previous command.
			req.clear();
			req.setCommandCode(commandCode);
			// Fields are numbered from 1, so params[0] goes to field 1.
			for (int field = 1; field <= params.length; ++field) {
				req.setString(field, params[field - 1]);
			}
		} else {
			retval = false;
		}
		return retval;
	}

	/**
	 * Procedimiento para abrir la impresora.
	 */
	public boolean abrir() {
		boolean retval = false;
		FiscalDevice dev = getDevice();
		if (dev != null) {
			try {
				try {
					// Closing first lets a port that was left open be reopened.
					dev.close();
				} catch (Exception e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Error al cerrar el puerto. dev.close()");
					}
					e.printStackTrace();
				}
				try {
					dev.open();
				} catch (Exception e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Error al abrir el puerto. dev.open()");
					}
					e.printStackTrace();
				}
				// Failures of close or open are only printed. The method therefore returns true
				// whenever a device object exists, even if open failed.
				retval = true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return retval;
	}

	/**
	 * Procedimiento para cerrar la impresora.
	 */
	public boolean cerrar() {
		boolean retval = false;
		FiscalDevice dev = getDevice();
		if (dev != null) {
			try {
				dev.close();
				retval = true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return retval;
	}

	/**
	 * Procedimiento para preguntar si el puerto est&aacute; abierto.
	 *
	 * @return {@code true} si el puerto est&aacute; abierto, {@code false} en caso contrario.
	 */
	public boolean isAbierto() {
		boolean isOpen = false;
		FiscalDevice dev = getDevice();
		if (dev != null) {
			try {
				isOpen = dev.isOpen();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return isOpen;
	}

	/**
	 * Obtiene el paquete de comunicaci&oacute;n con el dispositivo fiscal.
	 *
	 * @return Paquete de comunicaci&oacute;n con el dispositivo fiscal.
	 */
	protected FiscalPacket getRequest() {
		// The packet is created once from the device and then reused. It stays null while the
		// device cannot be obtained.
		if (request == null) {
			FiscalDevice dev = getDevice();
			if (dev != null) {
				request = dev.createFiscalPacket();
			}
		}
		return request;
	}

	/**
	 * Obtiene el estado de la impresora.
	 *
	 * @param response
	 * @return {@code true} si todo est&aacute; en orden, {@code false} si no.
	 */
	public boolean getEstadoImpresoraFiscal(final FiscalPacket response) {
		// response must be non-null. The validador decides from the printer status and fiscal
		// status words.
		return validador.verificarEstado(response.getPrinterStatus(), response.getFiscalStatus());
	}

	/**
	 * Obtiene los mensajes pendientes del validador.
	 *
	 * @return los mensajes del validador.
	 */
	public ValidadorBase.ValidatorMessage[] getValidatorMessages() {
		return validador.pop();
	}

	// Abstracts
	/**
	 * Proceso para desconectar la impresora. Este proceso es para realizar la desconexi&oacute;n del puerto o cerrarlo.
	 */
	public abstract void desconectar();

	/**
	 * Interrupci&oacute;n abrupta de la comunicaci&oacute;n con la impresora fiscal.<br/>
	 * <b>A tener en cuenta:</b> usar solo ante la imposibilidad de conexi&oacute;n o comunicaci&oacute;n.
	 */
	public abstract void cancelar();

	/**
	 * Obtiene el punto de venta utilizado en la impresora fiscal.
	 *
	 * @return El punto de venta utilizado en la impresora fiscal.
	 */
	@Override
	public abstract String obtenerPuntoVenta();

	/**
	 * Obtiene los par&aacute;metros seg&uacute;n el tipo de comprobante que se ha pedido de configuraci&oacute;n.
	 *
	 * @param tipoComprobante
	 *            Tipo de comprobante fiscal: Ticket, Factura, Nota de cr&eacute;dito.
	 * @return El tipo de comprobante fiscal: Ticket, Factura, Nota de cr&eacute;dito.
	 */
	public abstract String obtenerTipoDocumento(String tipoComprobante);

	/**
	 * Obtiene y devuelve el estado de la impresora fiscal.
	 *
	 * @return StatusResponse Respuesta de Estado de la impresora fiscal.
	 */
	public abstract StatusResponse chequearEstado();

	/**
	 * Funci&oacute;n para realizar el Ajuste de la Fecha y Hora.
	 *
	 * @param fecha
	 *            Calendar con la fecha y hora a ajustar.
	 * @return {@code true} si el ajuste de fecha fue exitoso, {@code false} si no.
	 */
	public abstract Boolean cambiarFecha(Calendar fecha);

	/**
	 * Obtiene la fecha y hora de la impresora fiscal.
	 *
	 * @return data y la hora de la impresora en un calendar.
	 */
	@Override
	public abstract Calendar obtenerFecha();

	/**
	 * Cierre de la Jornada Fiscal. Este comando cierra el archivo diario de las ventas fiscales y generar un reporte de
	 * cierre.
	 *
	 * @param tipoCierre
	 *            Tipo de Reporte que se va a imprimir (X o Z).
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract CierreFiscal emitirCierreFiscal(String tipoCierre);

	/**
	 * Reimprime los reportes X o Z.
	 *
	 * @param tipoCierre
	 *            Tipo de cierre.
	 * @param global
	 *            Rango de datos del reporte.
	 * @param fechaDesde
	 *            Fecha del Primer Totalizador X o Z.
	 * @param fechaHasta
	 *            Fecha del &Uacute;ltimo Totalizador X o Z.
	 * @param cierreDesde
	 *            Primer N&uacute;mero del Totalizador X o Z que se va a Reimprimir.
	 * @param cierreHasta
	 *            &Uacute;ltimo N&uacute;mero del Totalizador X o Z que se va a Reimprimir.
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract CierreFiscal reimprimirCierreFiscal(String tipoCierre, boolean global, Calendar fechaDesde, Calendar fechaHasta, int cierreDesde, int cierreHasta);

	/**
	 * Abre Documento No Fiscal no homologado.
	 */
	public abstract boolean abrirNoFiscalNoHomologado();

	/**
	 * Abre Ticket Fiscal.
	 *
	 * @param ac
	 *            Objeto con la informaci&oacute;n a imprimir del registro fiscal.
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean abrirTicket(AbrirComprobante ac);

	/**
	 * Abre Factura Fiscal.
	 *
	 * @param ac
	 *            Objeto con la informaci&oacute;n a imprimir del registro fiscal.
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean abrirFactura(AbrirComprobante ac, int cantidadCopias);

	/**
	 * Abre Nota de Cr&eacute;dito Fiscal.
	 *
	 * @param ac
	 *            Objeto con la informaci&oacute;n a imprimir del registro fiscal.
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean abrirNotaCredito(AbrirComprobante ac, int cantidadCopias);

	/**
	 * Abre Nota de D&eacute;bito Fiscal.
	 *
	 * @param nc
	 *            Objeto con la informaci&oacute;n a imprimir del registro fiscal.
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean abrirNotaDebito(AbrirComprobante nc, int cantidadCopias);

	/**
	 * Imprime el item fiscal de un Ticket.
	 *
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean imprimirItemTicket(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva);

	/**
	 * Imprime el item fiscal para una Factura
	 *
	 * @param descripcion
	 * @param cantidad
	 * @param precioUnitario
	 * @param alicuotaIva
	 * @param letraFactura
	 * @return
	 */
	public abstract boolean imprimirItemFactura(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, BigDecimal alicuotaIva, String letraFactura);

	/**
	 * Imprime el item fiscal para una Factura
	 */
	public abstract boolean imprimirItemFactura(String descripITem, BigDecimal cantidad, BigDecimal precio, BigDecimal alicuota, Valor cabValor);

	/**
	 * Imprime el item fiscal para una Nota de Cr&eacute;dito
	 */
	public abstract boolean imprimirItemNotaCredito(String descripITem, BigDecimal cantidad, BigDecimal precio, BigDecimal alicuota, String letraFactura);

	/**
	 * Imprime un &Iacute;tem con descuento en un Ticket.
	 *
	 * @param textoDescuento
	 *            El texto del &iacute;tem de descuento.
	 * @param descuentoItem
	 *            El monto del &iacute;tem de descuento.
	 * @param alicuotaIva
	 *            El porcentaje de la alicuota de IVA.
	 * @return C&oacute;digo de estado del procedimiento.
	 */
	public abstract int imprimirItemDescuentoTicket(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva);

	public abstract int imprimirItemDescuentoTicket(String textoDescuento, BigDecimal descuentoItem);

	/**
	 * Imprime un &Iacute;tem con descuento en una Factura.
	 *
	 * @param textoDescuento
	 *            El texto del &iacute;tem de descuento.
	 * @param descuentoItem
	 *            El monto del &iacute;tem de descuento.
	 * @param alicuotaIva
	 *            El porcentaje de la alicuota de IVA.
	 * @return C&oacute;digo de estado del procedimiento.
	 * @see #imprimirItemDescuentoTicket(String, BigDecimal, BigDecimal)
	 */
	public abstract int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva);

	public abstract int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal descuentoItem);

	/**
	 * Se utiliza para imprimir el descuento sobre todo un comprobante (o sea un descuento general). El descuento general
	 * se ingresa antes de formar el comprobante, o sea siempre despu&eacute;s de los items o un Check De Item., y
	 * <b>antes</b> de pagos.
	 *
	 * @param textoDescuento
	 *            Nombre del descuento.
	 * @param descuento
	 *            Monto de descuento.
	 * @param imputacion
	 *            Imputaci&oacute;n
	 *
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean imprimirDescuentoGeneralFactura(String textoDescuento, BigDecimal descuento, String imputacion);

	/**
	 * Se utiliza para imprimir el descuento sobre todo un comprobante (o sea un descuento general). El descuento general
	 * se ingresa antes de formar el comprobante, o sea siempre despu&eacute;s de los items o un Check De Item., y
	 * <b>antes</b> de pagos.
	 *
	 * @param textoDescuento
	 * @param descuentoPorAlicuota
	 * @param imputacion
	 * @return
	 */
	public abstract boolean imprimirDescuentoGeneralFactura(String textoDescuento, Map<BigDecimal, BigDecimal> descuentoPorAlicuota, String imputacion);

	/**
	 * Imprime un &Iacute;tem con descuento en una Nota de Cr&eacute;dito.
	 *
	 * @param textoDescuento
	 *            Nombre del descuento.
	 * @param valorItemDescuento
	 *            Monto de descuento.
	 * @param alicuotaIva
	 *            El porcentaje de la alicuota de IVA.
	 *
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean imprimirItemDescuentoNotaCredito(String textoDescuento, BigDecimal valorItemDescuento, BigDecimal alicuotaIva);

	public abstract boolean imprimirItemDescuentoNotaCredito(String textoDescuento, BigDecimal valorItemDescuento);

	public abstract boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal importe);

	public abstract boolean imprimirDescuentoGeneralTicket(String descripcion, BigDecimal importe, String tipoOperacion);

	/**
	 * Esta funci&oacute;n imprime el Descuento General.
	 *
	 * @param descripcion
	 *            Descripci&oacute;n
	 * @param importePorAlicuota
	 *            Montos del descuento por al&iacute;cuota
	 * @param tipoOperacion
	 *            Tipo de Operación
	 * @return Devuelve la operación cumplida o errónea
	 */
	public abstract boolean imprimirDescuentoGeneralTicket(String descripcion, Map<BigDecimal, BigDecimal> importePorAlicuota, String tipoOperacion);

	public abstract SubTotal subTotalizarTicket();

	/**
	 * Funci&oacute;n para Sub-Totalizar la Factura con la visualizaci&oacute;n del total del Ticket en la Impresora
	 * Fiscal.
	 *
	 * @return Devuelve el Total de la Factura.
	 */
	public abstract SubTotal subTotalizarFactura();

	/**
	 * Sub-Totaliza la Nota de Cr&eacute;dito con la visualizaci&oacute;n del total del ticket en la Impresora Fiscal.
	 *
	 * @return Devuelve el Total de la Nota de Cr&eacute;dito.
	 */
	public abstract SubTotal subTotalizarNotaCredito();

	/**
	 * Imprime una forma de pago en el Ticket.
	 *
	 * @param cartOfPayment
	 *            Descripci&oacute;n de la forma de pago.
	 * @param total
	 *            Monto pagado.
	 * @param aQuien
	 * @return
	 */
	public abstract boolean imprimirFormaDePagoTicket(String cartOfPayment, BigDecimal total, Integer aQuien);

	public abstract boolean imprimirFormaDePagoFactura(String cartOfPayment, BigDecimal total, Integer aQuien);

	public abstract boolean imprimirFormaDePagoNotaCredito(String cartOfPayment, BigDecimal total, Integer aQuien);

	public abstract boolean imprimirVendedorTicket(String vendorName);

	public abstract boolean imprimirVendedor(String vendorName, String vendorCode);

	@Override
	public abstract boolean imprimirVendedor(String vendorName);

	public abstract boolean imprimirTextoFiscal(String commentName);

	public abstract boolean imprimirTextoNoFiscal(String commentName);

	public abstract int getCantidadCaracteresTextoFiscal();

	public abstract int getCantidadCaracteresTextoNoFiscal();

	public abstract int getCantidadCaracteresFormaPago();

	/**
	 * Default width of header and trailer lines. It drives the cut in obtTextoHeaderTrailer, the
	 * layout in obtenerEntidadRecetaFecha and the fiscal transparency block.
	 */
	public int getCantidadCaracteresHeaderTrailer() {
		return 40;
	}

	public abstract int getCantidadCaracteresItemFiscal40();

	/**
	 * Imprime una l&iacute;nea de texto como item fiscal nulo.
	 */
	public abstract boolean imprimirItemFiscalNulo(String description);

	public abstract boolean imprimirItemFacturaFiscalNulo(String descripcion);

	/**
	 * Cierra el Ticket Fiscal.
	 */
	public abstract String cerrarTicket(BigDecimal ammount);

	/**
	 * Cierra la Factura Fiscal.
	 */
	public abstract String cerrarFactura(String custumerTaxId, int cantidadCopias, BigDecimal cartValue);

	/**
	 * Cierra la Nota de Cr&eacute;dito Fiscal.
	 */
	public abstract String cerrarNotaCredito(String custumerTaxId, int cantidadCopias, BigDecimal cartValue);

	/**
	 * Cierra Documento No Fiscal no homologado.
	 */
	public abstract String cerrarNoFiscalNoHomologado();

	/**
	 * Devuelve el comando de Descuento de Ticket en las diferentes impresoras fiscales.
	 */
	public abstract int getDiscountCommandTicket();

	/**
	 * Devuelve el comando de Descuento de Factura en las diferentes impresoras fiscales.
	 */
	public abstract int getDiscountCommandFactura();

	/**
	 * Signo aplicado a los montos de descuento.
	 */
	public BigDecimal getDiscountSign() {
		// Multiplier for discount amounts. It is also applied to the points in obtenerPuntaje.
		return BigDecimal.ONE;
	}

	/**
	 * Devuelve el estado de la impresora.
	 */
	public abstract String getStatus();

	/**
	 * Devuelve el estado del comprobante.
	 */
	public abstract String getDiagnostics();

	public abstract String getCancelarFiscal();

	/**
	 * Obtiene el Header Trailer de la impresora de tickets.
	 */
	public abstract String getHeaderTrailer();

	/**
	 * Obtiene el Header Trailer de la impresora de tickets.
	 *
	 * @param line
	 *            La posici&oacute;n a obtener.
	 * @return El valor de la linea de header trailer.
	 */
	public abstract String getHeaderTrailer(int line);

	/**
	 * Imprime el Header Trailer de la impresora de tickets.
	 */
	public abstract Boolean setHeaderTrailer(String linea);

	public abstract Boolean setHeaderTrailer(String linea, int cuantas);

	public abstract int getcantidadFormasPago();

	public abstract int getcantidadDescuentosComprobantes();

	/**
	 * Formato de Importe a Abonar por diferentes impresoras fiscales.
	 */
	public abstract String obtenerImporteAbonar(BigDecimal importe);

	/**
	 * Devuelve el prefijo del texto de descuento.
	 */
	public String getDiscountPrefix() {
		return "";
	}

	public String getPuerto() {
		return puerto;
	}

	public boolean isFiscal() {
		return isFiscal;
	}

	/**
	 * A null text becomes the single DEL character (0x7F), which reemplazaAscii leaves untouched.
	 * Any other text is mapped and cut by fixStringIF.
	 */
	protected String fixStringVacio(String string) {
		Character chDel;
		chDel = new Character('\u007F');
		if (string == null) {
			return chDel.toString();
		} else {
			return fixStringIF(string);
		}
	}

	/**
	 * Same mapping as fixStringVacio, but null becomes an empty string.
	 */
	protected String stringNoVacio(String string) {
		if (string == null) {
			return "";
		} else {
			return fixStringIF(string);
		}
	}

	/**
	 * Imprimir Descuentos de OS en Factura.
	 */
	public void imprimirDescuentoOSPFactura(ItemReceta itemReceta) {
		// getReceta().getOS() must be non-null. fixStringIF maps the characters and already cuts
		// the name to the fiscal width. Repeated spaces are then collapsed, " - " becomes "-", and
		// one trailing space separates the name from the rest.
		String obraSocial = fixStringIF(itemReceta.getReceta().getOS().getNombre());
		obraSocial = obraSocial.replaceAll("[\u0020]+", " ").replaceAll(" - ", "-") + " ";

		String porcentajeDescuento = "";
		if (Parametro.getManagerInstance().getMuestraPorcentajeOSP()) {
			// intValue() drops the decimals of the coverage, so 40.75 prints as "40% ".
			porcentajeDescuento = itemReceta.getPorcentajeCobertura().intValue() + "% ";
		}

		String importeDescuento = "-" + FiscalUtil.FormatNumber(itemReceta.getMontoTotalCubierto());
		String textoDescuento = obraSocial + porcentajeDescuento + importeDescuento;

		// Truncar la OS si es necesario
		if (textoDescuento.length() > getCantidadCaracteresTextoFiscal()) {
			// Each fallback is tried only if the previous text is still too long. The order is:
			// the first 5 characters of the obra social, trimmed, with the percentage; then the
			// full obra social without the percentage; then the 5-character form without it.
			// Example: "SALUD TOTAL " cut to 5 gives "SALUD".
			textoDescuento = obraSocial.substring(0, 5).trim() + " " + porcentajeDescuento + importeDescuento;
		}

		// Eliminar el porcentaje si no es posible el truncamiento
		if (textoDescuento.length() > getCantidadCaracteresTextoFiscal()) {
			textoDescuento = obraSocial + importeDescuento;
		}

		// Volver a truncar la OS si es necesario
		if (textoDescuento.length() > getCantidadCaracteresTextoFiscal()) {
			textoDescuento = obraSocial.substring(0, 5).trim() + " " + importeDescuento;
		}

		imprimirItemFacturaFiscalNulo(textoDescuento);
	}

	/**
	 * Imprimir Descuentos de OS en Ticket.
	 */
	public void imprimirDescuentoOSPTicket(ItemReceta itemReceta) {
		// The text is built the same way as in imprimirDescuentoOSPFactura; only the final print
		// call differs.
		String obraSocial = fixStringIF(itemReceta.getReceta().getOS().getNombre());
		obraSocial = obraSocial.replaceAll("[\u0020]+", " ").replaceAll(" - ", "-") + " ";

		String porcentajeDescuento = "";
		if (Parametro.getManagerInstance().getMuestraPorcentajeOSP()) {
			porcentajeDescuento = itemReceta.getPorcentajeCobertura().intValue() + "% ";
		}

		String importeDescuento = "-" + FiscalUtil.FormatNumber(itemReceta.getMontoTotalCubierto());
		String textoDescuento = obraSocial + porcentajeDescuento + importeDescuento;

		// Truncar la OS si es necesario
		if (textoDescuento.length() > getCantidadCaracteresTextoFiscal()) {
			textoDescuento = obraSocial.substring(0, 5).trim() + " " + porcentajeDescuento + importeDescuento;
		}

		// Eliminar el porcentaje si no es posible el truncamiento
		if (textoDescuento.length() > getCantidadCaracteresTextoFiscal()) {
			textoDescuento = obraSocial + importeDescuento;
		}

		// Volver a truncar la OS si es necesario
		if (textoDescuento.length() > getCantidadCaracteresTextoFiscal()) {
			textoDescuento = obraSocial.substring(0, 5).trim() + " " + importeDescuento;
		}

		imprimirItemFiscalNulo(textoDescuento);
	}

	/**
	 * [TODOS] Imprimir datos relacionados al aCargoAfiliado
	 */
	public void imprimirACargoAfiliadoItem(BigDecimal aCargoAfiliado) {
		String textoDescuento = "Afil: " + FiscalUtil.FormatNumber(aCargoAfiliado);
		imprimirItemFiscalNulo(textoDescuento);
	}

	/**
	 * [TODOS] Imprimir datos relacionados al aCargoAfiliado
	 */
	public void imprimirACargoAfiliadoItemFactura(BigDecimal aCargoAfiliado) {
		String textoDescuento = "Afil: " + FiscalUtil.FormatNumber(aCargoAfiliado);
		imprimirItemFacturaFiscalNulo(textoDescuento);
	}

	public ValidadorFiscal getValidadorFiscal() {
		return validador;
	}

	/**
	 * Builds the header and trailer lines and hands them to the three-list overload. The trailer
	 * order is fixed: authorizations from the recipes, points per bonus, amount to pay, current
	 * account balance, extra printable data, then the signature clean-up. The fiscal transparency
	 * block goes into its own list. datosImprimibles and impuestos must be non-null.
	 */
	public void configurarHeaderTrailer(List<Receta> recetas, List<Bono> bonos, List<String> datosImprimibles, BigDecimal totalImporteAbonar, BigDecimal totalSaldoActualCtaCte,
			List<BigDecimal> impuestos) {

		List<String> headers;
		List<String> trailers;
		List<String> rgTranspFiscal = new ArrayList<>();

		headers = this.configurarHeaderRecetas(recetas);
		trailers = this.configurarTrailerRecetas(recetas);

		// Puntajes Particulares

		if (bonos != null) {

			IParametroProvider parMan = Parametro.getManagerInstance();
			for (Bono bono : bonos) {
				String nombreEntidad = bono.getEntidad().getNombre();
				BigDecimal puntaje = BigDecimal.ZERO;
				BigDecimal totalAcumulado = BigDecimal.ZERO;

				// The parameter flags are checked per concept value, and a flag that is off leaves
				// the amount at zero. If several values carry the same concept, the last one wins.
				for (ValorConcepto vc : bono.getValoresConcepto()) {
					if ((parMan.isImprimirPuntajeyAcumuladoEnTiquet() || parMan.isImprimirPuntajeEnTiquet()) && vc.getSubTipoValorCpto().getConcepto().getId().equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO)) {
						puntaje = vc.getMonto();
					}
					if ((parMan.isImprimirPuntajeyAcumuladoEnTiquet() || parMan.isImprimirAcumuladoEnTiquet()) && vc.getSubTipoValorCpto().getConcepto().getId().equals(ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO)) {
						totalAcumulado = vc.getMonto();
					}
				}

				// A points line is added only when at least one of the two amounts is positive.
				if (puntaje.compareTo(BigDecimal.ZERO) > 0 || totalAcumulado.compareTo(BigDecimal.ZERO) > 0) {
					trailers.add(obtenerPuntaje(nombreEntidad, puntaje, totalAcumulado));
				}
			}
		}

		// Importe A Abonar
		if (Parametro.getManagerInstance().getMuestraImporteAbonar() && totalImporteAbonar != null) {
			// obtenerImporteAbonar is printer specific. Its result is appended as a single trailer
			// line.
			trailers.add(obtenerImporteAbonar(totalImporteAbonar));
		}

		// Saldo de Cuenta Corriente
		if (Parametro.getManagerInstance().getImprimeSaldoCtaCteEnTiquet() && totalSaldoActualCtaCte != null) {
			// Only a positive balance is printed.
			if (totalSaldoActualCtaCte.compareTo(BigDecimal.ZERO) > 0) {
				// The separators follow the default locale, and the pattern has no leading zero
				// before the decimal point. Under an English locale 1234.5 prints as "1,234.50"
				// and 0.5 as ".50".
				DecimalFormat formato = new DecimalFormat("###,###.00");
				String saldo = formato.format(totalSaldoActualCtaCte);
				trailers.add("Saldo Cta.Cte. : " + saldo);
			}
		}

		// Extra data is appended as given, without character mapping or truncation.
		for (String datoImprimible : datosImprimibles) {
			trailers.add(datoImprimible);
		}

		// Set once the last signature line has been kept; every later match in the backward walk
		// is then blanked.
		boolean hayFirma = false;
		// borrar campos de firma si hay más de uno
		for (int i = trailers.size() - 1; i >= 0; i--) {
			// Walking from the end keeps the last trailer that contains "FIRMA" in any case as the
			// full signature line. Every earlier match is replaced by a short placeholder, so only
			// one signature line is printed. The test is a substring match, so any trailer
			// mentioning the word is rewritten, including recipe lines and printable data.
			if (StringUtils.containsIgnoreCase(trailers.get(i), "FIRMA")) {
				if (hayFirma) {
					trailers.set(i, "     .");
				} else {
					trailers.set(i, "FIRMA...................................");
					hayFirma = true;
				}

			}
		}

		// Regimen de Transparencia Fiscal
		this.configurarRGTransparenciaFiscal(impuestos, rgTranspFiscal);

		// In this class the three-list overload only logs that it is not implemented, so
		// subclasses must override it for anything to be configured.
		this.configurarHeaderTrailer(headers, trailers, rgTranspFiscal);
	}

	protected void configurarHeaderTrailer(List<String> headers, List<String> trailers, List<String> rgTranspFiscal) {
		logUnimplementedMethod();
	}

	protected Integer[] obtenerPosHeaderTrailer() {
		logUnimplementedMethod();
		Integer[] ret = {};
		return ret;
	}

	/**
	 * Borrar Header Trailer
	 */
	public abstract void borrarHeaderTrailer();

	/**
	 * Imprimir Texto Fiscal para factura.
	 *
	 * @param texto1
	 *            Primer texto a imprimir.
	 * @param texto2
	 *            Segundo texto a imprimir.
	 * @param texto3
	 *            Tercer texto a imprimir.
	 * @param texto4
	 *            Cuarto texto a imprimir.
	 * @return Devuelve la respuesta por parte dela impresora fiscal.
	 */
	public abstract boolean imprimirTextoFiscalFactura(String texto1, String texto2, String texto3, String texto4);

	public abstract boolean imprimirTextoFiscalFactura(Vector<String> textoLineas);

	/**
	 * Formateo el texto indicando que es un recargo. Se quitan los textos de descuento y se antepone el texto de
	 * recargos configurado o, si no hay, "Dif.Prc.".
	 *
	 * @param descripcionRecargoGral
	 *            Descripci&oacute;n del Recargo General.
	 * @return Cadena con formato.
	 */
	public String getTextoRecargoGral(String descripcionRecargoGral) {
		String textoDescuentoGral = fixStringIF(descripcionRecargoGral);
		// replaceAll takes a regular expression, so the dot in "Dto." and "Dif.Prc." matches any
		// character. "Dto.", "Dtos" and "Dto " are each removed whole. The text has already been
		// mapped and cut to the fiscal width by fixStringIF, and the prefix added below can make
		// it longer again.
		textoDescuentoGral = textoDescuentoGral.replaceAll("Dto.", "");
		textoDescuentoGral = textoDescuentoGral.replaceAll("Dto", "");
		textoDescuentoGral = textoDescuentoGral.replaceAll("Descuento", "");
		textoDescuentoGral = textoDescuentoGral.replaceAll("Dif.Prc.", "");
		String textoElegido = Parametro.getManagerInstance().getTextoRecargos();

		// An empty or null configured text falls back to "Dif.Prc." with no separating space. A
		// configured text is trimmed and followed by one space.
		if (StringUtils.isEmpty(textoElegido)) {
			textoDescuentoGral = "Dif.Prc." + textoDescuentoGral;
		} else {
			textoDescuentoGral = textoElegido.trim() + " " + textoDescuentoGral;
		}
		return textoDescuentoGral;
	}

	/**
	 * Concatena los campos Entidad y Obra social de la receta, junto con el n&uacute;mero de receta y la fecha de
	 * emisi&oacute;n.
	 * Si el nombre de la obra social ya est&aacute; en el plan, no lo vuelve a concatenar.
	 * Se separa con un guión "-"
	 *
	 * @param receta
	 * @return
	 */
	public String obtenerEntidadRecetaFecha(Receta receta) {
		// A null recipe yields an empty line instead of an error. Otherwise the line has the form
		// plan-Rec:number-date, shortened to getCantidadCaracteresHeaderTrailer().
		if (receta == null) {
			return "";
		}
		String plan = "";
		String obraSocial = "";
		String nroReceta = "";
		String fechaEmision = "";
		String recetaFecha;
		String dia = "";
		String mes = "";
		String ano = "";

		if (receta.getEntidad() != null) {
			plan = receta.getEntidad().toString().trim();
		}

		// Se quita el texto "PLAN" del nombre de la entidad
		if (StringUtils.capitalize(plan).indexOf("PLAN") >= 0) {
			// StringUtils.capitalize only upper-cases the first character, so this check is case
			// sensitive. "PLAN" is removed, but a lowercase "plan" is kept.
			plan = StringUtils.replace(plan, "PLAN", "");
		}

		if (receta.getObraSocial() != null) {
			if (receta.getObraSocial().getNombreCorto() != null) {
				obraSocial = receta.getObraSocial().getNombreCorto().trim();
			} else if (receta.getObraSocial().getNombre() != null) {
				obraSocial = receta.getObraSocial().getNombre().trim();
			}
		}

		// The form with the trailing space is replaced first, so "BONOS XYZ" becomes "B.XYZ"
		// rather than "B. XYZ". The next replace catches the word when no space follows it.
		if (obraSocial.indexOf("BONOS ") >= 0) {
			obraSocial = obraSocial.replace("BONOS ", "B.");
		}

		if (obraSocial.indexOf("BONOS") >= 0) {
			obraSocial = obraSocial.replace("BONOS", "B.");
		}

		if (obraSocial.length() > 0) {
			// At most 8 characters are kept; for example "B.AMBULATORIO" becomes "B.AMBULA".
			obraSocial = obraSocial.substring(0, Math.min(obraSocial.length(), 8));
		}

		// indexOf <= 0 covers both "not found" and "found at position 0". The obra social is
		// therefore prefixed unless it appears later in the plan. An empty obra social matches at
		// 0 and leaves the plan starting with a hyphen.
		if (plan.indexOf(obraSocial) <= 0) {
			plan = obraSocial.concat("-" + plan);
		}

		// Runs of spaces collapse to one, and spaces next to hyphens are removed. The single "--"
		// pass turns "a--b" into "a-b", but "a---b" only becomes "a--b".
		plan = plan.replaceAll("[\u0020]+", " ");
		plan = plan.replaceAll(" - ", "-");
		plan = plan.replaceAll(" -", "-");
		plan = plan.replaceAll("- ", "-");
		plan = plan.replaceAll("--", "-");

		// Leading zeros are removed: "000123" gives "123", and an all-zero code gives an empty
		// string.
		if (receta.getCodificacion() != null) {
			// Sacamos los ceros a la izquierda
			nroReceta = receta.getCodificacion().trim().replaceFirst("^0*", "");
		}

		// Same first-character capitalize as for "PLAN", so only the upper-case placeholder text
		// is removed.
		if (StringUtils.capitalize(nroReceta).indexOf("FALTA DEFINIR TALONARIO") >= 0) {
			nroReceta = StringUtils.replace(nroReceta, "FALTA DEFINIR TALONARIO", "");
		}

		// A number that was only a hyphen is treated as no number.
		if (nroReceta.equals("-")) {
			nroReceta = "";
		}

		if (receta.getFechaEmision() != null) {
			fechaEmision = ApplicationConfigurationsFormatters.DATE_FORMAT.format(receta.getFechaEmision().getTime());
			// Characters 0-1, 3-4 and 8-9 are read as day, month and the last two digits of the
			// year. This relies on DATE_FORMAT producing a day/month/four-digit-year layout.
			// Output shorter than 10 characters leaves the three parts empty, and the formatted
			// text is then used as it is.
			if (fechaEmision.length() >= 10) {
				dia = fechaEmision.substring(0, 2);
				mes = fechaEmision.substring(3, 5);
				ano = fechaEmision.substring(8, 10);
			}
		}

		if (!dia.isEmpty() && !mes.isEmpty() && !ano.isEmpty()) {
			// The sum is the length of the finished line: plan, 5 for "-Rec:", the number, 1 for
			// the hyphen and 8 for a dd/mm/yy date. Example: a 20-character plan and an 8-digit
			// number give 20 + 5 + 8 + 1 + 8 = 42. That exceeds 40, so the date drops its slashes
			// and takes 6 characters.
			if ((plan.length() + 5) + nroReceta.length() + 1 + 8 <= getCantidadCaracteresHeaderTrailer()) {
				fechaEmision = dia + "/" + mes + "/" + ano;
			} else {
				fechaEmision = dia + mes + ano;
			}
		}

		// Without a recipe number, no "Rec:" part is built and the date is dropped as well. The
		// result is then the plan followed by a hyphen.
		recetaFecha = (nroReceta.isEmpty() ? "" : "Rec:" + nroReceta + "-" + fechaEmision);

		// Si no entra la REC y la fecha, simplemente imprimo la fecha
		if (recetaFecha.length() > getCantidadCaracteresHeaderTrailer()) {
			// When the number and date alone exceed the width, only the date is kept.
			recetaFecha = fechaEmision;
		}

		// el plan tiene que ser recortado?
		if (plan.length() + recetaFecha.length() > getCantidadCaracteresHeaderTrailer()) {
			int cantCaracteres = recetaFecha.length();
			// The plan is cut so that plan, hyphen and recipe part fill the width exactly.
			// Example: at width 40, a 21-character recipe part cuts a 25-character plan to 18,
			// giving 18 + 1 + 21 = 40.
			plan = plan.substring(0, getCantidadCaracteresHeaderTrailer() - cantCaracteres - 1);
		}

		if (!plan.isEmpty()) {
			recetaFecha = plan + "-" + recetaFecha;
		}

		return recetaFecha;
	}

	/**
	 * Imprimir "Afi:Numero Nombre"
	 */
	public String obtenerAfiliado(Receta receta) {
		// The line always starts with "Afi:". The number is followed by one space even when no
		// name follows.
		String afiliado = "Afi:";
		if (receta.getNumeroAfiliado() != null) {
			afiliado = afiliado.concat(receta.getNumeroAfiliado().trim() + " ");
		}
		if (receta.getNombreAfiliado() != null) {
			afiliado = afiliado.concat(receta.getNombreAfiliado().trim());
		}
		return afiliado;
	}

	/**
	 * Imprimir "Aut:Autorizacion-Fecha"
	 */
	public String obtenerValidacion(Receta receta) {
		// getNumeroAutorizacion() must be non-null; configurarTrailerRecetas calls this only when
		// it is. The authorization date is preferred, then the voucher date. With neither, only
		// "Aut:" and the number are printed.
		String validacion = "Aut:" + receta.getNumeroAutorizacion().trim();
		if (receta.getFechaAutorizacion() != null) {
			validacion = validacion.concat("-" + ApplicationConfigurationsFormatters.DATE_FORMAT.format(receta.getFechaAutorizacion().getTime()));
		} else if (receta.getFechaComprobante() != null) {
			validacion = validacion.concat("-" + ApplicationConfigurationsFormatters.DATE_FORMAT.format(receta.getFechaComprobante().getTime()));
		}
		return validacion;
	}

	/**
	 * Devuelve la cantidad de filas de Texto Fiscal.
	 *
	 * @return N&uacute;mero de filas de Texto Fiscal.
	 */
	public int getCantidadTextosFiscales() {
		return 2;
	}

	/**
	 * Trunca el texto fiscal.
	 *
	 * @param textoFiscal
	 *            Texto a imprimir.
	 * @return El texto truncado.
	 */
	public String obtTextoFiscal(String textoFiscal) {
		// Cuts the text to the fiscal width; shorter text is returned unchanged. A null text
		// throws.
		int longTexto = textoFiscal.length();
		longTexto = (longTexto > getCantidadCaracteresTextoFiscal() ? getCantidadCaracteresTextoFiscal() : longTexto);
		return textoFiscal.substring(0, longTexto);
	}

	/**
	 * Trunca el texto header trailer.
	 *
	 * @param textoHeaderTrailer
	 *            Texto a imprimir.
	 * @return El texto truncado.
	 */
	public String obtTextoHeaderTrailer(String textoHeaderTrailer) {
		// Same cut as obtTextoFiscal, using the header and trailer width.
		int longTexto = textoHeaderTrailer.length();
		longTexto = (longTexto > getCantidadCaracteresHeaderTrailer() ? getCantidadCaracteresHeaderTrailer() : longTexto);
		return textoHeaderTrailer.substring(0, longTexto);
	}

	public String obtTextoNoFiscal(String textoNoFiscal) {
		int longTexto = textoNoFiscal.length();
		longTexto = (longTexto > getCantidadCaracteresTextoNoFiscal() ? getCantidadCaracteresTextoNoFiscal() : longTexto);
		return textoNoFiscal.substring(0, longTexto);
	}

	public abstract String obtTextoExpandido(String texto);

	public String obtenerDomicilioFiscal(String domicilioFiscal) {
		return domicilioFiscal;
	}

	/**
	 * Genera el texto de Puntaje Acumulado y Puntaje Obtenido.
	 *
	 * @param nombreEntidad
	 *            Nombre de la Entidad de Beneficios.
	 * @param puntos
	 *            Puntaje obtenido en el ticket.
	 * @param puntajeAcumulado
	 *            Puntaje acumulado en el beneficio de la entidad.
	 * @return String con el formato de puntaje acumulado y puntaje obtenido. "<Nombre Ent> Puntos:<N&deg;> Acu:<N&deg;>"
	 */
	public String obtenerPuntaje(String nombreEntidad, BigDecimal puntos, BigDecimal puntajeAcumulado) {

		// The entity name is mapped and cut to the fiscal width, then cut to its first 7
		// characters.
		nombreEntidad = fixStringIF(nombreEntidad);
		StringBuilder sB = new StringBuilder();

		sB = sB.append(nombreEntidad.substring(0, Math.min(nombreEntidad.length(), 7)));

		if (puntos.compareTo(BigDecimal.ZERO) > 0) {
			sB = sB.append(" Puntos:");
			// Amounts go through getDiscountSign(), so a subclass that changes the sign also
			// changes the sign of the printed points. numberFormatter gives two decimals, so 150
			// points show as "150.00".
			sB = sB.append(numberFormatter.format(puntos.multiply(getDiscountSign())));
		}

		if (puntajeAcumulado.compareTo(BigDecimal.ZERO) > 0) {
			sB = sB.append(" Acu:");
			sB = sB.append(numberFormatter.format(puntajeAcumulado.multiply(getDiscountSign())));
		}

		// The line is padded to a fixed 40 columns, independent of
		// getCantidadCaracteresHeaderTrailer(). A longer text is not cut.
		return StringUtils.rightPad(sB.toString(), 40);
	}

	public boolean imprimirCabeceraTicket(String vendedor, String cliente, String codigoExterno, String entAgrupadora, String cajero) {
		// The cashier line is always printed after the header, whatever combination the other
		// fields produce.
		this.imprimirCabeceraTicket(vendedor, cliente, codigoExterno, entAgrupadora);
		this.imprimirItemFiscalNulo("Caja:" + cajero);
		return true;
	}

	public boolean imprimirCabeceraTicket(String vendedor, String cliente, String codigoExterno, String entAgrupadora) {

		// A grouping entity whose text contains "ASIGNAR" is treated as absent, which keeps the
		// 0x20 bit clear below.
		if (!StringUtils.isBlank(entAgrupadora) && entAgrupadora.contains("ASIGNAR")) {
			entAgrupadora = "";
		}

		String nombreClienteLinea1 = cliente;
		String nombreClienteLinea2 = "";

		// Si el cliente no entra en una linea se parte en dos
		if (cliente.length() > getCantidadCaracteresTextoFiscal() - 5) {
			// The split point leaves five characters for the "Clie:" prefix, and the continuation
			// is printed after five spaces so it lines up under the name. Example with a fiscal
			// width of 30: a 40-character client gives a 25-character first line and a
			// 15-character second line. cliente must be non-null.
			nombreClienteLinea1 = cliente.substring(0, getCantidadCaracteresTextoFiscal() - 5);
			nombreClienteLinea2 = cliente.substring(getCantidadCaracteresTextoFiscal() - 5);
			// The continuation is capped at the full fiscal width, so at most width - 5 + width
			// characters of the name are ever printed.
			if (nombreClienteLinea2.length() > getCantidadCaracteresTextoFiscal()) {
				nombreClienteLinea2 = nombreClienteLinea2.substring(0, getCantidadCaracteresTextoFiscal());
			}
		}

		// Cada dato presente suma un bit; la combinacion decide como se imprime
		int parametros = 0;
		// Bit values are 0x02 client line 1, 0x04 client line 2, 0x08 external code, 0x10 seller
		// and 0x20 grouping entity. A blank or null value leaves its bit clear. Example: client,
		// code and seller present give 0x02 + 0x08 + 0x10 = 0x1A.
		parametros += StringUtils.isBlank(nombreClienteLinea1) ? 0 : 0x00000002;
		parametros += StringUtils.isBlank(nombreClienteLinea2) ? 0 : 0x00000004;
		parametros += StringUtils.isBlank(codigoExterno) ? 0 : 0x00000008;
		parametros += StringUtils.isBlank(vendedor) ? 0 : 0x00000010;
		parametros += StringUtils.isBlank(entAgrupadora) ? 0 : 0x00000020;

		// Only bits 0x02 to 0x20 are ever set, so every key is even. A combination not listed here
		// falls to default and prints nothing. One example is a second client line with a blank
		// first line. Each case prints its lines in the fixed order client, client continuation,
		// code, seller, grouping entity, and always ends with imprimirItemFiscalNulo. The lines
		// before the last one use imprimirTextoFiscal or imprimirItemFiscalNulo as each case lists
		// them.
		switch (parametros) {
			// Cliente
			case 0x00000002:
				this.imprimirItemFiscalNulo("Clie:" + nombreClienteLinea1);
				break;
			// Cliente + NombreClienteLinea2
			case 0x00000006:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				break;
			// Codigo
			case 0x00000008:
				this.imprimirItemFiscalNulo("Cod.:" + codigoExterno);
				break;
			// Cliente + Código
			case 0x0000000A:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("Cod.:" + codigoExterno);
				break;
			// Cliente + NombreClienteLinea2 + Código
			case 0x0000000E:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirItemFiscalNulo("Cod.:" + codigoExterno);
				break;
			// Vendedor
			case 0x00000010:
				this.imprimirItemFiscalNulo("Vend:" + vendedor);
				break;
			// Cliente + Vendedor
			case 0x00000012:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("Vend:" + vendedor);
				break;
			// Cliente + NombreClienteLinea2 + Vendedor
			case 0x00000016:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirItemFiscalNulo("Vend:" + vendedor);
				break;
			// Codigo + Vendedor
			case 0x00000018:
				this.imprimirTextoFiscal("Cod.:" + codigoExterno);
				this.imprimirItemFiscalNulo("Vend:" + vendedor);
				break;
			// Cliente + Código + Vendedor
			case 0x0000001A:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("Cod.:" + codigoExterno);
				this.imprimirItemFiscalNulo("Vend:" + vendedor);
				break;
			// Cliente + NombreClienteLinea2 + Código + Vendedor
			case 0x0000001E:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirTextoFiscal("Cod.:" + codigoExterno);
				this.imprimirItemFiscalNulo("Vend:" + vendedor);
				break;
			// Entidad Agrupadora
			case 0x00000020:
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + Entidad Agrupadora
			case 0x00000022:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + NombreClienteLinea2 + Entidad Agrupadora
			case 0x00000026:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Codigo + Entidad Agrupadora
			case 0x00000028:
				this.imprimirTextoFiscal("Cod.:" + codigoExterno);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + Código + Entidad Agrupadora
			case 0x0000002A:
				this.imprimirItemFiscalNulo("Clie:" + nombreClienteLinea1);
				this.imprimirTextoFiscal("Cod.:" + codigoExterno);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + NombreClienteLinea2 + Código + Entidad Agrupadora
			case 0x0000002E:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirTextoFiscal("Cod.:" + codigoExterno);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Vendedor + Entidad Agrupadora
			case 0x00000030:
				this.imprimirTextoFiscal("Vend:" + vendedor);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + Vendedor + Entidad Agrupadora
			case 0x00000032:
				this.imprimirItemFiscalNulo("Clie:" + nombreClienteLinea1);
				this.imprimirTextoFiscal("Vend:" + vendedor);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + NombreClienteLinea2 + Vendedor + Entidad Agrupadora
			case 0x00000036:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirTextoFiscal("Vend:" + vendedor);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Codigo + Vendedor + Entidad Agrupadora
			case 0x00000038:
				this.imprimirItemFiscalNulo("Cod.:" + codigoExterno);
				this.imprimirTextoFiscal("Vend:" + vendedor);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + Código + Vendedor + Entidad Agrupadora
			case 0x0000003A:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("Cod.:" + codigoExterno);
				this.imprimirTextoFiscal("Vend:" + vendedor);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			// Cliente + NombreClienteLinea2 + Código + Vendedor + Entidad Agrupadora
			case 0x0000003E:
				this.imprimirTextoFiscal("Clie:" + nombreClienteLinea1);
				this.imprimirItemFiscalNulo("     " + nombreClienteLinea2);
				this.imprimirTextoFiscal("Cod.:" + codigoExterno);
				this.imprimirTextoFiscal("Vend:" + vendedor);
				this.imprimirItemFiscalNulo("Agru:" + entAgrupadora);
				break;
			default: // Las demas combinaciones no imprimen nada
				break;
		}
		return true;
	}

	/**
	 * Imprime el vendedor en la factura
	 */
	public boolean imprimirVendedorFactura(String vendedor, String cajero) {
		logUnimplementedMethod();
		return true;
	}

	public BigDecimal getImporteFiscalMaximo(Operacion operacion) {
		// The limits come from the device that prints the operation's voucher, not from this
		// controller.
		Dispositivo dispositivo = operacion.getComprobante().getDispositivoImpresion();
		Long idTipoOperacion = operacion.getTipoOperacion().getId();

		// Ticket operation types use the ticket limit. Invoice types and credit and debit note
		// types use the invoice limit. Any other type gets zero.
		if (idTipoOperacion.equals(TipoOperacionBase.ID_VENTA_CON_TICKET_POS) || idTipoOperacion.equals(TipoOperacionBase.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS) ||
				idTipoOperacion.equals(TipoOperacionBase.ID_VENTA_CON_TICKET_TEMPORAL)) {
			return dispositivo.getImporteMaxTicket();
		} else if (idTipoOperacion.equals(TipoOperacionBase.ID_VENTA_CON_FACTURA_POS) || idTipoOperacion.equals(TipoOperacionBase.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS) ||
				idTipoOperacion.equals(TipoOperacionBase.ID_NOTA_DE_CREDITO_POS) || idTipoOperacion.equals(TipoOperacionBase.ID_VENTA_CON_FACTURA_POS_TEMPORAL) ||
				idTipoOperacion.equals(TipoOperacionBase.ID_NOTA_DE_CREDITO_POS_TEMPORAL) || idTipoOperacion.equals(TipoOperacionBase.ID_NOTA_DE_DEBITO)) {
			return dispositivo.getImporteMaxTicketFactura();
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Cantidad m&aacute;xima de unidades por l&iacute;nea.
	 */
	public BigDecimal getCantidadUnidadesPorLinea() {
		// The default allows 20 integer and 5 decimal digits. Subclasses with a device limit
		// override it.
		return new BigDecimal("99999999999999999999.99999");
	}

	public int getCantidadLineasPorComprobante() {
		return 999;
	}

	public abstract boolean getImprimeTicketFactura();

	public abstract boolean getImprimeNotaCredito();

	public abstract boolean getImprimeDocNoFiscalHomologado();

	public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal valorItemDescuento, String letraFactura) {
		// The invoice letter is ignored in this default. Subclasses that need it override this
		// overload.
		return imprimirItemDescuentoFactura(textoDescuento, valorItemDescuento);
	}

	public boolean imprimirDescuentoGeneralFactura(String textoDescuentoGral, Map<BigDecimal, BigDecimal> descuentoPorAlicuota, String imputacion, String letraFactura) {
		// The letter is dropped, and the three-argument abstract overload does the printing.
		return imprimirDescuentoGeneralFactura(textoDescuentoGral, descuentoPorAlicuota, imputacion);
	}

	public boolean imprimirItemDescuentoNotaCredito(String nombreDescuento, BigDecimal valorItemDescuento, String letraFactura) {
		// The letter is dropped, and the two-argument abstract overload does the printing.
		return imprimirItemDescuentoNotaCredito(nombreDescuento, valorItemDescuento);
	}

	public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal valorItemDescuento, BigDecimal alicuota, String letraFactura) {
		logUnimplementedMethod();
		// Logs the call and returns a fixed code instead of printing.
		return 99990123;
	}

	public boolean imprimirItemDescuentoNotaCredito(String textoDescuento, BigDecimal valorItemDescuento, BigDecimal alicuota, String letraFactura) {
		logUnimplementedMethod();
		return false;
	}

	public BigDecimal getDescuentoGeneralFactura(ItemValor descuentoGeneral, String letraFactura) {
		return descuentoGeneral.getDescuentoGeneral();
	}

	/**
	 * Imprimir Percepciones por impresoras fiscales.
	 */
	public boolean imprimirPercepciones(BigDecimal montoPercepcion) {
		logUnimplementedMethod();
		return false;
	}

	// Consumo Device 2 - Apertura Cupom

	/**
	 * Implementa apertura de un cup&oacute;n fiscal.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean abrirCupom() {
		// Opens a ticket for a final consumer with fixed data. abrir() is called first and its
		// result is not checked, so the value returned is that of abrirTicket.
		AbrirComprobante ac = new AbrirComprobante();

		// Datos de entrada fijos.
		ac.setPreparaDNFHFar("C");
		ac.setNroCUIT("20123456780");
		ac.setLetraDocumento("");
		ac.setRazonSocial("CONSUMIDOR FINAL");
		ac.setResponsabilidadIVA("C");
		ac.setDomicilioFiscal("Homeless");

		abrir();
		return abrirTicket(ac);
	}

	// Consumo Device 1 - Cancelamiento de Cupom

	/**
	 * Implementa cancelamiento de un cup&oacute;n fiscal.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean cancelarCupom() {
		// Cancels first, then closes the port. true is returned whatever both calls did.
		cancelar();
		cerrar();
		return true;
	}

	// Consumo Device 3 - Control y Coo

	@Override
	public int obterCOO() {
		return obtenerNumeroComprobanteActual();
	}

	// Consumo Device 4 - Validación de Item.

	/**
	 * Implementa impresi&oacute;n de un item(cupom).
	 *
	 * @param cupomValorModel
	 *            Item a imprimir.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean imprimirItem(ItemValor cupomValorModel) {
		return imprimirItemTicket(cupomValorModel.getDescription(), cupomValorModel.getCantidad(), cupomValorModel.getPrecioUnitario(), cupomValorModel.getAlicuota());
	}

	// Consumo Device 5 - Cancelación de Item.

	/**
	 * Implementa cancelamiento de un item(cupom).
	 *
	 * @param item
	 *            item a cancelar.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean cancelItem(ItemValor item) {
		logUnimplementedMethod();
		return false;
	}

	// Consumo Device 6 - Fin de Cupom.

	/**
	 * Implementa pago de un cup&oacute;n fiscal.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean efetuarPagamento(FormaPagamento formaPago, BigDecimal monto) {
		// aQuien is always 0 on this path.
		int aQuien = 0;
		return imprimirFormaDePagoTicket(formaPago.descricao(), monto, aQuien);
	}

	// Consumo Device 8 - Informacion de ECF

	/**
	 * Obtiene la informaci&oacute;n con relaci&oacute;n a la impresora fiscal.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public ImpressoraECF getInformacaoECF() {
		logUnimplementedMethod();
		return null;
	}

	// Consumo Device 9 - LeituraX

	/**
	 * Emite la lectura X.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirLeituraX() {
		logUnimplementedMethod();
		return false;
	}

	// Consumo Device 10 - ReduçãoZ

	/**
	 * Emite la reducci&oacute;n Z.
	 *
	 * @param fecha
	 *            Fecha a emitir.
	 * @param hora
	 *            Hora a emitir.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirReducaoZ(String fecha, String hora) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * MemoriaFiscalSimpl emitida por Calendar
	 *
	 * @param datIni
	 *            Fecha inicial a emitir.
	 * @param datFin
	 *            Fecha final a emitir.
	 * @param saidaArquivo
	 *            Salida a archivo.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirMemoriaFiscalSimplData(Calendar datIni, Calendar datFin, boolean saidaArquivo) {
		return false;
	}

	/**
	 * MemoriaFiscalSimpl emitida por CRZ
	 *
	 * @param datIni
	 *            Inicio a emitir.
	 * @param datFin
	 *            Fin a emitir.
	 * @param saidaArquivo
	 *            Salida a archivo.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirMemoriaFiscalSimplCRZ(String datIni, String datFin, boolean saidaArquivo) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * MemoriaFiscalComp emitida por Calendar
	 *
	 * @param datIni
	 *            Fecha inicial a emitir.
	 * @param datFin
	 *            Fecha final a emitir.
	 * @param saidaArquivo
	 *            Salida a archivo.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirMemoriaFiscalCompData(Calendar datIni, Calendar datFin, boolean saidaArquivo) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * MemoriaFiscalComp emitida por CRZ
	 *
	 * @param datIni
	 *            Inicio a emitir.
	 * @param datFin
	 *            Fin a emitir.
	 * @param saidaArquivo
	 *            Salida a archivo.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirMemoriaFiscalCompCRZ(String datIni, String datFin, boolean saidaArquivo) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Meio Pagamento
	 *
	 * @param params
	 *            Par&aacute;metros.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirMeioPagamento(String params) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Movimento por ECF
	 *
	 * @param datIni
	 *            Fecha inicial a emitir.
	 * @param datFin
	 *            Fecha final a emitir.
	 * @param datosImpresoraFiscal
	 *            datos de la impresora fiscal.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean emitirMovimentPorECF(String datIni, String datFin, ECFModel datosImpresoraFiscal) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Confparam PAF
	 *
	 * @param params
	 *            Par&aacute;metros.
	 * @return
	 */
	@Override
	public boolean emitirConfParamsPAF(String params) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Arquivo MFD
	 *
	 * @param datIni
	 *            Inicio a emitir.
	 * @param datFin
	 *            Fin a emitir.
	 * @param tipo
	 *            Tipo.
	 * @return
	 */
	@Override
	public boolean gerarArquivoMFD(String datIni, String datFin, boolean tipo) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Espelho MFD
	 *
	 * @param datIni
	 *            Inicio a emitir.
	 * @param datFin
	 *            Fin a emitir.
	 * @param tipo
	 *            Tipo.
	 * @return
	 */
	@Override
	public boolean gerarEspelhoMFD(String datIni, String datFin, boolean tipo) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * GerarArqTITP
	 *
	 * @param params
	 *            Par&aacute;metros.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean gerarArqTITP(String params) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Generar ventas por per&iacute;odo.
	 *
	 * @param datIni
	 *            Fecha inicial a emitir.
	 * @param datFin
	 *            Fecha final a emitir.
	 * @param tipoRelatorio
	 *            Tipo de relatorio a emitir.
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean gerarVendasPorPeriodo(String datIni, String datFin, EnumTipoRelatorio tipoRelatorio) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Imprime pre venda
	 *
	 * @param comprovante
	 * @param customer
	 * @return
	 */
	@Override
	public boolean imprimirPrevenda(Valor comprovante, Cliente customer) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Total Cupom
	 *
	 * @param tipo
	 * @param valor
	 * @return
	 */
	@Override
	public boolean totalizarCupom(String tipo, BigDecimal valor) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Abre CCD
	 *
	 * @param formaPagamento
	 *            forma de Pagamento.
	 * @param quantidadeParcela
	 * @param valorTotal
	 * @param coo
	 * @return
	 */
	@Override
	public boolean abrirCCD(FormaPagamento formaPagamento, int quantidadeParcela, BigDecimal valorTotal, String coo) {
		logUnimplementedMethod();
		return false;
	}

	/**
	 * Reimprime CCD
	 *
	 * @param texto
	 * @return
	 */
	@Override
	public boolean reimprimirCCD(String texto) {
		logUnimplementedMethod();
		return false;
	}

	@Override
	public boolean imprimirTextoCCD(String pszTexto) {
		logUnimplementedMethod();
		return false;
	}

	@Override
	public boolean encerrarCCD() {
		logUnimplementedMethod();
		return false;
	}

	@Override
	public boolean encerrarCupom(String md5ts, String idPrevenda, Campanha campanha) {
		// Closes the port and always returns true.
		cerrar();
		return true;
	}

	@Override
	public boolean emitirIdentificacaoPAF(IdentificacaoPAFECF identificacaoPAFECF, List<ImpressoraECF> printers) {
		logUnimplementedMethod();
		return false;
	}

	public int obtenerNumeroComprobanteActual(Long tipoComprobante, String letraComprobante) {
		logUnimplementedMethod();
		return 0;
	}

	public int obtenerNumeroComprobanteActual() {
		logUnimplementedMethod();
		return 0;
	}

	/**
	 * Chequea el Estado de la Impresora.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	@Override
	public boolean consultarStatus() {
		// A null status from chequearEstado counts as not ready.
		StatusResponse statusResponse = this.chequearEstado();
		if (statusResponse == null) {
			return false;
		}
		return this.getValidadorFiscal().verificarEstado(statusResponse.getEstadoImpresora(), statusResponse.getEstadoFiscal());
	}

	/**
	 * Cancela un comprobante abierto.
	 *
	 * @return Respuesta por parte de la impresora fiscal.
	 */
	public boolean cancelarComprobanteAbierto() {
		logUnimplementedMethod();
		return false;
	}

	private void logUnimplementedMethod() {
		// The current stack trace is appended, so the log shows which subclass method and caller
		// reached the default.
		logger.error("¡Método no implementado! Implementar en la subclase correspondiente. " + Arrays.asList(Thread.currentThread().getStackTrace()));
	}

	@Override
	public boolean consultarEstadoECF(EstadoECF estadoECF) {
		return false;
	}

	@Override
	public PafEcfRegistro obterPafEcfRegistro() {
		return null;
	}

	@Override
	public boolean gerarArquivoMF(String datIni, String datFin, boolean isCRZ) {
		return false;
	}

	// Utiles

	/**
	 * Reemplaza los caracteres no imprimibles por caracteres imprimibles y trunca el texto al ancho fiscal.
	 *
	 * @param string
	 *            la cadena de caracteres a convertir.
	 * @return la cadena de caracteres convertida.
	 */
	public String fixStringIF(String string) {
		int i;
		StringBuilder s = new StringBuilder();

		// Every character goes through reemplazaAscii, and the result is then cut to
		// getCantidadCaracteresTextoFiscal(). Callers that pass header or trailer text through
		// here also get the fiscal width. A null string throws.
		for (i = 0; i <= string.length() - 1; i++) {
			s.append(reemplazaAscii((string.substring(i, i + 1).charAt(0))));
		}
		string = s.toString();

		return obtTextoFiscal(string);
	}

	/**
	 * Reemplaza los caracteres no imprimibles por caracteres imprimibles y trunca el texto al ancho de header trailer.
	 *
	 * @param texto
	 *            la cadena de caracteres a convertir.
	 * @return la cadena de caracteres convertida.
	 */
	protected String fixStringHeaderTrailer(String texto) {
		int i;
		StringBuilder s = new StringBuilder();

		// Same mapping as fixStringIF, but the cut is at the header and trailer width. A null text
		// throws.
		for (i = 0; i <= texto.length() - 1; i++) {
			s.append(reemplazaAscii((texto.substring(i, i + 1).charAt(0))));
		}
		texto = s.toString();

		return obtTextoHeaderTrailer(texto);
	}

	/**
	 * Reemplaza un ascii por otro caracter.
	 *
	 * @param caracter
	 *            el caracter a reemplazar.
	 * @return el caracter a imprimir.
	 */
	public char reemplazaAscii(char caracter) {
		// Printable ASCII 32 to 126, DEL (127) and the three character markers are returned
		// unchanged. Keeping 127 lets the placeholder from fixStringVacio survive. Accented
		// Spanish vowels, ñ, Ñ and the degree sign are compared by their Unicode code points,
		// which equal Latin-1, and mapped to plain letters or '#'.
		int ascii = caracter;

		// Los caracteres de imprimibles no necesitan reemplazar ascii.
		if ((ascii == 127) || (ascii >= 32 && ascii <= 126) || (caracter == CHARACTER_DOBLEALTO.charAt(0)) || (caracter == CHARACTER_EXPANDIDO.charAt(0)) || (caracter == CHARACTER_NORMAL.charAt(0))) {
			// NO se debe reemplazar
		} else if (ascii == 225) { // á
			caracter = 'a';
		} else if (ascii == 233) { // é
			caracter = 'e';
		} else if (ascii == 237) { // í
			caracter = 'i';
		} else if (ascii == 243) { // ó
			caracter = 'o';
		} else if (ascii == 250) { // ú
			caracter = 'u';
		} else if (ascii == 241) { // ñ
			caracter = 'n';
		} else if (ascii == 193) { // Á
			caracter = 'A';
		} else if (ascii == 201) { // É
			caracter = 'E';
		} else if (ascii == 205) { // Í
			caracter = 'I';
		} else if (ascii == 211) { // Ó
			caracter = 'O';
		} else if (ascii == 218) { // Ú
			caracter = 'U';
		} else if (ascii == 209) { // Ñ
			caracter = 'N';
		} else if (ascii == 176) { // °
			caracter = '#';
		} else {
			// Everything not listed above, including tabs, line breaks and ü, becomes a space.
			caracter = ' ';
		}

		return caracter;
	}

	/**
	 * Dada una cadena y un patr&oacute;n, filtra la cadena.
	 *
	 * @param cadena
	 *            la cadena a filtrar.
	 * @param filtro
	 *            el patr&oacute;n para el filtrado.
	 * @return la cadena filtrada.
	 */
	public String obtenerCadenaFiltrada(String cadena, String filtro) {
		Pattern patron = Pattern.compile(filtro);
		StringBuilder sb = new StringBuilder();
		// split drops trailing empty pieces, and joining the rest yields the input with every
		// match removed. The pattern is compiled again on every call.
		String[] items = patron.split(cadena);
		for (String s : items) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Quita letras, espacios y signos de la cadena, dejando los d&iacute;gitos.
	 *
	 * @param cadena
	 *            la cadena de la que se quiere obtener el n&uacute;mero.
	 * @return
	 */
	public String getNumberFromString(String cadena) {
		// Removes ASCII letters, characters from á to ú and from Á to Ú in Unicode order, ASCII 32
		// to 47 (space to '/'), 58 to 64 (':' to '@'), brackets, braces and '|'. Digits are kept,
		// and so are characters the pattern does not name, such as '_' or '~'. Example: "AB
		// 12-34/5" gives "12345".
		String filtro = "[A-Z]|[a-z]|[á-ú]|[Á-Ú]|[ -/]|[:-@]|\\[|\\]|\\{|\\}|\\|";
		return obtenerCadenaFiltrada(cadena, filtro);
	}

	public boolean imprimirCliente(AbrirComprobante ac) {
		return false;
	}

	// Impresion No Fiscal Farmacia

	/**
	 * M&eacute;todo correspondiente a la implementaci&oacute;n de DNFH Farmacia.
	 *
	 * @param nroInterno
	 *            N&uacute;mero interno.
	 * @return Respuesta de impresora fiscal.
	 */
	public boolean abrirDNFHFarmacia(String nroInterno) {
		return false;
	}

	public boolean cerrarDocNoFiscalHomologadoFarmacia(int cantidadCopias) {
		return false;
	}

	public boolean imprimirDocNoFiscalHomologadoInfo(int tipo, String texto, int cantidad) {
		return false;
	}

	public boolean imprimirDocNoFiscalHomologadoInfo(int tipo, String texto, String cantidad) {
		return false;
	}

	public boolean imprimirDocNoFiscalHomologadoSign(String imprime) {
		return false;
	}

	/**
	 * Configura encabezado y pie del DNFH Farmacia.
	 */
	public void configurarHeaderTrailerDNFHDFarmacia(Operacion operacion) {
	}

	public boolean imprimirObrasSocialesDNFHFarmacia(Operacion operacion) {
		return false;
	}

	public boolean imprimirObrasSocialesDNFHFarmacia(String obraSocial, String coSeguro) {
		return false;
	}

	/**
	 * Imprimir Firma del Afiliado.
	 */
	public void imprimirFirmaAfiliadoDNFHFarmacia(Operacion operacion) {
	}

	public boolean getImprimeDocNoFiscalHomologadoFarmacia() {
		return false;
	}

	/**
	 * Imprime un item de DNFH Farmacia
	 */
	public boolean imprimirItemDNFHFarmacia(ItemReceta itemReceta) {
		return false;
	}

	public boolean imprimirSubtotalDNFHFarmacia(String titulo, BigDecimal subtotalBruto) {
		return false;
	}

	public boolean imprimirDescuentosDNFHFarmacia(String titulo, BigDecimal subtotalBruto, BigDecimal totalImporteAbonar) {
		return false;
	}

	public boolean imprimirImporteSinIVADNFHFarmacia(String titulo, BigDecimal totalImporteAbonar) {
		return false;
	}

	public boolean imprimirImporteDNFHFarmacia(String titulo, BigDecimal totalImporteAbonar) {
		return false;
	}

	public boolean imprimirPagoDNFHFarmacia(String descripcion, BigDecimal importe) {
		return false;
	}

	public boolean imprimirAfiliadoDNFHFarmacia(String titulo, String nroAfiliado) {
		return false;
	}

	public boolean imprimirVencimientoDNFHFarmacia(String titulo, String fechaVencimiento) {
		return false;
	}

	public boolean imprimirEstablecimientoDNFHFarmacia(String titulo, String nroEstablecimiento) {
		return false;
	}

	public boolean imprimirNroCuponDNFHFarmacia(String titulo, String nroComprobante) {
		return false;
	}

	public boolean imprimirDNFHFarmacia(String nombreOSP, String coseguro1, String coseguro2, String coseguro3, String numeroAfiliado, String nombreAfiliado,
			String fechaVencimiento, String domicilioVendedor, String domicilioVendedorLinea2, String establecimiento, String nroInterno, String nota, String notalinea2,
			String domicilio, String documento, String firma, String aclaracion, String telefono) {
		return false;
	}

	/**
	 * Obtiene el texto del vendedor para la factura.
	 *
	 * @param vendedor
	 *            Nombre del vendedor a imprimir.
	 * @return Texto del vendedor.
	 */
	public String obtenerVendedorFactura(String vendedor) {
		return "";
	}

	/**
	 * Obtiene el texto de vendedor y cajero para la factura.
	 *
	 * @param vendedor
	 *            Nombre del vendedor a imprimir.
	 * @param cajero
	 *            Nombre del cajero a imprimir.
	 * @return Texto de vendedor y cajero.
	 */
	public String obtenerVendedorFactura(String vendedor, String cajero) {
		return "";
	}

	/**
	 * Imprime el precio final del item.
	 *
	 * @param vlrCant
	 *            Texto a imprimir.
	 */
	public void imprimirPrecioFinalItemFactura(String vlrCant) {
		imprimirTextoFiscalFactura(vlrCant, "", "", "");
	}

	public boolean getImprimeSubTotalTicketFactura() {
		return true;
	}

	public void imprimirEntidadesFactura(String entidadAgrupadora, String nombreVendedor, String codigoVendedor) {
		imprimirTextoFiscalFactura(entidadAgrupadora, nombreVendedor, codigoVendedor, "");
	}

	/**
	 * Abre un Documento No Fiscal Homologado.
	 *
	 * @param ac
	 *            Datos del comprobante.
	 * @param nroInterno
	 *            N&uacute;mero interno.
	 * @param tipoDocumento
	 *            Tipo de documento.
	 * @return
	 */
	public boolean abrirDNFH(AbrirComprobante ac, String nroInterno, String tipoDocumento) {
		return false;
	}

	// Impresion No Fiscal Recibo

	public boolean getImprimeDocNoFiscalHomologadoRecibo() {
		return false;
	}

	public boolean cerrarDocNoFiscalHomologadoRecibo(int cantidadCopias) {
		return false;
	}

	public boolean imprimirConceptoDNFHRecibo(String concepto) {
		return false;
	}

	// Impresion No Fiscal Presupuesto

	public boolean getImprimeDocNoFiscalHomologadoPresupuesto() {
		return false;
	}

	public boolean cerrarDocNoFiscalHomologadoPresupuesto(int cantidadCopias) {
		return false;
	}

	public String getCodigoPresupuesto() {
		return null;
	}

	/**
	 * Imprimir el Concepto en presupuestos farmacias.
	 *
	 * @param linea
	 */
	public boolean imprimirConceptoDNFHPresupuesto(String linea) {
		return false;
	}

	// Impresion No Fiscal Remito

	public String getCodigoRemito() {
		return null;
	}

	public boolean getImprimeDocNoFiscalHomologadoRemito() {
		return false;
	}

	// Diferentes trabajos Item/Venta/Comprobante

	/**
	 * Obtiene la cadena de presupuesto de un item de la Factura.
	 *
	 * @param itemFactura
	 *            Item de la factura.
	 * @param alicuotaIva
	 *            Al&iacute;cuota de IVA.
	 * @return Cadena del &iacute;tem.
	 */
	public String obtenerConceptoPresupuesto(ItemFactura itemFactura, BigDecimal alicuotaIva) {
		return null;
	}

	public String obtenerItemDescuentoTicket(String textoDescuento, BigDecimal descuentoItem, BigDecimal alicuotaIva) {
		return null;
	}

	public String obtenerLineaPresupuesto(String descripcion, BigDecimal importe) {
		return null;
	}

	/**
	 * Obtiene el texto de presupuesto.
	 *
	 * @param text
	 *            Texto a mostrar.
	 * @return El texto a mostrar.
	 */
	public String obtenerTextoPresupuesto(String text) {
		return null;
	}

	public boolean imprimirConceptoDNFHRemito(String producto, String codigoLinea) {
		return false;
	}

	public boolean imprimirConceptoDNFHRemito(String remito) {
		return false;
	}

	public boolean imprimirConceptoDNFHRemito(ItemValor item) {
		return false;
	}

	public boolean cerrarDocNoFiscalHomologadoRemito(int cantidadCopias, String cod, String nombre, StringBuilder nroRemito) {
		return false;
	}

	public String obtenerTextoRemito(String texto) {
		return null;
	}

	public String getNombreProductoFactura(ItemFactura itemFactura) {
		return itemFactura.getNombreCortoImprimible();
	}

	public String setInicializar() {
		return "";
	}

	public String setNormalizar() {
		return "";
	}

	public String setNegrita(Object text) {
		return "";
	}

	public String resetNegrita() {
		return "";
	}

	public String setCursiva(Object text) {
		return "";
	}

	public String resetCursiva() {
		return "";
	}

	public String setSubrayado(Object text) {
		return "";
	}

	public String resetSubrayado() {
		return "";
	}

	public String setCondensado(Object text) {
		return "";
	}

	public String resetCondensado() {
		return "";
	}

	public String setTextoDobleAncho(Object text) {
		return "";
	}

	public String resetTextoDobleAncho() {
		return "";
	}

	public String setTextoDobleAlto(Object text) {
		return "";
	}

	public String resetTextoDobleAlto() {
		return "";
	}

	public String setCortePapel() {
		return "";
	}

	public String setCorteTotalPapel() {
		return "";
	}

	@Deprecated
	public String setCodigoBarras(Object mensaje) {
		return "";
	}

	@Deprecated
	public String resetCodigoBarras() {
		return "";
	}

	public boolean hayDatos(Object dato) {
		// Returns true only for a String that holds at least one character other than '\n' or
		// '\r'; spaces count as data. null, an empty string, a string of only line breaks, and any
		// non-String object all give false.
		if (dato == null) {
			return false;
		}

		if (dato instanceof String) {
			String datoS = dato.toString();
			for (int i = 0; i <= datoS.length() - 1; i++) {
				String c = datoS.substring(i, i + 1);
				if (!c.equals("\n") && !c.equals("\r")) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public boolean imprimirLineaDNFHRemito(String remito) {
		return this.imprimirConceptoDNFHRemito(remito);
	}

	public void imprimirItemDNFHRemito(ItemValor item) {
		this.imprimirConceptoDNFHRemito(item);
	}

	public boolean reeimprimirComprobante(int cantComprobantes) {
		return false;
	}

	public boolean reimprimeComprobantes() {
		return false;
	}

	public boolean setearCantidadComprobantes(int cantComprobantes) {
		return false;
	}

	public void setearTipoComprobante(String letraFactura) {
	}

	/**
	 * Obtiene el formato del c&oacute;digo de barra para el c&oacute;digo.
	 *
	 * @param tipoBarraCodigo
	 *            Tipo de c&oacute;digo de barra para el c&oacute;digo.
	 * @return Formato del c&oacute;digo de barra en sus diferentes variantes.
	 */
	public String getFormatoCodBar(String tipoBarraCodigo) {
		String formatoCodBarraC = "0";

		// These are substring matches tried in this order, so a type containing several codes
		// takes the first listed; "13" gives the EAN13 format. The lengths 12, 11 and 7 are the
		// EAN-13, UPC-A and EAN-8 digit counts without the check digit. A type that matches none,
		// or is null, gives "0".
		if (StringUtils.containsIgnoreCase(tipoBarraCodigo, EAN13)) {
			formatoCodBarraC = "000000000000";
		} else if (StringUtils.containsIgnoreCase(tipoBarraCodigo, UPCA)) {
			formatoCodBarraC = "00000000000";
		} else if (StringUtils.containsIgnoreCase(tipoBarraCodigo, ETS2OF5)) {
			formatoCodBarraC = "00000000";
		} else if (StringUtils.containsIgnoreCase(tipoBarraCodigo, EAN8)) {
			formatoCodBarraC = "0000000";
		}
		return formatoCodBarraC;
	}

	/**
	 * Borra el c&oacute;digo de barra.
	 *
	 * @param tipoBarraCodigo
	 *            Tipo de barra para el c&oacute;digo.
	 * @return {@code true} si el c&oacute;digo pudo ser borrado, {@code false} en caso contrario.
	 */
	public boolean borrarCodigoBarras(String tipoBarraCodigo) {
		return false;
	}

	/**
	 * Carga el c&oacute;digo de barra en la impresora.
	 *
	 * @param tipoBarraCodigo
	 *            Tipo de barra para el c&oacute;digo.
	 * @param codigoBarra
	 *            C&oacute;digo a cargar.
	 * @return {@code true} si el c&oacute;digo pudo ser cargado, {@code false} en caso contrario.
	 */
	public boolean cargarCodigoBarras(String tipoBarraCodigo, Object codigoBarra) {
		return false;
	}

	/**
	 * Descuento de promoci&oacute;n del item de convenio.
	 *
	 * @param itemConvenio
	 *            Item del convenio.
	 * @return El descuento del afiliado.
	 */
	public BigDecimal getDescuentoPromocionFactura(ItemConvenio itemConvenio) {
		return itemConvenio.getDescuentoAfiliado();
	}

	/**
	 * Se arma el reporte a informar a la AFIP.
	 *
	 * @param imp
	 *            Impresi&oacute;n.
	 * @param valor
	 *            Operaci&oacute;n valor.
	 * @param z
	 *            Cierre.
	 *
	 * @return Respuesta de impresora fiscal.
	 */
	public boolean armarInformeAfip(Impresion imp, OperacionValor valor, Cierre z) {
		return false;
	}

	/**
	 * Se arma el reporte a informar a la AFIP.
	 *
	 * @param imp
	 *            Impresi&oacute;n.
	 * @param tipoCierre
	 *            Tipo de cierre.
	 * @param global
	 *            Rango de datos.
	 * @param fechaDesde
	 *            fecha Inicial.
	 * @param fechaHasta
	 *            fecha Final.
	 * @param cierreDesde
	 *            Cierre Inicial.
	 * @param cierreHasta
	 *            Cierre Final.
	 *
	 * @return Respuesta de impresora fiscal.
	 */
	public CierreFiscal armarInformeAfip(Impresion imp, String tipoCierre, boolean global, Calendar fechaDesde, Calendar fechaHasta, int cierreDesde, int cierreHasta) {
		return null;
	}

	/**
	 * Imprime un item de descuento usando la letra de la factura.
	 *
	 * @param textoDescuento
	 *            Texto del Descuento.
	 * @param montoItem
	 *            Monto de cada item.
	 * @param montoAlicuota
	 *            IVA del item.
	 * @param factura
	 *            Factura de venta.
	 *
	 * @see #imprimirItemDescuentoFactura(String, BigDecimal, String)
	 * @return
	 */
	public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal montoItem, BigDecimal montoAlicuota, FacturaVenta factura) {
		// Only the invoice letter is taken from the factura. The per-item IVA amount is not
		// forwarded by this overload.
		return imprimirItemDescuentoFactura(textoDescuento, montoItem, factura.getLetraFactura());
	}

	/**
	 * Imprime el descuento general de una Nota de Cr&eacute;dito.
	 *
	 * @param textoDescuento
	 *            Texto del Descuento.
	 * @param descuentoPorAlicuota
	 *            Montos del Descuento por al&iacute;cuota.
	 * @param formaPago
	 *            Imputaci&oacute;n.
	 * @param letraFactura
	 *            Letra del comprobante.
	 *
	 * @see #imprimirDescuentoGeneralFactura(String, Map, String, String)
	 * @return
	 */
	public boolean imprimirDescuentoGeneralNotaCredito(String textoDescuento, Map<BigDecimal, BigDecimal> descuentoPorAlicuota, String formaPago, String letraFactura) {
		// Credit notes reuse the invoice general discount path, with the letter passed along.
		return imprimirDescuentoGeneralFactura(textoDescuento, descuentoPorAlicuota, formaPago, letraFactura);
	}

	/**
	 * Imprime un item de descuento usando la letra de la Nota de Cr&eacute;dito.
	 *
	 * @param textoDescuento
	 * @param montoItem
	 * @param montoAlicuota
	 * @param notaCredito
	 *
	 * @see #imprimirItemDescuentoFactura(String, BigDecimal, String)
	 * @return
	 */
	public int imprimirItemDescuentoFactura(String textoDescuento, BigDecimal montoItem, BigDecimal montoAlicuota, NotaCreditoCliente notaCredito) {
		return imprimirItemDescuentoFactura(textoDescuento, montoItem, notaCredito.getLetraFactura());
	}

	/**
	 * Obtiene el header de recetas.
	 *
	 * @param recetas
	 *            Recetas de Items.
	 * @return Las l&iacute;neas de header de las recetas.
	 */
	public List<String> configurarHeaderRecetas(List<Receta> recetas) {
		List<String> headers = new ArrayList<String>();

		if (recetas != null) {
			for (Receta receta : recetas) {

				// For each recipe the entity line comes before that recipe's affiliate line, so
				// the headers for several recipes are interleaved recipe by recipe. The entity
				// line is added only when an entity is set. The affiliate line is added when the
				// number or the name is not blank.
				if (receta.getEntidad() != null) {
					headers.add(this.obtenerEntidadRecetaFecha(receta));
				}

				if (StringUtils.isNotBlank(receta.getNumeroAfiliado()) || StringUtils.isNotBlank(receta.getNombreAfiliado())) {
					headers.add(this.obtenerAfiliado(receta));
				}
			}
		}
		return headers;
	}

	/**
	 * Obtiene el trailer de recetas.
	 *
	 * @param recetas
	 *            Recetas de Items.
	 * @return Las l&iacute;neas de trailer de las recetas.
	 */
	private List<String> configurarTrailerRecetas(List<Receta> recetas) {
		List<String> trailers = new ArrayList<String>();

		if (recetas != null) {
			for (Receta receta : recetas) {
				// Adds one authorization line for each recipe that has an authorization number.
				// Recipes without one add nothing.
				if (receta.getNumeroAutorizacion() != null) {
					trailers.add(this.obtenerValidacion(receta));
				}
			}
		}
		return trailers;
	}

	/**
	 * Imprime el header de coseguro.
	 *
	 * @param recetas
	 *            Recetas de Items.
	 */
	public void imprimirHeaderRecetaCoseguro(List<Receta> recetas) {
	}

	// Imagen

	/**
	 * Devuelve un texto con el modelo fiscal de la impresora.
	 *
	 * @return String con el modelo fiscal.
	 */
	public String obtenerModeloFiscal() {
		return null;
	}

	public String setLogo1() {
		return null;
	}

	public String setLogo2() {
		return null;
	}

	public String setLogo3() {
		return null;
	}

	public String setLogo4() {
		return null;
	}

	public String setLogo5() {
		return null;
	}

	public String setImprimirLogo1() {
		return null;
	}

	public String setImprimirLogo2() {
		return null;
	}

	public String setImprimirLogo3() {
		return null;
	}

	public String setImprimirLogo4() {
		return null;
	}

	public String setImprimirLogo5() {
		return null;
	}

	public String setImprimirQrAfip() {
		return null;
	}

	public String setImprimirCodigoBarras1(Object valor) {
		return null;
	}

	public String resetImprimirCodigoBarras1() {
		return null;
	}

	public String setImprimirCodigoBarras2(Object valor) {
		return null;
	}

	public String resetImprimirCodigoBarras2() {
		return null;
	}

	public String setImprimirCodigoBarras3(Object valor) {
		return null;
	}

	public String resetImprimirCodigoBarras3() {
		return null;
	}

	public String setImprimirCodigoBarras4(Object valor) {
		return null;
	}

	public String resetImprimirCodigoBarras4() {
		return null;
	}

	public String setImprimirCodigoBarras5(Object valor) {
		return null;
	}

	public String resetImprimirCodigoBarras5() {
		return null;
	}

	public String setImprimirCodigoBarras6(Object valor) {
		return null;
	}

	public String resetImprimirCodigoBarras6() {
		return null;
	}

	public String setImprimirCodigoBarras1(Object valor, String alignment) {
		return null;
	}

	public String setImprimirCodigoBarras2(Object valor, String alignment) {
		return null;
	}

	public String setImprimirCodigoBarras3(Object valor, String alignment) {
		return null;
	}

	public String setImprimirCodigoBarras4(Object valor, String alignment) {
		return null;
	}

	public String setImprimirCodigoBarras5(Object valor, String alignment) {
		return null;
	}

	public String setImprimirCodigoBarras6(Object valor, String alignment) {
		return null;
	}

	/**
	 * Realiza la impresi&oacute;n de las percepciones.
	 *
	 * @param m
	 *            Monto de las percepciones.
	 * @return La respuesta de la impresora fiscal.
	 */
	public boolean imprimirPercepcionesNC(BigDecimal m) {

		// Credit notes use the same perception printing as other vouchers.
		return imprimirPercepciones(m);
	}

	/**
	 * Obtiene los Header y Trailers para cada Impresora Fiscal.
	 *
	 * @param recetas
	 *            Recetas de Item.
	 * @param bonos
	 *            Puntajes.
	 * @param datosImprimibles
	 *            Datos Complementarios a Imprimir.
	 * @param totalImporteAbonar
	 * @param totalSaldoActualCtaCte
	 * @param totalImpuestos
	 */
	public void configurarHeaderTrailer(List<Receta> recetas, List<Bono> bonos, List<String> datosImprimibles, BigDecimal totalImporteAbonar, BigDecimal totalSaldoActualCtaCte,
			BigDecimal totalImpuestos) {
	}

	/**
	 * Imprime en el ticket el Régimen de Transparencia Fiscal al Consumidor.
	 *
	 * @param impuestos
	 *            Lista con los montos. El primer elemento corresponde al IVA, y el segundo a los otros
	 *            Tributos.
	 */
	public void configurarRGTransparenciaFiscal(List<BigDecimal> impuestos, List<String> rgTranspFiscal) {
		// An empty list adds nothing. Otherwise impuestos needs at least two elements, IVA first
		// and other taxes second. The block is framed by two dashed lines of the header and
		// trailer width.
		if (!impuestos.isEmpty()) {
			int ancho = getCantidadCaracteresHeaderTrailer();
			rgTranspFiscal.add(StringUtils.repeat("-", ancho));
			// The short title is 39 characters and fits a 40-column width. Any other width gets
			// the 45-character title.
			if (ancho == 40)
				rgTranspFiscal.add("REG. TRANSPARENCIA FISCAL AL CONSUMIDOR");
			else
				rgTranspFiscal.add("REGIMEN DE TRANSPARENCIA FISCAL AL CONSUMIDOR");

			// Separators follow the default locale, and the "0" before the decimal point keeps a
			// leading zero, so 0.5 prints as "0.50".
			DecimalFormat formato = new DecimalFormat("###,##0.00");
			// 1. Impuesto
			String impuesto = formato.format(impuestos.get(0));
			StringBuilder texto = new StringBuilder();
			// el importe ocupa 12 caracteres: "$ " y 10 de ancho
			texto.append(StringUtils.rightPad("IVA Contenido", ancho - 12, " "));
			// A label padded to width - 12, then "$ ", then a 10-column right-aligned amount fill
			// exactly the width. Example at 40: 28 + 2 + 10 = 40, with 1234.56 shown as "
			// 1,234.56" under an English locale. Amounts longer than 10 characters are not cut, so
			// they make the line wider.
			texto.append("$ ");
			texto.append(StringUtils.leftPad(impuesto, 10, " "));
			rgTranspFiscal.add(texto.toString());
			// 2. Otros Tributos
			impuesto = formato.format(impuestos.get(1));
			texto = new StringBuilder();
			texto.append(StringUtils.rightPad("Otros tributos nacionales", ancho - 12, " "));
			texto.append("$ ");
			texto.append(StringUtils.leftPad(impuesto, 10, " "));
			rgTranspFiscal.add(texto.toString());

			rgTranspFiscal.add(StringUtils.repeat("-", ancho));
		}
	}
}
