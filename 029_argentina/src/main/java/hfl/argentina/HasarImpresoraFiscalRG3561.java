/*
 * Drives a fiscal printer through the single container in hdc. Each public command method passes
 * its arguments to comando, which writes them as name/value fields, sends them, polls while the
 * printer is busy and then refreshes the status bits. The methods that return data then wrap that
 * same container in a Respuesta class. Those classes extend Campos, which copies the named answer
 * fields when it is built and converts them on demand to int, long, double, Date or an enum
 * constant. A response must therefore be built right after its own command, before another call
 * reuses the container.
 */
package hfl.argentina;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Impresora fiscal Hasar de segunda generacion (RG 3561). Cada metodo arma un comando XML con
 * HasarDataContainer (raiz con el nombre del comando, un elemento por parametro), lo envia por
 * HTTP a la impresora y lee la respuesta. Si la impresora responde ControladorOcupado se consulta
 * el estado de espera hasta tener la respuesta. Despues de cada comando se leen los bits de
 * estado (elementos Fiscal e Impresora dentro de Estado) y se avisa a los listeners de impresora.
 * Los valores de las enumeraciones viajan en CamelCase (TIQUE_FACTURA_B es TiqueFacturaB), las
 * fechas como yyMMdd y las horas como HHmmss.
 */
public class HasarImpresoraFiscalRG3561 {

	/**
	 * Constant names here are not sent as written: valor turns them into CamelCase for the wire,
	 * and constante uses the same conversion to read them back, so renaming a constant changes
	 * both the text sent and the text accepted.
	 */
	public enum CompresionDeInformacion { COMPRIME }
	public enum CondicionesIVA { EXENTO, GRAVADO }
	public enum EstadosFiscales { EN_JORNADA_FISCAL, INICIO_JORNADA_FISCAL }
	public enum IdentificadorBloque { BLOQUE_FINAL }
	public enum ImpresionCodigoDeBarras { IMPRIME_CODIGO }
	public enum ImpresionNumeroCodigoDeBarras { IMPRIME_NUMEROS_CODIGO }
	public enum ImpresionSubtotal { IMPRIME_SUBTOTAL }
	public enum ModosDeDisplay { DISPLAY_NO }
	public enum ModosDeImpuestosInternos { II_VARIABLE_PORCENTUAL }
	public enum ModosDeMonto { MODO_SUMA_MONTO }
	public enum ModosDePago { PAGAR }
	public enum ModosDePrecio { MODO_PRECIO_BASE, MODO_PRECIO_TOTAL }
	public enum TipoReporte { REPORTE_X, REPORTE_Z }
	public enum TipoReporteAuditoria { REPORTE_AUDITORIA_DISCRIMINADO, REPORTE_AUDITORIA_GLOBAL }
	public enum TipoReporteZ { REPORTE_Z_FECHA, REPORTE_Z_NUMERO }
	/**
	 * This enum is used both to send CodigoComprobante and to read it back in
	 * RegistroDF.getCodigoComprobante.
	 */
	public enum TiposComprobante {
		DETALLE_DE_VENTAS, FACTURA_A, FACTURA_B, FACTURA_C, FACTURA_M, GENERICO,
		NOTA_DE_CREDITO_A, NOTA_DE_CREDITO_B, NOTA_DE_CREDITO_C, NOTA_DE_CREDITO_M,
		NOTA_DE_DEBITO_A, NOTA_DE_DEBITO_B, NOTA_DE_DEBITO_C, NOTA_DE_DEBITO_M, REMITO_R, TIQUE,
		TIQUE_FACTURA_A, TIQUE_FACTURA_B, TIQUE_FACTURA_C, TIQUE_FACTURA_M
	}
	public enum TiposDeAjustes { AJUSTE_POS }
	public enum TiposDeCodigoDeBarras { CODIGO_TIPO_EAN13, CODIGO_TIPO_EAN8, CODIGO_TIPO_I2OF5, CODIGO_TIPO_UPCA }
	public enum TiposDeDocumentoCliente { TIPO_CI, TIPO_CUIL, TIPO_CUIT, TIPO_DNI, TIPO_LC, TIPO_LE, TIPO_NINGUNO, TIPO_PASAPORTE }
	public enum TiposDeEstacion { ESTACION_TICKET }
	public enum TiposDeOperacionesGlobalesIVA { BONIFICACION_IVA }
	public enum TiposDeRegistroInforme { REGISTRO_FINAL }
	public enum TiposDeResponsabilidadesCliente {
		CONSUMIDOR_FINAL, EVENTUAL, MONOTRIBUTO, NO_CATEGORIZADO, RESPONSABLE_EXENTO, RESPONSABLE_INSCRIPTO
	}
	public enum TiposPago { CUENTA_CORRIENTE, EFECTIVO, OTROS_MEDIOS_PAGO }
	public enum TiposReporteAFIP { REPORTE_AFIP_COMPLETO, REPORTE_AFIP_MEMORIA_FISCAL }
	public enum TiposTributos { PERCEPCION_IIBB }
	public enum UnidadesMedida { UNIDAD }
	public enum XMLsPorBajada { XML_UNICO }
	public enum ZonasDeLineasDeUsuario { ZONA_1_COLA, ZONA_1_ENCABEZADO, ZONA_2_COLA, ZONA_2_ENCABEZADO, ZONA_DOMICILIO_EMISOR }

