/*
 * Sends validated receipts to an IRSA validator, either through a CliSiTef connection or by
 * appending text lines to a file. isValidadorIrsaConfigurado resolves and caches the
 * node-to-validator relation in nxeIrsa, which both generarArchivo methods dereference, so it must
 * succeed before either one runs. The no-argument generarArchivo loads the pending
 * electronic-invoice events, configures the shared CliSiTefManager from node and relation codes,
 * and exports each event. If SiTef is ready, the export goes through SiTef; otherwise DAO rows are
 * appended to irsa.txt. Each exported event is then saved as informed or rejected, with the new
 * message appended to any earlier one.
 */
package com.brinovik.ftpos.irsa.manager;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.irsa.IIrsaDAO;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.softwareexpress.sitef.CliSiTefManager;
import com.brinovik.softwareexpress.sitef.ICliSiTef;
import com.brinovik.softwareexpress.sitef.InvoiceRequestAdapter;
import com.brinovik.softwareexpress.sitef.SendInvoiceResults;
import com.brinovik.softwareexpress.sitef.TLVAdapter;
import com.brinovik.softwareexpress.sitef.dto.InvoiceDTO;
import com.brinovik.softwareexpress.sitef.dto.InvoiceNumberDTO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class IrsaManager implements IIrsaManager
{
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Source of the node, operation and generic-entity managers used to resolve relations and load
	 * sales.
	 */
	@Autowired
	protected ICoreManager coreManager;

	@Autowired
	protected ILocalSession localSession;

	/**
	 * Reads and saves the FacturaElectronica events; its evict and findById pair forces a fresh
	 * read of each event.
	 */
	@Autowired
	protected IBasicManager<FacturaElectronica> facturaElectronicaManager;

	/**
	 * Has no annotation and is injected through setIrsaDAO; it supplies the text rows written to
	 * irsa.txt.
	 */
	protected IIrsaDAO irsaDAO;

	/**
	 * Id of the node whose CUIT initCliSiTef passes as the ISV CUIT.
	 */
	private final long BRINOVIK_NODE_ID = 1L;

	/**
	 * Set only by isValidadorIrsaConfigurado and stays null while no IRSA validator relation is
	 * found. It provides the outgoing path, the backup path for JSON files and the SiTef address.
	 */
	private NodoPorEntidad nxeIrsa;

	/**
	 * Configured at most once by initCliSiTef, which returns early once isConfigured is true;
	 * setCliSiTef hands a library to this same instance.
	 */
	private final CliSiTefManager cliSiTefManager = new CliSiTefManager();

	/**
	 * This list and the two lists below are wrapped as unmodifiable, so adding or removing an
	 * element throws UnsupportedOperationException.
	 */
	public final static List<Long> OPERACIONES_PERMITIDAS = Collections
					.unmodifiableList(Arrays.asList(new Long[] {
													TipoOperacion.ID_VENTA_CON_TICKET_POS,
													TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS,
													TipoOperacion.ID_VENTA_CON_FACTURA_POS,
													TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS,
													TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
													TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME,
													TipoOperacion.ID_NOTA_DE_CREDITO_POS,
													TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
													TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
													TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME
					}));

	public final static List<Long> VALORES_PERMITIDOS = Collections
					.unmodifiableList(Arrays.asList(new Long[] {
													TipoValorBase.ID_TICKET_DE_VENTA_POS,
													TipoValorBase.ID_FACTURA_DE_VENTA_POS,
													TipoValorBase.ID_NOTA_DE_DEBITO_POS,
													TipoValorBase.ID_NOTA_DE_CREDITO_POS,
													TipoValorBase.ID_FACTURA_DE_CREDITO_MIPYME,
													TipoValorBase.ID_NOTA_DE_DEBITO_MIPYME,
													TipoValorBase.ID_NOTA_DE_CREDITO_MIPYME
					}));

	public final static List<Long> ESTADOS_NO_PERMITIDOS = Collections
					.unmodifiableList(Arrays.asList(new Long[] {
													EstadoValor.IGNORADO,
													EstadoValor.PENDIENTE,
													EstadoValor.PENDIENTE_IGNORADO,
													EstadoValor.TEMPORAL,
													EstadoValor.MODIFICADO
					}));

	/**
	 * The file is opened in append mode under the outgoing path, so every run adds lines instead
	 * of replacing earlier content.
	 */
	public final static String ARCHIVO_IRSA = "irsa.txt";

	/**
	 * Four digits, a hyphen, then eight digits. For example, "0001-00012345" matches, while
	 * "1-12345678" and "0001-1234567" do not.
	 */
	public final static String REG_EXP_CODIFICACION_COMPROBANTE = "^[0-9]{4}(-[0-9]{8})$";

	/**
	 * Range export that ignores events and SiTef: it appends every DAO row for the session node
	 * between the two dates, with null as the operation filter. When the outgoing directory is
	 * missing, it only warns and writes nothing.
	 */
	@Override
	public void generarArchivo(Date fechaDesde, Date fechaHasta)
	{
		File pathIda = new File(nxeIrsa.getPathMensajeIda());
		if (!pathIda.exists()) {
			logger.warn("No existen los directorios de IRSA");
			return;
		}
		grabarArchivoIrsa(pathIda.getPath(),
						irsaDAO.geDatosAGrabar(localSession.getNodoSesion().getId(),
														null,
														fechaDesde,
														fechaHasta));
	}

	@Override
	public void generarArchivo()
	{
		// Pending means estado "A" and the IRSA engine code, created by the session node at the
		// session's sale point. The query runs before the directory check, so it is spent even
		// when nothing can be written.
		List<FacturaElectronica> registrosIrsaPendientes = obtenerPendientes(FacturaElectronica.COD_MOTOR_IRSA);
		File pathIda = new File(nxeIrsa.getPathMensajeIda());
		if (!pathIda.exists()) {
			logger.warn("No existen los directorios de IRSA");
			return;
		}
		initCliSiTef();
		// Read once, so every event in this call takes the same branch, either SiTef or file.
		boolean siTefReady = isSiTefReady();
		for (FacturaElectronica facturaElectronica : registrosIrsaPendientes) {
			// Desconecta el objeto de la sesion para que la nueva llamada no lo recupere desde el cache.
			facturaElectronicaManager.evict(facturaElectronica);
			// Reloading after evict returns the current row. The initialize call then loads the
			// operation value and its comprobante before the codification checks read them.
			facturaElectronica = facturaElectronicaManager.findById(facturaElectronica.getId());
			OperacionValor ov = (OperacionValor) facturaElectronica.getOperacionValor();
			Valor comprobante = ov.getValor();
			facturaElectronicaManager.initialize(ov, comprobante);
			// Events skipped by either check keep their pending state and are retried on a later
			// call. For example, a comprobante with the default number or coded "0001-123" is
			// skipped, while "0001-00012345" goes on to export.
			if (comprobante.isCodificacionNroCpbteDefault()) {
				// Si el numero aun es el default, se va a procesar otro evento.
				// Esto lo hace si el numero de cpte aun no fue impreso.
				logger.info("El valor " + comprobante.getTipoValor().getDescripcion() +
								" a\u00fan no tiene n\u00famero fiscal. Se agregara al archivo luego que que sea impreso.");
				continue;
			} else if (!Pattern.matches(REG_EXP_CODIFICACION_COMPROBANTE, comprobante.getCodificacion())) {
				logger.info("El valor " + comprobante.getTipoValor().getDescripcion() +
								" no tiene un formato de codificacion permitido 1234-12345678.");
				continue;
			}
			try {
				// A non-zero SiTef status or a failed file write rejects this event and returns,
				// so the remaining events wait for the next call. An exception instead rejects
				// only this event, and the loop continues with the next one.
				if (siTefReady) {
					// Notificar a SiTef
					int statusCode = informarSiTef(ov.getOperacion());
					if (statusCode != 0){
						// Error
						actualizarEventoARechazado(facturaElectronica,
										"IRSA: Error CliSiTef " + statusCode);
						return;
					}
				} else {
					// Generar el archivo
					if (!grabarArchivoIrsa(pathIda.getPath(),
									irsaDAO.geDatosAGrabar(localSession.getNodoSesion().getId(),
																	ov.getOperacion().getId(),
																	null,
																	null))) {
						actualizarEventoARechazado(facturaElectronica,
										"IRSA: Error generando archivo");
						return;
					}

				}
				// Si todo anduvo ok, actualizar a informado
				actualizarEventoAInformado(facturaElectronica);
			} catch (Exception e) {
				logger.error(e);
				// The full stack trace becomes the rejection message, placed on a new line after
				// any earlier message.
				actualizarEventoARechazado(facturaElectronica, ExceptionUtils.getFullStackTrace(e));
			}
		}
	}

	/**
	 * Collects six settings: the commerce CUIT from the session node, the ISV CUIT from the node
	 * with BRINOVIK_NODE_ID, the SiTef address and backup path from nxeIrsa, and the store and
	 * terminal codes from relation type 46. init runs only when all six are non-blank. Otherwise
	 * the manager stays unconfigured and the next call gathers them again.
	 */
	private void initCliSiTef(){
		if (cliSiTefManager.isConfigured()) return;
		String cuitCommerce = obtenerCuitComercio();
		String cuitISV = getBrinovikNode().getCuitSoloNumeros();
		String ipSiTef = obtenerUrlSiTef();
		String storeId = getStoreId();
		String terminalId = getTerminalId();
		String pathJsonFiles = nxeIrsa.getPathMensajeBkp();
		boolean datosOk = StringUtils.isNotBlank(cuitCommerce)
					   && StringUtils.isNotBlank(cuitISV)
					   && StringUtils.isNotBlank(ipSiTef)
					   && StringUtils.isNotBlank(storeId)
					   && StringUtils.isNotBlank(terminalId)
					   && StringUtils.isNotBlank(pathJsonFiles);
		if (datosOk) {
			cliSiTefManager.init(cuitCommerce,
					cuitISV,
					ipSiTef,
					storeId,
					terminalId,
					pathJsonFiles);
		}
	}

	private boolean isSiTefReady(){
		return cliSiTefManager.isReady();
	}

	/**
	 * The cast requires every exported operation to be an OperacionVenta; any other type throws
	 * ClassCastException, which generarArchivo catches and records as a rejection. Store and
	 * terminal ids come from the configured cliSiTefManager rather than from the relations again.
	 * A null result maps to -1. Otherwise the JSON and TLV are written before the status is
	 * returned, so the files exist even when the status is non-zero.
	 */
	private int informarSiTef(Operacion operation)
	{
		OperacionVenta opVenta = (OperacionVenta) operation;
		coreManager.getOperacionManager().initializeAll(opVenta);
		OperacionAdapter operationAdapter = new OperacionAdapter(operation, coreManager);
		// Obtener los datos del nodo de sesion
		Nodo storeNode = localSession.getNodoSesion();
		// Obtener los datos para la tx
		String storeId = cliSiTefManager.getStoreId();
		String terminalId = cliSiTefManager.getTerminalId();
		Map<Long, String> mapCardId2CardBrand = getMapCardId2CardBrand();
		InvoiceRequestAdapter adapterJson = new InvoiceRequestAdapter(operationAdapter, storeNode, storeId, terminalId, mapCardId2CardBrand);
		TLVAdapter adapterTlv = new TLVAdapter(operationAdapter, storeNode, mapCardId2CardBrand);
		SendInvoiceResults results = cliSiTefManager.sendInvoice(adapterJson, adapterTlv);
		if (results == null){
			return -1;
		} else {
			// Guardar los archivos json & tlv
			saveJsonAndTLV(results);
			// Return del status
			return results.getStatusCode();
		}
	}

	/**
	 * Returns the value even when it is blank and only warns; the blank check in initCliSiTef
	 * decides whether configuration happens.
	 */
	private String obtenerCuitComercio()
	{
		Nodo nodoSesion = localSession.getNodoSesion();
		String cuitComercio = nodoSesion.getCuitSoloNumeros();
		if (StringUtils.isBlank(cuitComercio)) {
			logger.warn("IRSA: No se pudo obtener el CUIT del comercio o no est\u00e1 configurado. Nodo: "
							+ nodoSesion.getNombre());
		}

		return cuitComercio;
	}

	/***
	 * Retorna el objeto Brinovik-Nodo con domicilios, telefonos y situacion de IVA inicializados.
	 * @return Nodo
	 */
	private Nodo getBrinovikNode(){
		// Loaded again on every call, with addresses, phones and VAT situation filled before its
		// CUIT is read.
		Nodo brinovikNode = coreManager.getNodoManager().findById(BRINOVIK_NODE_ID);
		boolean initAddresses = true;
		boolean initPhones = true;
		boolean initVATSituation = true;
		coreManager.getNodoManager().fillNodoEntidadComercial(brinovikNode,
																initAddresses,
																initPhones,
																initVATSituation);
		return brinovikNode;
	}

	private String obtenerUrlSiTef()
	{
		// The URL field holds the IP:port that initCliSiTef passes as the SiTef address; a blank
		// value only warns here.
		String urlSiTef = nxeIrsa.getUrl();
		if (StringUtils.isBlank(urlSiTef)) {
			logger.warn("IRSA: No se configur\u00f3 IP:Puerto para comunicarse con SiTef. Ente Validador: "
							+ nxeIrsa.getEntidad().getNombre());
		}
		return urlSiTef;
	}

	/**
	 * Only the first invoice of the request names the files. Both files go to the outgoing path,
	 * not the backup path given to init. writeFile logs IO errors without throwing, so a failed
	 * save leaves the returned status unchanged.
	 */
	private void saveJsonAndTLV(SendInvoiceResults results) {
		InvoiceDTO invoice = results.getInvoiceRequestDTO().getInvoices().get(0);
		String fileName = buildFileName(invoice);
		String filesPath = nxeIrsa.getPathMensajeIda();
		String jsonFileName = filesPath + File.separator + fileName + ".json";
		String tlvFileName = filesPath + File.separator + fileName + ".tlv";

		writeFile(jsonFileName, results.getJson());
		writeFile(tlvFileName, results.getTlv());

	}

	/**
	 * Joins six fields with underscores. For example, date D, time T, document type X, type Y,
	 * point of sale 3 and number 45 give "D_T_X_Y_3_45"; the same base name is reused for .json
	 * and .tlv.
	 */
	private String buildFileName(InvoiceDTO invoice)
	{
		InvoiceNumberDTO inv = invoice.getInvoiceNumber();
		String dateTime = invoice.getDate() + "_" + invoice.getTime();

		return dateTime +
						"_" + inv.getDocumentType() +
						"_" + inv.getType() +
						"_" + inv.getFiscalPointSaleNumber() +
						"_" + inv.getNumber();
	}

	/**
	 * FileWriter without the append flag truncates an existing file of the same name.
	 * try-with-resources closes the writer even when write fails, and an IOException is only
	 * logged.
	 */
	public void writeFile(String fileName, String fileContent) {
		try {
			try (BufferedWriter writer = new BufferedWriter(
							new FileWriter(fileName))) {
				writer.write(fileContent);
				logger.debug("IRSA: Archivo se grab\u00f3 correctamente: " + fileName);
			}
		} catch (IOException e) {
			logger.error("IRSA: Error al grabar archivo JSON: " + fileName);
		}
	}

	/**
	 * Finds relations of type 46 for the session node and takes the code of the first one
	 * returned. With several relations, the result depends on the order the node manager returns
	 * them. It returns null when no relation exists, and a blank code when the code is unset.
	 */
	private String getStoreId(){
		Nodo nodoSesion = localSession.getNodoSesion();
		List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelacionesEntidad(nodoSesion,
																										 46L);
		if (relaciones == null || relaciones.isEmpty()) {
			logger.error("Entidad-Relaci\u00f3n: No se defini\u00f3 un Ente Validador IRSA para el nodo "
							 + nodoSesion.getNombre());
			return null;
		}
		// Ente Validador; se toma la primera relacion
		EntidadRelacionBase relacion = relaciones.iterator().next();
		String storeId = relacion.getCodigo();
		if (StringUtils.isBlank(storeId)) {
			logger.warn("IRSA: No se configur\u00f3 un c\u00f3digo IRSA (Store Id) para el Nodo: "
							+ nodoSesion.getNombre() + ". Ver relaci\u00f3n Nodo vs Ente Validador.");
		}
		return storeId;
	}

	/**
	 * Same lookup as getStoreId, but keyed on the session's sale point; its code becomes the
	 * terminal id.
	 */
	private String getTerminalId(){
		PuestoVentaThin puestoVenta = localSession.getPuestoVenta();
		List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelacionesEntidad(puestoVenta,
																										 46L);
		if (relaciones == null || relaciones.isEmpty()) {
			logger.error("Entidad-Relaci\u00f3n: No se defini\u00f3 un c\u00f3digo IRSA para el Puesto de Venta "
							 + puestoVenta.getNombre());
			return null;
		}
		// Ente Validador; se toma la primera relacion
		EntidadRelacionBase relacion = relaciones.iterator().next();
		String terminalId = relacion.getCodigo();
		if (StringUtils.isBlank(terminalId)) {
			logger.warn("IRSA: No se configur\u00f3 un c\u00f3digo de Terminal IRSA (Terminal Id) para el Puesto: "
							+ puestoVenta.getNombre() + ". Ver relaci\u00f3n Puesto Venta vs Ente Validador.");
		}
		return terminalId;
	}

	/**
	 * Scans every relation of type 46 and keeps only those linking a card entity to a validator
	 * entity, mapping the card id to the relation's code. For example, card 7 related with code
	 * "X" yields 7 -> "X". A later relation for the same card overwrites an earlier one. The
	 * method returns null when no relation exists at all.
	 */
	private Map<Long, String> getMapCardId2CardBrand(){
		List<EntidadRelacionBase> relations = coreManager.getNodoManager().findEntidadRelaciones(Long.valueOf(46L));
		if (relations == null || relations.isEmpty()) {
			logger.error("Entidad-Relaci\u00f3n: No se definieron configuraciones IRSA");
			return null;
		}
		// Mapa de retorno
		Map<Long, String> mapCardId2CardBrand = new HashMap<>();
		// Itero las relaciones
		for (EntidadRelacionBase relation : relations){
			// the relation's two entities are read outside its session (the background services)
			coreManager.getNodoManager().initialize(relation, relation.getEntidad());
			// Both ends are initialized before the casts below read their entity types.
			coreManager.getNodoManager().initialize(relation, relation.getEntidadRelacion());
			Entidad card = (Entidad) relation.getEntidad();
			Entidad ev = (Entidad) relation.getEntidadRelacion();
			if (card.isTipoEntidadTarjeta() && ev.isTipoEntidadEnteValidador()){
				// ID de la tarjeta vs el ID de la marca en el EV
				mapCardId2CardBrand.put(card.getId(), relation.getCodigo());
			}
		}
		return mapCardId2CardBrand;
	}

	private List<FacturaElectronica> obtenerPendientes(Short codigoMotorDeEventos)
	{
		List<FacturaElectronica> listPendientesFE = facturaElectronicaManager.find(facturaElectronicaManager.map(
						"nodoCreacion", localSession.getNodoSesion(),
						"codigoMotorDeEventos", codigoMotorDeEventos,
						"estado", "A",
						"operacionValor.operacion.puestoVenta", localSession.getPuestoVenta()),
						new String[0], new boolean[0]);

		return listPendientesFE;
	}

	private void actualizarEventoAInformado(FacturaElectronica facturaElectronica)
	{
		actualizarEstadoEvento(facturaElectronica, "I", true, null);
	}

	/**
	 * Same as a rejection, but with estado "?".
	 */
	@SuppressWarnings("unused")
	private void actualizarEventoAFaltanDatos(FacturaElectronica facturaElectronica, String mensajeError)
	{
		actualizarEstadoEvento(facturaElectronica, "?", false, mensajeError);
	}

	private void actualizarEventoARechazado(FacturaElectronica facturaElectronica, String mensajeError)
	{
		actualizarEstadoEvento(facturaElectronica, "R", false, mensajeError);
	}

	/**
	 * Only the informed path stamps the authorization date. A new message goes on a new line after
	 * the trimmed earlier one; for example, old "x " plus "IRSA: Error generando archivo" gives
	 * "x\nIRSA: Error generando archivo". A null message keeps the old text. Any exception during
	 * the update or save is logged and swallowed, so callers never see it.
	 */
	private void actualizarEstadoEvento(FacturaElectronica fe, String estado, boolean fechaAutorizacion, String mensajeRespuesta)
	{
		try {
			fe.setEstado(estado);
			if (fechaAutorizacion) fe.setFechaAutorizacion(Calendar.getInstance());
			if (mensajeRespuesta != null) {
				String mensajeAnterior = fe.getMensajeRespuesta() != null ? fe.getMensajeRespuesta().trim() + "\n" : "";
				fe.setMensajeRespuesta(mensajeAnterior + mensajeRespuesta);
			}
			CommonDataProvider.getInstance().setCommonData(fe);
			facturaElectronicaManager.save(fe);
		} catch (Exception e) {
			logger.error("Error actualizando evento " + fe.getId(), e);
		}
	}

	/**
	 * Only a found relation is cached. While none is found, each call repeats the lookup and
	 * returns false.
	 */
	@Override
	public boolean isValidadorIrsaConfigurado() {
		if(nxeIrsa != null){
			return true;
		}
		nxeIrsa = getNodoPorEntidadIrsa();
		if(nxeIrsa != null){
			return true;
		}
		return false;
	}


	/**
	 * Devuelve el objeto NodoPorEntidad, relacion entre un Nodo y una entidad de tipo EnteValidador
	 * con tipo entidad = IRSA
	 */
	private NodoPorEntidad getNodoPorEntidadIrsa() {
		// Takes the first type-46 relation of the session node and loads its EnteValidador in
		// heavy form. fillNodoPorEntidad then attaches the NodoPorEntidad for the session node,
		// and the entity is linked back into it so obtenerUrlSiTef can log its name.
		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();

		List<EntidadRelacionBase> entidadesRelacionadas = coreManager.getNodoManager()
				.findEntidadRelacionesNodo(nodoSesion, 46L);
		if (entidadesRelacionadas == null || entidadesRelacionadas.isEmpty()) {
			logger.error("Entidad-Relaci\u00f3n: No se defini\u00f3 Ente Validador IRSA para el nodo " + nodoSesion.getNombre());
			return null;
		}
		EntidadRelacionBase entidadRelacion = entidadesRelacionadas.iterator().next();
		Entidad enteValidadorIrsa = (Entidad) entidadRelacion.getEntidadRelacion();
		if (enteValidadorIrsa == null)
			return null;

		EnteValidador entidadValidadora = (EnteValidador) coreManager.getGenericEntidadManager().findHeavyById(enteValidadorIrsa.getId(), enteValidadorIrsa.getTipoEntidad()  );
		coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(new EnteValidador[]{entidadValidadora}), coreManager.getNodoManager().getNodoSesion());

		NodoPorEntidad nxeValidadora = entidadValidadora.getNodoPorEntidad();

		nxeValidadora.setEntidad(entidadValidadora);

		return nxeValidadora;
	}

	/**
	 * Returns false for an empty list, which the per-operation caller records as a rejection.
	 * Empty strings are skipped, and every other line ends with the platform line separator. For
	 * example, rows "a", "", "b" append two lines.
	 */
	private boolean grabarArchivoIrsa(String pathToDirectory, List<String> datosAGrabar) {
		if (!datosAGrabar.isEmpty()) {
			FileWriter fw = null;
			try {
				String filename = pathToDirectory + File.separator + ARCHIVO_IRSA;
				fw = new FileWriter(filename, true);
				for (String string : datosAGrabar) {
					if (!string.isEmpty()) {
						fw.write(string + System.getProperty("line.separator"));
					}
				}
				fw.close();
				return true;
			} catch (IOException e) {
				logger.error("IRSA: Error al generar el archivo. " + e);
				return false;
			} finally {
				try {
					if (fw != null) {
						fw.close();
					}
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
		} else {
			logger.info("IRSA: La consulta a la BD no obtuvo datos.");
			return false;
		}
	}

	public IIrsaDAO getIrsaDAO()
	{
		return irsaDAO;
	}

	/**
	 * Injection point for the DAO used by both generarArchivo methods.
	 */
	public void setIrsaDAO(IIrsaDAO irsaDAO)
	{
		this.irsaDAO = irsaDAO;
	}

	@Override
	public void setCliSiTef(ICliSiTef lib)
	{
		// Passes the library to the existing final cliSiTefManager rather than replacing the
		// manager itself.
		this.cliSiTefManager.setLibInstance(lib);
	}
}
