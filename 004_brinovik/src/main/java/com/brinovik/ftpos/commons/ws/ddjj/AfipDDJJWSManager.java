/*
 * Sends declaration files to a remote tax service and checks that the service answers. Each call
 * builds a request object by reflection and stamps it with the environment and certificate alias
 * read from the global parameter provider. It then hands the request to a REST client, together
 * with the local session's node and secondary user. Misconfigured parameters surface as
 * RuntimeException while the request is being built, before anything is sent.
 */
package com.brinovik.ftpos.commons.ws.ddjj;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.ws.AbstractAfipWSManager;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.AfipDDJJRestClient;
import com.brinovik.ftpos.web.service.client.impl.AfipDDJJRestClientImpl;
import com.brinovik.ftpos.web.service.exceptions.DDJJException;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.AbstractDDJJWS;
import com.brinovik.ftweb.ws.model.PingDDJJWS;
import com.brinovik.ftweb.ws.model.ResultadoDDJJWS;
import com.brinovik.ftweb.ws.model.SubidaDDJJWS;
import com.brinovik.parametro.manager.IParametroProvider;

import org.springframework.beans.factory.annotation.Autowired;

public class AfipDDJJWSManager extends AbstractAfipWSManager{
	@Autowired
	private ILocalSession localSession;

	@Override
	protected String getAliasCertificado() {
		IParametroProvider parMan = Parametro.getManagerInstance();
		return parMan.getDDJJCarpetaCertificado();
	} 

	@Override
	protected AbstractAFipWS.ServicioEnum getServicio() {
		IParametroProvider parMan = Parametro.getManagerInstance();
		if(parMan.isServicioDDJJ()){
			return AbstractAFipWS.ServicioEnum.DDJJ;
		} else {
			throw new RuntimeException("Servicio mal configurado! "+parMan.getDDJJAmbiente());
		}
	}

	@Override
	protected AbstractAFipWS.AmbienteEnum getAmbiente() {
		IParametroProvider parMan = Parametro.getManagerInstance();
		// Production is tested first, so if both flags were set, PRODUCCION wins; with neither
		// flag set the call throws.
		if(parMan.isDDJJAmbientePRODUCCION()){
			return AbstractAFipWS.AmbienteEnum.PRODUCCION;
		}
		if(parMan.isDDJJAmbienteHOMOLOGACION()){
			return AbstractAFipWS.AmbienteEnum.HOMOLOGACION;
		}
		throw new RuntimeException("Ambiente mal configurado! "+parMan.getDDJJAmbiente());
	}

	public ResultadoDDJJWS subirInforme(String informeDDJJName, String cuit, byte[] informeAfipDDJJBytes) throws DDJJException, Exception{
		SubidaDDJJWS informe = getWsMethodClass(SubidaDDJJWS.class);
		informe.setByteArray(informeAfipDDJJBytes);
		informe.setRepresentadoCuit(cuit);
		informe.setFileName(informeDDJJName);
		return getAfipDDJJRestClient().execute(informe, localSession.getNodoSesion(), localSession.getUsuarioSecundario());
	}

	public ResultadoDDJJWS subirInforme(String infromeDDJJName, Nodo nodo, byte[] infromeAfipDDJJBytes) throws Exception, DDJJException{
		// Loads the node's commercial entity data into the caller's own node object so that
		// getCuit has a value; the passed node is changed in place.
		getCoreManager().getNodoManager().fillNodoEntidadComercial(nodo, false, false, false);
		return subirInforme(infromeDDJJName, nodo.getCuit(), infromeAfipDDJJBytes);
	}

	private <T extends AbstractDDJJWS> T getWsMethodClass(Class<T> clazz){
		T objForMethod = null;
		try {
			// Needs a public no-argument constructor on the request class.
			objForMethod = clazz.newInstance();
		} catch (Exception e) {}
		// The environment is read before the alias, so a bad environment setting throws before the
		// alias lookup happens.
		objForMethod.setAmbiente(getAmbiente());
		objForMethod.setAliasCertificado(getAliasCertificado());
		return objForMethod;
	}

	private AfipDDJJRestClient getAfipDDJJRestClient() {
		// Each upload gets a new client, so no client state is kept between calls.
		return new AfipDDJJRestClientImpl();
	}

	public ResultadoDDJJWS ping() throws Exception,DDJJException{
		// The ping request carries only the environment and certificate alias, with no file, name
		// or CUIT.
		PingDDJJWS ping = getWsMethodClass(PingDDJJWS.class);
		// Ping uses the client's ping factory, with the session's node and user as the upload.
		return AfipDDJJRestClientImpl.newForPing().execute(ping, localSession.getNodoSesion(), localSession.getUsuarioSecundario());
	}
}
