/*
 * Posts a query object as the request body to a remote REST endpoint and returns the deserialized
 * result. The base URL comes from the shared parameter provider. The constructor registers each
 * new object as the static instance, so getInstance returns whichever object was built or set
 * last.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.AlicuotaArbaWS;
import com.brinovik.ftweb.ws.model.consultaArbaBrinovik.ConsultaAlicuotaArbaWS;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.zweb.services.IConsultaAlicuotaArbaWebServiceClient;

import org.apache.log4j.Logger;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ConsultaAlicuotaArbaWebServiceClientImpl implements IConsultaAlicuotaArbaWebServiceClient{

	private final Logger logger = Logger.getLogger(getClass());

	private static IConsultaAlicuotaArbaWebServiceClient instance;
	public static IConsultaAlicuotaArbaWebServiceClient getInstance() {
		return instance;
	}
	public void setInstance(IConsultaAlicuotaArbaWebServiceClient instance) {
		ConsultaAlicuotaArbaWebServiceClientImpl.instance = instance;
	}

	public ConsultaAlicuotaArbaWebServiceClientImpl() {
		instance = this;
	}

	@Override
	public AlicuotaArbaWS execute(ConsultaAlicuotaArbaWS consultaAlicuotaArbaWS) {

		IParametroProvider service = Parametro.getManagerInstance();

		String url = service.getArbaBrinovikWS();
		AlicuotaArbaWS res = null;
		// If no base URL is configured, no request is made and null is returned.
		if(url != null){
			// The two suffixes are appended to the base, so a base of "B" gives
			// "B/zws/consultaAlicuotaArba".
			url += "/zws";
			url += "/consultaAlicuotaArba";

			logger.info(url);
			try {
				RestTemplate rest = new RestTemplate();
				res = rest.postForObject(url, consultaAlicuotaArbaWS, AlicuotaArbaWS.class);
				logger.info(res);
			} catch (RestClientException e) {
				logger.error("Fallo al invocar método del WS que Retorna la Alicuota del Padrón - URL utilizada: " + url);
				e.printStackTrace();
			}
		}else{
			logger.error("Fallo al invocar método del WS que Retorna la Alicuota del Padrón - URL inalcanzable: " + url);
		}

		return res;
	}
}
