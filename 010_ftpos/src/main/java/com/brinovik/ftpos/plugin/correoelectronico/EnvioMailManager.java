/*
 * Emails each pending electronic-invoice record queued for client mail as a PDF attachment and
 * saves the outcome on that record. envioMailCliente drives the flow: it lists pending records for
 * the session's node and sales point, reloads each one, repairs and initializes its operation, and
 * builds a voucher number. It then renders a PDF from the print device's template, either a raw
 * report or a text template, sends it through the local email web service and stores a new state.
 * Temporary PDFs are gathered during the loop and deleted after it. Records skipped before PDF
 * creation keep their state, so a later run picks them up again.
 */
package com.brinovik.ftpos.plugin.correoelectronico;

import com.ia.wf.forms.ValidationException;
import com.itextpdf.text.Document;
import com.brinovik.common.service.email.EmailUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.fiscal.util.SerializePDF;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.nofiscal.service.NoFiscalService;
import com.brinovik.ftpos.spool.service.PrinterServiceBase;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.impl.EmailsWebServiceClient;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

public class EnvioMailManager implements IEnvioMailManager {

	private final Logger logger = Logger.getLogger(this.getClass());

	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private IImpresionManager impresionManager;

	@Autowired
	protected ILocalSession localSession;

	@Autowired
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;

	/**
	 * Read once, when the instance is created, so a later change to this parameter is not seen by
	 * getPendingStatuses until a new instance exists.
	 */
	private final Parametros.FEAccionFallaAut accionFallaAut = Parametro.getManagerInstance().getAccionAlFallarAutorizacion();

	@Autowired
	private IReportManager reportManager;

