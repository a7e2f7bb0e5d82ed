/*
 * Implements IWondersoftManager for developer runs: autorizacion parses a fixed Wondersoft-style
 * response string instead of sending a request, turns it into an ADESFA Mensaje and copies card
 * data onto the agreement's valores. Parsing runs through verificarFormato, obtenerCabeceraRta and
 * obtenerDetalleRta, then splits on the <FS> marker into a two-field header and a 41-field detail
 * held in a ResultWondersoft. transformarAuthWondersoftAdesfa maps a result either to an error
 * Respuesta or to an approval with labelled extra lines and one RecetaValidada. setValorData
 * writes coupon, batch, authorization and observations into each Valor, and isEnabled turns the
 * manager on only in debug mode after the developer agrees in a dialog, asked once per instance.
 */
package com.brinovik.ftpos.commons.wondersoft.test;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.Terminal;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.wondersoft.IWondersoftManager;
import com.brinovik.ftpos.commons.wondersoft.RequestWondersoft;
import com.brinovik.ftpos.commons.wondersoft.ResultWondersoft;
import com.brinovik.ftpos.commons.wondersoft.WondersoftManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class WondersoftTestManager implements IWondersoftManager {

	/**
	 * Card entry modes keyed by wire code; toString returns the code, so concatenating a constant
	 * yields e.g. "1" rather than the name, while desc supplies the label shown in the extra
	 * response lines.
	 */
	public static enum INGRESO {
		AUTOMATICO("1", "Automático"),
		MANUAL("2", "Manual"),
		MANUAL_TRACK("3", "Manual con track 1"),
		PP_MANUAL("4", "PP Manual"),
		PP_AUTOMATICO("5", "PP Automático"),
		CHIP("6", "Chip");

		private final String id;
		private final String desc;

		private INGRESO(String id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return id;
		}

	}

	/**
	 * Currency codes; when mapping a response, any code other than "1" is labelled with the Dólar
	 * description.
	 */
	public static enum MONEDA {
		PESOS("1", "Pesos"),
		DOLAR("2", "Dólar");

		private final String id;
		private final String desc;

		private MONEDA(String id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return id;
		}

	}

	public static enum PROCESO  {
		WCCS_PP_SOLIC,
		WCCS_PP_TRANS,
		WCCS_PP_ECO,
		WCCS_PP_CANCEL,
		WCCS_PP_VERIFACT,
		WCCS_PP_CONSULTATX
	}

	/**
	 * Authorization kinds by code "1", "3" and "5"; a response code outside these adds no "Tipo
	 * Autorización" line.
	 */
	public static enum TIPO_AUTORIZACION {
		SIN_AUTORIZACION("1", "Sin Autorización"),
		ONLINE("3", "On-Line"),
		OFFLINE("5", "Off-Line");

		private final String id;
		private final String desc;

		private TIPO_AUTORIZACION(String id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * Request-side operation letters; the response mapping reuses the descriptions of COMPRA and
	 * DEVOLUCION for the numeric codes "1" and "3".
	 */
	public static enum TIPO_OPERACION  {
		COMPRA("C", "Compra"),
		ANULACION_COMPRA("A", "Anulación Compra"),
		DEVOLUCION("D", "Devolución"),
		ANULACION_DEVOLUCION("E", "Anulación Devolución");

		private final String id;
		private final String desc;

		private TIPO_OPERACION(String id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return id;
		}

	}

	/**
	 * Operation codes as they appear in a response, numeric unlike the request letters of
	 * TIPO_OPERACION.
	 */
	public static enum TIPO_OPERACION_RTA  {
		COMPRA("1", "Compra"),
		DEVOLUCION("3", "Devolución"),
		PREAUTORIZACION("9", "Preautorización");

		private final String id;
		private final String desc;

		private TIPO_OPERACION_RTA(String id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return id;
		}

	}

	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Frame markers are literal text tags, not control characters; SEPARADOR is passed to
	 * String.split as a regex, which matches literally because "<FS>" holds no regex
	 * metacharacters.
	 */
	public static final String COMIENZO = "<STX>";
	public static final String DETALLE = "<GS>";
	public static final String FIN = "<ETX>";
	public static final String SEPARADOR = "<FS>";
	public static final String WONDERSOFT = "WONDERSOFT";
	public static final String VERSION = "01";
	public static final String FILLER = "";
	public static final String MODULO = "010";
	public static final String TIPO_SOLICITUD = "07";
	/**
	 * A response counts as approved only when the header code equals COD_RTA_CORRECTA and the
	 * detail code equals COD_RTA_CORRECTA_DET.
	 */
	public static final String COD_RTA_CORRECTA = "2058-000";
	public static final String COD_RTA_CORRECTA_DET = "00";
	public static final String COD_BANCO_DESCONOCIDO = "00000";
	public static final String PLAN_PAGO_DEFAULT = "*";
	public static final String EQUIPO_DEFAULT = "000";
	/**
	 * Required field counts after splitting on <FS>: exactly 2 for the header line and exactly 41
	 * (40 separators) for the detail line.
	 */
	public static final int CANTIDAD_CAMPOS_RESPUESTA_CABECERA = 2;
	public static final int CANTIDAD_CAMPOS_RESPUESTA_TRANS = 41;

	protected IConvenioManager convenioManager;
	protected ICoreManager coreManager;
	protected ILocalSession localSession;
	/**
	 * Null means the developer has not been asked yet; useThisManager fills it from the dialog and
	 * the answer then holds for this instance.
	 */
	public Boolean useThisManager;
	@Autowired
	protected ITipoBasicManager<TipoRelacion> tipoRelacionManager;

	protected Set<Integer> cancelFlags = Collections.synchronizedSet(new HashSet<Integer>());

	public Long getIdTipoFormato() {
		return TipoFormato.WONDERSOFT;
	}

	/**
	 * Shows the yes/no dialog only while the field is null, so later calls return the first answer
	 * without prompting again.
	 */
	public static boolean useThisManager(WondersoftTestManager manager) {
		if (manager.useThisManager == null) {
					manager.useThisManager = OptionDialog.openQuestion("Validación (modo desarrollador)",
					"¿Desea utilizar el validador " + manager.getClass().getSimpleName()
									+ " para testing? (Aprueba siempre pero con datos inventados)\n"
									+ " Caso contrario se proseguirá con la validación online.");
		}
		return manager.useThisManager;
	}

	@Override
	public Mensaje autorizacion(OperacionValorAdapterConvenio convenio, WondersoftManager.TIPO_OPERACION tipoOperacion) throws Exception {
		// Fixed framed response: <STX>, the two header fields, <GS>, the 41 detail fields joined
		// by <FS>, then <ETX>; its detail code at index 22 is "00", so it takes the approval path
		// and leaves a full detail for setValorData.
		String response = "<STX>2058-000<FS>RESPUESTA CORRECTA<GS>009<FS>03659307<FS>72007003<FS>003<FS>1<FS>000000000100<FS>0<FS>01<FS>6<FS>1<FS>N<FS><FS>450799xxxxxx0010<FS>26/02/18<FS>123248<FS>00001345<FS>010503<FS>004968<FS>VI<FS>VISA<FS>1234567890<FS>VISA<FS>00<FS>APROBADA<FS>000025123248<FS>3<FS><FS><FS>00000000<FS><FS><FS>0496470406<FS>000000000000<FS><FS><FS>241<FS><FS><FS><FS>KSSKrbI9JjqYBcvXeKPNUhZIXn5amnJVCGHd20qYmWuPaSn7gyO7u+kdNsyBH20E+QqX0sgWypYcmg83+7g2Ug==<FS>ABCDEFG HIJK LMNOPQRSTUVWXYZ <ETX>";
		// setValorData below reads the detail without null checks, so it relies on this parse
		// having produced a complete detail.
		ResultWondersoft result = obtenerResultTransWondersoft(response);

		Mensaje mensaje = transformarAuthWondersoftAdesfa(result, convenio, false);

		setValorData(result, convenio);

		return mensaje;
	}

	/**
	 * Creates the header, Receta, Credencial, Beneficiario and DetalleReceta up front so that even
	 * the error path returns a Mensaje whose nested parts are non-null.
	 */
	private Mensaje transformarAuthWondersoftAdesfa(ResultWondersoft result, OperacionValorAdapterConvenio convenio, boolean isCancel) {
		Mensaje msj = new Mensaje();
		EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
		msj.setEncabezadoMensaje(encabezadoMensaje);
		msj.setEncabezadoReceta(new Receta());
		msj.getEncabezadoReceta().setCredencial(new Credencial());
		msj.getEncabezadoReceta().setBeneficiario(new Beneficiario());
		DetalleReceta detalleReceta = new DetalleReceta();
		msj.setDetalleReceta(detalleReceta);

		ArrayList<Linea> rtaAdicional = new ArrayList<>();

		// Any missing part or non-approval code sends the result to the error path; short-circuit
		// order means getters are called only on parts already known to be non-null.
		if (result == null || result.getEncabezadoRtaWondersoft() == null
				|| !COD_RTA_CORRECTA.equals(result.getEncabezadoRtaWondersoft().getCodRta())
				|| result.getDetalleRtaWondersoft() == null || !COD_RTA_CORRECTA_DET.equals(result.getDetalleRtaWondersoft().getCodRta())) {
			// Default text kept when neither part supplies a reason, e.g. a null result gives
			// "Error: Se produjo un error ".
			String mensaje = "Se produjo un error ";

			if (result != null && result.getEncabezadoRtaWondersoft() != null
					&& StringUtils.isNotBlank(result.getEncabezadoRtaWondersoft().getDescRta())
					&& !COD_RTA_CORRECTA.equals(result.getEncabezadoRtaWondersoft().getCodRta())) {
				// Replaces the default only when the header code itself is not the approval code
				// and a description exists.
				mensaje = result.getEncabezadoRtaWondersoft().getCodRta() + " - " + result.getEncabezadoRtaWondersoft().getDescRta() + "\n";
			}

			if (result != null && result.getDetalleRtaWondersoft() != null
					&& StringUtils.isNotBlank(result.getDetalleRtaWondersoft().getCodRta())
					&& !COD_RTA_CORRECTA_DET.equals(result.getDetalleRtaWondersoft().getCodRta())) {
				// Appended to whatever text came before, e.g. an approved header with detail code
				// "05" and respuesta "X" gives "Se produjo un error 05 - X\n".
				mensaje += result.getDetalleRtaWondersoft().getCodRta() + " - " + result.getDetalleRtaWondersoft().getRespuesta() + "\n";
			}

			// An empty response code marks failure; the approval path below uses "00".
			encabezadoMensaje.setRta(new Respuesta("", "Error: " + mensaje, ""));

			return msj;
		}

		// A null header description becomes "" so the Respuesta never carries null text.
		encabezadoMensaje.setRta(new Respuesta(COD_RTA_CORRECTA_DET,
				result.getEncabezadoRtaWondersoft().getDescRta() != null ? result.getEncabezadoRtaWondersoft().getDescRta() : "", ""));

		// For a cancellation only the approval Respuesta is set; reference, time, terminal and
		// extra lines are left out.
		if (!isCancel) {
			if (result.getDetalleRtaWondersoft() != null) {
				// The authorization number from the detail becomes the message reference.
				encabezadoMensaje.setNroReferencia(result.getDetalleRtaWondersoft().getNroAutorizacion());

				// Blank time becomes ""; the date is copied as received.
				String hora = "";
				if (StringUtils.isNotBlank(result.getDetalleRtaWondersoft().getHoraCompra())) {
					hora = result.getDetalleRtaWondersoft().getHoraCompra();
				}
				FechaHora fechahora = new FechaHora();
				fechahora.setFecha(result.getDetalleRtaWondersoft().getFechaCompra());
				fechahora.setHora(hora);
				encabezadoMensaje.setInicioTrx(fechahora);

				Terminal t = new Terminal();
				t.setNumero(result.getDetalleRtaWondersoft().getEquipo());
				encabezadoMensaje.setTerminal(t);

				rtaAdicional.add(new Linea("Línea de Producto", result.getDetalleRtaWondersoft().getLineaProducto()));
				rtaAdicional.add(new Linea("Comercio", result.getDetalleRtaWondersoft().getComercio()));
				rtaAdicional.add(new Linea("Terminal", result.getDetalleRtaWondersoft().getTerminal()));
				// Currency "1" shows Pesos; "2", blank or any other value shows Dólar.
				rtaAdicional.add(new Linea("Moneda",
						MONEDA.PESOS.id.equals(result.getDetalleRtaWondersoft().getMoneda()) ? MONEDA.PESOS.desc : MONEDA.DOLAR.desc));
				rtaAdicional.add(new Linea("Importe", result.getDetalleRtaWondersoft().getImporte()));
				rtaAdicional.add(new Linea("Plan de Pago", result.getDetalleRtaWondersoft().getPlanPago()));
				rtaAdicional.add(new Linea("Cuotas", result.getDetalleRtaWondersoft().getCuotas()));

				// A recognised code gives e.g. "6 - Chip"; an unknown code such as "7" still adds
				// a line, as "7 - ", and a blank code adds none.
				String ingresoId = result.getDetalleRtaWondersoft().getIngreso();
				String ingresoDesc = "";
				if (StringUtils.isNotBlank(ingresoId)) {
					if (INGRESO.AUTOMATICO.id.equals(ingresoId)) {
						ingresoDesc = INGRESO.AUTOMATICO.desc;
					} else if (INGRESO.MANUAL.id.equals(ingresoId)) {
						ingresoDesc = INGRESO.MANUAL.desc;
					} else if (INGRESO.MANUAL_TRACK.id.equals(ingresoId)) {
						ingresoDesc = INGRESO.MANUAL_TRACK.desc;
					} else if (INGRESO.PP_MANUAL.id.equals(ingresoId)) {
						ingresoDesc = INGRESO.PP_MANUAL.desc;
					} else if (INGRESO.PP_AUTOMATICO.id.equals(ingresoId)) {
						ingresoDesc = INGRESO.PP_AUTOMATICO.desc;
					} else if (INGRESO.CHIP.id.equals(ingresoId)) {
						ingresoDesc = INGRESO.CHIP.desc;
					}

					rtaAdicional.add(new Linea("Ingreso", ingresoId + " - " + ingresoDesc));
				}

				// Codes "1", "3" and "9" get a labelled line; blank or other codes add nothing.
				if (StringUtils.isNotBlank(result.getDetalleRtaWondersoft().getTipoOperacion())) {
					String tipoOperacion = result.getDetalleRtaWondersoft().getTipoOperacion();

					if (TIPO_OPERACION_RTA.COMPRA.id.equals(tipoOperacion)) {
						rtaAdicional.add(new Linea("Tipo de Operación", tipoOperacion + " - " + TIPO_OPERACION.COMPRA.desc));
					} else if (TIPO_OPERACION_RTA.DEVOLUCION.id.equals(tipoOperacion)) {
						rtaAdicional.add(new Linea("Tipo de Operación", tipoOperacion + " - " + TIPO_OPERACION.DEVOLUCION.desc));
					} else if (TIPO_OPERACION_RTA.PREAUTORIZACION.id.equals(tipoOperacion)) {
						rtaAdicional.add(new Linea("Tipo de Operación", tipoOperacion + " - " + TIPO_OPERACION_RTA.PREAUTORIZACION.desc));
					}
				}

				rtaAdicional.add(new Linea("Anulación", result.getDetalleRtaWondersoft().getAnulacion()));
				rtaAdicional.add(new Linea("Nro. Factura", result.getDetalleRtaWondersoft().getNroFactura()));
				rtaAdicional.add(new Linea("Nro. Tarjeta", result.getDetalleRtaWondersoft().getNroTarjeta()));
				rtaAdicional.add(new Linea("Nro. Cupón", result.getDetalleRtaWondersoft().getNroCupon()));
				rtaAdicional.add(new Linea("Nro. Trace", result.getDetalleRtaWondersoft().getNroTrace()));
				rtaAdicional.add(new Linea("Tarjeta", result.getDetalleRtaWondersoft().getCodTarjeta() + " - " + result.getDetalleRtaWondersoft().getNombreTarjeta()));
				rtaAdicional.add(new Linea("Id Cliente", result.getDetalleRtaWondersoft().getIdCliente()));
				rtaAdicional.add(new Linea("Operador", result.getDetalleRtaWondersoft().getOperador()));
				// Shows the text before the code, e.g. "APROBADA - 00".
				rtaAdicional.add(new Linea("Respuesta", result.getDetalleRtaWondersoft().getRespuesta() + " - " +result.getDetalleRtaWondersoft().getCodRta() ));
				rtaAdicional.add(new Linea("Retrieval", result.getDetalleRtaWondersoft().getRetrieval()));

				String tipoAutorizacion = result.getDetalleRtaWondersoft().getTipoAutorizacion();

				if (StringUtils.isNotBlank(tipoAutorizacion)) {
					if (TIPO_AUTORIZACION.OFFLINE.id.equals(tipoAutorizacion)) {
						rtaAdicional.add(new Linea("Tipo Autorización", tipoAutorizacion + " - " + TIPO_AUTORIZACION.OFFLINE.desc));
					} else if (TIPO_AUTORIZACION.ONLINE.id.equals(result.getDetalleRtaWondersoft().getTipoAutorizacion())) {
						rtaAdicional.add(new Linea("Tipo Autorización", tipoAutorizacion + " - " + TIPO_AUTORIZACION.ONLINE.desc));
					} else if (TIPO_AUTORIZACION.SIN_AUTORIZACION.id.equals(tipoAutorizacion)) {
						rtaAdicional.add(new Linea("Tipo Autorización", tipoAutorizacion + " - " + TIPO_AUTORIZACION.SIN_AUTORIZACION.desc));
					}
				}

				rtaAdicional.add(new Linea("Nombre Titular", result.getDetalleRtaWondersoft().getNombreTitular()));
				rtaAdicional.add(new Linea("Nombre Plan Pago", result.getDetalleRtaWondersoft().getNombrePlanPago()));
				rtaAdicional.add(new Linea("Nro. Cupón Original", result.getDetalleRtaWondersoft().getNroCuponOriginal()));
				rtaAdicional.add(new Linea("Fecha Original", result.getDetalleRtaWondersoft().getFechaOriginal()));
				rtaAdicional.add(new Linea("Nro. Cuenta", result.getDetalleRtaWondersoft().getNroCuenta()));
				rtaAdicional.add(new Linea("Importe Adicional", result.getDetalleRtaWondersoft().getImporteAdicional()));
				rtaAdicional.add(new Linea("Respuesta Validación Datos Titular", result.getDetalleRtaWondersoft().getRespValidacionDatosTit()));
				rtaAdicional.add(new Linea("Lote", result.getDetalleRtaWondersoft().getLote()));
				rtaAdicional.add(new Linea("Información Auxiliar", result.getDetalleRtaWondersoft().getInfoAuxiliar()));
				rtaAdicional.add(new Linea("Datos Adicionales", result.getDetalleRtaWondersoft().getDatosAdicionales()));

				msj.getEncabezadoReceta().setRtaAdicional(rtaAdicional);
				// No product items come from this response, so an empty list is set and handed to
				// the RecetaValidada below.
				msj.setItemsInformativos(new ArrayList<>());

				//seteamos una ultima receta autorizada con este valorData
				List<RecetaValidada> recetasValidadas = new ArrayList<>(1);
				// The coupon number fills both of the first two constructor arguments; the receta
				// header, items and informative items come from the message just built.
				RecetaValidada rv = new RecetaValidada(result.getDetalleRtaWondersoft().getNroCupon(), result.getDetalleRtaWondersoft().getNroCupon(),
						msj.getEncabezadoReceta(), msj.obtenerItemsReceta(), msj.getItemsInformativos(), null);
				recetasValidadas.add(rv);
				msj.setRecetasValidadas(recetasValidadas);
			}
		}

		return msj;
	}

	/**
	 * Returns null on bad framing, a result without header when the header count is wrong, a
	 * result with header but no detail when the detail count is wrong, and a full result
	 * otherwise; each failure is logged.
	 */
	private ResultWondersoft obtenerResultTransWondersoft(String response) {
		if (verificarFormato(response)) {
			ResultWondersoft resultTransWondersoft = new ResultWondersoft();
			String cabeceraLinea = obtenerCabeceraRta(response);
			String detalleLinea = obtenerDetalleRta(response);
			// Split without a limit drops trailing empty strings, so a header like "2058-000<FS>"
			// yields one element and fails the count check.
			String[] encabezadoArray = cabeceraLinea.split(SEPARADOR);

			if (encabezadoArray.length != CANTIDAD_CAMPOS_RESPUESTA_CABECERA) {
				logger.error("Encabezado respuesta Trans incorrecto: " + cabeceraLinea);
				return resultTransWondersoft;
			}

			ResultWondersoft.EncabezadoRtaWondersoft encabezado = new ResultWondersoft.EncabezadoRtaWondersoft();
			encabezado.setCodRta(encabezadoArray[0]);
			encabezado.setDescRta(encabezadoArray[1]);

			resultTransWondersoft.setEncabezadoRtaWondersoft(encabezado);

			// Limit -1 keeps trailing empty fields, so a detail ending in blank fields still
			// counts 41.
			String[] detalleArray = detalleLinea.split(SEPARADOR, -1);

			if (detalleArray.length != CANTIDAD_CAMPOS_RESPUESTA_TRANS) {
				logger.error("Detalle respuesta Trans incompleto: " + detalleLinea);
				return resultTransWondersoft;
			}

			ResultWondersoft.DetalleRtaWondersoft detalle = new ResultWondersoft.DetalleRtaWondersoft();
			detalle.setLineaProducto(detalleArray[0]);
			detalle.setComercio(detalleArray[1]);
			detalle.setTerminal(detalleArray[2]);
			detalle.setEquipo(detalleArray[3]);
			detalle.setMoneda(detalleArray[4]);
			// Converts the 12-digit amount into a decimal string, e.g. "000000000100" becomes
			// "1.00".
			detalle.setImporte(obtenerImporteDesdeString(detalleArray[5]));
			detalle.setPlanPago(detalleArray[6]);
			detalle.setCuotas(detalleArray[7]);
			detalle.setIngreso(detalleArray[8]);
			detalle.setTipoOperacion(detalleArray[9]);
			detalle.setAnulacion(detalleArray[10]);
			detalle.setNroFactura(detalleArray[11]);
			detalle.setNroTarjeta(detalleArray[12]);
			detalle.setFechaCompra(detalleArray[13]);
			detalle.setHoraCompra(detalleArray[14]);
			detalle.setNroCupon(detalleArray[15]);
			detalle.setNroAutorizacion(detalleArray[16]);
			detalle.setNroTrace(detalleArray[17]);
			detalle.setCodTarjeta(detalleArray[18]);
			detalle.setNombreTarjeta(detalleArray[19]);
			detalle.setIdCliente(detalleArray[20]);
			detalle.setOperador(detalleArray[21]);
			detalle.setCodRta(detalleArray[22]);
			detalle.setRespuesta(detalleArray[23]);
			detalle.setRetrieval(detalleArray[24]);
			detalle.setTipoAutorizacion(detalleArray[25]);
			detalle.setNombreTitular(detalleArray[26]);
			detalle.setNombrePlanPago(detalleArray[27]);
			detalle.setNroCuponOriginal(detalleArray[28]);
			detalle.setFechaOriginal(detalleArray[29]);
			detalle.setReservado(detalleArray[30]);
			detalle.setNroCuenta(detalleArray[31]);
			detalle.setImporteAdicional(detalleArray[32]);
			detalle.setRespValidacionDatosTit(detalleArray[33]);
			detalle.setReservado(detalleArray[34]);
			detalle.setLote(detalleArray[35]);
			detalle.setInfoAuxiliar(detalleArray[36]);
			detalle.setDatosAdicionales(detalleArray[37]);
			detalle.setToken(detalleArray[39]);

			resultTransWondersoft.setDetalleRtaWondersoft(detalle);

			return resultTransWondersoft;
		} else {
			logger.error("Formato erroneo respuesta Trans" + response);
		}
		return null;
	}

	/**
	 * Requires at least 10 characters: the first 10 are the integer part with leading zeros
	 * stripped, the rest the decimals; "000000012345" gives "123.45", and the lookahead keeps one
	 * zero so "000000000050" gives "0.50".
	 */
	private String obtenerImporteDesdeString(String importe) {
		importe = importe.substring(0, 10).replaceFirst("^0+(?!$)", "") + "." + importe.substring(10, importe.length());
		return importe;
	}

	/**
	 * Parses a header-only frame with no <GS>; returns null when framing fails, otherwise a result
	 * whose header is set only when exactly two fields are found.
	 */
	private ResultWondersoft obtenerResultCancelWondersoft(String response) {
		if (response == null || !response.startsWith(COMIENZO) || !response.endsWith(FIN)) {
			logger.debug("Error de formato en rta cancel " + response);
			return null;
		}

		// Removes every "<STX>" occurrence, then cuts at the last "<ETX>" to leave
		// "code<FS>description".
		String cabecera = response.replace(COMIENZO, "");
		String cabeceraLinea = cabecera.substring(0, cabecera.lastIndexOf(FIN));
		ResultWondersoft resultCancelWondersoft = new ResultWondersoft();
		String[] encabezadoArray = cabeceraLinea.split(SEPARADOR);

		if (encabezadoArray.length != CANTIDAD_CAMPOS_RESPUESTA_CABECERA) {
			logger.error("Encabezado respuesta Cancel incorrecto: " + cabeceraLinea);
		} else {
			ResultWondersoft.EncabezadoRtaWondersoft encabezado = new ResultWondersoft.EncabezadoRtaWondersoft();
			encabezado.setCodRta(encabezadoArray[0]);
			encabezado.setDescRta(encabezadoArray[1]);
			resultCancelWondersoft.setEncabezadoRtaWondersoft(encabezado);
		}

		return resultCancelWondersoft;
	}

	/**
	 * Takes the text from the first <GS> up to the last <ETX>, then strips any <GS> left inside
	 * it; callers must check framing first or indexOf returns -1 and substring throws.
	 */
	private String obtenerDetalleRta(String response) {
		String detalle = response.substring(response.indexOf(DETALLE), response.lastIndexOf(FIN));
		detalle = detalle.replace(DETALLE, "");
		return detalle;
	}

	/**
	 * Cuts at the last <GS>; with a single <GS>, header and detail split at the same marker.
	 */
	private String obtenerCabeceraRta(String response) {
		String cabecera = response.replace(COMIENZO, "");
		cabecera = cabecera.substring(0, cabecera.lastIndexOf(DETALLE));
		return cabecera;
	}

	/**
	 * Checks only the framing markers; field counts are checked by the caller after splitting.
	 */
	private boolean verificarFormato(String response) {
		if (response != null && response.startsWith(COMIENZO) && response.contains(DETALLE) && response.endsWith(FIN)) {
			return true;
		}
		return false;
	}

	public IConvenioManager getConvenioManager() {
		return convenioManager;
	}

	public void setConvenioManager(IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}

	protected String notNullString(String string) {
		return string == null ? "" : string;
	}

	/**
	 * Searches relations by parent nodes and entity, adding relation entity and type to the filter
	 * only when non-null; returns the single match, or null when none is found or when several are
	 * found, the latter also logged.
	 */
	protected EntidadRelacion getEntidadRelacion(Entidad entidad, Entidad entidadRelacion, TipoRelacion tipoRelacion) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("nodo", coreManager.getNodoManager().getParentNodes());
		map.put("entidad", entidad);

		if (entidadRelacion != null) {
			map.put("entidadRelacion", entidadRelacion);
		}

		if (tipoRelacion != null) {
			map.put("tipoRelacion", tipoRelacion);
		}

		List<EntidadRelacion> relaciones = convenioManager.getEntidadRelacionManager().find(map);

		if (relaciones != null && relaciones.size() == 1) {
			return relaciones.get(0);
		} else if (relaciones != null && relaciones.size() > 1) {
			logger.error("Se encontraron " + relaciones.size() + " relaciones para la Entidad " + entidad);
		}

		return null;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ITipoBasicManager<TipoRelacion> getTipoRelacionManager() {
		return tipoRelacionManager;
	}

	public void setTipoRelacionManager(ITipoBasicManager<TipoRelacion> tipoRelacionManager) {
		this.tipoRelacionManager = tipoRelacionManager;
	}

	@Override
	public String armarMensaje(RequestWondersoft request) {
		return null;
	}

	@Override
	public RequestWondersoft crearRequestSolic(OperacionValorAdapterConvenio convenio, NodoPorEntidad nxev) {
		return null;
	}

	@Override
	public RequestWondersoft crearRequestTrans(OperacionValorAdapterConvenio convenio, NodoPorEntidad nxev,
			WondersoftManager.TIPO_OPERACION tipoOperacion, String equipo) {
		return null;
	}

	@Override
	public RequestWondersoft crearRequestCancel() {
		return null;
	}

	@Override
	public void cancelar(Valor valor) {}

	@Override
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter) {
		// Short-circuit keeps the dialog from appearing outside debug mode; outside debug the
		// manager is always disabled.
		if (EclipseUtil.isDebug() && useThisManager(this)) {
			return true;
		}

		return false;
	}

	@Override
	public void setValorData(ResultWondersoft result, OperacionValorAdapterConvenio convenio) {
		String comercio = result.getDetalleRtaWondersoft().getComercio();
		String tarjeta = result.getDetalleRtaWondersoft().getNroTarjeta();
		String terminal = result.getDetalleRtaWondersoft().getTerminal();
		String cuenta = result.getDetalleRtaWondersoft().getNroCuenta();
		String nroCupon = result.getDetalleRtaWondersoft().getNroCupon();
		String lote = result.getDetalleRtaWondersoft().getLote();
		String autorizacion = result.getDetalleRtaWondersoft().getNroAutorizacion();
		// Observations start as four labelled lines, e.g. "Com: 1\nTar: 2\nTer: 3\nCta: 4" for
		// those field values.
		String obs = ("Com: " + comercio + "\nTar: " + tarjeta + "\nTer: " + terminal + "\nCta: " + cuenta);
		Short ingreso;
		try {
			// Entry mode "6" becomes 6; null, blank or non-numeric text throws and leaves ingreso
			// null.
			ingreso = Short.valueOf(result.getDetalleRtaWondersoft().getIngreso());
		} catch (Exception e) {
			ingreso = null;
		}
		String tipoOperacion=result.getDetalleRtaWondersoft().getTipoOperacion();
		String nroCuponOriginal = result.getDetalleRtaWondersoft().getNroCuponOriginal() != null ? result.getDetalleRtaWondersoft().getNroCuponOriginal(): null; 
		String fechaOriginal = result.getDetalleRtaWondersoft().getFechaOriginal() != null ? result.getDetalleRtaWondersoft().getFechaOriginal(): null;
		
		// The original date is added only when non-empty and the original coupon is non-null; the
		// original coupon is added whenever it is non-empty.
		if(fechaOriginal != null && !fechaOriginal.isEmpty() && nroCuponOriginal !=null) obs = obs + "\nF.Orig: " + fechaOriginal;
        if(nroCuponOriginal != null && !nroCuponOriginal.isEmpty()) obs = obs + "\nC.Orig " + nroCuponOriginal;
		
       // Reads the list through convenio on every step, so each Valor in it receives identical
       // values; an empty list leaves nothing changed.
       for (int i = 0; i < convenio.getOperacionesValor().size(); i++) {
    	   convenio.getOperacionesValor().get(i).getValor().setCodificacion(nroCupon);
            convenio.getOperacionesValor().get(i).getValor().setNumeroResumen(lote);
            convenio.getOperacionesValor().get(i).getValor().setObservaciones(obs);
            convenio.getOperacionesValor().get(i).getValor().setNumeroAutorizacion(autorizacion);
            convenio.getOperacionesValor().get(i).getValor().setTipoEnvio(tipoOperacion);
            convenio.getOperacionesValor().get(i).getValor().setRubroFactura(ingreso);
            
        }
	}

}
