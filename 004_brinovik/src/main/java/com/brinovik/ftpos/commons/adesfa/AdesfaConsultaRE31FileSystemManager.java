/*
 * Sends an ADESFA 3.1 electronic prescription query for a covenant operation and returns the
 * response message. It first finds the node of the validating entity. If that entity is among the
 * relations found for type 54, the request goes through ApiOsManager. Otherwise it is exchanged
 * through the file system: the request is written to an outgoing directory, a response file is
 * awaited in the return directory, then loaded and backed up, or the sent file is deleted on
 * timeout. The request is built with base-class fill methods that this class overrides to set the
 * action code, the seller and the prescription form, and consultaRecetaElectronica never returns
 * null.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.Formulario;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validaciononline.recetas.consulta.IConsultaRecetaElectronicaManager;
import com.brinovik.ftpos.commons.validadores.api.os.ApiOsManager;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.io.File;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Relies on state inherited from the ADESFA 3.1 base manager (logger, coreManager, localSession,
 * puestoVentaManager, cancelFlags) and on its fill and timeout helpers.
 */
public class AdesfaConsultaRE31FileSystemManager extends Adesfa31Manager implements IConsultaRecetaElectronicaManager {
	
	/**
	 * Spring-injected; read through getObraSocialManager when resolving the validating entity from
	 * a prescription's obra social.
	 */
	@Autowired
	private IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;

