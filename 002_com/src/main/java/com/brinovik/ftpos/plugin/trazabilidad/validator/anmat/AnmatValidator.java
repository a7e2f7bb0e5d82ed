/*
 * Connects the traceability layer to a SOAP web service through an Apache CXF JAX-WS client.
 * Outgoing medicines, confirmations and cancellations are mapped into the service's DTOs and sent
 * with the user and password held by the superclass. Each reply is turned into a Result with an
 * error list by createResult and createErrors. The port is built once from a WSDL on the
 * classpath, with TLS, a WS-Security UsernameToken header, inbound logging and timeouts, and then
 * cached. The queries for unconfirmed transactions copy each returned row into a Transaccion, show
 * the outcome through NotifierDialog and return null on failure.
 */
package com.brinovik.ftpos.plugin.trazabilidad.validator.anmat;

import com.melberia.mywebservice.business.ConfirmacionTransaccionDTO;
import com.melberia.mywebservice.business.IWebServicePortType;
import com.melberia.mywebservice.business.MedicamentosDTO;
import com.melberia.mywebservice.business.MedicamentosDTODHSerie;
import com.melberia.mywebservice.business.TransaccionPlainWS;
import com.melberia.mywebservice.business.TransaccionesNoConfirmadasWSResult;
import com.melberia.mywebservice.business.WebServiceConfirmResult;
import com.melberia.mywebservice.business.WebServiceError;
import com.melberia.mywebservice.business.WebServiceResult;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.model.Medicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.MedicamentoSerie;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.plugin.trazabilidad.validator.anmat.cliente.BrinovikClientPasswordCallback;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;

public class AnmatValidator extends AbstractValidator {
	
	/**
	 * Protocol name that a WSDL URL must already have to skip the FileLocator conversion in
	 * configurarWebService.
	 */
	private static final String FILE_PROTOCOL="file";

	/**
	 * Together with webServiceName this forms the QName used to find the service element inside
	 * the WSDL, so both must match the WSDL exactly or Service.create cannot resolve the service.
	 */
	private static final String targetNamespace = "http://business.mywebservice.melberia.com/";
	private static final String webServiceName= "IWebService";
	private static final String wsdlFile = "resources/trazaMedWebService.wsdl";
	
	// The service account comes from the system properties anmat.servicio.usuario and anmat.servicio.clave.
	private static final String userServicio=System.getProperty("anmat.servicio.usuario", "<SERVICE_USER>");
	/**
	 * Both values are static, so every instance signs its SOAP header with the same service
	 * account, separate from the per-instance user and password that go in the call arguments.
	 */
	private static final String pswdServicio=System.getProperty("anmat.servicio.clave", "<SERVICE_PASSWORD>");
	
    protected final Logger logger = Logger.getLogger(getClass());
	
    /**
     * CXF reads these as milliseconds: 25 seconds to open a connection and 300000 ms, that is five
     * minutes, to wait for a reply.
     */
    private final Long conectionTimeOut = 25000L;
    private final Long receiveTimeOut = 300000L;
    
	/**
	 * Cached port, built lazily by getWebService and reused by every call on this instance.
	 */
	private IWebServicePortType webService;

	/**
	 * The static password callback must be filled before getWebService runs, because the
	 * UsernameToken interceptor asks that callback for the password. Building the port here makes
	 * a bad WSDL fail at construction rather than on the first send.
	 */
	public AnmatValidator(String wsdlurl, String user, String password){
		super(wsdlurl, user, password);
		BrinovikClientPasswordCallback.setUser(userServicio);
		BrinovikClientPasswordCallback.setPassword(pswdServicio);
		getWebService();
	}

	/**
	 * Lazy single build. An IOException from the WSDL lookup is logged and rethrown unchecked, and
	 * webService stays null, so the next call tries the build again.
	 */
	public IWebServicePortType getWebService(){
		
		if(webService == null){
			try{
				webService = configurarWebService();
			}catch(IOException e){
				logger.error("Falló la configuración del WebService...");
				throw new RuntimeException(e);
			}
		}
		return webService;
	}

	/**
	 * Wraps the single medicine in a one-element list so single and batch sends share one request
	 * path.
	 */
	@Override
	public Result send(Medicamento medicamento) throws Exception{
		return send(Arrays.asList(medicamento));
	}
	