	/**
	 * formatear uses these two patterns when sending and Campos.fecha uses them when parsing, so a
	 * change here affects both directions.
	 */
	private static final String FORMATO_FECHA = "yyMMdd";
	private static final String FORMATO_HORA = "HHmmss";

	/**
	 * Every command and every response read goes through this one container, so each call
	 * overwrites what the previous command left in it.
	 */
	private final HasarDataContainer hdc = new HasarDataContainer();
	private final EventoImpresora eventoImpresora = new EventoImpresora();
	/**
	 * Starts as an empty EstadoFiscal, so ObtenerUltimoEstadoFiscal returns an object, not null,
	 * even before the first command.
	 */
	private Estados_Fiscales_RG3561.EstadoFiscal ultimoEstadoFiscal = new Estados_Fiscales_RG3561.EstadoFiscal();

	public int ObtenerRevision() {
		return Revision.HFL_REVISION;
	}

	/**
	 * The value in milliseconds is handed to the container as its connect timeout.
	 */
	public void establecerTiempoDeEsperaConexion(int milisegundos) {
		hdc.setConnectTimeout(milisegundos);
	}

	/**
	 * The value in milliseconds is handed to the container as its read timeout.
	 */
	public void establecerTiempoDeEsperaRespuesta(int milisegundos) {
		hdc.setReadTimeout(milisegundos);
	}

	/** Avisos de comando en proceso y procesado. */
	public void addFiscalListener(FiscalEventListener listener) {
		hdc.addFiscalListener(listener);
	}

	/** Avisos de cambio del estado de la impresora. */
	public void addFiscalListener(PrinterEventListener listener) {
		eventoImpresora.addPrinterEventListener(listener);
	}

	/**
	 * Apunta a la impresora (host o host:puerto) y consulta su estado, asi una impresora que no
	 * responde se informa aca.
	 */
	public void conectar(String direccion) throws HasarException {
		hdc.setTarget(direccion);
		ConsultarEstado();
	}

	/** Los bits fiscales de la ultima respuesta. */
	public Estados_Fiscales_RG3561.EstadoFiscal ObtenerUltimoEstadoFiscal() {
		return ultimoEstadoFiscal;
	}

	public RespuestaConsultarEstado ConsultarEstado() throws HasarException {
		// The overload without arguments sends the command with no fields.
		comando("ConsultarEstado");
		return new RespuestaConsultarEstado(hdc);
	}

	public RespuestaConsultarEstado ConsultarEstado(TiposComprobante tipo) throws HasarException {
		comando("ConsultarEstado", "CodigoComprobante", tipo);
		return new RespuestaConsultarEstado(hdc);
	}

	public RespuestaConsultarFechaHora ConsultarFechaHora() throws HasarException {
		comando("ConsultarFechaHora");
		return new RespuestaConsultarFechaHora(hdc);
	}

	public void ConfigurarFechaHora(Date fecha, Date hora) throws HasarException {
		// Each Date is formatted with its own pattern, so only the day part of fecha and the
		// time-of-day part of hora reach the printer; a null Date becomes a null field value.
		comando("ConfigurarFechaHora", "Fecha", formatear(fecha, FORMATO_FECHA), "Hora", formatear(hora, FORMATO_HORA));
	}

	public RespuestaConsultarDatosInicializacion ConsultarDatosInicializacion() throws HasarException {
		comando("ConsultarDatosInicializacion");
		return new RespuestaConsultarDatosInicializacion(hdc);
	}

	public RespuestaConsultarUltimoError ConsultarUltimoError() throws HasarException {
		comando("ConsultarUltimoError");
		return new RespuestaConsultarUltimoError(hdc);
	}

	public void ConfigurarZona(int numeroLinea, Hasar_Funcs.AtributosDeTexto atributos, String descripcion,
			TiposDeEstacion estacion, ZonasDeLineasDeUsuario zona) throws HasarException {
		// comando expands atributos into a list of attribute names; every other argument goes
		// through valor.
		comando("ConfigurarZona", "NumeroLinea", numeroLinea, "AtributosDeTexto", atributos, "Descripcion", descripcion,
				"Estacion", estacion, "IdentificadorZona", zona);
	}

	public RespuestaConsultarZona ConsultarZona(int numeroLinea, TiposDeEstacion estacion, ZonasDeLineasDeUsuario zona)
			throws HasarException {
		comando("ConsultarZona", "NumeroLinea", numeroLinea, "Estacion", estacion, "IdentificadorZona", zona);
		return new RespuestaConsultarZona(hdc);
	}

