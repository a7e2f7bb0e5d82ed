/*
 * Validates prescriptions for an operation's agreement by building a request message, sending it
 * to an external validator and returning the response message, using either an API client or an
 * exchange of files in configured directories. The public entry points autorizacion, declaracion
 * and consulta go through validacion, while reverso builds a cancellation instead. Both send paths
 * first write relation codes into the request header, and both post-process the response. The
 * choice of path depends on whether the validating node's entity has a relation of type 54. Shared
 * state (coreManager, localSession, puestoVentaManager, logger, cancelFlags) comes from the
 * superclass.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ftpos.commons.Activator;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.os.ApiOsManager;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.constants.ActionResolver;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Points32Action;
import com.brinovik.ftpos.domain.adesfa.AbstractValidacionRecetasManager;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 
 * Implementacion de validador de ADESFA
 * 
 *
 */
public class ValidacionRecetasTySManager  extends AbstractValidacionRecetasManager implements IValidacionRecetasManager {

	/**
	 * Passed as true by the authorization, declaration and query flows, and as false (!AUTH) by
	 * reverso. In the file path false skips deleting a previous return file and backs up under the
	 * send-file name; in the API path it selects the non-authorization action.
	 */
	private static final boolean AUTH = true;
	
	/**
	 * Returns false when no helper can be created for the operation; otherwise the helper decides
	 * using the agreement manager and this manager's format id.
	 */
	public boolean isEnabled(final OperacionValorAdapter operacionValorAdapter) {
		final ValidadorHelper helper = ValidadorHelper.createValidadorHelper(this,operacionValorAdapter);
		if (helper == null) return false;
		return helper.isEnabled(operacionValorAdapter, getConvenioManager(), getIdTipoFormato());
	}
	
	/**
	 * Returns null when the agreement has no validating node or the node has no format; otherwise
	 * it returns the format's id.
	 */
	public Long getIdTipoFormatoSelected(final OperacionValorAdapterConvenio convenio) {
		final NodoPorEntidad nodoPorEntidadValidadora = getNodoPorEntidadAdesfa(convenio);		
		if (nodoPorEntidadValidadora != null) {
			final TipoFormato tipoFormato = nodoPorEntidadValidadora.getTipoFormato();
			if (tipoFormato != null) {
				return tipoFormato.getId();
			}
		}
		return null;
	}
	
	/**
	 * File-exchange path: writes the request into the outgoing directory and polls for a matching
	 * return file. It yields Mensaje.EMPTY when any of the three directories is missing, and null
	 * on timeout, which callers turn into Mensaje.EMPTY.
	 */
	protected Mensaje obtenerMensajeRespuestaViaAureola(final Mensaje request, final TipoMensaje tipoMensaje, final OperacionValorAdapterConvenio ovaConvenio, final NodoPorEntidad nodoPorEntidadValidadora, boolean autorizacion) {
		Mensaje response = null;

		// The cast assumes the factory returns the file-system helper for this agreement, and the
		// path getters below dereference it directly.
		final ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper)ValidadorHelper.createValidadorHelper(this, ovaConvenio);
		
		final File pathIda = helper.getParamPathIda(nodoPorEntidadValidadora);
		final File pathRta = helper.getParamPathRta(nodoPorEntidadValidadora);
		final File pathBak = helper.getParamPathBak(nodoPorEntidadValidadora);
		