	/**
	 * All medicines go in one request, in list order. An empty list still sends a request with no
	 * items.
	 */
	@Override
	public Result send(List<Medicamento> medicamentos) throws Exception{
		
		List<MedicamentosDTO> list = new ArrayList<MedicamentosDTO>(medicamentos.size());
		
		for (Medicamento ms : medicamentos){
			list.add(createMedicamentoDTO(ms));
		}
		
		WebServiceResult wsResult = getWebService().sendMedicamentos(list, user, password);
		return createResult(wsResult);
	}

	/**
	 * Same one-element wrapping as send, but for serial-range records.
	 */
	@Override
	public Result sendSerial(MedicamentoSerie medicamento) throws Exception{
		return sendSerial(Arrays.asList(medicamento));
	}

	/**
	 * Builds one DTO per record, each carrying a from-serial and to-serial range, and sends them
	 * all in a single sendMedicamentosDHSerie call.
	 */
	@Override
	public Result sendSerial(List<MedicamentoSerie> medicamentos)
			throws Exception {
		
		List<MedicamentosDTODHSerie> list = new ArrayList<MedicamentosDTODHSerie>(medicamentos.size());
		
		for (MedicamentoSerie ms : medicamentos){
			list.add(createMedicamentoDTOSerie(ms));
		}
		
		WebServiceResult wsResult = getWebService().sendMedicamentosDHSerie(list, user, password);
		return createResult(wsResult);
	}

	/**
	 * Copies the service's success flag, transaction code and error list into the application's
	 * Result. Every sending, confirming and cancelling method ends here.
	 */
	private Result createResult(WebServiceResult wsResult) {
		Result result=new Result();
		result.setOk(wsResult.isResultado());
		result.setTransactionCode(wsResult.getCodigoTransaccion());
		List<WebServiceError> errores = wsResult.getErrores();
		
		List<com.brinovik.ftpos.commons.trazabilidad.model.Result.Error> errors = createErrors(errores);
		result.setErrors(errors);
		
		return result;
	}

	/**
	 * Keeps the service's error order. Each entry keeps the error code from getCError and the
	 * description from getDError.
	 */
	private List<Result.Error> createErrors(List<WebServiceError> errores) {
		List<Result.Error> errors = new ArrayList<Result.Error>(errores.size());
		
		for (WebServiceError er : errores){
			errors.add(new Result.Error(er.getCError(), er.getDError()));
		}
		return errors;
	}
	
	/**
	 * Field-by-field copy into the request DTO, including the patient identity, address and
	 * health-insurance fields. The origin and destination GLN and CUIT identify the two parties of
	 * the event.
	 */
	private MedicamentosDTO createMedicamentoDTO(Medicamento medicamento) {
		MedicamentosDTO m=new MedicamentosDTO();
		
		m.setFEvento(medicamento.getFEvento());
		m.setHEvento(medicamento.getHEvento());
		m.setGlnOrigen(medicamento.getGlnOrigen());
		m.setGlnDestino(medicamento.getGln_destino());
		m.setNRemito(medicamento.getNRemito());
		m.setNFactura(medicamento.getNFactura());
		m.setVencimiento(medicamento.getVencimiento());
		m.setGtin(medicamento.getGtin());
		m.setLote(medicamento.getLote());
		m.setNumeroSerial(medicamento.getNumeroSerial());
		m.setIdEvento(medicamento.getIdEvento());
		m.setCuitOrigen(medicamento.getCuitOrigen());
		m.setCuitDestino(medicamento.getCuitDestino());
		m.setApellido(medicamento.getApellido());
		m.setNombres(medicamento.getNombres());
		m.setSexo(medicamento.getSexo());
		m.setDireccion(medicamento.getDireccion());
		m.setNumero(medicamento.getNumero());
		m.setPiso(medicamento.getPiso());
		m.setDepto(medicamento.getDpto());
		m.setLocalidad(medicamento.getLocalidad());
		m.setProvincia(medicamento.getProvincia());
		m.setNPostal(medicamento.getNPostal());
		m.setFechaNacimiento(medicamento.getFechaNacimiento());
		m.setTelefono(medicamento.getTelefono());
		m.setNDocumento(medicamento.getNDocumento());
		m.setTipoDocumento(medicamento.getTipoDocumento());
		m.setIdObraSocial(medicamento.getIdObraSocial());
		m.setNroAsociado(medicamento.getNAsociado());
		return m;
	}
	
