/*
 * Runs a payment API's authorization, query, refund, settlement and cash-back operations for a
 * point of sale. Adapters turn domain objects into request DTOs, and the DTO answers into Mensaje
 * replies. Each public operation first finds the validating node for the value or entity and asks
 * ZDataPmService for its environment. It then builds a request, adding the first terminal code and
 * the card code found through entity relations. A new ApiPmService, built over the three shared
 * HTTP clients, sends it. The instance keeps the id and authorization code of the last cashBack,
 * which performGetPayment(Entidad) needs, and the card brand of the last authorization or query;
 * each such call overwrites them.
 */
package com.brinovik.ftpos.commons.validadores.api.pm;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.constants.StatusCode;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.services.ApiPmService;
import com.brinovik.ftpos.commons.validadores.api.pm.services.PaymentRequestAdapter;
import com.brinovik.ftpos.commons.validadores.api.pm.services.PaymentResponseAdapter;
import com.brinovik.ftpos.commons.validadores.api.pm.services.RefundRequestAdapter;
import com.brinovik.ftpos.commons.validadores.api.pm.services.RefundResponseAdapter;
import com.brinovik.ftpos.commons.validadores.api.pm.services.SettlementRequestAdapter;
import com.brinovik.ftpos.commons.validadores.api.pm.services.SettlementResponseAdapter;
import com.brinovik.ftpos.commons.validadores.api.pm.services.ZDataPmService;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.commons.wondersoft.WondersoftManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ApiPmManager {
	/**
	 * A card relation whose code equals this marker counts as having no card code, so
	 * getEntidadRelacionTarjeta returns null for it.
	 */
	public static final String CODIGO_TARJETA_EDITABLE = "*";
	/**
	 * Divides the configured API timeout in getTimeoutParameter, so that all 20 attempts together
	 * stay within the configured total.
	 */
	private static final int RETRIES = 20;
	/**
	 * Used for both texts of the error reply that createErrorMsg builds when no response or no
	 * validating node is available.
	 */
	private static final String COMMUNICATION_ERROR = "Error en la comunicación";
	protected final Logger logger = Logger.getLogger(getClass());
	protected final IConvenioManager convenioManager;
	protected final ICoreManager coreManager;
	protected final ILocalSession localSession;
	private final ZDataPmService zDataService;
	private final ApiPmPaymentClient paymentClient;
	private final ApiPmRefundClient refundClient;
	private final ApiPmSettlementClient settlementClient;
	/**
	 * Payment id from the last cashBack response, null before any cashBack or when it got no
	 * response; performGetPayment(Entidad) sends it as the payment to look up.
	 */
	private String currentId;
	private String currentAuthorizationCode;
	/**
	 * Card brand of the last autorizacion or consulta response, reset to null when that call got
	 * no response; read through getCardBrand.
	 */
	private String responseCardBrand;
	

	
	/**
	 * The three clients are created once and reused by every ApiPmService built per operation.
	 * Each client reads the base URL from Parametro in its own constructor.
	 */
	public ApiPmManager(ICoreManager coreManager, ILocalSession localSession, IApiPmTokenCache tokenCache) {
		convenioManager = coreManager.getOperacionManager().getConvenioManager();
		this.coreManager = coreManager;
		this.localSession = localSession;
		zDataService = new ZDataPmService(coreManager, localSession, tokenCache);
		paymentClient = new ApiPmPaymentClient();
		refundClient = new ApiPmRefundClient();
		settlementClient = new ApiPmSettlementClient();
		currentId = null;
	}

	public Long getIdTipoFormato() {
		return TipoFormato.API_PM;
	}

	/**
	 * Looks up the node from the convenio's single Valor. Callers check for a null result, and
	 * every operation except performRefund goes on without a node.
	 */
	public NodoPorEntidad getNodoPorEntidadValidadora(OperacionValorAdapterConvenio convenio) {
		Valor valor = convenio.getValorUnico();

		return ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);
	}

	public Mensaje autorizacion(OperacionValorAdapterConvenio convenio, WondersoftManager.TIPO_OPERACION tipoOperacion)
			throws Exception {
		// The validator entity is stored in the value before any request is sent; this step is
		// skipped when no node is found. The cast requires the node's entity to be an
		// EnteValidador.
		NodoPorEntidad nxev = getNodoPorEntidadValidadora(convenio);
		if (nxev != null) {
			ValidadorHelper.guardarEnteValidadorEnConvenio(convenio.getValorUnico(), (EnteValidador) nxev.getEntidad());
		}

		Environment environment = zDataService.getEnvironment(nxev);
		PaymentRequestDTO request = createPaymentRequest(convenio, nxev);
		PaymentResponseDTO response = processPayment(request, convenio, nxev, environment);
		// Cleared when no response came, so getCardBrand never returns a brand left over from an
		// earlier call.
		responseCardBrand = response != null ? response.getCardBrand() : null;
		return generateResponseMessage(response, nxev);
	}
	
	/**
	 * Returns true only when a response came and its status code counts as successful. The id and
	 * authorization code are stored even for a failed status, and both become null when no
	 * response came.
	 */
	public Boolean cashBack(Entidad entidad, BigDecimal amount, String tempId) throws Exception {
	    NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(entidad, TipoFormato.API_PM,
	            convenioManager);
	    Environment environment = zDataService.getEnvironment(nxev);
	    PaymentRequestDTO request = createCashBackRequest(entidad, amount, nxev, tempId);
	    PaymentResponseDTO response = processCashBack(request, nxev, environment);
	    currentId = response != null ? response.getId() : null;
	    currentAuthorizationCode = response != null ? response.getAuthorizationCode() : null;
	    return response != null && StatusCode.isSuccessful(response.getStatusCode());
	}

	/**
	 * The authorization code of the last cashBack's answer, null until one comes.
	 */
	public String getCurrentAuthorizationCode() {
		return currentAuthorizationCode;
	}

	/**
	 * The terminal may be null (no node or no matching terminal relation), and the card code may
	 * be null (no relation or the editable marker); the adapter receives both as they are.
	 */
	private PaymentRequestDTO createPaymentRequest(OperacionValorAdapterConvenio convenio, NodoPorEntidad nxev) {
		PaymentRequestAdapter requestAdapter = new PaymentRequestAdapter();
		String terminalId = getFirstTerminal(nxev);
		String cardBrand = getEntidadRelacionTarjeta(convenio.getEntidad(), nxev);
		return requestAdapter.createOrder(convenio, terminalId, cardBrand);
	}
	
	private PaymentRequestDTO createCashBackRequest(Entidad entidad, BigDecimal amount, NodoPorEntidad nxev, String tempId) {
	    PaymentRequestAdapter requestAdapter = new PaymentRequestAdapter();
	    // The entity must really be a Tarjeta at runtime, or this cast throws ClassCastException;
	    // its card type goes into the cash-back order.
	    Tarjeta tarjeta = (Tarjeta) (Object) entidad;
	    String terminalId = getFirstTerminal(nxev);
	    String cardBrand = getEntidadRelacionTarjeta(entidad, nxev);
	    Tarjeta.TipoTarjeta tipoTarjeta = tarjeta.getTipoTarjetaEnum();
	    return requestAdapter.createCashBackOrder(nxev, amount, terminalId, cardBrand, tempId, tipoTarjeta);
	}


	private PaymentResponseDTO processPayment(PaymentRequestDTO request, OperacionValorAdapterConvenio convenio,
			NodoPorEntidad nxev, Environment environment) throws Exception {
		// A fresh service per call. Any state lives in the shared zDataService and clients, not in
		// the service object.
		ApiPmService apiPmService = new ApiPmService(zDataService, paymentClient, refundClient, settlementClient);
		return apiPmService.processPayment(request, convenio, nxev, environment);
	}
	
    private PaymentResponseDTO processCashBack(PaymentRequestDTO request, NodoPorEntidad nxev, Environment environment) throws Exception {
        ApiPmService apiPmService = new ApiPmService(zDataService, paymentClient, refundClient, settlementClient);
        return apiPmService.processCashBack(request, nxev, environment);
    }

	/**
	 * A null response becomes the communication error reply; otherwise the adapter maps the
	 * response using the service data of the node.
	 */
	private Mensaje generateResponseMessage(PaymentResponseDTO response, NodoPorEntidad nxev) {
		if (response == null) {
			return createErrorMsg();
		}
		PaymentResponseAdapter responseAdapter = new PaymentResponseAdapter();
		return responseAdapter.responseToMensaje(response, zDataService.getService(nxev));
	}

	private Mensaje createErrorMsg() {
		Mensaje mensaje = new Mensaje();
		EncabezadoMensaje encabezado = new EncabezadoMensaje();
		// The code and both texts are fixed, so every communication failure gives the same reply.
		encabezado.setRta(new Respuesta("1", COMMUNICATION_ERROR, COMMUNICATION_ERROR));
		mensaje.setEncabezadoMensaje(encabezado);
		return mensaje;
	}

	/**
	 * Returns null without a node. Otherwise it returns the code of the first type-55 relation
	 * between the entity and the validator, or null when there is none or the code is the editable
	 * marker. For example, relation codes [X1] give X1, and [*] gives null.
	 */
	private String getEntidadRelacionTarjeta(Entidad entidad, NodoPorEntidad nodoPorEntidad) {
		if (nodoPorEntidad == null) {
			return null;
		}
		// 55: relation type holding the card code for the validator
		List<EntidadRelacionBase> relaciones = coreManager.getNodoManager()
				.findEntidadRelaciones(entidad, nodoPorEntidad.getEntidad(), 55L);

		return Optional.ofNullable(relaciones).filter(list -> !list.isEmpty()).map(list -> list.get(0).getCodigo())
				.filter(codigo -> !CODIGO_TARJETA_EDITABLE.equals(codigo)).orElse(null);
	}

	/**
	 * Picks the first code in relation order; with several terminals for this point of sale, the
	 * others are ignored.
	 */
	private String getFirstTerminal(NodoPorEntidad nxev) {
		return Optional.ofNullable(getTerminals(nxev)).filter(list -> !list.isEmpty()).map(list -> list.get(0))
				.orElse(null);
	}

	/**
	 * With a node, loads every type-56 relation. It keeps those whose related id equals the
	 * current point of sale's id and whose entity is the validator, and returns their codes.
	 * Without a node, the list is empty.
	 */
	private List<String> getTerminals(NodoPorEntidad nxev) {
		if (nxev == null) {
			return Collections.emptyList();
		}

		// 56: relation type holding the terminal code per point of sale
		List<EntidadRelacionBase> relaciones = coreManager.getNodoManager()
				.findEntidadRelaciones(56L, null);
		return relaciones.stream()
				.filter(rel -> rel.getIdEntidadRelacion().equals(localSession.getPuestoVenta().getId())
						&& rel.getEntidad().getId().equals(nxev.getEntidad().getId()))
				.map(EntidadRelacionBase::getCodigo).collect(Collectors.toList());
	}

	/**
	 * Follows the same steps as autorizacion, but asks the service for the existing payment
	 * instead of creating one.
	 */
	public Mensaje consulta(OperacionValorAdapterConvenio convenio) throws Exception {
		return performGetPayment(convenio);
	}

	private Mensaje performGetPayment(OperacionValorAdapterConvenio convenio) throws Exception {
		NodoPorEntidad nxev = getNodoPorEntidadValidadora(convenio);
		if (nxev != null) {
			ValidadorHelper.guardarEnteValidadorEnConvenio(convenio.getValorUnico(), (EnteValidador) nxev.getEntidad());
		}

		Environment environment = zDataService.getEnvironment(nxev);

		PaymentRequestAdapter requestAdapter = new PaymentRequestAdapter();
		String terminalId = getFirstTerminal(nxev);
		String cardBrand = getEntidadRelacionTarjeta(convenio.getEntidad(), nxev);
		PaymentRequestDTO request = requestAdapter.createOrder(convenio, terminalId, cardBrand);
		ApiPmService apiPmService = new ApiPmService(zDataService, paymentClient, refundClient, settlementClient);
		PaymentResponseDTO response = apiPmService.getPayment(request, convenio, nxev, environment);
		responseCardBrand = response != null ? response.getCardBrand() : null;
		return generateResponseMessage(response, nxev);
	}

	/**
	 * Looks up the payment created by the last cashBack on this instance through currentId. It
	 * does not update responseCardBrand.
	 */
	public Mensaje performGetPayment(Entidad entidad) throws Exception {
		PaymentRequestAdapter requestAdapter = new PaymentRequestAdapter();
		NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(entidad, TipoFormato.API_PM,
				convenioManager);
		Environment environment = zDataService.getEnvironment(nxev);
		PaymentRequestDTO request = requestAdapter.createGetPaymentOrder(currentId);
		ApiPmService apiPmService = new ApiPmService(zDataService, paymentClient, refundClient, settlementClient);
		PaymentResponseDTO response = apiPmService.getPayment(request, nxev, environment);
		return generateResponseMessage(response, nxev);
	}

	public Mensaje revertir(OperacionValorAdapterConvenio convenio, OperacionValorAdapterConvenio convenioOriginal,
			WondersoftManager.TIPO_OPERACION tipoOperacion) throws Exception {
		return performRefund(convenio, convenioOriginal);
	}

	/**
	 * Unlike the other operations, a refund returns the error reply before sending anything when
	 * no validating node exists.
	 */
	private Mensaje performRefund(OperacionValorAdapterConvenio convenio,
			OperacionValorAdapterConvenio convenioOriginal) throws Exception {
		NodoPorEntidad nxev = getNodoPorEntidadValidadora(convenio);
		// A missing validating node gives an error message.
		if (nxev == null) {
			return createErrorMsg();
		}
		ValidadorHelper.guardarEnteValidadorEnConvenio(convenio.getValorUnico(), (EnteValidador) nxev.getEntidad());
		RefundRequestAdapter requestAdapter = new RefundRequestAdapter();
		// Terminal and card code are resolved the same way as for a payment, so the refund carries
		// the same identifiers as the original sale.
		RefundRequestDTO request = requestAdapter.createRefund(convenio, convenioOriginal, getFirstTerminal(nxev), 
		getEntidadRelacionTarjeta(convenio.getEntidad(), nxev));
		ApiPmService apiPmService = new ApiPmService(zDataService, paymentClient, refundClient, settlementClient);
		RefundResponseDTO response = apiPmService.processRefund(request, convenio, nxev,
				zDataService.getEnvironment(nxev));
		return new RefundResponseAdapter().responseToMensaje(response, zDataService.getService(nxev));
	}

	public Mensaje declaracion(OperacionValorAdapterConvenio convenio) throws Exception {
		return performSettlement(convenio);
	}

	/**
	 * No validator is stored in the value and no card code is sent. A missing node still reaches
	 * the environment lookup and the terminal lookup, which then yields null.
	 */
	private Mensaje performSettlement(OperacionValorAdapterConvenio convenio) throws Exception {
		NodoPorEntidad nxev = getNodoPorEntidadValidadora(convenio);
		Environment environment = zDataService.getEnvironment(nxev);
		SettlementRequestAdapter requestAdapter = new SettlementRequestAdapter();
		SettlementRequestDTO request = requestAdapter.createSettlement(convenio, getFirstTerminal(nxev));
		ApiPmService apiPmService = new ApiPmService(zDataService, paymentClient, refundClient, settlementClient);
		SettlementResponseDTO response = apiPmService.processSettlement(request, convenio, nxev, environment);
		return new SettlementResponseAdapter().responseToMensaje(response, zDataService.getService(nxev));
	}

	/**
	 * Integer division: for example, a configured 60000 gives 3000 per attempt, and 30 gives 1.
	 */
	public int getTimeoutParameter() {
		return Parametro.getManagerInstance().getApiPmTimeout().intValue() / RETRIES;
	}

	/**
	 * Brand from the last autorizacion or consulta only; cashBack and performGetPayment(Entidad)
	 * leave it unchanged.
	 */
	public String getCardBrand() {
		return responseCardBrand;
	}
	
}