	@Override
	public void envioMailCliente() {
		// An empty list, or a blank sender parameter below, ends the run before any record is
		// touched.
		List<FacturaElectronica> facturasElectronicasPendientes = this.findPendingOperationsOrderByDate();
		if (facturasElectronicasPendientes.isEmpty()) {
			return;
		}

		String from = Parametro.getManagerInstance().getEnvioMailRemitente();
		if (StringUtils.isBlank(from)) {
			return;
		}

		List<File> comprobantesAborrar = new ArrayList<>();
		for (FacturaElectronica facturaElectronica : facturasElectronicasPendientes) {
			// Evicting and then reloading by id makes the loop work on the instance returned by
			// findById rather than the one from the list query.
			this.facturaElectronicaManager.evict(facturaElectronica);
			facturaElectronica = this.facturaElectronicaManager.findById(facturaElectronica.getId());

			final Operacion operacion = this.inicializarOperacionConValoresConComprobantesCorrectos(facturaElectronica);

			if (operacion == null) {
				continue;
			}

			// A voucher still carrying the default numbering is left pending with its state
			// unchanged, so it is retried on a later run once it has been printed.
			if (operacion.getOperacionValorComprobante().getValor().isCodificacionNroCpbteDefault()) {
				logger.info("El valor " + operacion.getOperacionValorComprobante().getValor().getTipoValor().getDescripcion()
					+ " a\u00fan no tiene n\u00famero fiscal. Se enviar\u00e1 el correo electr\u00f3nico luego que que sea impreso.");
				continue;
			}

			String nroComprobante = this.obtenerNroComprobante(operacion);
			// An empty number occurs when the lookup fails before any part is assigned; the record
			// is skipped without a state change.
			if (nroComprobante.isEmpty()) {
				continue;
			}

			String mail = operacion.getOperacionValorComprobante().getValor().getCliente().getMail();
			List<String> mailsTo = EmailUtils.parseEmails(mail);
			// If the client's mail field yields no addresses, nothing is sent and the state stays
			// as it was.
			if (CollectionUtils.isEmpty(mailsTo)) {
				continue;
			}

			File comprobantePdf = this.crearPdfSegunPlantilla(operacion, nroComprobante);

			if (comprobantePdf == null) {
				try {
					// State "?" is in the pending list from getPendingStatuses, so a record whose
					// PDF could not be built is retried on the next run.
					this.actualizarEventoComo(facturaElectronica, "?", "Error al crear PDF, verificar mail del cliente");
				} catch (ValidationException e) {
					logger.error("Error al actualizar estado del valor " 
							+ operacion.getOperacionValorComprobante().getValor().getTipoValor().getDescripcion());
				}
				continue;
			}

			try {
				// The file is registered for deletion before the send, so it is still removed if
				// the web service call throws.
				comprobantesAborrar.add(comprobantePdf);

				EmailsWebServiceClient emailWS = new EmailsWebServiceClient(localSession, Parametros.Server.LOCAL);
				List<String> cc = null;
				List<String> bcc = null;
				String subject = nroComprobante;
				String body = "Se env\u00eda el comprobante " + nroComprobante;
				List<File> files = Arrays.asList(comprobantePdf);

				ResponseEntity<String> re = emailWS.send(from, mailsTo, cc, bcc, subject, body, files);

				logger.debug("STATUS " + re.getStatusCodeValue() + " - " + re.getStatusCode().toString());

				// Only HTTP 200 marks the record "I", which is outside the pending list and so is
				// not retried. Any other status marks it "R", which is retried only when the
				// failure action is not SALTEAR_Y_SEGUIR.
				if (re != null && re.getStatusCodeValue() == 200) {
					try {
						this.actualizarEventoComo(facturaElectronica, "I", "Se envi\u00f3 mail al cliente");
					} catch (ValidationException e) {
						logger.error("Error al actualizar el estado ENVIADO de la operaci\u00f3n " 
								+ operacion.getOperacionValorComprobante().getValor().getTipoValor().getDescripcion());
					}
				} else {
					try {
						this.actualizarEventoComo(facturaElectronica, "R", "Error al enviar mail al cliente");
					} catch (ValidationException e) {
						logger.error("Error al enviar mail de la operacion " 
								+ operacion.getOperacionValorComprobante().getValor().getTipoValor().getDescripcion());
					}
				}
			} catch (Exception e) {
				logger.error("Error al enviar mail de la operacion " 
						+ operacion.getOperacionValorComprobante().getValor().getTipoValor().getDescripcion());
			}
		}

		// Runs after every record has been handled, so all attachments exist until the loop ends;
		// a failure here only logs and may leave later files undeleted.
		try {
			for (File comprobantePdf : comprobantesAborrar) {
				if (comprobantePdf.exists()) {
					comprobantePdf.delete();
				}
			}
		} catch (Exception e) {
			logger.error("Error al eliminar archivo temporal para env\u00edo de mail");
		}
	}

	/**
	 * Returns the first PDF produced while walking the operation's valores in list order, or null
	 * when none qualifies.
	 */
	private File crearPdfSegunPlantilla(Operacion operacion, String nroComprobante) {
		if (operacion == null || StringUtils.isEmpty(nroComprobante)) {
			logger.warn("Operaci\u00f3n o n\u00famero de comprobante inv\u00e1lido");
			return null;
		}

		// Fills the print devices before the loop, because procesarOperacionValor reads each
		// valor's getDispositivoImpresion and returns null when it is missing.
		this.coreManager.getOperacionManager().fillDispositivo(operacion);

		for (OperacionValor operacionValor : operacion.getOperacionesValor()) {
			File pdfFile = procesarOperacionValor(operacionValor, nroComprobante);
			if (pdfFile != null) {
				return pdfFile;
			}
		}

		logger.warn("No se pudo generar PDF para ninguna operaci\u00f3n valor");
		return null;
	}

