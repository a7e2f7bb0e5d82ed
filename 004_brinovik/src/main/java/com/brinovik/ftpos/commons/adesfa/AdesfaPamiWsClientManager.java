/*
 * Builds PAMI ADESFA 3.1.0 prescription-consultation messages and sends them through the injected
 * PAMI web-service client. It inherits the request-building steps from Adesfa31Manager and
 * overrides several of them. The header override swaps in the consultation action code. The
 * provider override fills the seller and the CUIT. The prescription-header override drops fields
 * and fills a new form from the selected value. The validator-node lookup is also overridden: it
 * resolves the prescription's health insurer and its single related validator. The inherited
 * localSession is shared state; it supplies the closing user and is passed to the web-service
 * call.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.Formulario;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.recetas.consulta.IConsultaRecetaElectronicaManager;
import com.brinovik.ftpos.commons.ws.pami.IPamiWsClient;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.ws.model.pami.ResponsePamiWS;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class AdesfaPamiWsClientManager extends Adesfa31Manager 
	implements IConsultaRecetaElectronicaManager {
	
    public static final int READ_TIMEOUT = 25000;
    
    @Autowired
    private IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;
    @Autowired
    private IPamiWsClient pamiWsClient;

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.PAMI_ADESFA_31;
	}

	@Override
	protected String getVersion() {
		// Stamped on every request by crearMensajeConsultaRecetaElectronica.
		return "3.1.0";
	}
	
	@Override
	public Mensaje consultaRecetaElectronica (OperacionValorAdapterConvenio ovaConvenio) throws Exception {

		// This is the superclass lookup, not the Valor override below. A null node means no
		// validator is configured, so Mensaje.EMPTY is returned and no web-service call is made.
		NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
		if (nodoPorEntidadValidadora == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}

		Mensaje mensaje = crearMensajeConsultaRecetaElectronica(ovaConvenio, nodoPorEntidadValidadora);
		logger.debug("Se creo el mensaje de CONSULTA: " + mensaje.toString());

        // The message travels as an XML string together with the session and the node. The Mensaje
        // inside the web-service response is returned unchanged.
        ResponsePamiWS responseWS = pamiWsClient.consultarRecetaElectronica(
        		ValidadorFileSystemHelper.mensajeToXmlString(mensaje),
        		localSession, nodoPorEntidadValidadora);
		
		return responseWS.getMensaje();
	}
	
	/**
	 * Crear el mensaje del protocolo de pami operacion ConsultaRecetaElectronica 
	 * @param ovaConvenio
	 * @param nodoPorEntidadValidadora
	 * @return Mensaje
	 */
	private Mensaje crearMensajeConsultaRecetaElectronica(OperacionValorAdapterConvenio ovaConvenio,
			NodoPorEntidad nodoPorEntidadValidadora) {
		
		Mensaje request = new Mensaje();
		request.setVersion(getVersion());

		Convenio convenio = ovaConvenio.getConvenioUnico();
		request.setEncabezadoMensaje(fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora));
		
		// The cast requires the node's entity to be an EnteValidador; any other type raises
		// ClassCastException.
		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		Receta receta = fillEncabezadoReceta(ovaConvenio, enteValidador);
		request.setEncabezadoReceta(receta);
		
		return request;
	}

	@Override
	protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
		EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
		// Keeps every header field the base class filled and replaces only the action code, which
		// marks the request as a consultation.
		encabezadoMensaje.setCodAccion("490120");
		return encabezadoMensaje;
	}

	@Override
	protected Prestador fillPrestador(EncabezadoMensaje encabezadoMensaje,
			Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
		Prestador prestador = super.fillPrestador(encabezadoMensaje, convenio, nodoPorEntidadValidadora);

		// The seller alias prefers the user closing the session. It falls back to the user who
		// created the convenio. If neither exists, it keeps whatever the base class set.
		if (localSession.getUsuarioCierre() != null) {
			prestador.setVendedor(notNullString(localSession.getUsuarioCierre().getAlias()));
		} else if (convenio.getObjUsuarioCreacion() != null) {
			prestador.setVendedor(notNullString(convenio.getObjUsuarioCreacion().getAlias()));
		}

		// Per StringUtils.isBlank, a null, empty or whitespace-only CUIT such as "  " is sent as
		// an empty string.
		if (StringUtils.isBlank(prestador.getCuit())) {
			prestador.setCuit("");
		}
		
		return prestador;
	}

	@Override
	protected Receta fillEncabezadoReceta(OperacionValorAdapter ova,
			EnteValidador enteValidador) {
		Receta encabezadoReceta = super.fillEncabezadoReceta(ova, enteValidador);
		Valor convenio = ova.getValorUnico();

		// The consultation omits the beneficiary, prescription date and dispensation that the base
		// header carried. It marks the credential as not provisional and takes the CVC2 from the
		// value's additional data.
		encabezadoReceta.setBeneficiario(null);
		encabezadoReceta.getCredencial().setEsProvisorio("N");
		encabezadoReceta.getCredencial().setcvc2(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.CODIGO_SEGURIDAD_TARJETA)));
		encabezadoReceta.setFechaReceta(null);
		encabezadoReceta.setDispensa(null);
		
		// A fresh Formulario replaces any form the base class may have attached, so only the
		// fields set below are sent.
		Formulario fm = new Formulario();
		encabezadoReceta.setFormulario(fm);
		Calendar fecha = convenio.getFechaEmision();
		// Without an emission date, the form is dated with the current time, since a new
		// GregorianCalendar holds now.
		if (fecha == null) {
			fecha = new GregorianCalendar();
		}
		fm.setFecha(notNullString(formatDate(fecha)));
		fm.setTipo(notNullString(getDatoAdicional(convenio, PrototipoDatoCodificado.TIPO_RECETARIO)));
		String numFormulario = notNullString(convenio.getCodificacion());
		// A codification of "-" means no form number and is sent as ""; for example "-" becomes ""
		// while "12345" is kept.
		fm.setNumero(numFormulario.equals("-")?"":numFormulario);
		// Series, special-authorization number and form number are always sent empty.
		fm.setSerie("");
		fm.setNroAutEspecial("");
		fm.setNroFormulario("");

		return encabezadoReceta;
	}
	
	/**
	 * Resolves the validator node through the prescription's health insurer. It reads that
	 * insurer's relations of type 49L and requires exactly one of them.
	 */
	@Override
	public NodoPorEntidad getNodoPorEntidadAdesfa(Valor valor) {

		Entidad entidad = null;
		// For a value that is not a Receta, entidad stays null. Both that case and a Receta
		// without an insurer still reach the relation lookup below, because the error is only
		// logged.
		if (valor instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {
			entidad = ((com.brinovik.ftpos.valores.receta.modelo.Receta)valor).getOS();
			if (entidad == null) {
				logger.error("El convenio seleccionado no tiene asociado obra social." + valor.getEntidad());
			}
		}
		
		List<EntidadRelacion> entidadesRelacionadas = 
				getObraSocialManager().findEntidadRelacionesEntidad(entidad, 49L);

		// Exactly one relation yields a node, which may itself be null. More than one is logged as
		// an error. None, or a null list, falls through to return null.
		if (entidadesRelacionadas != null && entidadesRelacionadas.size() == 1) {
			EntidadRelacion ev = entidadesRelacionadas.get(0);

			// Finds the node registered for the related entity within the session's current node.
			NodoPorEntidad nxe = coreManager.getNodoManager().getNodoPorEntidadManager().findByNode(ev.getEntidadRelacion(), coreManager.getNodoManager().getNodoSesion());
			
			Entidad entidadValidadora = coreManager.getGenericEntidadManager().
					findHeavyById(ev.getEntidadRelacion().getId(), ev.getEntidadRelacion().getTipoEntidad());
			
			// The fully loaded entity replaces the node's entity only when it is an EnteValidador.
			// This keeps the later EnteValidador casts valid for nodes returned by this method.
			if (nxe != null && entidadValidadora instanceof EnteValidador) {
				nxe.setEntidad(entidadValidadora);
			}
			return nxe;
		} else if (entidadesRelacionadas != null && entidadesRelacionadas.size() > 1) {
			logger.error("Se encontraron " + entidadesRelacionadas.size() + " relaciones para la Entidad " + valor.getEntidad());
		}
		
		return null;
	}


	/**
	 * Used by getNodoPorEntidadAdesfa; the setter lets the autowired manager be replaced.
	 */
	public IEntidadManager<ObraSocial, EntidadRelacion> getObraSocialManager() {
		return obraSocialManager;
	}

	public void setObraSocialManager(IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager) {
		this.obraSocialManager = obraSocialManager;
	}
	
}
