/*
 * Sends dispense orders for pending electronic invoices to a dispensing robot over a TCP socket
 * and updates each invoice's state from the robot's replies. emitirPreparacion resolves the
 * winning preparation rules per invoice, reads the robot's host, port and station from the rule's
 * validating entity node, then splits the items into dispense requests. A connection becomes
 * usable only after three steps in order: the socket opens, the open-session reply returns 0, and
 * a start-recovery exchange completes. Until then, dialogues wait in a queue. A background thread
 * polls the socket every second, dispatches complete frames to the handlers, sends keep-alive
 * state requests and reconnects after long silence.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.AbstractDialogue;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.DispenseRequest;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.DispenseResponse;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.Frame;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.ProductInformationRequest;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.ProductInformationResponse;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.SpecialFunction;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.StartRecoveryRequest;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.StartRecoveryResponse;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.StockingInformationConsis;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.StockingInformationPMS;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.SystemStateRequest;
import com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages.SystemStateResponse;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DespachoConsisManager extends AbstractPreparacionManager {

	/**
	 * Socket, writer and reader are created together by startCommunication and nulled together by
	 * finalizeConnection; a null reader is what marks that a new socket is needed.
	 */
	private Socket socket;
	private PrintWriter writer;
	private BufferedReader reader;
	/**
	 * Accumulates characters across polls until they form a whole frame; cleared after each frame
	 * and on teardown, so a partial frame from a closed line never joins the next one.
	 */
	private final StringBuffer receivedChars = new StringBuffer();

	/**
	 * The receive loop runs only while this field points to its own thread, so nulling or
	 * replacing it ends the old loop.
	 */
	private volatile Thread clientThread;
	
	/**
	 * All three flags must be true for isReadyToDialogues: connected is set when the socket opens,
	 * sessionOpened on a special-function reply of 0, and startDialogueSent once either side's
	 * start-recovery dialogue arrives.
	 */
	private volatile boolean connected = false;
	private volatile boolean sessionOpened = false;
	private volatile boolean startDialogueSent = false;

	/**
	 * Set by init before each rule's requests; DISPENSER_STATION goes into every DispenseRequest.
	 */
	private String CONSIS_IP;
	private int CONSIS_PORT;
	private int DISPENSER_STATION;

	/**
	 * The receive loop compares the time since the last character read against these: over 60000
	 * ms it reconnects, and between 30000 and 60000 ms it sends a state request.
	 */
	private final int CONSIS_CONNECTION_TIMEOUT_MS = 60000;
	private final int KEEP_ALIVE_INTERVAL_MS = 30000;
	private long lastMessageTime;
    
	/**
	 * Dialogues that could not be sent wait here in FIFO order; finalizeConnection leaves the
	 * queue intact, so they survive a reconnect and drain after the next start-recovery exchange.
	 */
	private final Queue<AbstractDialogue> pendingDialogues = new LinkedList<>();
	/**
	 * Incremented for every frame sent (regular dialogues, open session, start recovery) and never
	 * reset on reconnect; a failed send still uses up its number.
	 */
	private int messageNumber = 0;
	/**
	 * One order number per invoice processed; the map lets a DispenseResponse's order number find
	 * its invoice again, and entries are kept so every response for that order reaches it.
	 */
	private int orderNumber = 0;
	private final Map<Integer, FacturaElectronica> mapOrderNumber2FE = new HashMap<>(); 

	@Override
	protected Short getTipo() {
		return ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION;
	}
	
	@Override
	protected Short getTipoDevolucion() {
		return null;
	}

	@Override
	protected Long getIdTipoFormato() {
		return TipoFormato.ROBOT_PREPARACION_CONSIS;
	}

	/**
	 * A ready connection to another robot is closed, so the next dialogues go to this one. It waits
	 * for the receiving thread's pass, so that thread reads no closed line and tears no new one down.
	 */
	public synchronized void init(String ip, int port, int dispenserStation) {
		// The same host and port keep the live connection even if only the station number changes;
		// StringUtils.equals treats two null hosts as equal.
		if (isReadyToDialogues() && !(StringUtils.equals(ip, CONSIS_IP) && port == CONSIS_PORT)) {
			finalizeConnection();
		}
		CONSIS_IP = ip;
		CONSIS_PORT = port;
		DISPENSER_STATION = dispenserStation;
	}

	@Override
	public void emitirPreparacion(final List<FacturaElectronica> registrosPendientes, final List<Producto> productosYaProcesados) {
		// Returns before the rules are loaded when there is nothing to dispatch.
		if (registrosPendientes == null || registrosPendientes.isEmpty())
			return;
		
        logger.info("Emitiendo Preparación");
        
        // Rules are loaded once and shared by every invoice in this batch.
        final Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
		for (FacturaElectronica facturaElectronica : registrosPendientes) {
			final Map<ReglaPreparacion, Operacion> operacionReglaGanadora = obtenerItemsContrato(facturaElectronica, productosYaProcesados, null, evReglas);
			try {
				//El estado cambia aunque el despacho dé error
				actualizarEstadoEvento(facturaElectronica, "E", false, null);
			} catch (ValidationException e1) {
				e1.printStackTrace();
				logger.error(e1);
			}
			
			// Each winning rule can name a different robot, so the target is resolved per entry
			// rather than per invoice.
			for (final Map.Entry<ReglaPreparacion, Operacion> entry : operacionReglaGanadora.entrySet()) {
				final ReglaPreparacion regla = entry.getKey();
				logger.info("Informando a robot Consis. Contrato: " + regla.getContrato().getNombre());
				EnteValidador enteValidador = regla.getEnteValidador();
				// A rule without a validating entity is skipped; the invoice's other rules still
				// run.
				if (enteValidador == null) {
					logger.error(new StringBuilder("No se configuró un Ente Validador.").append(" Regla prioridad ").append(regla.getPrioridad()).append(", Contrato ").append(regla.getContrato().getNombre()).toString());
					continue;
				}
				
				coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(enteValidador), coreManager.getNodoManager().getNodoSesion());//carga dinámica del nodo, si es que no está cargado
				final NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
				try {
					// The node URL supplies host and port, and the node code supplies the station;
					// a URL without an explicit port gives -1 from getPort.
					URL url = new URL(nxeValidadora.getUrl());
					// A ready connection to another robot is closed here, so this rule's requests
					// go to its own robot.
					init(url.getHost(), url.getPort(), Integer.valueOf(nxeValidadora.getCodigo()));
				} catch (Exception e) {
					logger.error(new StringBuilder("No se pudo extraer IP, Puerto y el número de robot del Ente Validador.").append(" Regla prioridad ").append(regla.getPrioridad()).append(", Contrato ").append(regla.getContrato().getNombre()).toString(), e);
					continue;
				}
				final Operacion operacion = entry.getValue();

				// If connecting fails, solicitarDespacho still runs: sendDialogue queues the
				// requests and retries the connection.
				if (!isReadyToDialogues()) {
					startCommunication();
				}
				
				solicitarDespacho(operacion, facturaElectronica);
			}
		}
	}

	/**
	 * Not queued when the link is not ready, so a keep-alive is dropped rather than sent late.
	 */
	protected void solicitarEstado() {
		sendDialogue(new SystemStateRequest(1), false/*enqueue?*/);
	}
	
	/**
	 * Synchronized so the order number increment and the map entry stay paired when several
	 * callers dispatch at once.
	 */
	protected synchronized void solicitarDespacho(final Operacion operacion, final FacturaElectronica facturaElectronica) {
		final Valor comprobante = operacion.getComprobante();
		final Set<? extends ItemValor> itemsValor = comprobante.getItemsValor();

		final List<DispenseRequest> requests = new ArrayList<>();

		orderNumber++; //incremento el número para todos los mensajes de este procesamiento de factura
		mapOrderNumber2FE.put(orderNumber, facturaElectronica);
		// demandingCounterUnit numbers the requests within one order, starting at 1.
		int demandingCounterUnit = 0;
		DispenseRequest dispenseReq = new DispenseRequest(orderNumber, ++demandingCounterUnit/*demandingCounterUnit*/, DISPENSER_STATION, 3);
		requests.add(dispenseReq);
		for (ItemValor iv : itemsValor) {
			// Quantity is truncated to an int, and the article id is the product id as text, the
			// same form the request handlers parse back with Long.valueOf.
			final DispenseRequest.Article article =
					new DispenseRequest.Article(iv.getCantidad().intValue(), iv.getProducto().getId().toString());
			dispenseReq.addArticle(article);
			// A request holds at most 10 articles. For example, 23 items give requests 1 and 2
			// with 10 each and request 3 with 3; exactly 20 items leave an empty request 3 behind.
			if (dispenseReq.getNumberOfArticles() == 10) {
				dispenseReq = new DispenseRequest(orderNumber, ++demandingCounterUnit/*demandingCounterUnit*/, DISPENSER_STATION, 3);
				requests.add(dispenseReq);
			}
		}
		// Drops the trailing empty request, either the one left after a full batch of 10 or the
		// only one when the voucher has no items; in the latter case nothing is sent, but the
		// order number is still used up.
		if (dispenseReq.getNumberOfArticles() == 0) {
			requests.remove(requests.size() - 1);
		}

		// Each request is sent or queued on its own, in creation order.
		for (DispenseRequest req : requests) {
			sendDialogue(req);
		}
	}

	private void sendDialogue(final AbstractDialogue dialogue) {
		sendDialogue(dialogue, /*enqueueIfNotReady*/true);
	}
	/**
	 * When ready, wraps the dialogue in a frame with the next message number. When not ready, the
	 * dialogue is queued only if enqueueIfNotReady is true; otherwise it is discarded.
	 */
	private synchronized void sendDialogue(final AbstractDialogue dialogue, final boolean enqueueIfNotReady) {
		if (isReadyToDialogues()) {
			final Frame frame = new Frame(1, ++messageNumber, dialogue);
			logger.debug("Consis: Sent " + frame);
			if (!sendMessage(frame.serialize())) {
				// sendMessage has already torn the connection down on failure, so the dialogue
				// waits in the queue while startCommunication builds a fresh socket.
				pendingDialogues.add(dialogue);
				startCommunication();
			}
		} else {
			if (enqueueIfNotReady) {
				pendingDialogues.add(dialogue);
				startCommunication();
			}
		}
	}

	/**
	 * Reuses an existing socket; otherwise it opens one with a blocking connect and sets
	 * connected. Returns null after logging on any failure.
	 */
	private Socket getSocket() {
		try {
			if (socket != null) return socket;
			socket = new Socket(CONSIS_IP, CONSIS_PORT);
			connected = true; 
			logger.info("Connected to Consis! IP: " + CONSIS_IP + ", PORT: " + CONSIS_PORT);
			return socket;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error trying to connect to Consis", e);
			return null;
		}
	}
	/**
	 * Lazily triggers startCommunication and may still return null if connecting fails.
	 */
	private BufferedReader getReader() {
		if (reader != null) return reader;
		startCommunication();
		return reader;
	}
	private PrintWriter getWriter() {
		if (writer != null) return writer;
		startCommunication();
		return writer;
	}

	/**
	 * Creates the socket and streams if none exist, then opens the session and starts the receive
	 * thread. The reply to the session request is handled later on that thread.
	 */
	private synchronized void startCommunication() {
		try {
			if (isReadyToDialogues()) return;

			if (reader == null) { //no hay línea abierta con Consis
				final Socket socket = getSocket();
				if (socket == null) {
					return;
				}

				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				writer = new PrintWriter(socket.getOutputStream(), /*autoflush*/ true);
			}

			// While a thread exists, the handshake is already under way, so repeated calls do not
			// resend the open-session frame.
			if (clientThread == null && openSession()) { //todavía no se inicializó y abrió sesión con Consis
				receiveMessages(); //comienza el thread para recibir mensajes
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			finalizeConnection();
		}
	}

	/**
	 * The client name is built from the point of sale's name. The return value says only whether
	 * the frame was written; acceptance arrives later through handleSpecialFunction.
	 */
	private boolean openSession() {
		String puestoVenta = localSession.getPuestoVenta().getNombre();
		String clientName = "Touch & Sale - " + puestoVenta;
		Frame openMsg = new Frame(2, ++messageNumber, new SpecialFunction(1, clientName, null));
		logger.debug("Message sent to Consis: " + openMsg);
		return sendMessage(openMsg.serialize());
	}

	/**
	 * Advertises the dialogues this side supports; the robot answers with a StartRecoveryResponse.
	 */
	private synchronized boolean sendStartRecovery() {
		final StartRecoveryRequest srDialogue = new StartRecoveryRequest(0, AbstractDialogue.supportedDialogues());
		final Frame frameRequest = new Frame(1, ++messageNumber, srDialogue);
		logger.debug("Consis: message sent: " + frameRequest);
		return sendMessage(frameRequest.serialize());
	}

	/**
	 * Reads without blocking: only while ready() reports buffered input, one character at a time.
	 * After each character it checks whether the buffer is a whole frame. Frame handlers run
	 * inside this synchronized method, so they hold the manager's lock.
	 */
	private synchronized void readServer() {
		try {
			final StringBuffer sbMessage = receivedChars;
			final BufferedReader reader = getReader();
			if (reader == null) return;
			while (reader.ready()) {
				char cRead= (char) reader.read();
				sbMessage.append(cRead);
				String serverMessage = sbMessage.toString(); 
				if (Frame.isFrame(serverMessage)) {
					// NUL characters are replaced only for the log text; the frame is parsed from
					// the raw string.
					logger.debug("Message received from Consis <- " + serverMessage.replaceAll("\000", "CHR(0)"));
					handleFrame(new Frame(serverMessage));
					sbMessage.setLength(0);
				}
				// Updated on every character, not only on whole frames, so partial data also
				// counts as activity for the timeouts.
				lastMessageTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			finalizeConnection();
		}
	}

	/**
	 * Interrupts any previous thread before starting a new one.
	 */
	private void receiveMessages() {
		if (clientThread != null) clientThread.interrupt();
		clientThread = new Thread(new Runnable() {
			public void run() {
				// The identity check ends this loop once finalizeConnection nulls the field or
				// another thread replaces it.
				while (connected && clientThread == Thread.currentThread()) {
					if (isReadyToDialogues()) {
						// After the reconnect, this thread returns; startCommunication starts a
						// new thread because finalizeConnection has nulled clientThread.
						if (System.currentTimeMillis() - lastMessageTime > CONSIS_CONNECTION_TIMEOUT_MS) {
							finalizeConnection();
							startCommunication();
							return;
						} else if (System.currentTimeMillis() - lastMessageTime > KEEP_ALIVE_INTERVAL_MS) {
							solicitarEstado();
						}
					}
					readServer();

					try {
						// An interrupt only cuts the sleep short; the loop condition then decides
						// whether to continue.
						Thread.sleep(1000);
					} catch (InterruptedException ie) {}
				}
			}
		}, "Consis client");
		clientThread.start();
	}

	/**
	 * PrintWriter does not throw IOException, so checkError is the way a failed write shows up. A
	 * null writer throws here and is caught, so any failure ends in finalizeConnection and returns
	 * false.
	 */
	protected boolean sendMessage(String message) {
		try {
			logger.debug("Message sent to Consis -> " + message.replaceAll("\000", "CHR(0)"));
			PrintWriter wr = getWriter();
			wr.write(message);
			wr.flush();
			
			if (!wr.checkError())
				return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		finalizeConnection();
		
		return false;
	}

	private boolean isReadyToDialogues() {
		return connected && sessionOpened && startDialogueSent;
	}

	/**
	 * Interrupts the thread first, then closes each resource in its own try so one failure does
	 * not stop the others. It resets only the connection state, keeping the queue, the message and
	 * order counters, and the order map.
	 */
	private synchronized void finalizeConnection() {

		if (clientThread != null) clientThread.interrupt();
		connected = false;

		try {
			if (reader != null) reader.close();
		} catch (Exception e) {
			logger.error("Error closing reader", e);
		}
		try {
			if (writer != null) writer.close();
		} catch (Exception e) {
			logger.error("Error closing writer", e);
		}
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
			logger.error("Error closing socket", e);
		}

		reader = null;
		writer = null;
		socket = null;
		receivedChars.setLength(0);

		clientThread = null;
		sessionOpened = false;
		startDialogueSent = false;
		logger.info("Consis client finalized!");
	}

	/**
	 * Frames that are neither regular nor special-function are ignored.
	 */
	private void handleFrame(Frame frame) {

		logger.debug("Consis: Message received: " + frame);

		if (frame.isMessageTypeRegular()) {
			handleAbstractDialogue((AbstractDialogue) frame.getData());
		} else if (frame.isMessageTypeSpecialFunction()) {
			handleSpecialFunction((SpecialFunction) frame.getData());
		}

	}

	private void handleSpecialFunction(SpecialFunction specialFunction) {

		// 0 opens the session and starts recovery; 1 closes the connection because the client
		// name is already logged in elsewhere.
		if (specialFunction.getReturnValue() == 0) {
			sessionOpened = true;				
			logger.info("Consis: Session opened successfully!");
			sendStartRecovery(); //inicia después del logueo. Habla el diálogo StartRecoveryRequest, y genera un StartRecoveryResponse
		} else if (specialFunction.getReturnValue() == 1) {
			logger.warn("Consis: A client with the same name is already logged in");
			finalizeConnection();
		}
	}

	/**
	 * Regular dialogues arriving before the session opens are dropped, and types not listed below
	 * are ignored.
	 */
	private void handleAbstractDialogue(final AbstractDialogue dialogue) {	
		if (dialogue == null) {
			logger.warn("No dialogue received!");
			return;
		}

		if (!sessionOpened) {
			logger.error("Consis: Session not opened");
			return;				
		}

		logger.info("Consis: Received " + dialogue.getClass().getSimpleName());
		if (dialogue instanceof StartRecoveryResponse) {
			handleDialogue((StartRecoveryResponse) dialogue);
		} else if (dialogue instanceof StartRecoveryRequest) {
			handleDialogue((StartRecoveryRequest) dialogue);
		} else if (dialogue instanceof DispenseResponse) {
			handleDialogue((DispenseResponse) dialogue);
		} else if (dialogue instanceof ProductInformationRequest) {
			handleDialogue((ProductInformationRequest) dialogue);
		} else if (dialogue instanceof StockingInformationConsis) {
			handleDialogue((StockingInformationConsis) dialogue);
		} else if (dialogue instanceof SystemStateResponse) {
			handleDialogue((SystemStateResponse) dialogue);
		} else if (dialogue instanceof SystemStateRequest) {
			handleDialogue((SystemStateRequest) dialogue);
		}
	}

	/**
	 * The robot accepted this side's start recovery, so the link becomes ready and queued
	 * dialogues are flushed.
	 */
	private void handleDialogue(final StartRecoveryResponse dialogue) {
		startDialogueSent = true;
		logger.info("Consis: Dialogues supported by Consis: " + dialogue.getSupportedDialogues());
		sendPendingDialogues();
	}
	/**
	 * The flag is set before the reply so that sendDialogue sends the StartRecoveryResponse at
	 * once instead of queueing it; the reply echoes the request's counter unit.
	 */
	private void handleDialogue(final StartRecoveryRequest dialogue) {
		startDialogueSent = true;
		logger.info("Consis: Dialogues supported by Consis: " + dialogue.getSupportedDialogues());
		sendDialogue(new StartRecoveryResponse(dialogue.getDemandingCounterUnit()/*demandingCounterUnit*/, AbstractDialogue.supportedDialogues()));
		sendPendingDialogues();
	}

	/**
	 * If a send fails, sendDialogue puts that dialogue at the back of the queue and the teardown
	 * clears readiness, which ends the loop.
	 */
	private synchronized void sendPendingDialogues() {
		while (isReadyToDialogues() && !pendingDialogues.isEmpty()) {
			sendDialogue(pendingDialogues.remove());
		}
	}

	private synchronized void handleDialogue(final DispenseResponse dialogue) {

		logger.info("Consis: Order number: " + dialogue.getOrderNumber() + 
								", state: " + dialogue.getOrderStateDescription());

		for (DispenseResponse.Article article : dialogue.getArticles()) {
			logger.debug("Article id: " + article.getArticleIdentificationNumber()  + 
							", dispensed quantity: " + article.getDispensedQuantity());
		}

		// Responses for order numbers not dispatched by this manager are ignored.
		final FacturaElectronica facturaElectronica = mapOrderNumber2FE.get(dialogue.getOrderNumber());
		if (facturaElectronica == null) {
			return;
		}
		
		String estado = null;
		String mensajeRespuesta = dialogue.toString();
		// Ready or a quantity change sets "I", and a cancelled quantity sets "R"; other states
		// leave the invoice untouched.
		if (dialogue.isOrderStateReady() || dialogue.isOrderStateQuantityChange()) {
			estado = "I";
		} else if (dialogue.isOrderStateQuantityCancelled()) {
			estado = "R";
		}
		
		try {
			if (estado != null) {
				// Any message already stored on the invoice is placed before this response,
				// separated by a newline.
				if (StringUtils.isNotBlank(facturaElectronica.getMensajeRespuesta())) {
					mensajeRespuesta = facturaElectronica.getMensajeRespuesta() + "\n" + mensajeRespuesta;
				}
				actualizarEstadoEvento(facturaElectronica, estado, true, mensajeRespuesta);
			}
		} catch (ValidationException e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Looks up the product by EAN first, then by numeric id. It requires exactly one match. On any
	 * failure it only logs and sends no reply.
	 */
	private void handleDialogue(final ProductInformationRequest request) {

		Producto product;
		if (StringUtils.isNotBlank(request.getEAN())) {
			final String ean = request.getEAN().trim();
			final List<Producto> products = findCachedProductListByBarcode(ean);
			if (products == null || products.isEmpty()) {
				logger.error("Consis: No se encontró en T&S un producto con el código de barras " + ean + ". Se rechaza la solicitud.");
				return;
			}	
			if (products.size() > 1) {
				logger.error("Consis: Se encontraron " + products.size()
						+ " productos en T&S con el código de barras " + ean
						+ ". No se puede resolver la ambigüedad automáticamente. Se rechaza la solicitud.");
				return;
			}
			product = products.get(0);
		} else if (StringUtils.isNotBlank(request.getArticleIdentificationNumber())) {
			final Long productId;
			try {
				productId = Long.valueOf(request.getArticleIdentificationNumber().trim());
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Consis: An invalid article identification number was received: " + request.getArticleIdentificationNumber() + ". Reply not possible.", e);
				return;
			}
			product = coreManager.getItemValorManager().getProductoManager().findById(productId);
			if (product == null) {
				logger.error("Consis: No se encontró un producto con id " + productId);
				return;
			}
		} else {
			logger.error("Consis: Received an empty ProductInformationRequest with no EAN and no ID");
			return;
		}
		
		// Dosage form and expiry date are sent as null; the package unit comes from the product's
		// unit of measure.
		final String abbreviatedDosageForm = null;
		final String packageUnit = product.getUnidadDeMedida();
		final String expiryDate = null;
		// The reply echoes the request's counter unit and reports the local product id as the
		// article number.
		final ProductInformationResponse response = new ProductInformationResponse(request.getDemandingCounterUnit(),
				product.getDescripcion(), abbreviatedDosageForm, packageUnit,
				product.getCodigoBarra(), expiryDate, product.getId().toString());
		sendDialogue(response);
	}

	/**
	 * Start and end of supply get a fixed acknowledgement, and stock changes are checked against a
	 * local product. Ready and cancelled get no reply, and other states are ignored.
	 */
	private void handleDialogue(final StockingInformationConsis dialogue) {

		if (dialogue.isOrderStateStartOfNewSupply() || dialogue.isOrderStateEndOfSupply()) {
			//i-dialogue
			logger.info("Consis: Stocking state " + dialogue.getOrderStateDescription() + "! Replying i-dialogue...");
			sendDialogue(new StockingInformationPMS(dialogue.getOrderNumber(), 1, 0, null, 0, null, null));

		} else if (dialogue.isOrderStateReceiptOfGoods() || dialogue.isOrderStateReturns() ||
				dialogue.isOrderStateNewArticleReturn() || dialogue.isOrderStateNewArticleGoodsReceipt()) {
			//cambio de stock
			final StockingInformationPMS reject = new StockingInformationPMS(dialogue.getOrderNumber(), 1,
					dialogue.getQuantity(), dialogue.getExpiryOrStockingDate(), 1, null, dialogue.getArticleIdentificationNumber());

			Producto product = null;
			// Here the article id is tried before the EAN, then the barcode; this is the reverse
			// of the order used for ProductInformationRequest.
			if (StringUtils.isNotBlank(dialogue.getArticleIdentificationNumber())) {
				final Long productId;
				try {
					productId = Long.valueOf(dialogue.getArticleIdentificationNumber().trim());
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("Consis: An invalid article identification number was received: " + dialogue.getArticleIdentificationNumber() + ". Reply not possible.", e);
					sendDialogue(reject);
					return;
				}
				product = coreManager.getItemValorManager().getProductoManager().findById(productId);
				if (product == null) {
					logger.error("Consis: No existe en T&S un producto con id " + dialogue.getArticleIdentificationNumber().trim() + ". Se rechaza la solicitud.");
					sendDialogue(reject);
					return;
				}
			} else if (StringUtils.isNotBlank(dialogue.getEAN()) || StringUtils.isNotBlank(dialogue.getBarCode())) {
				final String barCode = StringUtils.isNotBlank(dialogue.getEAN()) ? dialogue.getEAN().trim() : dialogue.getBarCode().trim();

				final List<Producto> products = findCachedProductListByBarcode(barCode);
				if (products == null || products.isEmpty()) {
					logger.error("Consis: No se encontró en T&S un producto con el código de barras " + barCode + ". Se rechaza la solicitud.");
					sendDialogue(reject);
					return;
				}
				if (products.size() > 1) {
					logger.error("Consis: Se encontraron " + products.size()
							+ " productos en T&S con el código de barras " + barCode
							+ ". No se puede resolver la ambigüedad automáticamente. Se rechaza la solicitud.");
					sendDialogue(reject);
					return;
				}
				product = products.get(0);
			} else {
				logger.error("Consis: Se recibió una solicitud sin identificación de producto. Se rechaza la solicitud.");
				sendDialogue(reject);
				return;
			}
			
			logger.info("Consis: Stocking state " + dialogue.getOrderStateDescription() + 
					" for article id " + product.getId() + ", quantity " + dialogue.getQuantity() + "!");
			// The acceptance reports the local product id found by the lookup, even when the robot
			// identified the item by barcode.
			sendDialogue(new StockingInformationPMS(dialogue.getOrderNumber(), 1, dialogue.getQuantity(), dialogue.getExpiryOrStockingDate(),
					0, null, product.getId().toString()));

		} else if (dialogue.isOrderStateReady() || dialogue.isOrderStateCancelled()) {
			//estados informativos: no se responde
			logger.info("Consis: Stocking state " + dialogue.getOrderStateDescription() + "! No reply required.");
		}
	}

	private void handleDialogue(final SystemStateResponse dialogue) {
		logger.info("Consis: State " + dialogue.getSystemStateDescription() + " " + dialogue.getClearText());
	}

	/**
	 * The reply is discarded rather than queued when the link is not ready.
	 */
	private void handleDialogue(final SystemStateRequest dialogue) {
		sendDialogue(new SystemStateResponse(dialogue.getDemandingCounterUnit(), 0, "Touch and Sale"), false /*enqueueIfNotReady*/);
	}

}