	/**
	 * Each guard returns null so the caller moves on to the next valor. The valor must initialize
	 * as a voucher, have a print device, and have a template with content or a raw report. It must
	 * also yield an adapter.
	 */
	private File procesarOperacionValor(OperacionValor operacionValor, String nroComprobante) {
		if (!inicializarComprobante(operacionValor, operacionValor.getOperacion())) {
			return null;
		}

		Dispositivo dispositivoImpresion = operacionValor.getValor().getDispositivoImpresion();
		if (dispositivoImpresion == null) {
			return null;
		}

		Plantilla plantilla = this.impresionManager.getPlantilla(dispositivoImpresion, operacionValor.getValor().getTipoValor());
		if (!esPlantillaValida(plantilla)) {
			return null;
		}

		OperacionValorAdapter operacionValorAdapter = crearOperacionValorAdapter(operacionValor);
		if (operacionValorAdapter == null) {
			return null;
		}

		// A raw report takes precedence. The content branch is reached only when impresionRaw is
		// null, and esPlantillaValida then guarantees the content is non-null.
		if (plantilla.getImpresionRaw() != null) {
			return generarPdfDesdeRaw(plantilla, dispositivoImpresion, operacionValor, operacionValorAdapter);
		} else {
			return generarPdfDesdeContenido(plantilla, dispositivoImpresion, operacionValorAdapter, nroComprobante);
		}
	}

	private boolean esPlantillaValida(Plantilla plantilla) {
		return plantilla != null && (plantilla.getContenido() != null || plantilla.getImpresionRaw() != null);
	}

	private OperacionValorAdapter crearOperacionValorAdapter(OperacionValor operacionValor) {
		try {
			OperacionAdapter operacionAdapter = new OperacionAdapter(operacionValor.getOperacion(), this.coreManager);
			// Any failure while building the adapter or finding this valor in it yields null, so
			// this valor produces no PDF.
			return operacionAdapter.find(operacionValor);
		} catch (Exception e) {
			logger.error("Error al crear OperacionValorAdapter para operaci\u00f3n valor: {} " + operacionValor.getId(), e);
			return null;
		}
	}

	private File generarPdfDesdeRaw(Plantilla plantilla, Dispositivo dispositivoImpresion, OperacionValor operacionValor, 
			OperacionValorAdapter operacionValorAdapter) {
		try {
			PrinterServiceBase printerService = new NoFiscalService(
				dispositivoImpresion,
				this.reportManager,
				this.coreManager,
				this.coreManager.getValorManager().getPrototipoCoreManager()
			);

			// If the service fails to start, no report is executed.
			if (!printerService.start()) {
				logger.warn("No se pudo iniciar el servicio de impresi\u00f3n para dispositivo: {}" + dispositivoImpresion.getId());
				return null;
			}

			Map<String, Long> parametros = crearParametrosReporte(operacionValor);
			// The report receives the parameters from crearParametrosReporte; a null or
			// zero-length result ends this path with null.
			byte[] rawData = this.reportManager.execute(plantilla.getImpresionRaw(), parametros);

			if (rawData == null || rawData.length == 0) {
				logger.warn("Reporte raw vac\u00edo para plantilla: {} " + plantilla.getNombre());
				return null;
			}

			String titulo = generarTituloComprobante(operacionValor);
			boolean for3nStar = false;
			boolean forMail = true;

			// The cast holds because printerService is always built as a NoFiscalService above;
			// the returned path is wrapped in a File only when non-empty.
			String archivoPdf = ((NoFiscalService) printerService).printPDF(titulo, plantilla.getImpresionRaw(), rawData, for3nStar, forMail);

			if (StringUtils.isNotEmpty(archivoPdf)) {
				return new File(archivoPdf);
			}

		} catch (IOException | PrinterException e) {
			logger.error("Error al crear PDF desde impresi\u00f3n raw para plantilla: {} " + plantilla.getNombre(), e);
		} catch (Exception e) {
			logger.error("Error inesperado al generar PDF raw", e);
		}

		return null;
	}

