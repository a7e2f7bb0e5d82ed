package com.brinovik.ftweb.operaciones.impuestos;

import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.AlicuotaArbaWS;
import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.ConsultaAlicuotaArbaWS;
import com.brinovik.zweb.services.IConsultaAlicuotaArbaWebServiceClient;

import org.apache.log4j.Logger;

public class ConsultaAlicuotaArbaBrinovikHelper {

	private static final Logger logger = Logger.getLogger(ConsultaAlicuotaArbaBrinovikHelper.class);
	
	/**
	 * Static client injected through the setter; getAlicuota throws NullPointerException if it has
	 * not been set.
	 */
	private static IConsultaAlicuotaArbaWebServiceClient consultaAlicuotaArbaWebServiceClient;
	
	
	/**
	 * Ejecuta la consulta de alicuota por CUIT ante un servicio externo
	 * @param fechaEmision - fecha de emisión / validez de la alicuota consultada
	 * @param cuit - cuit consultado
	 * @param jurisdiccion - jurisdicción de la consulta
	 * @return la alícuota informada por el servicio, o null si no devolvió nada
	 */
	public static AlicuotaArbaWS getAlicuota(String fechaEmision, String cuit, Integer jurisdiccion) throws OperacionesException {
		
		ConsultaAlicuotaArbaWS request = crearConsutaAlicuotaArbaWSRequest(fechaEmision, cuit, jurisdiccion);
		
		logger.debug("Enviando: " + request);
		AlicuotaArbaWS response = consultaAlicuotaArbaWebServiceClient.execute(request);
		// A null response is only logged and returned as is; no exception is raised.
		if(response == null) {
			logger.debug("La consulta de la Alicuota devolvió null");
			return response;
		}

		return response;
	}	
	
	
	
	private static ConsultaAlicuotaArbaWS crearConsutaAlicuotaArbaWSRequest(String fechaEmision, String cuit, Integer jurisdiccion){
	
		ConsultaAlicuotaArbaWS request = new ConsultaAlicuotaArbaWS();
		
		// A null cuit or date is sent as an empty string, while the jurisdiction is passed through
		// even when null.
		request.setCuit(cuit != null ? cuit : "");
		request.setFechaEmision(fechaEmision != null ? fechaEmision : "");
		request.setJurisdiccion(jurisdiccion);
		
		return request;
	}

	
	public static IConsultaAlicuotaArbaWebServiceClient getConsultaAlicuotaArbaWebServiceClient() {
		return consultaAlicuotaArbaWebServiceClient;
	}

	public static void setConsultaAlicuotaArbaWebServiceClient(IConsultaAlicuotaArbaWebServiceClient consultaAlicuotaArbaWebServiceClient) {
		ConsultaAlicuotaArbaBrinovikHelper.consultaAlicuotaArbaWebServiceClient = consultaAlicuotaArbaWebServiceClient;
	}

}