	public void CargarDatosCliente(String razonSocial, String numeroDocumento, TiposDeResponsabilidadesCliente responsabilidad,
			TiposDeDocumentoCliente tipoDocumento, String domicilio, String datosAdicionales1, String datosAdicionales2,
			String datosAdicionales3) throws HasarException {
		// Field names differ from parameter names in places: responsabilidad is sent as
		// ResponsabilidadIVA.
		comando("CargarDatosCliente", "RazonSocial", razonSocial, "NumeroDocumento", numeroDocumento,
				"ResponsabilidadIVA", responsabilidad, "TipoDocumento", tipoDocumento, "Domicilio", domicilio,
				"DatosAdicionales1", datosAdicionales1, "DatosAdicionales2", datosAdicionales2,
				"DatosAdicionales3", datosAdicionales3);
	}

	public void CargarDocumentoAsociado(int numeroLinea, TiposComprobante tipo, int numeroPos, int numeroComprobante,
			Date fecha) throws HasarException {
		// The int arguments are sent as their decimal text, and fecha as yyMMdd.
		comando("CargarDocumentoAsociado", "NumeroLinea", numeroLinea, "CodigoComprobante", tipo, "NumeroPos", numeroPos,
				"NumeroComprobante", numeroComprobante, "Fecha", formatear(fecha, FORMATO_FECHA));
	}

	public void CargarCodigoBarras(TiposDeCodigoDeBarras tipo, String codigo, ImpresionNumeroCodigoDeBarras impresionNumero,
			ImpresionCodigoDeBarras impresionCodigo) throws HasarException {
		// impresionNumero and impresionCodigo travel as ImprimeNumeros and ImprimeCodigo.
		comando("CargarCodigoBarras", "TipoCodigo", tipo, "Codigo", codigo, "ImprimeNumeros", impresionNumero,
				"ImprimeCodigo", impresionCodigo);
	}

	public RespuestaAbrirDocumento AbrirDocumento(TiposComprobante tipo) throws HasarException {
		// The document number is read from the answer to this same command.
		comando("AbrirDocumento", "CodigoComprobante", tipo);
		return new RespuestaAbrirDocumento(hdc);
	}

	public void ImprimirItem(String descripcion, BigDecimal cantidad, BigDecimal precioUnitario, CondicionesIVA condicionIVA,
			BigDecimal alicuotaIVA, ModosDeMonto operacionMonto, ModosDeImpuestosInternos tipoImpuestoInterno,
			BigDecimal magnitudImpuestoInterno, ModosDeDisplay modoDisplay, ModosDePrecio modoPrecio, int unidadReferencia,
			String codigoProducto, String codigoInterno, UnidadesMedida unidadMedida) throws HasarException {
		// BigDecimal amounts go through toPlainString, so new BigDecimal("1E+1") is sent as "10".
		// modoPrecio travels as ModoBaseTotal.
		comando("ImprimirItem", "Descripcion", descripcion, "Cantidad", cantidad, "PrecioUnitario", precioUnitario,
				"CondicionIVA", condicionIVA, "AlicuotaIVA", alicuotaIVA, "OperacionMonto", operacionMonto,
				"TipoImpuestoInterno", tipoImpuestoInterno, "MagnitudImpuestoInterno", magnitudImpuestoInterno,
				"ModoDisplay", modoDisplay, "ModoBaseTotal", modoPrecio, "UnidadReferencia", unidadReferencia,
				"CodigoProducto", codigoProducto, "CodigoInterno", codigoInterno, "UnidadMedida", unidadMedida);
	}

	public void ImprimirTextoFiscal(Hasar_Funcs.AtributosDeTexto atributos, String texto) throws HasarException {
		comando("ImprimirTextoFiscal", "AtributosDeTexto", atributos, "Texto", texto);
	}

	public void ImprimirTextoGenerico(Hasar_Funcs.AtributosDeTexto atributos, String texto, ModosDeDisplay modoDisplay)
			throws HasarException {
		comando("ImprimirTextoGenerico", "AtributosDeTexto", atributos, "Texto", texto, "ModoDisplay", modoDisplay);
	}

	public void ImprimirDescuentoItem(String descripcion, BigDecimal monto, ModosDeDisplay modoDisplay, ModosDePrecio modoPrecio)
			throws HasarException {
		comando("ImprimirDescuentoItem", "Descripcion", descripcion, "Monto", monto, "ModoDisplay", modoDisplay,
				"ModoBaseTotal", modoPrecio);
	}

	public void ConsultarSubtotal(ImpresionSubtotal impresion, ModosDeDisplay modoDisplay) throws HasarException {
		// This command returns no response object.
		comando("ConsultarSubtotal", "Impresion", impresion, "ModoDisplay", modoDisplay);
	}