	private File generarPdfDesdeContenido(Plantilla plantilla, Dispositivo dispositivoImpresion, 
			OperacionValorAdapter operacionValorAdapter, String nroComprobante) {
		String comprobanteTexto = renderizarPlantilla(plantilla, operacionValorAdapter, dispositivoImpresion);

		if (StringUtils.isEmpty(comprobanteTexto)) {
			return null;
		}

		// Removes device control output so that it does not reach the PDF text.
		comprobanteTexto = eliminarCortesPapel(comprobanteTexto);

		File archivoTemporal = null;
		try {
			archivoTemporal = File.createTempFile("COMPROBANTE_TEMP_", ".pdf");
			// Sets the page length on the valor's Dispositivo instance itself before serializing,
			// so the same object carries "3000" afterwards.
			dispositivoImpresion.setLongitudPagina("3000");

			Document documentoPdf = SerializePDF.getPDFValue(
				archivoTemporal,
				comprobanteTexto,
				operacionValorAdapter,
				dispositivoImpresion,
				this.coreManager
			);

			if (documentoPdf == null) {
				logger.warn("No se pudo generar documento PDF desde contenido");
				return null;
			}

			// The final file name starts with the voucher number, for example
			// "FACTURA-A-0001-00000123_" plus a generated suffix and ".pdf". This file is not
			// deleted here; envioMailCliente removes it after sending.
			File archivoFinal = File.createTempFile(nroComprobante + "_", ".pdf");
			SerializePDF.recortarAlturaPDF(archivoTemporal, archivoFinal);

			return archivoFinal;

		} catch (IOException e) {
			logger.error("Error de IO al crear PDF desde contenido", e);
		} catch (Exception e) {
			logger.error("Error inesperado al generar PDF desde contenido", e);
		} finally {
			// The intermediate file is removed on every path, including success, because only the
			// trimmed copy in archivoFinal is returned.
			if (archivoTemporal != null && archivoTemporal.exists()) {
				archivoTemporal.delete();
			}
		}

		return null;
	}

	private String renderizarPlantilla(Plantilla plantilla, OperacionValorAdapter operacionValorAdapter, Dispositivo dispositivoImpresion) {
		try {
			// Exceptions from rendering are logged and turned into null, which
			// generarPdfDesdeContenido treats as no PDF.
			return TemplateUtil.render(plantilla, operacionValorAdapter, dispositivoImpresion, null);
		} catch (Exception e) {
			logger.error("Error al procesar plantilla: {}" + plantilla.getNombre(), e);
			return null;
		}
	}

	private Map<String, Long> crearParametrosReporte(OperacionValor operacionValor) {
		Map<String, Long> parametros = new HashMap<>();
		parametros.put("id_operacion", operacionValor.getOperacion().getId());
		// The print number is fixed at 1, and id_operacion comes from the valor's parent
		// operation.
		parametros.put("nro_impresion", 1L);
		return parametros;
	}

	private String generarTituloComprobante(OperacionValor operacionValor) {
		if (operacionValor.getValor() != null && operacionValor.getValor().getTipoValor() != null) {
			// For example, a type description "Factura" with codification "0001-00000123" gives
			// "Factura-0001-00000123". When the valor or its type is null, "COMPROBANTE" is used.
			return String.format("%s-%s", 
				operacionValor.getValor().getTipoValor().getDescripcion(),
				operacionValor.getValor().getCodificacion());
		}
		return "COMPROBANTE";
	}

	private boolean inicializarComprobante(OperacionValor ov, Operacion operacion) {
		// Only valores flagged as vouchers continue; the rest return false so
		// crearPdfSegunPlantilla tries the next valor.
		if (ov.getComprobante() == false) {
			return false;
		}
		Entidad e = ov.getValor().getEntidad();
		if (!e.isTipoEntidadEntidadComercial()) {
			return false;
		}
		// The full entity is loaded and attached to the valor so that templates rendered later can
		// reach its data.
		EntidadComercial ec = (EntidadComercial) this.coreManager.getGenericEntidadManager().findHeavyById(e.getId(), e.getTipoEntidad());
		ov.getValor().setEntidadHeavy(ec);

		// The customer comes from the operation's voucher, not from this valor, and must be a
		// Cliente for the valor to be used.
		EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
		if (!(cliente instanceof Cliente)) {
			return false;
		}

		Nodo nodoSesion = this.coreManager.getClienteManager().getNodoManager().getNodoSesion();
		// The current balance is computed for the session node and set on the customer before its
		// collections are initialized.
		cliente.setObjSaldoActual(this.coreManager.getClienteManager().getSaldoActual((Cliente) cliente, nodoSesion));
		try {
			this.coreManager.getClienteManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(cliente), nodoSesion);
			this.coreManager.getClienteManager().initialize(cliente, cliente.getNodosPorEntidad());
			this.coreManager.getOperacionManager().initialize(cliente, cliente.getNodosPorEntidad());
			this.coreManager.getOperacionManager().initialize(ec, cliente.getNodosPorEntidad());
		} catch (Exception e1) {
			logger.error("Error al inicializar cliente del comprobante " 
					+ operacion.getOperacionValorComprobante().getValor().getTipoValor().getDescripcion());
			return false;
		}