	/**
	 * Unlike createMedicamentoDTO, this sends a serial range instead of one serial and carries no
	 * patient name or address.
	 */
	private MedicamentosDTODHSerie createMedicamentoDTOSerie(MedicamentoSerie medicamento){
		MedicamentosDTODHSerie m=new MedicamentosDTODHSerie();
		
		m.setFEvento(medicamento.getFEvento());
		m.setHEvento(medicamento.getHEvento());
		m.setGlnOrigen(medicamento.getGlnOrigen());
		m.setGlnDestino(medicamento.getGln_destino());
		m.setNRemito(medicamento.getNRemito());
		m.setNFactura(medicamento.getNFactura());
		m.setVencimiento(medicamento.getVencimiento());
		m.setGtin(medicamento.getGtin());
		m.setLote(medicamento.getLote());
		m.setDesdeNumeroSerial(medicamento.getDesde_numero_serial());
		m.setHastaNumeroSerial(medicamento.getHasta_numero_serial());
		m.setIdEvento(medicamento.getIdEvento());
		m.setCuitOrigen(medicamento.getCuitOrigen());
		m.setCuitDestino(medicamento.getCuitDestino());
		m.setIdObraSocial(medicamento.getIdObraSocial());
		m.setNDocumento(medicamento.getNDocumento());
		m.setTipoDocumento(medicamento.getTipoDocumento());
		m.setIdObraSocial(medicamento.getIdObraSocial());
		m.setNroAsociado(medicamento.getNAsociado());
		return m;
	}

