/*
 * Authorizes and cancels convenio payments against a REST web service that answers with discounts
 * and client and seller points. aplicaValidador picks the validation node for the payment and
 * keeps it in nxev, which getActivacion later reads. autorizar builds a request from the sale's
 * rows, posts it to "authorize", then to "confirm" with the authorization id, and turns the answer
 * into a Mensaje. If confirm succeeded, autorizar applies the discounts; it always shows a result
 * dialog, and if the user declines there, it reverts the payment. revertir posts to
 * "{authorization}/cancel", updates or clears the authorization codes, resets the discounts and
 * shows an annulment dialog.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.Authorization;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.AuthorizeRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.AuthorizeResponse;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.CommonResponse;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.ConfirmRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.ConfirmResponse;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.ProductReq;
import com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes.ProductRes;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ValidadorSumaPuntosManes extends AbstractValidadorOnline implements IValidadorPagamentoOnline {

	protected Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Compared case-sensitively with equals; only this exact text counts as success in authorize,
	 * confirm and cancel answers.
	 */
	private static final String OK = "ok";
	private static final String ADVERTENCIA = "ADVERTENCIA";
	@Autowired
	private ICoreManager coreManager;
	@Autowired
	private IConvenioManager convenioManager;
	@Autowired
	private ILocalSession localSession;

	protected String formatoFecha = "yyyy-MM-dd'T'HH:mm:ss.SSS'-0300'";
	/**
	 * These turn the authorization's creation time into the eight-digit date and six-digit time of
	 * the message header's FechaHora.
	 */
	protected SimpleDateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat horaFormatter = new SimpleDateFormat("HHmmss");

	/**
	 * Set by each aplicaValidador call and read by getActivacion, so the activation reflects the
	 * node found by the latest aplicaValidador call; autorizar and revertir look the node up again
	 * into local variables and leave this field alone.
	 */
	protected NodoPorEntidad nxev;

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.MANES_SUMA_PUNTOS;
	}

	@Override
	public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter) {

		Valor valor = operacionValorAdapter.getValorUnico();
		nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, 
									this.getIdTipoFormato(), convenioManager);

		// Rejects a missing node, a node without a format, a node whose format id is not
		// MANES_SUMA_PUNTOS, or a node that activacion turns down; on rejection nxev still holds
		// whatever node was found.
		if(nxev == null || nxev.getTipoFormato() == null ||
				!this.getIdTipoFormato().equals(nxev.getTipoFormato().getId())
				|| !this.activacion(nxev)) {
			return false;
		}			

		// The node's entity is stored on the valor only once every check has passed.
		ValidadorHelper.guardarEnteValidadorEnConvenio(operacionValorAdapter.getValorUnico(), 
				(EnteValidador) nxev.getEntidad());
		return true;
	}

	@Override
	public IResultadoValidacion autorizar(OperacionValorAdapterConvenio ovaConvenio, 
												Respuesta problems) {

		//Chequeo que los datos de validación estén cargados correctamente.
		Convenio convenio = ovaConvenio.getConvenioUnico();
		// Shadows the nxev field; the node is looked up again from the convenio rather than
		// reusing the one aplicaValidador found.
		NodoPorEntidad nxev = 
				ValidadorHelper.getNodoPorEntidadValidadora(convenio, 
						this.getIdTipoFormato(), convenioManager);
		// Returning null here makes no remote call and shows no dialog.
		if (nxev == null){
			logger.error("Nodo por entidad null");
			return null;
		}
		
		ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), 
				(EnteValidador) nxev.getEntidad());		

		String wsURL = nxev.getUrl();
		if (StringUtils.isBlank(wsURL)){
			logger.error("Url de nodo por entidad vacia, con id = " + nxev.getId().toString());
			return null;
		} 
		// Adds a trailing slash when it is missing, so "authorize", "confirm" and "cancel" are
		// appended as path segments whether or not the configured URL ends in "/".
		wsURL = (wsURL.endsWith("/"))?wsURL:wsURL+ "/";
		
		String wsURLAuthorize = wsURL + "authorize";

		// Built outside the try blocks, so the RuntimeException armarRequest throws when neither
		// card nor DNI is known reaches autorizar's caller before any remote call.
		AuthorizeRequest request = armarRequest(ovaConvenio, nxev);
		logger.debug("Request: " + request.toString());

		RestTemplate rt = new RestTemplate();		

		logger.debug("Autorizando: " + wsURLAuthorize);
		AuthorizeResponse authorizeResponse = null;
		String mensajeErrorWS = "";
		// HttpClientErrorException is caught before RestClientException because it is a subclass;
		// only that case keeps the response body, which later replaces the error text shown to the
		// user. In every failure case authorizeResponse stays null.
		try {
			authorizeResponse = rt.postForObject(wsURLAuthorize, request, AuthorizeResponse.class);
			logger.debug(authorizeResponse);
		} catch (HttpClientErrorException e1) {
			mensajeErrorWS = e1.getResponseBodyAsString();
			logger.error("Fallo al invocar a " + wsURL, e1);
		} catch (RestClientException e2) {
			logger.error("Fallo al invocar a " + wsURL, e2);
		} catch (Exception e3) {
			logger.error("Fallo al invocar a " + wsURL, e3);
		}

		List<OperacionValorAdapter> ovas = null;
		// Confirm is attempted only when authorize answered exactly "ok" and carried an
		// authorization; otherwise ovas stays null and no discounts are applied.
		if(authorizeResponse != null 
				&& OK.equals(authorizeResponse.getStatus()) 
				&& authorizeResponse.getAuthorization() != null){

			String wsURLConfirm = wsURL + "confirm";
			logger.debug("Confirmando: " + wsURLConfirm);

			ConfirmRequest requestConfirm = new ConfirmRequest();
			// The confirm request carries only the authorization id from the authorize answer.
			requestConfirm.setAuthorization_id(authorizeResponse.getAuthorization().getId());
			try {
				ConfirmResponse confirmResponse = rt.postForObject(wsURLConfirm, requestConfirm, 
						ConfirmResponse.class);
				logger.debug(confirmResponse);
				// A confirm that fails, or answers without a sale id, leaves ovas null; the
				// authorize data is still converted and shown below.
				if (confirmResponse != null  
						&& OK.equals(confirmResponse.getStatus()) && confirmResponse.getSale_id() != null){

					ovas = new ArrayList<OperacionValorAdapter>();
					ovas.add(ovaConvenio);
					// The sale id from confirm becomes the convenio's authorization number, which
					// obtenerNroAutorizacionOriginal later uses to build the cancel URL.
					convenio.setNumeroAutorizacion(confirmResponse.getSale_id());

					// The request's ticket came from getNextValidationSequence in
					// getIdentificadorComprobante; here the puesto's last validation sequence is
					// stored as the summary number.
					convenio.setNumeroResumen(localSession.getPuestoVentaManager().
							getLastValidationSequence().toString());

					if(convenio instanceof Bono){
						// For a Bono, the client card number returned by authorize becomes the
						// affiliate number; this path needs the authorization's client to be
						// non-null.
						String card_number = authorizeResponse.getAuthorization().getClient().getCard_number();
						((Bono)convenio).setNumeroAfiliado(card_number);
					}
				}

			} catch (HttpClientErrorException e1) {
				mensajeErrorWS = e1.getResponseBodyAsString();
				logger.error("Fallo al invocar a " + wsURL, e1);
			} catch (RestClientException e2) {
				logger.error("Fallo al invocar a " + wsURL, e2);
			} catch (Exception e3) {
				logger.error("Fallo al invocar a " + wsURL, e3);
			}
		}

		// The message is built from the authorize answer alone; the confirm answer is not passed
		// in, and the error text comes from whichever HTTP 4xx body was captured last.
		Mensaje mensaje = this.transformAuthorizeResponse(authorizeResponse, ovaConvenio, mensajeErrorWS);

		// Discounts come from the authorize response and are applied only when confirm succeeded.
		if (ovas != null) {
			aplicarDescuentos(ovaConvenio, mensaje, problems);
		}

		boolean confirm = showConfirmResultDialog(new ConfirmResultDialogData(convenio,
																mensaje), true);

		// If the user declines the result dialog, the payment is cancelled remotely, and that
		// reversion result is returned instead of the authorization.
		if(!confirm) {
			return revertir(ovaConvenio, problems, ResultadoValidacion.autorizaciones(null));
		} 
		
		// A null list means nothing was authorized.
		return ResultadoValidacion.autorizaciones(ovas);
	}

	private AuthorizeRequest armarRequest(OperacionValorAdapterConvenio ovaConvenio, 
							NodoPorEntidad nxev){
		AuthorizeRequest request = new AuthorizeRequest();
		Valor valor = ovaConvenio.getValorUnico();
		OperacionValorAdapter ovaComprobante =  ovaConvenio.getOperacionAdapter().getOperacionValorComprobante();

		String numeroAfiliado = "";
		if(valor instanceof Bono){
			numeroAfiliado = ((Bono)valor).getNumeroAfiliado();
		} 

		// The card number takes priority; the DNI is sent only when the valor has no card number,
		// for example when it is not a Bono.
		if(StringUtils.isNotBlank(numeroAfiliado)){
			request.setCard_number((StringUtils.isNotBlank(numeroAfiliado))?numeroAfiliado.trim():"");
		} else {
			String dni = getDatoAdicional(valor, PrototipoDatoCodificado.NUMERO_DOCUMENTO);			
			// A DNI from the valor's additional data wins; the document of the receipt's Cliente
			// entity is used only when that datum is blank.
			if(StringUtils.isBlank(dni) && ovaComprobante.getEntidad() instanceof Cliente){
				Cliente cliente = (Cliente)ovaComprobante.getEntidad();
				dni = cliente.getDocumento();					
			}
			if(StringUtils.isNotBlank(dni)){				
				request.setDocument_type("dni");
				request.setDocument_number(dni);			
			} else {
				throw new RuntimeException("Imposible solicitar autorización. No se informó ni Nro de Tarjeta del Cliente ni su DNI. Al menos uno de los dos debe informarse.");
			}
		}

		// The seller card is taken from the valor's additional data, trimmed, and otherwise from
		// the secondary user's external code.
		String sellerCardNumber = getDatoAdicional(valor, PrototipoDatoCodificado.NUMERO_TARJETA_VENDEDOR);
		if(StringUtils.isNotBlank(sellerCardNumber)){
			sellerCardNumber = sellerCardNumber.trim();
		} else {			
			sellerCardNumber = localSession.getUsuarioSecundario().getCodigoExterno();
		}		
		request.setSeller_card_number(sellerCardNumber);

		// Each request takes a new number from the puesto's validation sequence as its ticket.
		request.setTicket(this.getIdentificadorComprobante(ovaConvenio));
		request.setSupplier_id((nxev.getCodigo() != null)?nxev.getCodigo().trim():"");
		request.setSubsidiary(coreManager.getNodoManager().getNodoSesion().getNombreCortoONormal());

		List<ProductReq> productosReq = new ArrayList<ProductReq>();
		// Rows without a product are skipped, and transformAuthorizeResponse relies on this same
		// order to map answer products back to rows.
		for (Short nroItem : ocurrenciasConProducto(ovaConvenio)) {
			Producto producto = ovaConvenio.getProducto(nroItem);
			ProductReq productoReq = new ProductReq();

			BigDecimal cantComp = ovaComprobante.getCantidad(nroItem);
			// intValue drops the fraction: a quantity of 2.75 is sent as 2, and a missing quantity
			// is sent as 0.
			int cantidad = (cantComp!=null)?cantComp.intValue():0;

			ItemValor primerIV = ovaComprobante.findItemPrimerValor(nroItem);
			String total = (primerIV.getTotalItem() != null)?primerIV.getTotalItem().toString():"";
			String pu = (primerIV.getPrecioUnitario() != null)?primerIV.getPrecioUnitario().toString():"";
			
			// to_pay is the row balance after earlier coverages and discounts, while pvp and
			// total_pvp come from the row's first valor item.
			BigDecimal saldoItem = ovaConvenio.getSaldoTotalRestandoCoberturasYDescuentosPrevios(nroItem);
			String aPagar = (saldoItem != null)?saldoItem.toString():""; 			

			productoReq.setBarcode(producto.getCodigoBarra());
			productoReq.setAmount(cantidad);
			productoReq.setTo_pay(aPagar);
			productoReq.setPvp(pu);
			productoReq.setTotal_pvp(total);
			
			productosReq.add(productoReq);
			// The same list is set on every pass, so it ends up holding all rows; if no row has a
			// product, products is never set on the request.
			request.setProducts(productosReq);
		}
		return request;
	}

	/**
	 * The sale's rows with a product, in the order armarRequest sends them and the answer lists them.
	 */
	private static List<Short> ocurrenciasConProducto(OperacionValorAdapterConvenio ovaConvenio) {
		List<Short> ocurrencias = new ArrayList<Short>();
		// The list keeps getNumerosDeOcurrencia's order, so armarRequest and
		// transformAuthorizeResponse see the same sequence as long as the operation does not
		// change between the two calls.
		for (Short nro : ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia()) {
			if (ovaConvenio.getProducto(nro) != null) {
				ocurrencias.add(nro);
			}
		}
		return ocurrencias;
	}

	private String getIdentificadorComprobante(OperacionValorAdapterConvenio ovaConvenio){
		// Each call takes the next number from the puesto's validation sequence.
		Integer idMsg = localSession.getPuestoVentaManager().getNextValidationSequence();
		return idMsg.toString();
	}

	@Override
	public boolean supportsPartialDevolutions() {
		return false;
	}

	@Override
	public void cancelar(OperacionValorAdapter operacionValor) {
	}

	/**
	 * Builds an empty message skeleton with a header, credential, beneficiary and detail so that
	 * callers and transformAuthorizeResponse can fill it without null checks.
	 */
	protected Mensaje transformCommonResponse(CommonResponse response, OperacionValorAdapterConvenio ovaConvenio,
												String mensajeErrorWS){

		Mensaje msj = new Mensaje();
		EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();

		msj.setEncabezadoMensaje(encabezadoMensaje);
		msj.setEncabezadoReceta(new Receta());
		msj.getEncabezadoReceta().setCredencial(new Credencial());
		msj.getEncabezadoReceta().setBeneficiario(new Beneficiario());		
		DetalleReceta detalleReceta = new DetalleReceta();
		msj.setDetalleReceta(detalleReceta);

		// A null answer or any status other than "ok" becomes an error. The text is chosen in
		// order: the HTTP error body, then the answer's message, then "Se produjo un error". For
		// example, status "fail" with message "x" and no error body gives "Error: x".
		if(response == null || 	!OK.equals(response.getStatus())){

			String mensaje = "Se produjo un error";
			if(response != null && StringUtils.isNotBlank(response.getMessage())){
				mensaje = response.getMessage();
			}
			if(StringUtils.isNotBlank(mensajeErrorWS)){
				mensaje = mensajeErrorWS;
			}

			// An error carries an empty response code and the "Error: " prefix in its message.
			encabezadoMensaje.setRta(new com.brinovik.ft.adesfa.Respuesta("", "Error: " + mensaje, ""));
			return msj;
		}

		String estadoRta = "";
		if(OK.equals(response.getStatus())){
			estadoRta = "00";
		} else if(ADVERTENCIA.equals(response.getStatus())){
			estadoRta = "2";
		} else {
			estadoRta = "08";
		}

		// On success the response code is "00", and a null service message becomes an empty one.
		encabezadoMensaje.setRta(new com.brinovik.ft.adesfa.Respuesta(estadoRta, 											
											(response.getMessage()!=null)?response.getMessage():"", ""));

		return msj;

	}

	protected Mensaje transformAuthorizeResponse(AuthorizeResponse response, OperacionValorAdapterConvenio ovaConvenio,
													String mensajeErrorWS) {

		// The common part sets the header status; the rest of this method only adds authorization
		// details when the answer contains an authorization.
		Mensaje msj = transformCommonResponse(response, ovaConvenio, mensajeErrorWS);

		if (response != null && response.getAuthorization() != null){

			Authorization authorization = response.getAuthorization();

			EncabezadoMensaje encabezadoMensaje = msj.getEncabezadoMensaje();			

			if(authorization.getMessage() != null){
				// The message array replaces the status message in Arrays.toString form, so a
				// message of ["a", "b"] is shown as "[a, b]".
				encabezadoMensaje.getRta().setMensaje(Arrays.toString(authorization.getMessage()));
			}

			ArrayList<Linea> rtaAdicional = new ArrayList<Linea>();

			//Parsear el fecha
			if(StringUtils.isNotBlank(authorization.getCreated_at())){
				FechaHora fechahora = new FechaHora();
				try {
					// The expected pattern has two fraction digits and a literal -03:00 offset; if
					// parsing fails, the raw text is kept as a "Created at" line instead of
					// setting the transaction start.
					Calendar calendar = DateUtils.getCalendarFromStringWithFormat(authorization.getCreated_at(),
							"yyyy-MM-dd'T'HH:mm:ss.SS'-03:00'");
					fechahora.setFecha(fechaFormatter.format(calendar.getTime()));
					fechahora.setHora(horaFormatter.format(calendar.getTime()));
					encabezadoMensaje.setInicioTrx(fechahora);
				} catch (Exception e) {
					rtaAdicional.add(new Linea("Created at", authorization.getCreated_at()));
				}
			}

			if(StringUtils.isNotBlank(authorization.getUpdated_at())){
				rtaAdicional.add(new Linea("Updated at", authorization.getUpdated_at()));
			}
			if(StringUtils.isNotBlank(authorization.getTicket())){
				rtaAdicional.add(new Linea("Ticket", authorization.getTicket()));
			}

			ArrayList<BonoEncabezado> bonos = new ArrayList<BonoEncabezado>();
			BonoEncabezado bono = new BonoEncabezado();
			// The single header bono takes the valor's code with usage "0"; client and seller
			// points are copied only when the answer has them.
			bono.setNumero(ovaConvenio.getValorUnico().getCodificacion());
			bono.setUso("0");

			if (authorization.getClient() != null){

				if(StringUtils.isNotBlank(authorization.getClient().getCard_number())){
					msj.getEncabezadoReceta().getCredencial().setNumero(authorization.getClient().getCard_number());
				}

				if(StringUtils.isNotBlank(authorization.getClient().getName())){
					msj.getEncabezadoReceta().getBeneficiario().setNombre(authorization.getClient().getName());
				}
				if(StringUtils.isNotBlank(authorization.getClient().getPhone())){
					rtaAdicional.add(new Linea("Client Phone", authorization.getClient().getPhone()));
				}

				if(StringUtils.isNotBlank(authorization.getClient().getPoints())){
					bono.setPuntosCliente(authorization.getClient().getPoints());
				}
				if(StringUtils.isNotBlank(authorization.getClient().getAccumulated_points())){
					bono.setPuntosAccCliente(authorization.getClient().getAccumulated_points());
				}

			}

			// The seller name always comes from the local secondary user, not from the service
			// answer.
			rtaAdicional.add(new Linea("Seller Name", localSession.getUsuarioSecundario().getDescripcion()));

			if(authorization.getSeller()!=null){

				if(StringUtils.isNotBlank(authorization.getSeller().getCard_number())){
					rtaAdicional.add(new Linea("Seller Card number", authorization.getSeller().getCard_number()));
				}				

				if(StringUtils.isNotBlank(authorization.getSeller().getPoints())){
					bono.setPuntosPrestador(authorization.getSeller().getPoints());
				}
			}

			// The answer lists the products in the request's order: each item takes the occurrence number of
			// its product (the sale's rows with a product, as armarRequest sends them). aplicarDescuentos only
			// applies items whose number is one of the operation's occurrence numbers.
			List<Short> ocurrencias = ocurrenciasConProducto(ovaConvenio);
			short nroItem = 0;
			for (ProductRes product : authorization.getProducts()) {
				// The n-th answer product is matched to the n-th row with a product. nroItem
				// starts at 0, so the first product reads index 0 and is then numbered "1".
				Short ocurrencia = ocurrencias.get(nroItem);
				ItemReceta item = new ItemReceta();
				item.setNroItem(Integer.valueOf(++nroItem).toString());
				item.setCodBarras(product.getBarcode());
				item.setNumeroOcurrencia(ocurrencia);
				// The requested quantity is read from the convenio for that row, not from the
				// answer.
				item.setCantidadSolicitada(ovaConvenio.getCantidad(ocurrencia).toString());
				item.setPorcentajeCobertura(product.getDiscount());
				item.setImporteUnitario(product.getPvp());
				item.setMensajeRta("");

				// Point texts are appended: client points 5 and seller points 3 give "client
				// points: 5 seller_points: 3"; with only seller points, the text starts with a
				// space.
				if(product.getClient_points() != null){
					item.setMensajeRta(item.getMensajeRta() + "client points: " 
							+ product.getClient_points());	
				}
				if(product.getSeller_points() != null){
					item.setMensajeRta(item.getMensajeRta() + " seller_points: " 
							+ product.getSeller_points());	
				}

				item.setCodRta("0");

				msj.obtenerItemsReceta().add(item);
			}

			bonos.add(bono);
			msj.getEncabezadoReceta().setBonos(bonos);

			// The authorization id serves as the reference number and the message id, and below as
			// both ids of the validated prescription.
			encabezadoMensaje.setNroReferencia(authorization.getId());
			encabezadoMensaje.setIdMsj(authorization.getId());	
			
			msj.getEncabezadoReceta().setRtaAdicional(rtaAdicional);

			List<RecetaValidada> recetasValidadas = new ArrayList<RecetaValidada>(1);
			// This single validated prescription, holding the items built above, is what
			// aplicarDescuentos walks through to set each row's discount.
			RecetaValidada rv = new RecetaValidada(authorization.getId(), 
													authorization.getId(),
													msj.getEncabezadoReceta(),
													msj.obtenerItemsReceta(),
													msj.getItemsInformativos(),
													null);
			recetasValidadas.add(rv);
			msj.setRecetasValidadas(recetasValidadas);

			return msj;
		}

		return msj;
	}

	@Override
	public IResultadoValidacion revertir(OperacionValorAdapterConvenio ovaConvenio, 
											Respuesta problems,
											IResultadoValidacion autorizacionPrevia) {

		Valor valor = ovaConvenio.getValorUnico();

		//Chequeo que los datos de validación estén cargados correctamente.
		NodoPorEntidad nxev = 
				ValidadorHelper.getNodoPorEntidadValidadora(valor, 
						this.getIdTipoFormato(), convenioManager);

		if (nxev == null){
			logger.error("Nodo por entidad null");
			return null;
		}

		ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), 
				(EnteValidador) nxev.getEntidad());

		String wsURL = nxev.getUrl();
		if (StringUtils.isBlank(wsURL)){
			logger.error("Url de nodo por entidad vacia, con id =" + nxev.getId().toString());
			return null;
		} 

		wsURL = (wsURL.endsWith("/"))?wsURL:wsURL+ "/";

		// For a credit note, this is the authorization of the convenio being reverted; otherwise
		// it is the valor's own number, which autorizar set to the confirm sale id.
		String nroAutorizacion = this.obtenerNroAutorizacionOriginal(ovaConvenio);
		if(StringUtils.isBlank(nroAutorizacion)) {
			logger.error("Numero autorizacion vacio, id valor =" + ovaConvenio.getValor().getId());
			return null;
		}

		// The cancel endpoint takes the authorization in its path: a base ending in "/" plus "123"
		// gives ".../123/cancel".
		wsURL += nroAutorizacion.trim() + "/cancel";

		RestTemplate rt = new RestTemplate();

		logger.debug("Cancelando: " + wsURL);

		CommonResponse resultadoAutorizacionManesWS = null;
		String mensajeErrorWS = "";
		try {
			// The cancel is a POST with no body; the authorization travels only in the URL.
			resultadoAutorizacionManesWS = rt.postForObject(wsURL, null, CommonResponse.class);
			logger.debug(resultadoAutorizacionManesWS);
		} catch (HttpClientErrorException e1) {
			logger.error("Fallo al invocar a " + wsURL + e1.getResponseBodyAsString(), e1);
			mensajeErrorWS = e1.getResponseBodyAsString();
		} catch (RestClientException e2) {
			logger.error("Fallo al invocar a " + wsURL,e2);
		}catch (Exception e3) {
			logger.error("Fallo al invocar a " + wsURL,e3);
		}

		Valor notaCredito = ovaConvenio.getOperacion().getComprobante();
		Valor ventaOriginal = notaCredito.getComprobante();
		
		boolean deleteAuthCodes = ventaOriginal == null; //Uno de los dos; o se borran si la nota de crédito NO es parcial
														//o se actualizan con el estado de la respuesta
		setAuthorizationCodes(ovaConvenio, resultadoAutorizacionManesWS, deleteAuthCodes);
													

		Mensaje result = transformCommonResponse(resultadoAutorizacionManesWS, ovaConvenio, mensajeErrorWS);

		// Discounts are reset whatever the cancel answered.
		revertirDescuentos(ovaConvenio, result, problems);

		// Display.getCurrent() returns a display only on the SWT user-interface thread, so
		// revertir has to run there.
		Shell shell = Display.getCurrent().getActiveShell();
		ConfirmResultDialog resultDialog = new ConfirmResultDialog(shell, 
				new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), 
				ConfirmResultDialog.TituloValidacionEnum.ANULACION);
		resultDialog.show();

		// The reverted valor is reported only when the cancel answered exactly "ok"; otherwise the
		// result holds a null list.
		boolean ok = resultadoAutorizacionManesWS != null && OK.equals(resultadoAutorizacionManesWS.getStatus());

		return ResultadoValidacion.reversiones(ok ? Arrays.asList(ovaConvenio) : null);
	}

	/*
	 * Devuelve el nro de autorizacion con el que se debe invocar al WS de cancelaciones
	 */
	private String obtenerNroAutorizacionOriginal(OperacionValorAdapterConvenio convenio) {
		Valor notaCredito = convenio.getOperacion().getComprobante();
		Valor ventaOriginal = notaCredito.getComprobante();
		
		// The comprobante of the operation's comprobante exists only for a credit note, and then
		// the authorization comes from the convenio being reverted, if it has one.
		if(ventaOriginal != null) {
			//Caso de nota de crédito: usar la autorización del convenio a revertir
			OperacionValorAdapterConvenio ovaConvenio = convenio.getOperacionValorAdapterARevertir();
			if (ovaConvenio != null && ovaConvenio.getValorUnico().getNumeroAutorizacion() != null) {
				return ovaConvenio.getValorUnico().getNumeroAutorizacion();
			}
		}
		
		//Buscar entre los comprobantes, el numero de autorización
		return convenio.getValor().getNumeroAutorizacion();		
	}
	
	/*
	 * Si la anulación es TOTAL, se borra toda la información del ticket 
	 * de los codigos de autorizacion;
	 * de lo contrario se actualiza con el estado de la respuesta.
	 */
	protected void setAuthorizationCodes(OperacionValorAdapter ova, CommonResponse resultadoAutorizacionManesWS, boolean deleteAuthCodes){
		// Nothing changes unless the service answered exactly "ok".
		if(resultadoAutorizacionManesWS == null 
				|| resultadoAutorizacionManesWS.getStatus() == null
					|| !OK.equals(resultadoAutorizacionManesWS.getStatus())) {
			return;
		}
		
		ova.getValorUnico().setNumeroAutorizacion(deleteAuthCodes ? 
				null : resultadoAutorizacionManesWS.getStatus());
		
		// The cast requires ova to be an OperacionValorAdapterConvenio; any other adapter type
		// throws ClassCastException.
		for (ItemConvenio ic : ((OperacionValorAdapterConvenio)ova).getPrimerConvenio().getItemsConvenio()) {
			ic.setCodigoAutorizacion(deleteAuthCodes ? 
					null : resultadoAutorizacionManesWS.getStatus());
		}
	}

	protected String getDatoAdicional(Valor convenio, Long idDatoCodificado){

		// Only a valor with an id is initialized through the valor manager before the search; an
		// unsaved valor is searched as it stands.
		if(convenio.getId() != null){
			coreManager.getValorManager().initialize(convenio, convenio.getDatosAdicionales());
		}	

		PrototipoDatoAdicionalDetalle pdad = 
				coreManager.getValorManager().getPrototipoCoreManager()
				.findDatoAdicionalDetalle(convenio.getDatosAdicionales(), 
						idDatoCodificado);
		// A missing datum yields null, which callers treat as blank.
		if(pdad == null){
			return null;
		}
		return pdad.getDato();
	}

	@Override
	public NodoPorEntidad.Activacion getActivacion() {
		// Without a node or an activation id, DEFAULT is returned.
		if (nxev != null && nxev.getActivacion() != null) {
			return NodoPorEntidad.Activacion.getById(nxev.getActivacion());
		} else {
			return NodoPorEntidad.Activacion.DEFAULT;
		}
	}
	
	/**
	 * Discount = approved unit price × coverage / 100.
	 * Example: price 200 at 12.5% gives 0.125, so the discount is 25.000. Only items that have a
	 * convenio item and belong to the operation are changed.
	 */
	protected void aplicarDescuentos(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje, Respuesta problems){
		
		 // A message without validated prescriptions, such as one built from an error answer,
		 // changes no discount.
		 if(mensaje == null || mensaje.getRecetasValidadas() == null) {
			 return;
		 };
		 
		 for (RecetaValidada rv : mensaje.getRecetasValidadas()) {
			 if(rv.getDetalleReceta() == null) {
				 return;
			 }
			 for (ItemReceta ir :rv.getDetalleReceta()) {
				 
				 Short nroItem = ir.getNumeroOcurrencia();
				 
				 ItemConvenio itemConvenio = ovaConvenio.getItemConvenioPrimerValor(nroItem);
				 
				 // An answer item is applied only if its row has a convenio item and is still
				 // among the operation's occurrence numbers.
				 if(itemConvenio != null && 
						 ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia().contains(nroItem)) {
					 
					 BigDecimal importeUnitario = parseBigDecimal(ir.getImporteUnitario());
					 
					 // A differing approved price only adds a warning; the discount is still
					 // computed from the approved price, not from the presented one.
					 if(BigDecimalUtils.different(
							 ovaConvenio.getPrecioUnitarioBase(nroItem), 
							 importeUnitario)) {
						 problems.addWarning("El precio aprobado es distinto del presentado", 
								 itemConvenio);
					 }
					 
					 // Unlike the price, the coverage is parsed directly, so a non-numeric
					 // coverage throws NumberFormatException.
					 BigDecimal porcentajeCobertura = 
							 divide100(new BigDecimal(ir.getPorcentajeCobertura()));
					 BigDecimal montoDescuento = importeUnitario.multiply(porcentajeCobertura);
					
					 // The discount is set, not added, so applying the same message twice leaves
					 // the same value.
					 itemConvenio.setDescuentoAfiliado(montoDescuento);
				 }				 
			 }
		 } 		 
	}

	private void revertirDescuentos(OperacionValorAdapterConvenio ovaConvenio, Mensaje result, Respuesta problems) {
		for (ItemConvenio ivc : ovaConvenio.getConvenioUnico().getItemsConvenio()) {
			// For an annulling operation the discounts are left as they are; otherwise every
			// convenio item's discount is set back to zero.
			if(!ovaConvenio.isOperacionAnuladora()){
				ivc.setDescuentoAfiliado(BigDecimal.ZERO);
			}
		}
	}


	/**
	 * Exact division: 15 becomes 0.15 and 12.5 becomes 0.125.
	 */
	private BigDecimal divide100(BigDecimal num) {
		return num.divide(BigDecimalUtils.BD_100);
	}

	/**
	 * Convierte un String que representa un número a un BigDecimal.
	 * @param number
	 * @return un numero BigDecimal, elevando una excepción con un mensaje legible
	 * en caso de que sea erróneo el String.
	 */
	public BigDecimal parseBigDecimal(String number) {
		// Blank text returns null instead of throwing.
		if (StringUtils.isBlank(number)) {
			return null;
		}

		try {
			return new BigDecimal(number);
		} catch(Exception pe) {
			// The message keeps the rejected text so that it can be shown to the user; the
			// original exception is not attached.
			throw new RuntimeException("Formato de número inválido: " + number);
		}
	}
}