		// A Nodo entity is filled through the node manager. Other entities get their phones,
		// addresses and nodes per entity initialized one by one, so one failing collection does
		// not stop the others.
		if (ec.isTipoEntidadNodo()) {
			this.coreManager.getNodoManager().fillNodoEntidadComercial((Nodo) ec, true, true, true);
		} else {
			try {
				this.coreManager.getOperacionManager().initialize(ec, ec.getTelefonos());
			} catch (Exception ex) {
				logger.error(ex);
			}
			try {
				this.coreManager.getOperacionManager().initialize(ec, ec.getDirecciones());
			} catch (Exception ex) {
				logger.error(ex);
			}
			try {
				this.coreManager.getOperacionManager().initialize(ec, ec.getNodosPorEntidad());
			} catch (Exception ex) {
				logger.error(ex);
			}
		}

		this.coreManager.getNodoManager().fillNodoEntidadComercial(ov.getValor().getNodoCreacion(), true, true, true);
		// Prototypes are added only after every initialization above, as the last step before the
		// valor is reported usable.
		this.coreManager.getValorManager().getPrototipoCoreManager().agregarPrototipos(operacion, ov.getValor(), true, true);
		return true;
	}

	/**
	 * Builds name, optional invoice letter and codification joined by "-", then strips all spaces.
	 * For example, name "FACTURA", letter "A" and codification "0001 - 00000123" give
	 * "FACTURA-A-0001-00000123". With a blank letter the result is "FACTURA-0001-00000123".
	 */
	private String obtenerNroComprobante(Operacion operacion) {
		String comprobante = "";
		try {
			comprobante = operacion.getOperacionValorComprobante().getValor().getTipoValor().getNombre();
			if(StringUtils.isNotBlank(operacion.getOperacionValorComprobante().getValor().getLetraFactura())) {
				comprobante = comprobante.concat("-").concat(
						operacion.getOperacionValorComprobante().getValor().getLetraFactura());
			}
			comprobante = comprobante.concat("-").concat(
					operacion.getOperacionValorComprobante().getValor().getCodificacion());

			comprobante = comprobante.replaceAll(" ", "");
		} catch (Exception e1) {
			logger.error(e1);
		}
		return comprobante;
	}

	private String eliminarCortesPapel(String comprobanteTxt) {
		// Removes the literal CUT_FILE marker and two control sequences wherever they appear; the
		// text is otherwise unchanged.
		comprobanteTxt = comprobanteTxt.replace("CUT_FILE", "").toString();
		comprobanteTxt = comprobanteTxt.replace("\u001Bm", "").toString();
		comprobanteTxt = comprobanteTxt.replace("\u001DV0", "").toString();
		return comprobanteTxt;
	}


	private Operacion inicializarOperacionConValoresConComprobantesCorrectos(FacturaElectronica facturaElectronica) {
		Operacion operacion = null;
		OperacionValor operacionValor = null;
		
		operacionValor = (OperacionValor) facturaElectronica.getOperacionValor();
		// Initializes the valor's parent operation before it is read, then initializeAll loads the
		// rest of the operation.
		this.facturaElectronicaManager.initialize(operacionValor, operacionValor.getOperacion());
		operacion = operacionValor.getOperacion();
		this.coreManager.getOperacionManager().initializeAll(operacion);
		
		if (operacion != null) {
			Valor comprobanteOperacionOriginal = null;
			// Every valor that is not a voucher and has an id gets the same original voucher. It
			// is looked up once, for the first such valor, and reused for the rest of the
			// operation.
			for (OperacionValor ovNoComp : operacion.getOperacionesValor()) {
				if (BooleanUtils.isNotTrue(ovNoComp.getComprobante())) {
					Valor valorNoComp = ovNoComp.getValor();
					if (valorNoComp != null && valorNoComp.getId() != null) {
						logger.debug("Buscando el comprobante original del valor " + valorNoComp + " para verificar su validez.");
						if (comprobanteOperacionOriginal == null) {
							comprobanteOperacionOriginal = this.coreManager.getValorManager().findComprobanteOperacionOriginal(valorNoComp);
						}
						// The valor's voucher is replaced when it is missing or its id differs
						// from the original's. When no original is found, the valor keeps what it
						// had.
						if (comprobanteOperacionOriginal != null
								&& (valorNoComp.getComprobante() == null || !valorNoComp.getComprobante().getId().equals(comprobanteOperacionOriginal.getId()))) {
							valorNoComp.setComprobante(null);
							valorNoComp.setComprobante(comprobanteOperacionOriginal);
							logger.warn("Se encontr\u00f3 que el valor " + valorNoComp 
									+ " no ten\u00eda comprobante definido o era incorrecto! Se pisa con el correcto.");
						}
					}
				}
			}
			return operacion;
		}

		return operacion;
	}

	@Override
	public List<FacturaElectronica> findPendingOperationsOrderByDate() {
		// Oldest records come first, because creation date is the first sort key with its
		// ascending flag set to true.
		return this.findPendingOperations("fechaCreacion", "estado", true);
	}

	private List<FacturaElectronica> findPendingOperations(String order1, String order2, boolean ascOrder1) {
		List<String> pendingStatus = getPendingStatuses();
		
		// Restricts the search to records created on the session node, in a pending state, whose
		// operation belongs to the session's sales point and whose event engine code is the
		// client-mail one. Sort flags pair with the keys in order.
		List<FacturaElectronica> listFE = this.facturaElectronicaManager.find(
				this.facturaElectronicaManager.map(
						"nodoCreacion", this.localSession.getNodoSesion(), "estado",
						pendingStatus, "operacionValor.operacion.puestoVenta", this.localSession.getPuestoVenta(),
						"codigoMotorDeEventos", FacturaElectronica.COD_MOTOR_ENVIO_MAIL_CLIENTE), new String[] { order1, order2 },
				new boolean[] { ascOrder1, false });

		return listFE;
	}

	/**
	 * Devuelve todos los estados posibles de una facturaElectronica
	 * que se puede considerar pendiente.
	 */
	private List<String> getPendingStatuses() {
		// With SALTEAR_Y_SEGUIR the result is [A, E, ?]; with any other failure action it is [A,
		// E, ?, R].
		List<String> pendingStatus = new ArrayList<String>();
		pendingStatus.add("A");
		pendingStatus.add("E");
		pendingStatus.add("?");
		// "R" solo se reintenta si ante una falla no se debe saltear y seguir
		if (!Parametros.FEAccionFallaAut.SALTEAR_Y_SEGUIR.equals(accionFallaAut)) {
			pendingStatus.add("R");
		}
		return pendingStatus;
	}

	private void actualizarEventoComoInformado(FacturaElectronica facturaElectronica) throws ValidationException {
		facturaElectronica.setEstado("I");
		facturaElectronica.setFechaModificacion(Calendar.getInstance());
		facturaElectronica.setFechaAutorizacion(Calendar.getInstance());
		CommonDataProvider.getInstance().setCommonData(facturaElectronica);
		this.facturaElectronicaManager.save(facturaElectronica);
	}

	/**
	 * Sets the state, message and modification date, fills the common data, then saves. A
	 * ValidationException from the save propagates, and every caller in envioMailCliente logs it
	 * and continues with the next record.
	 */
	private void actualizarEventoComo(FacturaElectronica facturaElectronica, String estado, String mensaje) throws ValidationException {
		facturaElectronica.setEstado(estado);
		facturaElectronica.setMensajeRespuesta(mensaje);
		facturaElectronica.setFechaModificacion(Calendar.getInstance());
		CommonDataProvider.getInstance().setCommonData(facturaElectronica);
		this.facturaElectronicaManager.save(facturaElectronica);
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
}
