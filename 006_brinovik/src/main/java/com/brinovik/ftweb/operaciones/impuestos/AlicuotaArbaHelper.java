/*
 * Looks up a CUIT's perception and retention rates through the ARBA service client and wraps them
 * in an AlicuotasImpuesto. getAlicuota builds the client from the node's ARBA user and key, or
 * from the static parameter provider when the node has no user, then queries by issue date and
 * CUIT. A ConsultaArbaException becomes an AlicuotasImpuesto carrying the service's error code and
 * message, while any other failure, including missing credentials, is rethrown as
 * OperacionesException. setParametroProvider must be called before any lookup, because the
 * environment always comes from the provider.
 */
package com.brinovik.ftweb.operaciones.impuestos;

import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.parametro.manager.IParametroProvider;

import coop.tecso.arba.model.Contribuyente;
import coop.tecso.arba.service.ConsultaArbaException;
import coop.tecso.arba.service.ConsultarAlicuotaArbaService;
import coop.tecso.arba.service.factory.ARBAServiceFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AlicuotaArbaHelper {
	
	private static final Logger logger = Logger.getLogger(AlicuotaArbaHelper.class);
	
	private static IParametroProvider parametroProvider;
	
	public static void setParametroProvider(IParametroProvider parametroProvider) {
		AlicuotaArbaHelper.parametroProvider = parametroProvider;
	}
		
	@SuppressWarnings("deprecation")
	public static AlicuotasImpuesto getAlicuota(Nodo nodo, String cuit, Calendar fechaEmision,	Session session) throws OperacionesException {
		AlicuotasImpuesto alicuotaArba = null;
		try {	        	        	        	       	
			ConsultarAlicuotaArbaService consultarAlicuotaArbaService = getARBAWebServicesClient(nodo, session);				
			
			logger.info("Consultando alícuotas al servicio de ARBA para la CUIT "+cuit);
			Contribuyente contribuyente = consultarAlicuotaArbaService.consultarAlicuotaByCuit(fechaEmision, cuit);

			// The rates are used only when the returned CUIT equals the requested one with dashes
			// removed, e.g. "20-12345678-9" compares as 20123456789; otherwise null is returned. A
			// cuit that is not numeric after removing dashes makes Long.valueOf throw, and the
			// generic catch wraps that.
			if (contribuyente != null && contribuyente.getCuitContribuyente() != null && contribuyente.getCuitContribuyente().equals(Long.valueOf(cuit.replace("-", "")))){					
					alicuotaArba = new AlicuotasImpuesto(contribuyente.getCuitContribuyente().toString(),contribuyente.getAlicuotaPercepcion(),contribuyente.getAlicuotaRetencion());
					logger.info("Alícuota para Percepción: "+contribuyente.getAlicuotaPercepcion());
					logger.info("Alícuota para Retención: "+contribuyente.getAlicuotaRetencion());
				}			
			
		}catch (ConsultaArbaException cae) {
			// The service's own error text is preferred, falling back to the exception message.
			String errorMessage = (cae.getMensajeError() != null? cae.getMensajeError() : cae.getMessage());
			if(logger.isDebugEnabled()) {
				logger.debug("Error al conseguir la alicuota de ARBA. "
						+" FechaEmision: "
						+fechaEmision
						+" cuit: "
						+cuit
						+" ArbaUsuario: "
						+nodo.getArbaUsuario()
						+" NodoCodJerarquico: "
						+nodo.getCodigoJerarquico());
				logger.debug("Mensaje de error (detalle): "+errorMessage,cae);
				logger.debug("Codigo de error: "+cae.getCodigoError() );
				logger.debug("Mensaje de error: "+errorMessage);
			}
			// Service-side errors are returned, not thrown, so callers see them only through the
			// error code and message of this otherwise empty object.
			alicuotaArba = new AlicuotasImpuesto();
			alicuotaArba.setErrorCode(cae.getCodigoError());
			alicuotaArba.setErrorMessage(errorMessage);
		}
		catch (Exception re) {
			logger.debug("Error al conseguir la alicuota de ARBA. "
			+" FechaEmision: "
			+fechaEmision
			+" cuit: "
			+cuit
			+" ArbaUsuario: "
			+nodo.getArbaUsuario()
			+" NodoCodJerarquico: "
			+nodo.getCodigoJerarquico());
			// Everything else, including the RuntimeException raised for missing credentials, is
			// wrapped under this message key with the original cause.
			throw new OperacionesException("com.brinovik.ftweb.operaciones.impuestos.ErrorAlConseguirAlicuotaArba", re);
		}  	        	        	        
		return alicuotaArba;
	}

	private static ConsultarAlicuotaArbaService getARBAWebServicesClient(Nodo nodo , Session s) throws IOException, URISyntaxException{
		String user = nodo.getArbaUsuario();
		String password = nodo.getArbaClave();

		// The general credentials replace the node's as a pair only when the node has no user; a
		// node with a user but no key is not completed from the parameters and fails the next
		// check.
		if (user==null || "".equals(user)){
			// Sin usuario en el nodo se usan los parámetros generales
			user = getParametroUsuarioARBA(nodo,s);
			password = getParametroClaveARBA(nodo,s);
		}
		if (user==null || "".equals(user) || password==null || "".equals(password)) {
			throw new RuntimeException(OperacionesException.getPropertieText("com.brinovik.ftweb.operaciones.impuestos.EsAgenteRetencionYDebeTenerConfiguradoUsuarioYClaveARBA"));
		}
		
		String environment = getParametroAmbienteARBA(nodo, s);
		
		ConsultarAlicuotaArbaService client = ARBAServiceFactory.getConsultarAlicuotaArbaService(environment, user, password);
		
		return client;
	}
	
	/**
	 * The node and session arguments are not used by these three lookups; the values come from the
	 * shared provider.
	 */
	private static String getParametroAmbienteARBA(Nodo nodo, Session s){
		return parametroProvider.getArbaWS();
	}

	private static String getParametroUsuarioARBA(Nodo nodo, Session s){
		return parametroProvider.getArbaUsuario();
	}

	private static String getParametroClaveARBA(Nodo nodo, Session s){
		return parametroProvider.getArbaClave();
	}
}