		if (pathIda.exists() && pathRta.exists() && pathBak.exists()) {
			logger.debug(new StringBuilder().append("pathIda: ").append(pathIda).append(" pathRta: ").append(pathRta).append(" pathBak: ").append(pathBak).toString());
			
			final File pathBakIda = helper.getParamPathBakIda(localSession, nodoPorEntidadValidadora);
			String codigoPuesto = localSession.getPuestoVenta().getCodigo();
			// The same sequence number is used for the request, return and backup file names, so
			// all three files of one exchange can be matched up.
			Integer seq = puestoVentaManager.getLastValidationSequence();
			// Only an authorization removes a stale return file for this sequence, so an old
			// answer is not read as the new one.
			if (autorizacion){
				helper.deletePrevReturnFile(pathIda, pathRta, codigoPuesto,seq);
			}
			// Pongo los valores de còdigo en el request
			configureEntidadesRelacionXApi(ovaConvenio, nodoPorEntidadValidadora, request);
			
			final File fileIda = helper.saveAdesfaFile(pathIda, pathBakIda, request, seq, codigoPuesto);
			// The return file name is derived from the written request name, and both lowercase
			// and uppercase variants are built because either may appear.
			final File fileRtaLower = new File(pathRta, helper.getReturnFileName(fileIda.getName(), codigoPuesto).toLowerCase());
			final File fileRtaUpper = new File(pathRta, helper.getReturnFileName(fileIda.getName(), codigoPuesto).toUpperCase());
			
			// Waits up to getParamTimeout() ms, checking the agreement's cancel flags, until
			// either variant exists.
			if (helper.wait(fileRtaLower, fileRtaUpper, ovaConvenio.getConvenioUnico().getId(), getParamTimeout(), cancelFlags)) {
				// When both variants exist, the lowercase one is read.
				final File fileRta = fileRtaLower.exists() ? fileRtaLower : fileRtaUpper;
				response = helper.loadFile(fileRta, ovaConvenio, autorizacion);
												
				postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);

				final File pathBakRta = helper.getParamPathBakRta(localSession, nodoPorEntidadValidadora);				
				// An authorization's answer is backed up under the return-file name; a reversal's
				// answer is backed up under the send-file name.
				String target = autorizacion ? helper.getBackupReturnFileName(seq, codigoPuesto) : helper.getSendFileName(seq, codigoPuesto); 
				helper.backup(pathBakRta, fileRta, target);
			} else {
				logger.warn(new StringBuilder().append("Expiró el tiempo de espera: ").append(getParamTimeout()).append(" ms.").toString());
				// On timeout the request is deleted so it is not left in the outgoing directory,
				// and response stays null.
				helper.deleteSentFile(pathIda, seq, codigoPuesto);
			}							
		} else {
			logger.warn(new StringBuilder().append("No existen los directorios de ADESFA. Ida:").append(pathIda).append(" Rta:").append(pathRta).append(" Bak:").append(pathBak).toString());			
			response = Mensaje.EMPTY;
		}	
		return response;
	}
	
	/**
	 * API path: fills the relation codes, resolves the action and creates a new ApiOsManager for
	 * this one call with the current sequence. It then post-processes the response and copies its
	 * additional reply lines into the first agreement's observations. Unlike the file path, it
	 * performs no directory check.
	 */
	protected Mensaje obtenerMensajeRespuestaViaApiOs(Mensaje adesfaRequest, TipoMensaje tipoMensaje,
			OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev, boolean auth) {

		final ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper)ValidadorHelper.createValidadorHelper(this, ovaConvenio);
		
		configureEntidadesRelacionXApi(ovaConvenio, nxev, adesfaRequest);
		
		Integer seq = puestoVentaManager.getLastValidationSequence();
		
		Action action = getAction(adesfaRequest, auth, ovaConvenio);
		ApiOsManager apiOsManager = new ApiOsManager(coreManager, seq, localSession, helper);
		Mensaje adesfaResponse =  apiOsManager.processPrescription(adesfaRequest,action,ovaConvenio,nxev);
		postProcesoRespuesta(ovaConvenio, adesfaResponse, nxev, tipoMensaje);
		setObservacionValor(ovaConvenio, adesfaResponse);
		return adesfaResponse;
	}

	/**
	 * Returns "" for a null or empty list and skips null lines and blank messages. For example,
	 * messages "A", null, "  " and "B" produce "A", a line separator, then "B".
	 */
	private static String concatenarMensajes(List<Linea> lineas) {

	    if (lineas == null || lineas.isEmpty()) {
	        return "";
	    }

	    return lineas.stream()
	            .filter(Objects::nonNull)
	            .map(Linea::getMensaje)
	            .filter(m -> m != null && !m.trim().isEmpty())
	            .collect(Collectors.joining(System.lineSeparator()));
	}
	
	/**
	 * Does nothing when the response has no header or no additional reply list. Otherwise it
	 * overwrites the observations, with "" if every message is blank.
	 */
	private void setObservacionValor(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {
	    if (isNull(mensaje.getEncabezadoReceta())
	            || isNull(mensaje.getEncabezadoReceta().getRtaAdicional())) {
	        return;
	    }
	    ovaConvenio
	            .getPrimerConvenio()
	            .setObservaciones(concatenarMensajes(mensaje.getEncabezadoReceta().getRtaAdicional()));
	}


	private boolean isNull(Object encabezadoReceta) {
		return encabezadoReceta == null;
	}

	/**
	 * Resolution order: first the header's action code, resolved with auth; then the agreement's
	 * additional-data value under the fixed key, via Points32Action; finally the PRESCRIPTION
	 * default.
	 */
	private Action getAction(Mensaje adesfaRequest, boolean auth, OperacionValorAdapterConvenio ovaConvenio) {
		String codAccion = adesfaRequest.getEncabezadoMensaje().getCodAccion();
		String points32Action =  ovaConvenio.getConvenioUnico().buscarDatoAdicional(100100000000000038L);
		
		
		ActionResolver resolver = ActionResolver.fromCode(codAccion);
		if (resolver != null) {
		    Action action = resolver.resolve(auth);
		    if (action != null) return action;
		}
		// si no se puede resolverla accion la busco en los datos especificos de la entidad
		if (points32Action != null)
			return Points32Action.resolve(points32Action, auth);
		
		return ActionResolver.PRESCRIPTION.resolve(auth);
	}

	/**
	 * Relation types 25, 26 and 3 fill the financier code, the credential plan and the validator
	 * code, in that order. The validator lookup uses no main entity.
	 */
	private void configureEntidadesRelacionXApi(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev, Mensaje request) {
		// Completa los codigos de financiador, credencial y validador en el encabezado de la receta
		updateCodigo(ovaConvenio.getEntidadPrincipal(), nxev.getEntidad(), 25L, request.getEncabezadoReceta(),"Financiador");
        updateCodigo(ovaConvenio.getEntidad(), nxev.getEntidad(), 26L, request.getEncabezadoReceta(),"Credencial");
		updateCodigo(null, nxev.getEntidad(), 3L, request.getEncabezadoReceta(),"Validador");
	}
		
    /**
     * Does nothing when the header or coreManager is null. The code comes from the first relation
     * found, and is "" when none is found or its code is null, so an existing value is overwritten
     * with "".
     */
    private void updateCodigo(Entidad entidad, Entidad entidadRelacion, Long tipoRelacion, Receta encabezadoReceta, String field) {
        if (encabezadoReceta != null && coreManager != null) {
            List<EntidadRelacionBase> listER;
            // Type 3 looks up relations by the related entity alone, and the entidad argument is
            // ignored; other types look up by the pair of entities.
            if(tipoRelacion.equals(3L)) {
                listER = coreManager.getNodoManager().findEntidadRelacionesEntidad(entidadRelacion,tipoRelacion);                
            } else {
                listER = coreManager.getNodoManager().findEntidadRelaciones(entidad, entidadRelacion, tipoRelacion);
            }
            String codigo = !listER.isEmpty() && listER.get(0).getCodigo() != null ? listER.get(0).getCodigo() : "";
            switch (field) {
                case "Financiador":
                    if (encabezadoReceta.getFinanciador() != null)
                        encabezadoReceta.getFinanciador().setCodigo(codigo);
                    break;
                case "Credencial":
                    if (encabezadoReceta.getCredencial() != null)
                        encabezadoReceta.getCredencial().setPlan(codigo);
                    break;
                case "Validador":
                    if (encabezadoReceta.getValidador() != null)
                        encabezadoReceta.getValidador().setCodigoADESFA(codigo);
                    break;
                // The field string selects the target; an unknown name only logs a warning.
                default:
                    logger.warn(new StringBuilder().append("No hay relación para el campo: ").append(field).toString());
                    break;
            }
        }
    }
    
	public String getSoftwareVersion() {
		return Activator.getVersion();
	}
	
	public NodoPorEntidad getNodoPorEntidadAdesfa(Valor valor) {
		return ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), getConvenioManager());
	}
	
	/**
	 * Tries each format version in TipoFormato.VERSIONES_ADESFA in list order and returns the
	 * first node found, or null if none matches.
	 */
	public NodoPorEntidad getNodoPorEntidadVersionesAdesfa(Valor valor) {
		for (Long versionAdesfa : TipoFormato.VERSIONES_ADESFA) {
			NodoPorEntidad nodoPorEntidad =  ValidadorHelper.getNodoPorEntidadValidadora(valor, versionAdesfa, getConvenioManager());
			if (nodoPorEntidad != null) {
				return nodoPorEntidad;	
			}
		}
		return null;
	}
	
	@Override
	public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		return validacion(ovaConvenio, TipoMensaje.AUTORIZACION);
	}

	@Override
	public Mensaje declaracion(OperacionValorAdapterConvenio ovaConvenio) throws Exception{
		return validacion(ovaConvenio, TipoMensaje.DECLARACION);
	}

	@Override
	public Mensaje consulta(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		return validacion(ovaConvenio, TipoMensaje.CONSULTA);
	}
	
	/**
	 * Returns Mensaje.EMPTY when the agreement has no validating node. The tipoMensaje shapes the
	 * request, but the send always uses AUTH.
	 */
	private Mensaje validacion(OperacionValorAdapterConvenio ovaConvenio, TipoMensaje tipoMensaje) throws Exception {
		NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
		if (nodoPorEntidadValidadora == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}
		
		Mensaje request = crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, tipoMensaje);
		logger.debug(new StringBuilder().append("Se creo el mensaje de Autorizacion: ").append(request.toString()).toString());

		Mensaje response = new Mensaje();
		// Any null result from the send paths becomes Mensaje.EMPTY before returning.
		response = obtenerMensajeRespuesta(request, tipoMensaje, ovaConvenio, nodoPorEntidadValidadora);

		return response == null ? Mensaje.EMPTY : response;		
	}


	private Mensaje obtenerMensajeRespuesta(Mensaje request, TipoMensaje tipoMensaje,
			OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev) {
		Mensaje response = new Mensaje();
		
		// A relation of type 54 for the node's entity routes the request to the API client;
		// otherwise it goes to the file exchange.
		boolean validaPorApi  = getValidaPorApi(nxev);
		
		if(validaPorApi) {
			response = obtenerMensajeRespuestaViaApiOs(request, tipoMensaje, ovaConvenio, nxev, AUTH );
		}  else {
			response = obtenerMensajeRespuestaViaAureola(request, tipoMensaje, ovaConvenio, nxev, AUTH);
		}
		return  response == null ? Mensaje.EMPTY : response;

	}
	
	/**
	 * Sends a cancellation message with TipoMensaje.AUTORIZACION and !AUTH, so the authorization
	 * post-processing applies while each path follows its non-authorization branch.
	 */
	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		
		NodoPorEntidad nxev = super.getNodoPorEntidadAdesfa(ovaConvenio);
		if (nxev == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}
		Mensaje request = crearMensajeCancelacion(ovaConvenio, nxev);			
		Mensaje response = new Mensaje();
						
		boolean validaPorApi  = getValidaPorApi(nxev);
		
		if(validaPorApi) {
			response = obtenerMensajeRespuestaViaApiOs(request, TipoMensaje.AUTORIZACION, ovaConvenio,nxev, !AUTH );
		}  else {
			response = obtenerMensajeRespuestaViaAureola(request, TipoMensaje.AUTORIZACION, ovaConvenio, nxev, !AUTH);
		}
		return  response == null ? Mensaje.EMPTY : response;
	}

	/**
	 * Loads every relation of type 54 and returns true as soon as one has an entity equal to the
	 * node's entity; an empty list gives false.
	 */
	private boolean getValidaPorApi(NodoPorEntidad nodoPorEntidadValidadora) {
		
		List<EntidadRelacionBase> listER = coreManager.getNodoManager().findEntidadRelaciones(Long.valueOf(54L));
		 
		for (EntidadRelacionBase er: listER) {
			if (listER != null && !listER.isEmpty() && er.getEntidad().equals(nodoPorEntidadValidadora.getEntidad())) {
				return  true;
			}
		}
		
		return false;
	}
    
	/**
	 * Serializes through a DOM document and an identity transformer. On any error it logs and
	 * returns whatever was written so far, which may be an empty string.
	 */
	protected String toString(final Mensaje request) {
		final StringWriter tmp = new StringWriter();
		try {
			final Source source = new DOMSource(AdesfaHelper.mensaje2XMLDocument(request));
			final Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, new StreamResult(tmp));						
		} catch (Exception ex) {
			logger.error("Imposible serializar mensaje ADESFA", ex);
		} finally {
			try {
				tmp.close();
			} catch (IOException exc) {}
		}
		return tmp.toString();
	}
	
    /**
     * Returns null when parsing fails. The text is parsed as characters, not re-encoded, and
     * a null request throws before the try block.
     */
    protected Mensaje toMensaje(final String request) {
    	Mensaje mensaje = null;
		final InputSource source = new InputSource(new StringReader(request));
		try {			
        		// If the parser does not support one of the features set below, setFeature throws,
        		// and the method returns null without parsing.
        		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        		// Evita la resolucion de entidades externas
        		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        		// Also stops the loading of external DTDs, and entity references are left
        		// unexpanded.
        		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        		factory.setExpandEntityReferences(false);
    			final DocumentBuilder builder = factory.newDocumentBuilder();			
    			final Document document = builder.parse(source);
    			// The parsed DOM document is converted into the message model by AdesfaHelper.
    			mensaje = AdesfaHelper.nuevoMensaje(document);
		} catch (Exception ex) {
			logger.error("Imposible deserializar mensaje ADESFA", ex);
		}
		return mensaje;
	}
	
}
