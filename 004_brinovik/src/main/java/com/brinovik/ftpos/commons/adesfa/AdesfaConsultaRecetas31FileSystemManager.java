/*
 * Builds ADESFA 3.1 beneficiary prescription-lookup requests and sends them over one of two
 * channels. The first channel is used when the validating entity appears among the node's type-54
 * relations, and the request then goes to ApiOsManager as a SEARCH action. Otherwise the request
 * is written as a file into a configured outgoing directory, and a matching reply file is polled
 * for in a reply directory. Both channels share the same request builder, which layers these
 * overrides on the Adesfa31Manager header and prescription builders. The session, core manager,
 * sales-point manager and logger come from the superclass and are read on every call.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validaciononline.recetas.consulta.IConsultaRecetasElectronicasManager;
import com.brinovik.ftpos.commons.validadores.api.os.ApiOsManager;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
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
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class AdesfaConsultaRecetas31FileSystemManager extends Adesfa31Manager implements IConsultaRecetasElectronicasManager {

    @Autowired
    private IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;

    @Override
    public Long getIdTipoFormato() {
	return TipoFormato.CONSULTA_POR_BENEFICIARIO_ADESFA_31;
    }

    @Override
    protected String getVersion() {
	return "3.1.0";
    }

    @Override
    protected Prestador fillPrestador(EncabezadoMensaje encabezadoMensaje, Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
	Prestador prestador = super.fillPrestador(encabezadoMensaje, convenio, nodoPorEntidadValidadora);
	if (localSession.getUsuarioCierre() != null) {
	    prestador.setVendedor(notNullString(localSession.getUsuarioCierre().getAlias()));
	} else if (convenio.getObjUsuarioCreacion() != null) {
	    prestador.setVendedor(notNullString(convenio.getObjUsuarioCreacion().getAlias()));
	}
	if (StringUtils.isBlank(prestador.getCuit())) {
	    prestador.setCuit("");
	}
	return prestador;
    }

    @Override
    public NodoPorEntidad getNodoPorEntidadAdesfa(Valor valor) {
	Entidad entidad = null;
	NodoPorEntidad nxe = null;
	if(valor instanceof Receta){
	    entidad = ((Receta)valor).getOS();
	}
	if(entidad == null){
	    logger.error("El convenio seleccionado no tiene asociado obra social." + valor.getEntidad());
	}
	List<EntidadRelacion> entidadesRelacionadas = getObraSocialManager().findEntidadRelacionesEntidad(entidad, 51L);
	// Only exactly one type-51 relation is used. Zero relations, or more than one (which is
	// logged), leave nxe null so the versioned lookup below decides.
	if(entidadesRelacionadas != null && entidadesRelacionadas.size() == 1){
	    EntidadRelacion ev = entidadesRelacionadas.get(0);
	    nxe = coreManager.getNodoManager().getNodoPorEntidadManager().findByNode(ev.getEntidadRelacion(), coreManager.getNodoManager().getNodoSesion());
	    Entidad entidadValidadora = coreManager.getGenericEntidadManager().findHeavyById(ev.getEntidadRelacion().getId(), ev.getEntidadRelacion().getTipoEntidad());
	    // The node's entity is replaced with the fully loaded one only when it is an
	    // EnteValidador, which crearMensajeConsultaRecetasElectronicas later casts to.
	    if(nxe != null && entidadValidadora instanceof EnteValidador){
		nxe.setEntidad(entidadValidadora);
	    }
	}else if(entidadesRelacionadas != null && entidadesRelacionadas.size() > 1){
	    logger.error("Se encontraron " + entidadesRelacionadas.size() + " relaciones para la Entidad " + valor.getEntidad());
	}
	if(nxe == null){
	    nxe = getNodoPorEntidadVersionesAdesfa(valor);
	}
	return nxe;
    }

    public IEntidadManager<ObraSocial, EntidadRelacion> getObraSocialManager() {
	return obraSocialManager;
    }

    public void setObraSocialManager(IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager) {
	this.obraSocialManager = obraSocialManager;
    }

    @Override
    public Mensaje consultaRecetasElectronicasBeneficiario(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
	NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
	Mensaje response = null;

	if (nodoPorEntidadValidadora == null) {
	    logger.warn("ADESFA no configurado");
	    return Mensaje.EMPTY;
	}
	List<EntidadRelacionBase> listER = coreManager.getNodoManager().findEntidadRelaciones(Long.valueOf(54));
	// A match on the validator entity among the type-54 relations sends the query through the API
	// and skips the file-system exchange entirely.
	for(EntidadRelacionBase er : listER){
	    if(listER != null && !listER.isEmpty() && er.getEntidad().equals(nodoPorEntidadValidadora.getEntidad())){
		// Consulta via API OS
		response = consultaRecetasElectronicasBeneficiarioViaApiOs(ovaConvenio, nodoPorEntidadValidadora);
		return  response == null ? Mensaje.EMPTY : response;
	    }
	}

	// Consulta por sistema de archivos
	ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);

	File pathIda = helper.getParamPathIda(nodoPorEntidadValidadora);
	File pathRta = helper.getParamPathRta(nodoPorEntidadValidadora);
	File pathBak = helper.getParamPathBak(nodoPorEntidadValidadora);

	// All three directories (outgoing, reply, backup) must exist before anything is written.
	if (!pathIda.exists() || !pathRta.exists() || !pathBak.exists()) {
	    logger.warn("No existen los directorios de ADESFA. Ida:" + pathIda + " Rta:" + pathRta + " Bak:" + pathBak);
	    return Mensaje.EMPTY;
	}

	Mensaje request = crearMensajeConsultaRecetasElectronicas(ovaConvenio, nodoPorEntidadValidadora);
	File pathBakIda = helper.getParamPathBakIda(localSession, nodoPorEntidadValidadora);

	// The workstation code and the last validation sequence together name the request, reply and
	// backup files, so the same pair is passed to every helper call below.
	String codigoPuesto = localSession.getPuestoVenta().getCodigo();
	Integer seq = puestoVentaManager.getLastValidationSequence();

	// This call runs before the new request file is saved, which is the order the helper expects
	// for the reply directory.
	helper.deletePrevReturnFile(pathIda, pathRta, codigoPuesto, seq);
	// genera el archivo.
	File fileIda = helper.saveAdesfaFile(pathIda, pathBakIda, request, seq, codigoPuesto);
	// The reply name is derived from the request file name and checked in both lower and upper
	// case, so either casing written by the other side is detected.
	File fileRtaLower = new File(pathRta, helper.getReturnFileName(fileIda.getName(), codigoPuesto).toLowerCase());
	File fileRtaUpper = new File(pathRta, helper.getReturnFileName(fileIda.getName(), codigoPuesto).toUpperCase());

	// The helper waits up to getParamTimeout() milliseconds, and cancelFlags can stop it early. On
	// success the lower-case file is preferred if both exist, then the reply is copied to the
	// backup-reply directory.
	if (helper.wait(fileRtaLower, fileRtaUpper, ovaConvenio.getConvenioUnico().getId(), getParamTimeout(), cancelFlags)) {
	    File fileRta = fileRtaLower.exists() ? fileRtaLower : fileRtaUpper;
	    response = helper.loadFile(fileRta, ovaConvenio, true);
	    File pathBakRta = helper.getParamPathBakRta(localSession, nodoPorEntidadValidadora);
	    helper.backup(pathBakRta, fileRta, helper.getBackupReturnFileName(seq, codigoPuesto));
	} else {
	    logger.warn("Expiró el tiempo de espera: " + getParamTimeout() + " ms.");
	    // On timeout the unanswered request file is removed from the outgoing directory.
	    helper.deleteSentFile(pathIda, seq, codigoPuesto);
	}

	return  response == null ? Mensaje.EMPTY : response;
    }

    /**
     * The request is built with the same builder as the file channel. configureAdesfa then fills
     * the prescription date and the payer and plan codes before ApiOsManager sends it as a SEARCH
     * action.
     */
    protected Mensaje consultaRecetasElectronicasBeneficiarioViaApiOs(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev) {
	Mensaje adesfaRequest = crearMensajeConsultaRecetasElectronicas(ovaConvenio, nxev);
	ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
	configureAdesfa(ovaConvenio, nxev, adesfaRequest);


	Integer seq = puestoVentaManager.getLastValidationSequence();
	Action action = Action.SEARCH;

	ApiOsManager apiOsManager  = new ApiOsManager(coreManager, seq, localSession, helper);
	Mensaje adesfaResponse = apiOsManager.processPrescription(adesfaRequest, action, ovaConvenio, nxev);

	return adesfaResponse; 
    }  

    private void configureAdesfa(	OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, Mensaje request) {
	// The request is left untouched when it has no prescription header or no core manager is
	// available.
	if (request == null || request.getEncabezadoReceta() == null || null == coreManager) {
	    return;
	}
	// fillEncabezadoReceta always clears the date, so on this path the date always becomes today
	// in ISO yyyy-MM-dd form.
	if (request.getEncabezadoReceta().getFechaReceta() == null) {
	    request.getEncabezadoReceta().setFechaReceta(LocalDate.now().toString());
	}
	// Codigo del financiador
	updateCodigo(ovaConvenio.getEntidadPrincipal(), nodoPorEntidadValidadora.getEntidad(), 25L, request, "Financiador");
	// Plan
	updateCodigo(ovaConvenio.getEntidad(), nodoPorEntidadValidadora.getEntidad(), 26L, request, "Plan");
    }

    /**
     * The code comes from the first relation of the given type between the two entities, and is ""
     * when there is none or it has no code. "Financiador" and "Plan" each return after setting
     * their target, which is skipped if that part of the header is null. The warning is reached
     * only for any other field name.
     */
    private void updateCodigo(Entidad entidad, Entidad entidadRelacion, Long tipoRelacion, Mensaje request, String field) {
	List<EntidadRelacionBase> listER = coreManager.getNodoManager().findEntidadRelaciones(entidad, entidadRelacion, tipoRelacion);
	String codigo = (!listER.isEmpty() && listER.get(0).getCodigo() != null) ? listER.get(0).getCodigo() : "";
	com.brinovik.ft.adesfa.Receta encabezadoReceta = request.getEncabezadoReceta();
	switch (field) {
	case "Financiador":
	    if (encabezadoReceta.getFinanciador() != null) {
		encabezadoReceta.getFinanciador().setCodigo(codigo);
	    }
	    return;
	case "Plan":
	    if (encabezadoReceta.getCredencial() != null) {
		encabezadoReceta.getCredencial().setPlan(codigo);
	    }
	    return;
	default:
	}
	logger.warn("No hay relación para el campo: " + field);
    } 

    /**
     * The request is assembled as version, then message header, then prescription header, then
     * coded data. The cast fails with ClassCastException if the node's entity is not an
     * EnteValidador.
     */
    private Mensaje crearMensajeConsultaRecetasElectronicas(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora) {
	Mensaje request = new Mensaje();
	request.setVersion(getVersion());
	Convenio convenio = ovaConvenio.getConvenioUnico();
	request.setEncabezadoMensaje(fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora));
	EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
	com.brinovik.ft.adesfa.Receta receta = fillEncabezadoReceta(ovaConvenio, enteValidador);
	request.setEncabezadoReceta(receta);

	fillDesdeDatosCodificados(ovaConvenio, request);
	return request;
    }

    @Override
    protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
	EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
	// The action code set by the superclass is overwritten with this lookup's fixed code.
	encabezadoMensaje.setCodAccion("490220");	
	return encabezadoMensaje;
    }

    @Override
    protected com.brinovik.ft.adesfa.Receta fillEncabezadoReceta(OperacionValorAdapter ova, EnteValidador enteValidador) {
	// The credential is marked non-provisional and gets the card security code from the value's
	// coded data, or "" if absent. The prescription date and dispensation are cleared, so the file
	// channel sends neither, while the API channel later fills the date.
	com.brinovik.ft.adesfa.Receta encabezadoReceta = super.fillEncabezadoReceta(ova, enteValidador);
	Valor convenio = ova.getValorUnico();
	encabezadoReceta.getCredencial().setEsProvisorio("N");
	encabezadoReceta.getCredencial().setcvc2(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.CODIGO_SEGURIDAD_TARJETA)));
	encabezadoReceta.setFechaReceta(null);
	encabezadoReceta.setDispensa(null);
	return encabezadoReceta;
    }
}