	public void ImprimirPago(String descripcion, BigDecimal monto, ModosDePago operacion, ModosDeDisplay modoDisplay,
			String descripcionAdicional, TiposPago formaPago, int cuotas, String cupones, String referencia)
			throws HasarException {
		// formaPago is sent as CodigoFormaPago and cuotas as its decimal text.
		comando("ImprimirPago", "Descripcion", descripcion, "Monto", monto, "Operacion", operacion, "ModoDisplay", modoDisplay,
				"DescripcionAdicional", descripcionAdicional, "CodigoFormaPago", formaPago, "Cuotas", cuotas,
				"Cupones", cupones, "Referencia", referencia);
	}

	public void ImprimirAnticipoBonificacionEnvases(String descripcion, BigDecimal monto, CondicionesIVA condicionIVA,
			BigDecimal alicuotaIVA, ModosDeImpuestosInternos tipoImpuestoInterno, BigDecimal magnitudImpuestoInterno,
			ModosDeDisplay modoDisplay, ModosDePrecio modoPrecio, String codigoProducto,
			TiposDeOperacionesGlobalesIVA operacion) throws HasarException {
		comando("ImprimirAnticipoBonificacionEnvases", "Descripcion", descripcion, "Monto", monto,
				"CondicionIVA", condicionIVA, "AlicuotaIVA", alicuotaIVA, "TipoImpuestoInterno", tipoImpuestoInterno,
				"MagnitudImpuestoInterno", magnitudImpuestoInterno, "ModoDisplay", modoDisplay,
				"ModoBaseTotal", modoPrecio, "CodigoProducto", codigoProducto, "Operacion", operacion);
	}

	public void ImprimirAjuste(String descripcion, BigDecimal monto, ModosDeDisplay modoDisplay, ModosDePrecio modoPrecio,
			String codigoProducto, TiposDeAjustes operacion) throws HasarException {
		comando("ImprimirAjuste", "Descripcion", descripcion, "Monto", monto, "ModoDisplay", modoDisplay,
				"ModoBaseTotal", modoPrecio, "CodigoProducto", codigoProducto, "Operacion", operacion);
	}

	public void ImprimirOtrosTributos(TiposTributos codigo, String descripcion, BigDecimal baseImponible, BigDecimal importe)
			throws HasarException {
		comando("ImprimirOtrosTributos", "Codigo", codigo, "Descripcion", descripcion, "BaseImponible", baseImponible,
				"Importe", importe);
	}

	public void Cancelar() throws HasarException {
		comando("Cancelar");
	}

	public RespuestaCerrarDocumento CerrarDocumento(int copias, String direccionEMail) throws HasarException {
		// RespuestaCerrarDocumento reads the same NumeroComprobante field as the answer to
		// AbrirDocumento.
		comando("CerrarDocumento", "Copias", copias, "DireccionEMail", direccionEMail);
		return new RespuestaCerrarDocumento(hdc);
	}

	public void PedirReimpresion() throws HasarException {
		comando("PedirReimpresion");
	}

	public RespuestaCerrarJornadaFiscal CerrarJornadaFiscal(TipoReporte reporte) throws HasarException {
		// The answer holds one set of totals, exposed both as Z and as X.
		comando("CerrarJornadaFiscal", "Reporte", reporte);
		return new RespuestaCerrarJornadaFiscal(hdc);
	}

	public RespuestaConsultarAcumuladosCierreZeta ConsultarAcumuladosCierreZeta(TipoReporteZ reporte, String identificador)
			throws HasarException {
		// The Identificador string is sent as given, with no conversion.
		comando("ConsultarAcumuladosCierreZeta", "ReporteZ", reporte, "Identificador", identificador);
		return new RespuestaConsultarAcumuladosCierreZeta(hdc);
	}

	public RespuestaContinuarConsultaAcumulados ContinuarConsultaAcumulados() throws HasarException {
		// Sends no fields. The answer also carries Registro, which
		// RespuestaContinuarConsultaAcumulados exposes as a TiposDeRegistroInforme constant.
		comando("ContinuarConsultaAcumulados");
		return new RespuestaContinuarConsultaAcumulados(hdc);
	}

	public void ReportarZetasPorNumeroZeta(int zetaInicial, int zetaFinal, TipoReporteAuditoria reporte) throws HasarException {
		comando("ReportarZetasPorNumeroZeta", "ZetaInicial", zetaInicial, "ZetaFinal", zetaFinal, "Reporte", reporte);
	}

	public void ReportarZetasPorFecha(Date fechaInicial, Date fechaFinal, TipoReporteAuditoria reporte) throws HasarException {
		// Both dates are sent as yyMMdd; a null date is sent as a null value.
		comando("ReportarZetasPorFecha", "FechaInicial", formatear(fechaInicial, FORMATO_FECHA),
				"FechaFinal", formatear(fechaFinal, FORMATO_FECHA), "Reporte", reporte);
	}

	public RespuestaObtenerRangoFechasPorZetas ObtenerRangoFechasPorZetas(int zetaInicial, int zetaFinal) throws HasarException {
		comando("ObtenerRangoFechasPorZetas", "ZetaInicial", zetaInicial, "ZetaFinal", zetaFinal);
		return new RespuestaObtenerRangoFechasPorZetas(hdc);
	}