	/**
	 * Unfiltered query. Any exception, including a null reply, shows the error notice and returns
	 * null, so callers must handle null.
	 */
	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(){
		
		try{
			TransaccionesNoConfirmadasWSResult tncResult = null;
			
			// Consulta con las credenciales configuradas y sin filtro de GLN
			tncResult = getWebService().getTransaccionesNoConfirmadas(user, password, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
			
			// The success notice is shown as soon as the call returns, even when the reply lists
			// errors. Those errors are still copied into the result below.
			NotifierDialog.notify("@@Traceability", "@@CommunicationWithANMATWasSuccessful", NotificationType.SUCCESS);
			
			List<TransaccionPlainWS> list = tncResult.getList();
			if(list.isEmpty())
				NotifierDialog.notify("@@Traceability", "@@NoPendingTransactionsWereFoundForTheSelectedParameters", NotificationType.WARN);
						
			List<Transaccion> transacciones= new ArrayList<Transaccion>(list.size());
			
			for(TransaccionPlainWS tx : list){
				Transaccion mytx = new Transaccion();
				copyTransaccion(tx, mytx);
				transacciones.add(mytx);
			}
			
			ResultTransaccionesNoConfirmadas result = new ResultTransaccionesNoConfirmadas();
			result.setTransaccion(transacciones);
			List<Result.Error> errors = createErrors(tncResult.getErrores());
			result.setErrors(errors);
			
			return result;
		}catch(Exception e){
			NotifierDialog.notify("@@Traceability", "@@UnconfirmedTransactionsCouldNotBeVerified", NotificationType.ERROR);	
			e.printStackTrace();
			return null;
		}	
}

	
	/**
	 * Filtered query. When intervalo is given it builds a date window ending today; for example
	 * intervalo 7 gives fechaDesde seven days before fechaHasta. A null intervalo sends no dates.
	 */
	@Override
	public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(String glnOrigen, String glnDestino, Integer intervalo, String remito, String factura){
		
		try{
			TransaccionesNoConfirmadasWSResult tncResult = null;
			final String fechaHasta;
			final String fechaDesde;
			
			if(intervalo != null){
				Calendar fecha = Calendar.getInstance();
				fechaHasta = ApplicationConfigurationsFormatters.formatDate(fecha.getTime());
				fecha.add(Calendar.DATE, -intervalo);
				fechaDesde = ApplicationConfigurationsFormatters.formatDate(fecha.getTime());
			}else{
				fechaHasta = null;
				fechaDesde = null;
			}

			// The -1L values sit in the numeric filter positions while null fills the rest. The
			// GLN filters are lower-cased first, so a null glnOrigen or glnDestino throws here and
			// ends in the catch branch with a null return.
			tncResult = getWebService().getTransaccionesNoConfirmadas(user, password, -1L, null, glnOrigen.toLowerCase(), glnDestino.toLowerCase(), null, -1L, fechaDesde, fechaHasta, null, null, null, null, remito, factura, -1L, null, null, null, null);
			
			// Unlike the unfiltered query, any reported error aborts with a null return before the
			// success notice is shown.
			if(tncResult.getErrores().size()>0){
				NotifierDialog.notify("@@Traceability", "@@UnconfirmedTransactionsCouldNotBeVerified", NotificationType.ERROR);	
    			logger.debug("La consulta de productos pendientes a recibir falló.");
				return null;
			}
			
			NotifierDialog.notify("@@Traceability", "@@CommunicationWithANMATWasSuccessful", NotificationType.SUCCESS);
			
			List<TransaccionPlainWS> list = tncResult.getList();
			if(list.isEmpty())
				NotifierDialog.notify("@@Traceability", "@@NoPendingTransactionsWereFoundForTheSelectedParameters", NotificationType.WARN);
						
			List<Transaccion> transacciones= new ArrayList<Transaccion>(list.size());
			
			for(TransaccionPlainWS tx : list){
				Transaccion mytx = new Transaccion();
				copyTransaccion(tx, mytx);
				transacciones.add(mytx);
			}
			
			ResultTransaccionesNoConfirmadas result = new ResultTransaccionesNoConfirmadas();
			result.setTransaccion(transacciones);
			List<Result.Error> errors = createErrors(tncResult.getErrores());
			result.setErrors(errors);
			
			return result;
		}catch(Exception e){
			NotifierDialog.notify("@@Traceability", "@@UnconfirmedTransactionsCouldNotBeVerified", NotificationType.ERROR);	
			e.printStackTrace();
			return null;
		}	
	}

	/**
	 * Copies each reply field into the matching underscore-named setter on the domain Transaccion,
	 * one to one.
	 */
	private void copyTransaccion(TransaccionPlainWS from, Transaccion to){
		to.set_id_transaccion(from.getIdTransaccion());
		to.set_id_transaccion_global(from.getIdTransaccionGlobal());
		to.set_f_evento(from.getFEvento());
		to.set_f_transaccion(from.getFTransaccion());
		to.set_gtin(from.getGtin());
		to.set_lote(from.getLote());
		to.set_numero_serial(from.getNumeroSerial());
		to.set_nombre(from.getNombre());
		to.set_id_detalle_evento(from.getIdDetalleEvento());
		to.set_d_evento(from.getDEvento());
		to.set_id_estado(from.getIdEstado());
		to.set_gln_origen(from.getGlnOrigen());
		to.set_razon_social_origen(from.getRazonSocialOrigen());
		to.set_gln_destino(from.getGlnDestino());
		to.set_razon_social_destino(from.getRazonSocialDestino());
		to.set_n_remito(from.getNRemito());
		to.set_n_factura(from.getNFactura());
		to.set_vencimiento(from.getVencimiento());
	}

	
	/**
	 * Resolves the WSDL path held in wsdlUrl through the class loader. A null lookup would fail at
	 * getProtocol with a NullPointerException. The order matters: TLS settings and the security
	 * interceptor are attached to the port before the client timeouts are set.
	 */
	private IWebServicePortType configurarWebService() throws IOException{
		
		URL wsdlURL = getClass().getClassLoader().getResource(wsdlUrl);
		
		// FileLocator.toFileURL turns a non-file URL, such as one inside a plugin bundle, into a
		// file URL so the WSDL can be read from disk.
		if (!FILE_PROTOCOL.equalsIgnoreCase(wsdlURL.getProtocol())){
			logger.debug("brinovikConfigurarWebService.wsdlURL = " + wsdlURL);
			wsdlURL=FileLocator.toFileURL(wsdlURL);
			logger.debug("FileLocator.toFileURL(wsdlURL) = " + wsdlURL);
		}
		
		QName qname = new QName(targetNamespace, webServiceName);
    	Service service = Service.create(wsdlURL, qname);

    	// Every later ClientProxy.getClient call on this port returns the same CXF client, so the
    	// conduit and interceptor settings below all apply to it.
    	IWebServicePortType webService = service.getPort(IWebServicePortType.class);
    	
    	ConfigureSSLTrusted(webService);
    	
    	ConfigureHTTPSSoapHeaders(webService);
    	
    	Client client = ClientProxy.getClient(webService);

		 // LOGGING IN
		LoggingInInterceptor loggerIn = new LoggingInInterceptor();
		client.getInInterceptors().add(loggerIn);

		// Los mensajes salientes no se registran: llevan las credenciales
		
		HTTPConduit http = (HTTPConduit) client.getConduit();
	
		HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
	
		httpClientPolicy.setConnectionTimeout(conectionTimeOut);
		httpClientPolicy.setReceiveTimeout(receiveTimeOut);	
			
		// Replaces the conduit's client policy. Only the two timeouts are set here, leaving the
		// other policy fields at their defaults.
		http.setClient(httpClientPolicy);
		
    	return webService;
	}
	
	/**
	 * Configura los parámetros TLS del conducto, manteniendo la verificación del nombre (CN) del certificado del servidor.
	 */
	private void ConfigureSSLTrusted(IWebServicePortType webService)
	{
		// Setting fresh TLS parameters on the conduit replaces any earlier ones. With the CN check
		// left on, the server certificate's name must match the host.
		Client proxy = ClientProxy.getClient(webService);
		
		HTTPConduit conduit = (HTTPConduit) proxy.getConduit();
		
		TLSClientParameters tcp = new TLSClientParameters();
		tcp.setDisableCNCheck(false);
		conduit.setTlsClientParameters(tcp); 
	}
	
	/**
	 * The header user is the static service account. Its password is not stored in the map but is
	 * fetched at send time from BrinovikClientPasswordCallback, which the constructor fills.
	 * PasswordText sends it unhashed inside the header.
	 */
	private void ConfigureHTTPSSoapHeaders(IWebServicePortType webService)
	{
		// El ws pide autenticarse con UsernameToken en el soapHeader.
		Map <String, Object> outProps = new HashMap <String, Object> ();
		outProps.put("action", "UsernameToken");
		outProps.put("user", userServicio);
		outProps.put("passwordType", "PasswordText");
		outProps.put("passwordCallbackClass", BrinovikClientPasswordCallback.class.getName());

		WSS4JOutInterceptor wssOut = new WSS4JOutInterceptor(outProps);
		Client client = ClientProxy.getClient(webService);
		Endpoint cxfEndpoint = client.getEndpoint(); 
		cxfEndpoint.getOutInterceptors().add(wssOut);
		
	}
	
	/**
	 * Every confirmation in the batch gets the same operation date, formatted from fechaCreacion,
	 * and one transaction id.
	 */
	@Override
	public Result confirmarRecepcion(List<Long> idsTransaccion, Calendar fechaCreacion) {
		List<ConfirmacionTransaccionDTO> listaAConfirmar = new ArrayList<ConfirmacionTransaccionDTO>(idsTransaccion.size());
		
		for(Long l : idsTransaccion){
			ConfirmacionTransaccionDTO tx = new ConfirmacionTransaccionDTO();
			tx.setFOperacion(ApplicationConfigurationsFormatters.formatDate(fechaCreacion.getTime()));
			tx.setPIdsTransac(l);
			listaAConfirmar.add(tx);
		}
		
		// The confirm reply is passed to createResult, so it is read as a WebServiceResult for its
		// flag, code and errors.
		WebServiceConfirmResult wsResult = getWebService().sendConfirmaTransacc(user, password, listaAConfirmar);
		
		Result r = createResult(wsResult);
		
		// The associated transaction id is appended to the code. For example, code "120" and id 45
		// give "120,45", while a null code gives just "45".
		r.setTransactionCode((r.getTransactionCode()!=null ? r.getTransactionCode()+"," : "")+wsResult.getIdTransacAsociada());
		
		return r;
	}


	@Override
	public Result sendCancelacion(Long idTransaccion) {
		// Cancels a whole transaction by id, with no gtin or serial.
		WebServiceResult wsResult = getWebService().sendCancelacTransacc(idTransaccion, user, password);
		
		Result result=createResult(wsResult);
		
		return result;
	}

	@Override
	public Result sendCancelacionParcial(Long idTransaccion, String gtin, String serie) {
		// Partial cancellation narrows the cancelled transaction to the given gtin and serial.
		WebServiceResult wsResult = getWebService().sendCancelacTransaccParcial(idTransaccion, user, password, gtin, serie);
		
		Result result=createResult(wsResult);
		
		return result;
	}


	/**
	 * Always true for this validator.
	 */
	@Override
	public boolean isAnmat() {
		return true;
	}

}