	/**
	 * Format id under which this manager handles the ADESFA 3.1 prescription query.
	 */
	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.CONSULTA_POR_RECETA_ADESFA_31;
	}
	
	/**
	 * Written into every request built by crearMensajeConsultaRecetaElectronica.
	 */
	@Override
	protected String getVersion() {
    	return "3.1.0";
    }
	
	@Override
    public Mensaje consultaRecetaElectronica(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
        NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
        Mensaje response = null;
        
        // A null node means no validating entity is set up, so nothing is sent and EMPTY is
        // returned.
        if (nodoPorEntidadValidadora == null) {
        	logger.warn("ADESFA no configurado");
        	return Mensaje.EMPTY;
        }
        // si la entidad validadora esta relacionada por API OS se consulta por esa via
        List<EntidadRelacionBase> listER = coreManager.getNodoManager().findEntidadRelaciones(54L);
        // The first relation whose entity equals the validating entity switches to the API OS
        // path; its result is returned, with null mapped to EMPTY, and no files are touched.
        for(EntidadRelacionBase er: listER) {
        	if(listER != null && !listER.isEmpty() && er.getEntidad().equals(nodoPorEntidadValidadora.getEntidad())) {
        		response = consultaRecetaElectronicaViaApiOs(ovaConvenio, nodoPorEntidadValidadora);
        		return response == null ? Mensaje.EMPTY : response;
        	}
        }
        
        // The helper is cast to its file-system variant, which derives every directory and file
        // name below from the node.
        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
        File pathIda = helper.getParamPathIda(nodoPorEntidadValidadora);
        File pathRta = helper.getParamPathRta(nodoPorEntidadValidadora);
        File pathBak = helper.getParamPathBak(nodoPorEntidadValidadora);
        // All three directories must exist; if any is missing no request file is written.
        if (!pathIda.exists() || !pathRta.exists() || !pathBak.exists()) {
        	logger.warn("No existen los directorios de ADESFA. Ida:" + pathIda + " Rta:" + pathRta + " Bak:" + pathBak);
        	return Mensaje.EMPTY;
        }
        
        
        Mensaje request = crearMensajeConsultaRecetaElectronica(ovaConvenio,nodoPorEntidadValidadora);        
        
        File pathBakIda = helper.getParamPathBakIda(localSession, nodoPorEntidadValidadora);        
        String codigoPuesto = localSession.getPuestoVenta().getCodigo();
        // The sequence number and the point-of-sale code together name the request, response and
        // backup files of this exchange.
        Integer seq = puestoVentaManager.getLastValidationSequence();
        // Clears an earlier return file for this point-of-sale and sequence before the new request
        // is written.
        helper.deletePrevReturnFile(pathIda, pathRta, codigoPuesto, seq);
        
        // Writes the request into the outgoing directory, with the backup directory for outgoing
        // files also passed in.
        File fileIda = helper.saveAdesfaFile(pathIda, pathBakIda, request, seq, codigoPuesto);
        
        // The expected response name comes from the sent file's name; it is checked in lower and
        // upper case, since on a case-sensitive file system either casing would otherwise be
        // missed.
        File fileRtaLower = new File(pathRta, helper.getReturnFileName(fileIda.getName(), codigoPuesto).toLowerCase());
	    File fileRtaUpper = new File(pathRta, helper.getReturnFileName(fileIda.getName(), codigoPuesto).toUpperCase());
	    
	    // A false result is treated as an expired wait of getParamTimeout() milliseconds, as the
	    // log message below reports.
	    if(helper.wait(fileRtaLower, fileRtaUpper, ovaConvenio.getConvenioUnico().getId(), getParamTimeout(), cancelFlags)) {	    
	        // If both casings exist, the lower-case file is read.
	        File fileRta = (fileRtaLower.exists()) ? fileRtaLower : fileRtaUpper;
	        response = helper.loadFile(fileRta, ovaConvenio, true);
	        File pathBakRta = helper.getParamPathBakRta(localSession, nodoPorEntidadValidadora);
	        // The response is copied to the backup directory under a name built from the same
	        // sequence and point-of-sale code.
	        helper.backup(pathBakRta, fileRta, helper.getBackupReturnFileName(seq, codigoPuesto));	        
        } else {
        	// On timeout the request file written above is removed from the outgoing directory and
        	// the response stays null, so EMPTY is returned.
        	logger.warn("Expiró el tiempo de espera: " + getParamTimeout() + " ms.");
        	// borrar archivo ida generado en caso de timeout
	        helper.deleteSentFile(pathIda, seq, codigoPuesto);
        }
        
        
        return response == null ? Mensaje.EMPTY : response;
    }
    
    /**
     * Builds the same request as the file path, fills date and codes, and hands it to ApiOsManager
     * with the FETCH action and the current sequence. Returns EMPTY when there is no prescription
     * number; otherwise processPrescription's result is passed back unchanged.
     */
    public Mensaje consultaRecetaElectronicaViaApiOs(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev) throws Exception {
    	Mensaje adesfaRequest = crearMensajeConsultaRecetaElectronica(ovaConvenio, nxev);
    	ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
    	// Must run before isConfigured and before the request is handed on, since it fills the
    	// date and the Financiador and Plan codes.
    	configureAdesfa(ovaConvenio,nxev,adesfaRequest);
    	if(!isConfigured(adesfaRequest))return Mensaje.EMPTY;
    	
    	Integer seq = puestoVentaManager.getLastValidationSequence();
    	Action action = Action.FETCH;
    	ApiOsManager apiOsManager = new ApiOsManager(this.coreManager, seq, this.localSession, helper);
    	return apiOsManager.processPrescription(adesfaRequest,action, ovaConvenio, nxev);
    }
    
    /**
     * Returns true only when the form number is non-empty; a covenant codification of "-" yields
     * an empty number and so false.
     */
    private boolean isConfigured(Mensaje requestAdesfa){
    	String nReceta = requestAdesfa.getEncabezadoReceta().getFormulario().getNumero();    	
    	if(nReceta.isEmpty() || nReceta == null) {
    		logger.error("No se encuentra número de receta");
    		return false;
    	}
    	return true;
    }
    
    /**
     * Does nothing if the request, its prescription header or coreManager is missing. Because
     * fillEncabezadoReceta clears the date, on this path the prescription date is always set to
     * today in ISO year-month-day form. The Financiador code comes from relation type 25 with the
     * main entity, the Plan from type 26 with the covenant entity.
     */
    private void configureAdesfa(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, Mensaje request){
    	if(request == null || request.getEncabezadoReceta() == null || coreManager == null) {
    		return;
    	}
    	// Fecha de receta por defecto
    	if(request.getEncabezadoReceta().getFechaReceta() == null) {
  		 request.getEncabezadoReceta().setFechaReceta(LocalDate.now().toString());
    	}    	    	
    	 
    	// Relacion Financiador con Entidad padre
    	updateCodigo(ovaConvenio.getEntidadPrincipal(), nodoPorEntidadValidadora.getEntidad(), 25L, request, "Financiador");
                
        // Relacion Plan con Entidad(Convenio)
    	updateCodigo(ovaConvenio.getEntidad(), nodoPorEntidadValidadora.getEntidad(), 26L, request, "Plan");
    	
    }
    
    /**
     * Looks up relations of the given type between the two entities and writes the code of the
     * first one into the field named by field. No relation or a null code gives "". A missing
     * Financiador or Credencial object leaves the request unchanged, and any other field name only
     * logs a warning.
     */
    private void updateCodigo(Entidad entidad, Entidad entidadRelacion, Long tipoRelacion, Mensaje request, String field) {
    	List<EntidadRelacionBase> listER = 
                coreManager.getNodoManager().findEntidadRelaciones(entidad, entidadRelacion, tipoRelacion);
        // With several relations only the first one's code is used.
        String codigo = (listER.isEmpty() || listER.get(0).getCodigo() == null) ? "" : listER.get(0).getCodigo();        
        
        Receta encabezadoReceta = request.getEncabezadoReceta();
        switch (field) {
        case "Financiador": 
        	if(encabezadoReceta.getFinanciador() != null) {
        		encabezadoReceta.getFinanciador().setCodigo(codigo);
        	}
        	break;
        case "Plan":
        	if(encabezadoReceta.getCredencial() != null) {
        		encabezadoReceta.getCredencial().setPlan(codigo);
        	}
        	break;
        default: 
        	logger.warn("No hay relación para el campo: " + field);
        	break;
        }	
    }
   
    /**
     * Builds the request in order: version, message header, then prescription header.
     */
    private Mensaje crearMensajeConsultaRecetaElectronica(OperacionValorAdapterConvenio ovaConvenio,NodoPorEntidad nodoPorEntidadValidadora) {
        Mensaje request = new Mensaje();
        
        // version
        request.setVersion(this.getVersion());
        
        // encabezado mensaje
        Convenio convenio = ovaConvenio.getConvenioUnico();
        request.setEncabezadoMensaje(fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora));
        
        // The node's entity must be an EnteValidador, or this cast throws ClassCastException.
        EnteValidador enteValidador = (EnteValidador)nodoPorEntidadValidadora.getEntidad();
        // encabezado receta
        Receta receta = fillEncabezadoReceta(ovaConvenio, enteValidador);
        
        request.setEncabezadoReceta(receta);
        
        return request;
    }
    
    @Override
    protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
    	EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
    	// Keeps the base header but sets a fixed action code for this query.
    	encabezadoMensaje.setCodAccion("490120");
    	return encabezadoMensaje;
    }
    
    @Override
    protected Prestador fillPrestador(EncabezadoMensaje encabezadoMensaje, Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        // The seller alias comes from the closing user if there is one, else from the covenant's
        // creator; if neither exists the base value is kept.
        Prestador prestador = super.fillPrestador(encabezadoMensaje, convenio, nodoPorEntidadValidadora);
        if (localSession.getUsuarioCierre() != null) {
            prestador.setVendedor(this.notNullString(localSession.getUsuarioCierre().getAlias()));
        } else if (convenio.getObjUsuarioCreacion() != null) {
            prestador.setVendedor(this.notNullString(convenio.getObjUsuarioCreacion().getAlias()));
        }
        // A blank CUIT is normalized to "".
        if (StringUtils.isBlank(prestador.getCuit())) {
            prestador.setCuit("");
        }
        return prestador;
    }
    
    @Override
    protected Receta fillEncabezadoReceta(OperacionValorAdapter ova, EnteValidador enteValidador) {
        Receta encabezadoReceta = super.fillEncabezadoReceta(ova, enteValidador);
        Valor convenio = ova.getValorUnico();
        
        // Beneficiary, date and dispensation are cleared from the base header. On the file path
        // the date stays null; only the API OS path fills it in again.
        encabezadoReceta.setBeneficiario(null);
        encabezadoReceta.getCredencial().setEsProvisorio("N");
        // The card security code is taken from the covenant's additional data, with notNullString
        // applied.
        encabezadoReceta.getCredencial().setcvc2(this.notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.CODIGO_SEGURIDAD_TARJETA)));
        encabezadoReceta.setFechaReceta(null);
        encabezadoReceta.setDispensa(null);
        
        Formulario fm = new Formulario();
        encabezadoReceta.setFormulario(fm);
        
        // If the covenant has no emission date, the current date and time is used.
        Calendar fecha = convenio.getFechaEmision();
        if (fecha == null) {
            fecha = new GregorianCalendar();
        }
        fm.setFecha(this.notNullString(this.formatDate(fecha)));
        fm.setTipo(this.notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.TIPO_RECETARIO)));
        String numFormulario = notNullString(convenio.getCodificacion());
        // The placeholder "-" becomes an empty number, which makes isConfigured reject the request
        // on the API OS path.
        fm.setNumero(numFormulario.equals("-") ? "" : numFormulario);
        // Series, special authorization number and form number are always sent empty.
        fm.setSerie("");
        fm.setNroAutEspecial("");
        fm.setNroFormulario("");
        
        return encabezadoReceta;
    }
    
    /**
     * Método que devuelve el {@link NodoPorEntidad} de la entidad validadora
     * 
     * @param valor
     * @return {@link NodoPorEntidad}
     */
    @Override
    public NodoPorEntidad getNodoPorEntidadAdesfa(Valor valor) {
        // Only a prescription-type Valor supplies an obra social. Exactly one relation of type 49
        // gives the node of the related entity in the session node. Zero relations, several
        // relations, or no node found fall back to getNodoPorEntidadVersionesAdesfa.
        Entidad entidad = null;
        NodoPorEntidad nxe = null;
        if (valor instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {
            entidad = ((com.brinovik.ftpos.valores.receta.modelo.Receta)valor).getOS();
        }
        // This is only logged; the relation lookup below still runs.
        if (entidad == null) {
            logger.error("El convenio seleccionado no tiene asociado obra social." + valor.getEntidad());
        }
        List<EntidadRelacion> entidadesRelacionadas = getObraSocialManager().findEntidadRelacionesEntidad(entidad, 49L);
        if (entidadesRelacionadas != null && entidadesRelacionadas.size() == 1) { 
            EntidadRelacion ev = entidadesRelacionadas.get(0);
            nxe = this.coreManager.getNodoManager().getNodoPorEntidadManager().findByNode(
                    ev.getEntidadRelacion(), this.coreManager.getNodoManager().getNodoSesion());
            // Loads the related entity fully by id and type; it replaces the node's entity only
            // when it is an EnteValidador, otherwise the node keeps the entity it came with.
            Entidad entidadValidadora = this.coreManager.getGenericEntidadManager().findHeavyById(
                    ev.getEntidadRelacion().getId(), ev.getEntidadRelacion().getTipoEntidad());
            if (nxe != null && entidadValidadora instanceof EnteValidador) {
                nxe.setEntidad(entidadValidadora);
            }
        } else if (entidadesRelacionadas != null && entidadesRelacionadas.size() > 1) {
            // Several relations are ambiguous, so none is chosen and the fallback below decides.
            logger.error("Se encontraron " + entidadesRelacionadas.size() + " relaciones para la Entidad "
                    + valor.getEntidad());
        }
        if (nxe == null) {
            nxe = getNodoPorEntidadVersionesAdesfa(valor);
        }

        return nxe;
    }

	/**
	 * Used instead of the field by getNodoPorEntidadAdesfa.
	 */
	public IEntidadManager<ObraSocial, EntidadRelacion> getObraSocialManager() {
		return obraSocialManager;
	}

	public void setObraSocialManager(IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager) {
		this.obraSocialManager = obraSocialManager;
	}
}
