/*
 * Builds a client for the ANMAT service and sends its calls. The constructor first hands the user
 * and password to BrinovikClientPasswordCallback, then builds the port from the WSDL, then adds a
 * WSS4J interceptor to the port's outgoing chain. Each send method passes straight through to the
 * port.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.anmat.cliente;

import com.melberia.mywebservice.business.IWebService;
import com.melberia.mywebservice.business.IWebServicePortType;
import com.melberia.mywebservice.business.MedicamentosDTO;
import com.melberia.mywebservice.business.MedicamentosDTODHSerie;
import com.melberia.mywebservice.business.WebServiceResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

/**
 * Plain client of the ANMAT service read from the given WSDL. Every request carries a
 * WS-Security UsernameToken with the user and password given here.
 */
public class WebService {

	private final IWebServicePortType port;

	/**
	 * The WSDL is fetched when the service object is built, so a bad address fails here; a
	 * malformed URL string throws MalformedURLException.
	 */
	public WebService(String wsdlUrl, String user, String password) throws MalformedURLException {
		// The callback class is given to WSS4J by name, not as an object, which is why the
		// credentials reach it through static setters before any call is made.
		BrinovikClientPasswordCallback.setUser(user);
		BrinovikClientPasswordCallback.setPassword(password);
		port = new IWebService(new URL(wsdlUrl)).getIWebServicePort();

		// With PasswordText, the UsernameToken carries the password as given, and WSS4J asks the
		// callback class for it.
		Map<String, Object> outProps = new HashMap<String, Object>();
		outProps.put("action", "UsernameToken");
		outProps.put("user", user);
		outProps.put("passwordType", "PasswordText");
		outProps.put("passwordCallbackClass", BrinovikClientPasswordCallback.class.getName());
		// The interceptor goes on the client endpoint behind this port, so it applies to every
		// operation called through it.
		ClientProxy.getClient(port).getEndpoint().getOutInterceptors().add(new WSS4JOutInterceptor(outProps));
	}

	/**
	 * These credentials travel as operation arguments, apart from the ones put in the security
	 * header.
	 */
	public WebServiceResult sendMedicamentos(List<MedicamentosDTO> medicamentos, String user, String password) {
		return port.sendMedicamentos(medicamentos, user, password);
	}

	public WebServiceResult sendMedicamentosDHSerie(List<MedicamentosDTODHSerie> medicamentos, String user, String password) {
		return port.sendMedicamentosDHSerie(medicamentos, user, password);
	}

	public WebServiceResult sendCancelacTransacc(long idTransaccion, String user, String password) {
		return port.sendCancelacTransacc(idTransaccion, user, password);
	}

}