	public RespuestaObtenerPrimerBloqueReporteElectronico ObtenerPrimerBloqueReporteElectronico(Date fechaInicial,
			Date fechaFinal, TiposReporteAFIP reporte) throws HasarException {
		// The first block is read here; the remaining blocks come from
		// ObtenerSiguienteBloqueReporteElectronico.
		comando("ObtenerPrimerBloqueReporteElectronico", "FechaInicial", formatear(fechaInicial, FORMATO_FECHA),
				"FechaFinal", formatear(fechaFinal, FORMATO_FECHA), "Reporte", reporte);
		return new RespuestaObtenerPrimerBloqueReporteElectronico(hdc);
	}

	public RespuestaObtenerSiguienteBloqueReporteElectronico ObtenerSiguienteBloqueReporteElectronico() throws HasarException {
		comando("ObtenerSiguienteBloqueReporteElectronico");
		return new RespuestaObtenerSiguienteBloqueReporteElectronico(hdc);
	}

	/**
	 * desde y hasta son numeros de zeta o fechas yyMMdd, segun el tipo de reporte.
	 */
	public RespuestaObtenerPrimerBloqueAuditoria ObtenerPrimerBloqueAuditoria(String desde, String hasta, TipoReporteZ reporte,
			CompresionDeInformacion compresion, XMLsPorBajada xmls) throws HasarException {
		// desde and hasta are sent unchanged, so the caller must format them to match the ReporteZ
		// choice.
		comando("ObtenerPrimerBloqueAuditoria", "Desde", desde, "Hasta", hasta, "ReporteZ", reporte,
				"Compresion", compresion, "XMLsPorBajada", xmls);
		return new RespuestaObtenerPrimerBloqueAuditoria(hdc);
	}

	public RespuestaObtenerSiguienteBloqueAuditoria ObtenerSiguienteBloqueAuditoria() throws HasarException {
		comando("ObtenerSiguienteBloqueAuditoria");
		return new RespuestaObtenerSiguienteBloqueAuditoria(hdc);
	}

	/**
	 * Arma el comando con los pares nombre/valor, lo envia y espera mientras la impresora responda
	 * ocupada. Los bits de estado se leen tambien cuando la respuesta es un error.
	 */
	private void comando(String nombre, Object... campos) throws HasarException {
		// The command is built in three steps (begin, add fields, end) before it is sent; the
		// fields must be added between beginCommand and endCommand.
		hdc.beginCommand(nombre);
		// campos alternates a String name and its value, so its length must be even. For example,
		// ("Copias", 2, "DireccionEMail", null) gives two fields: the values "2" and null.
		for (int i = 0; i < campos.length; i += 2) {
			// AtributosDeTexto is the one value type sent as a list of names rather than as a
			// single string.
			if (campos[i + 1] instanceof Hasar_Funcs.AtributosDeTexto) {
				hdc.addCommandField((String) campos[i], atributos((Hasar_Funcs.AtributosDeTexto) campos[i + 1]));
			} else {
				hdc.addCommandField((String) campos[i], valor(campos[i + 1]));
			}
		}
		hdc.endCommand();
		try {
			hdc.sendCommand();
			// Polls every 100 ms with queryBusyState. This loop has no retry limit of its own: it
			// ends when the container stops reporting busy or a call throws.
			while (hdc.wasBusy()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// The interrupt flag is set again before throwing, so code up the stack can
					// still see the interruption.
					Thread.currentThread().interrupt();
					throw new HasarException("Java Object", nombre, "Espera interrumpida");
				}
				hdc.queryBusyState();
			}
		} finally {
			leerEstado();
		}
	}

	private void leerEstado() {
		// A new object is built on each read, so a reference obtained earlier from
		// ObtenerUltimoEstadoFiscal keeps the older bits.
		Estados_Fiscales_RG3561.EstadoFiscal f = new Estados_Fiscales_RG3561.EstadoFiscal();
		f.setErrorMemoriaFiscal(hdc.getStatus("Fiscal", "ErrorMemoriaFiscal"));
		f.setErrorMemoriaTrabajo(hdc.getStatus("Fiscal", "ErrorMemoriaTrabajo"));
		f.setErrorMemoriaAuditoria(hdc.getStatus("Fiscal", "ErrorMemoriaAuditoria"));
		f.setErrorGeneral(hdc.getStatus("Fiscal", "ErrorGeneral"));
		f.setErrorParametro(hdc.getStatus("Fiscal", "ErrorParametro"));
		f.setErrorEstado(hdc.getStatus("Fiscal", "ErrorEstado"));
		f.setErrorAritmetico(hdc.getStatus("Fiscal", "ErrorAritmetico"));
		f.setMemoriaFiscalLlena(hdc.getStatus("Fiscal", "MemoriaFiscalLlena"));
		f.setMemoriaFiscalCasiLlena(hdc.getStatus("Fiscal", "MemoriaFiscalCasiLlena"));
		f.setMemoriaFiscalInicializada(hdc.getStatus("Fiscal", "MemoriaFiscalInicializada"));
		f.setDocumentoFiscalAbierto(hdc.getStatus("Fiscal", "DocumentoFiscalAbierto"));
		f.setDocumentoAbierto(hdc.getStatus("Fiscal", "DocumentoAbierto"));
		f.setErrorEjecucion(hdc.getStatus("Fiscal", "ErrorEjecucion"));
		// The field is replaced only after every bit is set, so the getter returns either the old
		// status or the complete new one.
		ultimoEstadoFiscal = f;

		Estados_Fiscales_RG3561.EstadoImpresora p = new Estados_Fiscales_RG3561.EstadoImpresora();
		p.setImpresoraOcupada(hdc.getStatus("Impresora", "ImpresoraOcupada"));
		p.setErrorImpresora(hdc.getStatus("Impresora", "ErrorImpresora"));
		p.setImpresoraOffLine(hdc.getStatus("Impresora", "ImpresoraOffLine"));
		p.setFaltaPapelJournal(hdc.getStatus("Impresora", "FaltaPapelJournal"));
		p.setFaltaPapelReceipt(hdc.getStatus("Impresora", "FaltaPapelReceipt"));
		p.setTapaAbierta(hdc.getStatus("Impresora", "TapaAbierta"));
		p.setCajonAbierto(hdc.getStatus("Impresora", "CajonAbierto"));
		p.setOrLogico(hdc.getStatus("Impresora", "OrLogico"));
		// The printer bits are not stored in this class; they are handed to eventoImpresora each
		// time.
		eventoImpresora.setPrinterStatus(p);
	}

	/**
	 * Names are added in a fixed order. DobleAncho and Negrita set give ["DobleAncho", "Negrita"];
	 * no attribute set gives an empty list.
	 */
	private static List<String> atributos(Hasar_Funcs.AtributosDeTexto a) {
		List<String> lista = new ArrayList<String>();
		if (a.getBorradoTexto()) lista.add("BorradoTexto");
		if (a.getDobleAncho()) lista.add("DobleAncho");
		if (a.getCentrado()) lista.add("Centrado");
		if (a.getNegrita()) lista.add("Negrita");
		return lista;
	}

	static String valor(Object valor) {
		// Each underscore-separated part keeps its first character and lower-cases the rest.
		// TIQUE_FACTURA_B becomes "TiqueFacturaB", II_VARIABLE_PORCENTUAL becomes
		// "IiVariablePorcentual", and ZONA_1_COLA becomes "Zona1Cola".
		if (valor instanceof Enum) {
			StringBuilder camel = new StringBuilder();
			for (String parte : ((Enum<?>) valor).name().split("_")) {
				camel.append(parte.charAt(0)).append(parte.substring(1).toLowerCase());
			}
			return camel.toString();
		}
		if (valor instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+2 is sent as "100".
			return ((BigDecimal) valor).toPlainString();
		}
		// null stays null; any other value uses toString, so the int 3 becomes "3".
		return valor == null ? null : valor.toString();
	}

	private static String formatear(Date fecha, String formato) {
		// A new SimpleDateFormat is created per call because that class keeps mutable state and is
		// not thread-safe.
		return fecha == null ? null : new SimpleDateFormat(formato).format(fecha);
	}

	/**
	 * Los campos de una respuesta, copiados al recibirla: el contenedor se pisa con el comando
	 * siguiente. Un campo ausente da null, 0 o una constante nula.
	 */
	public static class Campos {
		/**
		 * Maps each requested name to its trimmed text, or to null when the answer lacks it. A
		 * getter whose name was not passed to the constructor also finds null here.
		 */
		private final Map<String, String> valores = new HashMap<String, String>();

		Campos(HasarDataContainer hdc, String... nombres) {
			for (String nombre : nombres) {
				// Values are trimmed once, so " 12 " is stored as "12" and every converter sees
				// the trimmed text.
				String v = hdc.getAnswerTagValue(nombre);
				valores.put(nombre, v == null ? null : v.trim());
			}
		}

		String texto(String nombre) {
			return valores.get(nombre);
		}

		int entero(String nombre) {
			// The long is narrowed to int, so a value beyond the int range wraps. For example,
			// 4294967297 becomes 1.
			return (int) largo(nombre);
		}

		long largo(String nombre) {
			String v = texto(nombre);
			// A missing or empty field gives 0; text that is not a whole number makes
			// Long.parseLong throw NumberFormatException.
			return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
		}

		double real(String nombre) {
			String v = texto(nombre);
			// A missing or empty field gives 0.0; text that is not a number makes
			// Double.parseDouble throw NumberFormatException.
			return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
		}

		Date fecha(String nombre, String formato) {
			String v = texto(nombre);
			try {
				// A missing, empty or unparsable field gives null rather than an exception.
				return v == null || v.isEmpty() ? null : new SimpleDateFormat(formato).parse(v);
			} catch (ParseException e) {
				return null;
			}
		}

		<E extends Enum<E>> E constante(Class<E> tipo, String nombre) {
			// Accepts both the wire form and the constant name, ignoring case, so "TiqueFacturaB"
			// and "tique_factura_b" both give TIQUE_FACTURA_B.
			String v = texto(nombre);
			for (E e : tipo.getEnumConstants()) {
				if (valor(e).equalsIgnoreCase(v) || e.name().equalsIgnoreCase(v)) {
					return e;
				}
			}
			// Reached when nothing matches or the field is missing; equalsIgnoreCase(null) is
			// false for every constant.
			return null;
		}
	}

	public static class RespuestaConsultarEstado extends Campos {
		RespuestaConsultarEstado(HasarDataContainer hdc) {
			// Only these four fields are copied; a new getter needs its field name added to this
			// list, or it reads null or 0.
			super(hdc, "EstadoInterno", "CantidadEmitidos", "CantidadCancelados", "NumeroUltimoComprobante");
		}
		public EstadosFiscales getEstadoInterno() { return constante(EstadosFiscales.class, "EstadoInterno"); }
		public int getCantidadEmitidos() { return entero("CantidadEmitidos"); }
		public int getCantidadCancelados() { return entero("CantidadCancelados"); }
		public long getNumeroUltimoComprobante() { return largo("NumeroUltimoComprobante"); }
	}

	public static class RespuestaConsultarFechaHora extends Campos {
		RespuestaConsultarFechaHora(HasarDataContainer hdc) {
			super(hdc, "Fecha", "Hora");
		}
		public Date getFecha() { return fecha("Fecha", FORMATO_FECHA); }
		public Date getHora() { return fecha("Hora", FORMATO_HORA); }
	}

	public static class RespuestaConsultarDatosInicializacion extends Campos {
		RespuestaConsultarDatosInicializacion(HasarDataContainer hdc) {
			super(hdc, "NumeroPos");
		}
		public int getNumeroPos() { return entero("NumeroPos"); }
	}

	/** El ultimo error de la impresora: su numero, el parametro que lo causo, su descripcion y su contexto. */
	public static class RespuestaConsultarUltimoError extends Campos {
		RespuestaConsultarUltimoError(HasarDataContainer hdc) {
			super(hdc, "UltimoError", "NumeroParametro", "NombreParametro", "Descripcion", "Contexto");
		}
		public int getUltimoError() { return entero("UltimoError"); }
		public int getNumeroParametro() { return entero("NumeroParametro"); }
		public String getNombreParametro() { return texto("NombreParametro"); }
		public String getDescripcion() { return texto("Descripcion"); }
		public String getContexto() { return texto("Contexto"); }
	}

	public static class RespuestaConsultarZona extends Campos {
		RespuestaConsultarZona(HasarDataContainer hdc) {
			super(hdc, "Descripcion");
		}
		public String getDescripcion() { return texto("Descripcion"); }
	}

	public static class RespuestaAbrirDocumento extends Campos {
		RespuestaAbrirDocumento(HasarDataContainer hdc) {
			super(hdc, "NumeroComprobante");
		}
		public int getNumeroComprobante() { return entero("NumeroComprobante"); }
	}

	public static class RespuestaCerrarDocumento extends RespuestaAbrirDocumento {
		RespuestaCerrarDocumento(HasarDataContainer hdc) {
			super(hdc);
		}
	}

	/** Totales de un cierre X. */
	public static class CierreX extends Campos {
		CierreX(HasarDataContainer hdc) {
			// Copies the fields of CierreZ as well, because CierreZ only calls this constructor
			// and its extra getters depend on this list.
			super(hdc, "Numero", "Fecha", "FechaCierre", "DF_CantidadEmitidos", "DF_CantidadCancelados", "DF_Total",
					"DF_TotalGravado", "DF_TotalExento", "DF_TotalNoGravado", "DF_TotalTributos", "DF_TotalIVA",
					"DNFH_CantidadEmitidos", "DNFH_Total", "NC_CantidadEmitidos", "NC_CantidadCancelados", "NC_Total",
					"NC_TotalGravado", "NC_TotalExento", "NC_TotalNoGravado", "NC_TotalTributos", "NC_TotalIVA");
		}
		public int getNumero() { return entero("Numero"); }
		public Date getFechaCierre() { return fecha("FechaCierre", FORMATO_FECHA); }
		public int getDF_CantidadEmitidos() { return entero("DF_CantidadEmitidos"); }
		public double getDF_Total() { return real("DF_Total"); }
		public double getDF_TotalTributos() { return real("DF_TotalTributos"); }
		public double getDF_TotalIVA() { return real("DF_TotalIVA"); }
		public int getDNFH_CantidadEmitidos() { return entero("DNFH_CantidadEmitidos"); }
		public int getNC_CantidadEmitidos() { return entero("NC_CantidadEmitidos"); }
		public double getNC_Total() { return real("NC_Total"); }
		public double getNC_TotalTributos() { return real("NC_TotalTributos"); }
		public double getNC_TotalIVA() { return real("NC_TotalIVA"); }
	}

	/** Totales de un cierre Z: los del X mas cancelados, gravado, exento y no gravado. */
	public static class CierreZ extends CierreX {
		CierreZ(HasarDataContainer hdc) {
			super(hdc);
		}
		public Date getFecha() { return fecha("Fecha", FORMATO_FECHA); }
		public int getDF_CantidadCancelados() { return entero("DF_CantidadCancelados"); }
		public double getDF_TotalGravado() { return real("DF_TotalGravado"); }
		public double getDF_TotalExento() { return real("DF_TotalExento"); }
		public double getDF_TotalNoGravado() { return real("DF_TotalNoGravado"); }
		public double getDNFH_Total() { return real("DNFH_Total"); }
		public int getNC_CantidadCancelados() { return entero("NC_CantidadCancelados"); }
		public double getNC_TotalGravado() { return real("NC_TotalGravado"); }
		public double getNC_TotalExento() { return real("NC_TotalExento"); }
		public double getNC_TotalNoGravado() { return real("NC_TotalNoGravado"); }
	}

	public static class RespuestaCerrarJornadaFiscal {
		public final CierreZ Z;
		public final CierreX X;

		RespuestaCerrarJornadaFiscal(HasarDataContainer hdc) {
			Z = new CierreZ(hdc);
			// X and Z refer to the same object, so both read the same copied fields.
			X = Z;
		}
	}

	/** Registro de documentos fiscales de los acumulados de una zeta. */
	public static class RegistroDF extends Campos {
		RegistroDF(HasarDataContainer hdc) {
			super(hdc, "CodigoComprobante", "NumeroFinal");
		}
		public TiposComprobante getCodigoComprobante() { return constante(TiposComprobante.class, "CodigoComprobante"); }
		public long getNumeroFinal() { return largo("NumeroFinal"); }
	}

	public static class RespuestaConsultarAcumuladosCierreZeta extends Campos {
		public final RegistroDF RegDF;

		RespuestaConsultarAcumuladosCierreZeta(HasarDataContainer hdc) {
			// Registro is copied into this object, and RegDF copies its own two fields from the
			// same container; both copies are made here, before any later command can overwrite
			// the container.
			super(hdc, "Registro");
			RegDF = new RegistroDF(hdc);
		}
	}

	public static class RespuestaContinuarConsultaAcumulados extends RespuestaConsultarAcumuladosCierreZeta {
		RespuestaContinuarConsultaAcumulados(HasarDataContainer hdc) {
			super(hdc);
		}
		/**
		 * Reads the Registro field that the parent constructor copied.
		 */
		public TiposDeRegistroInforme getRegistro() { return constante(TiposDeRegistroInforme.class, "Registro"); }
	}

	public static class RespuestaObtenerRangoFechasPorZetas extends Campos {
		RespuestaObtenerRangoFechasPorZetas(HasarDataContainer hdc) {
			super(hdc, "FechaInicial", "FechaFinal");
		}
		public Date getFechaInicial() { return fecha("FechaInicial", FORMATO_FECHA); }
		public Date getFechaFinal() { return fecha("FechaFinal", FORMATO_FECHA); }
	}

	/** Un bloque de un reporte que se baja en partes; el ultimo trae BloqueFinal en Registro. */
	public static class Bloque extends Campos {
		Bloque(HasarDataContainer hdc) {
			// Registro is parsed by constante, so the wire text "BloqueFinal" maps to
			// BLOQUE_FINAL, and any other value gives null.
			super(hdc, "Informacion", "Registro");
		}
		public String getInformacion() { return texto("Informacion"); }
		public IdentificadorBloque getRegistro() { return constante(IdentificadorBloque.class, "Registro"); }
	}

	public static class RespuestaObtenerPrimerBloqueReporteElectronico extends Bloque {
		/**
		 * Each block command returns its own type, but all four read the same two fields through
		 * Bloque.
		 */
		RespuestaObtenerPrimerBloqueReporteElectronico(HasarDataContainer hdc) { super(hdc); }
	}

	public static class RespuestaObtenerSiguienteBloqueReporteElectronico extends Bloque {
		RespuestaObtenerSiguienteBloqueReporteElectronico(HasarDataContainer hdc) { super(hdc); }
	}

	public static class RespuestaObtenerPrimerBloqueAuditoria extends Bloque {
		RespuestaObtenerPrimerBloqueAuditoria(HasarDataContainer hdc) { super(hdc); }
	}

	public static class RespuestaObtenerSiguienteBloqueAuditoria extends Bloque {
		RespuestaObtenerSiguienteBloqueAuditoria(HasarDataContainer hdc) { super(hdc); }
	}
}
