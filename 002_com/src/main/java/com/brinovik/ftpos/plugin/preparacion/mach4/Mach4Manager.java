package com.brinovik.ftpos.plugin.preparacion.mach4;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.AbstractDialogue;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.DispenseRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.DispenseResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.Frame;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.ProductInformationRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.ProductInformationResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StartRecoveryRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StartRecoveryResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckResponse;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockingInformationMedimat;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockingInformationPMS;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.SystemStateRequest;
import com.brinovik.ftpos.plugin.preparacion.mach4.messages.SystemStateResponse;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Client for the Mach4 robot over one TCP socket. The connection counts as ready for dialogues
 * only after a StartRecovery exchange. Outgoing dialogues sent before then are queued and flushed
 * when the session opens. A single background thread polls the socket and handles incoming frames.
 */
public class Mach4Manager extends AbstractPreparacionManager {

	// Define the name of the new thread
	public static String THREAD_CLIENT_NAME = "Mach4 client #";

	private Socket socket;
	private PrintWriter writer;
	private BufferedReader reader;
	private Thread clientThread;

	private boolean connected = false;
	private boolean sessionOpened = false;
	private boolean startDialogueSent = false;
	private StringBuffer sbMessage = new StringBuffer();
	private boolean frameStarted = false;

	// TODO Preguntar donde guardar la configuración
	private String IP;
	private int PORT;
	private int DISPENSER_STATION;

	/** Tiempo mínimo sin actividad en TCP para considerar la conexión caída */
	private final int CONNECTION_TIMEOUT_MS = 60 * 1000;

	/** Tiempo mínimo para enviar estados operativos a Mach4 */
	private final int KEEP_ALIVE_INTERVAL_MS = 30 * 1000;

	/**
	 * Timestamp para conocer el último mensaje recibido. Se obtiene con
	 * <code>System.currentTimeMillis();</code>
	 */
	private long lastReceivedMessageTime;

	/**
	 * Timestamp para conocer el última vez que se envió un mensaje. Todos los
	 * mensajes sirven como KeepAlive. Se obtiene con <code>System.currentTimeMillis();</code>
	 */
	private long lastStatusSendTime;

	/** Lista de mensajes a enviar cuando se logre abrir una sesión con el Mach4 */
	private final Queue<AbstractDialogue> pendingDialogues = new LinkedList<AbstractDialogue>();

	/** Variable para Message Number. */
	private final int messageNumber = 0;

	/**
	 * Kept only in memory, so numbering restarts at 0 with each new instance.
	 */
	private int orderNumber = 0;

	// TODO Evaluar manejo de Rechazos excesivos o tiempo sin respuesta

	private final Map<Integer, FacturaElectronica> mapOrderNumber2FE =
			new ConcurrentHashMap<Integer, FacturaElectronica>();

	/** @see AbstractPreparacionManager#pedirStockTotal(IStockCallback) */
	public static final int STOCK_CHECK_MAX_LINES = 10;

	/**
	 * Límite de seguridad para evitar bucles infinitos al paginar por productCode. Con 10
	 * ítems por página alcanza para 10.000 productos distintos.
	 */
	public static final int STOCK_CHECK_MAX_PAGES = 1000;

	/**
	 * Lock y estado para la solicitud de Stock Total en curso. El paginado de Stock Check
	 * del PMS puede requerir varias vueltas del loop
	 * (StockCheckRequest ↔ StockCheckResponse) hasta recibir todo el inventario.
	 */
	private final Object stockCheckLock = new Object();
	/**
	 * Non-null means a Stock Total request is in progress. It is volatile so its state is visible
	 * across the caller's thread and the reader thread.
	 */
	private volatile IStockCallback stockCheckCallback;

	/** Acumulador de los ítems de inventario recibidos hasta el momento en la operación en curso. */
	private final List<ItemValor> stockCheckAccumulator = new ArrayList<ItemValor>();

	/**
	 * Último <code>productCode</code> recibido en una página previa. Se usa para detectar
	 * loops infinitos (PMS que no avanza el cursor) y abortar la operación.
	 */
	private String stockCheckCursor;

	/** Número de páginas procesadas en la operación actual; límite de seguridad. */
	private int stockCheckPageCount;

	/** Número del hilo lector vigente; los hilos con otro número en su nombre terminan. */
	private volatile int threadNumber = 0;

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
		return TipoFormato.ROBOT_PREPARACION_MACH4;
	}

	/**
	 * Connects only on the robot-interface station, never from the print spool service. An active
	 * preparation rule is required, and the system property disableMach4 must be absent.
	 */
	public void connect() {
		if (Aplicacion.isSpoolService()) {
			logger.warn("Se intentó iniciar la comunicación con el robot Mach4 desde un motor "
					+ "de impresión. Se ignora la solicitud");
			return;
		}

		boolean puestoActualEsInterfaceRobot =
				Parametro.getManagerInstance().isPuestoActualInterfaceRobot();

		if (!puestoActualEsInterfaceRobot) {
			return;
		}

		boolean enabledMach4 =
				existeReglaActiva() && !System.getProperties().containsKey("disableMach4");
		if (!enabledMach4) {
			return;
		}

		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
		if (evReglas.isEmpty()) {
			return;
		}

		// Even with several Ente Validadores, it continues and uses the first rule of the first
		// entry.
		if (evReglas.size() > 1) {
			logger.warn("No se puede conectar al robot debido a que existen"
					+ " múltiples Entes Validadores configurados");
		}

		ReglaPreparacion regla = evReglas.values().iterator().next().get(0);
		EnteValidador enteValidador = regla.getEnteValidador();
		if (enteValidador == null) {
			return;
		}

		coreManager.getNodoManager().getNodoPorEntidadManager()
				.fillNodoPorEntidad(Arrays.asList(enteValidador),
						coreManager.getNodoManager().getNodoSesion());
		NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
		try {
			// A URL with no explicit port yields -1 from URL.getPort().
			URL url = new URL(nxeValidadora.getUrl());
			// The node code must be an integer; it is the robot's station number.
			init(url.getHost(), url.getPort(), Integer.valueOf(nxeValidadora.getCodigo()));
			startCommunication();
		} catch (Exception e) {
			logger.error("No se pudo extraer IP, Puerto y el número de robot del Ente Validador."
					+ " Regla prioridad " + regla.getPrioridad() + ", Contrato "
					+ regla.getContrato().getNombre(), e);
		}
	}

	/**
	 * Station number 0 is replaced with 1. Only the fields change here: an already open socket
	 * keeps its address until the connection is rebuilt.
	 */
	public void init(String ip, int port, int dispenserStation) {
		IP = ip;
		PORT = port;

		if (dispenserStation == 0) {
			dispenserStation = 1;
		}
		DISPENSER_STATION = dispenserStation;
		logger.info("Datos para conexión al Robot Mach4: IP: " + IP + ", Puerto: " + PORT
				+ ", Nro Robot: " + DISPENSER_STATION);
	}


	/**
	 * Each invoice is marked "N" when no product matches a robot rule, or "E" before its orders
	 * are sent. The robot address is re-read from each rule's Ente Validador.
	 */
	public void emitirPreparacion(List<FacturaElectronica> registrosPendientes,
			List<Producto> productosYaProcesados) {
		if (registrosPendientes == null || registrosPendientes.isEmpty()) {
			return;
		}
		logger.info("Emitiendo Preparación");
		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();

		for (FacturaElectronica facturaElectronica : registrosPendientes) {
			Map<ReglaPreparacion, Operacion> operacionReglaGanadora = obtenerItemsContrato(
					facturaElectronica, productosYaProcesados, null, evReglas);
			try {
				if (operacionReglaGanadora.isEmpty()) {
					actualizarEstadoEvento(facturaElectronica, "N", false,
							"Ningún producto aplica a las reglas de preparación de robot. "
									+ "No hay nada para dispensar.");
				} else {
					actualizarEstadoEvento(facturaElectronica, "E", false, null);
				}
			} catch (ValidationException e) {
				e.printStackTrace();
				logger.error(e);
			}

			for (Map.Entry<ReglaPreparacion, Operacion> entry : operacionReglaGanadora.entrySet()) {
				ReglaPreparacion regla = entry.getKey();
				logger.info(
						"Informando a robot Mach4. Contrato: " + regla.getContrato().getNombre());
				EnteValidador enteValidador = regla.getEnteValidador();
				if (enteValidador == null) {
					logger.error("No se configuró un Ente Validador."
							+ " Regla prioridad " + regla.getPrioridad() + ", Contrato "
							+ regla.getContrato().getNombre());
					continue;
				}
				coreManager.getNodoManager().getNodoPorEntidadManager()
						.fillNodoPorEntidad(Arrays.asList(enteValidador),
								coreManager.getNodoManager().getNodoSesion());
				NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
				try {
					URL url = new URL(nxeValidadora.getUrl());
					init(url.getHost(), url.getPort(), Integer.valueOf(nxeValidadora.getCodigo()));
				} catch (Exception e) {
					logger.error("No se pudo extraer IP, Puerto y el número de robot del"
							+ " Ente Validador. Regla prioridad " + regla.getPrioridad()
							+ ", Contrato " + regla.getContrato().getNombre(), e);
					continue;
				}
				Operacion operacion = entry.getValue();
				if (!isReadyToDialogues()) {
					startCommunication();
				}
				solicitarDespacho(operacion, facturaElectronica);
			}
		}
	}

	protected void solicitarEstado() {
		// This request is never queued, so it is dropped while not ready. The send time is updated
		// either way, so the next try comes after another 30 s.
		sendDialogue(new SystemStateRequest(DISPENSER_STATION), false);
		lastStatusSendTime = System.currentTimeMillis();
	}

	@Override
	public void pedirStockTotal(IStockCallback callback) {
		// Only one Stock Total request runs at a time. A second caller is ignored and its callback
		// is never invoked.
		synchronized (stockCheckLock) {
			if (stockCheckCallback != null) {
				logger.warn("Mach4: Ya hay una solicitud de Stock Total en curso. "
						+ "Se ignora la nueva solicitud.");
				return;
			}
			stockCheckCallback = callback;
			stockCheckAccumulator.clear();
			stockCheckCursor = "";
			stockCheckPageCount = 0;
		}

		try {
			if (!isReadyToDialogues()) {
				// the robot's address and station come from the active rule's ente validador
				connect();
			}
			// A robot that cannot be reached leaves no request pending, so the next one is not ignored.
			if (!connected) {
				throw new IllegalStateException("Mach4: No se pudo conectar con el robot.");
			}
			sendStockCheckRequest("");
		} catch (RuntimeException e) {
			logger.error("Mach4: Error al iniciar la solicitud de Stock Total. Se aborta.", e);
			synchronized (stockCheckLock) {
				stockCheckCallback = null;
				stockCheckAccumulator.clear();
			}
		}
	}

	/**
	 * Envia un StockCheckRequest con el cursor de paginación indicado y el límite de líneas
	 * {@link #STOCK_CHECK_MAX_LINES}.
	 */
	private void sendStockCheckRequest(String startProductCode) {
		sendDialogue(new StockCheckRequest(DISPENSER_STATION, startProductCode,
				STOCK_CHECK_MAX_LINES));
	}

	protected synchronized void solicitarDespacho(Operacion operacion, FacturaElectronica facturaElectronica) {
		Valor comprobante = operacion.getComprobante();
		Set<? extends ItemValor> itemsValor = comprobante.getItemsValor();
		List<DispenseRequest> requests = new ArrayList<DispenseRequest>();
		// Each DispenseRequest carries at most 10 articles and gets its own order number. All of
		// those numbers map to the same invoice. For example, 23 items starting at order 5 become
		// orders 6, 7 and 8 with 10, 10 and 3 articles.
		orderNumber++;
		mapOrderNumber2FE.put(orderNumber, facturaElectronica);
		String codigoPuesto = operacion.getPuestoVenta().getCodigo();
		int deliveryPort = obtenerSalida(codigoPuesto, comprobante.isEnvioDomicilio());
		DispenseRequest dispenseReq =
				new DispenseRequest(orderNumber, DISPENSER_STATION, deliveryPort, 3);
		requests.add(dispenseReq);
		for (ItemValor iv : itemsValor) {
			DispenseRequest.Article a = new DispenseRequest.Article(iv.getProducto().getId().toString(),
					iv.getCantidad().intValue());
			if (dispenseReq.getNumberOfArticles() == 10) {
				dispenseReq = new DispenseRequest(++orderNumber, DISPENSER_STATION, deliveryPort,
						// TODO Analizar el skip time
						3);
				mapOrderNumber2FE.put(orderNumber, facturaElectronica);
				requests.add(dispenseReq);
			}
			dispenseReq.addArticle(a);
		}
		for (DispenseRequest req : requests) {
			sendDialogue(req);
		}
	}

	private void sendDialogue(AbstractDialogue dialogue) {
		sendDialogue(dialogue, true);
	}

	/**
	 * When not ready, the dialogue is dropped if enqueueIfNotReady is false. Status requests and
	 * replies use this, so they do not pile up. A failed write always queues the dialogue and
	 * reconnects, whatever the flag says.
	 */
	private synchronized void sendDialogue(AbstractDialogue dialogue, boolean enqueueIfNotReady) {
		if (isReadyToDialogues()) {
			Frame frame = new Frame(dialogue);
			logger.debug("Mach4: Sent " + frame);
			if (!sendMessage(frame.serialize())) {
				pendingDialogues.add(dialogue);
				startCommunication();
			}
		} else if (enqueueIfNotReady) {
			pendingDialogues.add(dialogue);
			startCommunication();
		}
	}

	private Socket getSocket() {
		try {
			if (socket != null) {
				return socket;
			}

			logger.debug("Mach4: Connecting to IP " + IP + ", Port " + PORT);
			socket = new java.net.Socket(IP, PORT);
			connected = true;
			logger.info("Connected to Mach4! IP: " + IP + ", PORT: " + PORT);
			return socket;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error trying to connect to Mach4", e);
		}
		return null;
	}

	private BufferedReader getReader() {
		if (reader != null) {
			return reader;
		} // else if no reader: connect and return
		startCommunication();
		return reader;
	}

	private PrintWriter getWriter() {
		if (writer != null) {
			return writer;
		} // else if no writer: connect and return
		startCommunication();
		return writer;
	}

	/**
	 * The steps run in a fixed order. First the socket and streams are opened. Then StartRecovery
	 * is sent. Last, the reader thread starts. The connection becomes ready only when that thread
	 * handles the StartRecovery reply. Each call while not ready sends StartRecovery again.
	 */
	private synchronized void startCommunication() {
		logger.debug("Mach4: Starting communication");
		try {
			if (isReadyToDialogues()) {
				// Already started, ignore.
				logger.debug("Mach4: Ready to send messages, ignoring start.");
				return;
			}

			if (reader == null) {
				Socket socket = getSocket();
				if (socket == null) {
					return;
				}
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				writer = new PrintWriter(socket.getOutputStream(), true);
			}

			if (!sessionOpened) {
				openSession();
			}

			// Only one reader thread exists per connection. finalizeConnection clears
			// clientThread, so the next connection starts a new one.
			if (clientThread == null) {
				receiveMessages();
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			finalizeConnection();
		}
	}

	private boolean openSession() {
		logger.debug("Mach4: Opening session");
		// Send StartRecovery
		return sendStartRecovery();
	}

	private boolean sendStartRecovery() {
		StartRecoveryRequest srDialogue =
				new StartRecoveryRequest(DISPENSER_STATION, AbstractDialogue.supportedDialogues());
		Frame frameRequest = new Frame(srDialogue);
		logger.debug("Mach4: message sent: " + frameRequest);
		return sendMessage(frameRequest.serialize());
	}

	/**
	 * Reads only what is already buffered (reader.ready()), so one pass never blocks. A frame
	 * starts at char 2 and ends at char 3. Bytes outside a frame are discarded, and a new char 2
	 * restarts the buffer. A frame not yet ended is kept for the next pass.
	 */
	private void readServer() {
		try {
			BufferedReader reader = getReader();
			if (reader == null) {
				return;
			}

			// Only the thread whose name carries the current threadNumber keeps reading. Older
			// threads stop here after a reconnect.
			while (reader.ready() && !Thread.currentThread().isInterrupted() && Thread
					.currentThread().getName().endsWith(THREAD_CLIENT_NAME + Integer.toString(threadNumber))) {
				char read = (char) reader.read();

				if (read != '\0') {
					String byteReceived = "Byte received: "
							+ StringEscapeUtils.escapeJava(Character.toString(read)) + ". "
							+ Thread.currentThread().getName();
				}

				if (read == (char) 2) {
					frameStarted = true;
					// Reinicio mensaje
					sbMessage = new StringBuffer();
					sbMessage.append(read);
					continue;
				} else if (frameStarted) {
					sbMessage.append(read);
				} else {
					continue;
				}

				String serverMessage = sbMessage.toString();

				if (read == (char) 3) {
					logger.debug("Message received from Mach4 <- " + serverMessage.replaceAll("\0",
							"CHR(0)") + " - " + Thread.currentThread().getName());
					try {
						Frame frame = new Frame(serverMessage);
						// Every received frame counts for both timestamps. Incoming traffic
						// therefore delays the keep-alive as well as the 60 s timeout.
						long currentTimeMillis = System.currentTimeMillis();
						lastReceivedMessageTime = currentTimeMillis;
						// No hace falta que ambas sean iguales, pero está bárbaro
						lastStatusSendTime = currentTimeMillis;
						handleFrame(frame);
					} catch (Throwable e) { // ParseException, SolicitudException...
						// Ignoro y continúo
						logger.error("Error al intentar parsear el mensaje " + serverMessage
								+ ". Se ignora.", e);
					}
					frameStarted = false;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			finalizeConnection();
		}
	}

	/**
	 * The new thread's name gets the incremented threadNumber. From that point every earlier
	 * thread fails its name check and exits.
	 */
	private void receiveMessages() {
		if (clientThread != null) {
			clientThread.interrupt();
		}

		clientThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop runs roughly once per second. After 60 s with nothing received the
				// connection is rebuilt. After 30 s with nothing sent or received, a status
				// request is sent as a keep-alive.
				while (connected && !Thread.currentThread().isInterrupted() &&
						Thread.currentThread().getName().endsWith(THREAD_CLIENT_NAME + Integer.toString(threadNumber)) ) {
					if (isReadyToDialogues()) {
						// Cerrar la conexión si no se recibió nada del Mach4 en un minuto
						if (System.currentTimeMillis()
								- lastReceivedMessageTime > CONNECTION_TIMEOUT_MS) {
							finalizeConnection();
							// finalizeConnection interrupts this same thread and clears
							// clientThread. startCommunication then starts a new thread with a new
							// number, so this thread ends after the current pass.
							startCommunication();
						} else {
							if (System.currentTimeMillis()
									- lastStatusSendTime > KEEP_ALIVE_INTERVAL_MS) {
								solicitarEstado();
							}
						}
					}

					readServer();
					try {
						// Catching the exception clears the interrupt flag. After that, the loop
						// ends only through connected being false or a threadNumber mismatch.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		}, THREAD_CLIENT_NAME + (++threadNumber));
		logger.debug("New thread started: " + THREAD_CLIENT_NAME + threadNumber);
		clientThread.start();
	}

	/**
	 * PrintWriter does not throw on I/O errors, so checkError() is the only sign of a failed
	 * write. Any failure tears down the connection and returns false.
	 */
	protected boolean sendMessage(String message) {
		try {
			logger.debug(
					"Message sent to Mach4 -> " + message.replaceAll("\0", "CHR(0)"));
			PrintWriter wr = getWriter();
			wr.write(message);
			wr.flush();
			if (!wr.checkError()) {
				return true;
			}

			finalizeConnection();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			finalizeConnection();
		}
		return false;
	}

	private boolean isReadyToDialogues() {
		return connected && sessionOpened && startDialogueSent;
	}

	/**
	 * Resets every flag, so the next startCommunication opens a new socket and sends StartRecovery
	 * again. pendingDialogues is kept across reconnects. A Stock Total request in course gets no
	 * answer on a new connection, so it ends here and the next one can start.
	 */
	private synchronized void finalizeConnection() {
		if (clientThread != null) {
			clientThread.interrupt();
		}
		connected = false;
		stockCheckCallback = null;
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			logger.error("Error closing reader", e);
		}
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (Exception e) {
			logger.error("Error closing writer", e);
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			logger.error("Error closing socket", e);
		}
		reader = null;
		writer = null;
		socket = null;
		clientThread = null;
		sessionOpened = false;
		startDialogueSent = false;
		logger.info("Mach4 client finalized!");
	}

	private void handleFrame(Frame frame) {
		logger.debug("Mach4: Message received: " + frame);
		AbstractDialogue dialogue = (AbstractDialogue) frame.getData();

		if (dialogue instanceof StartRecoveryResponse) {
			handleDialogue((StartRecoveryResponse) dialogue);
		} else if (dialogue instanceof StartRecoveryRequest) {
			handleDialogue((StartRecoveryRequest) dialogue);
		} else {
			handleAbstractDialogue(dialogue);
		}
	}

	private void handleAbstractDialogue(AbstractDialogue dialogue) {
		if (dialogue == null) {
			logger.warn("No dialogue received!");
			return;
		}

		// Dialogues that arrive before the StartRecovery exchange are discarded without a reply.
		if (!sessionOpened) {
			logger.error("Mach4: Session not opened");
			return;
		}

		logger.info("Mach4: Received " + dialogue.getClass().getSimpleName());

		if (dialogue instanceof DispenseResponse) {
			handleDialogue((DispenseResponse) dialogue);
		} else if (dialogue instanceof ProductInformationRequest) {
			handleDialogue((ProductInformationRequest) dialogue);
		} else if (dialogue instanceof StockingInformationMedimat) {
			handleDialogue((StockingInformationMedimat) dialogue);
		} else if (dialogue instanceof SystemStateResponse) {
			handleDialogue((SystemStateResponse) dialogue);
		} else if (dialogue instanceof SystemStateRequest) {
			handleDialogue((SystemStateRequest) dialogue);
		} else if (dialogue instanceof StockCheckResponse) {
			handleDialogue((StockCheckResponse) dialogue);
		}
	}

	/**
	 * Both flags must be true before the queue is flushed. sendDialogue writes only when
	 * isReadyToDialogues holds, and otherwise it puts the dialogue back in the queue.
	 */
	private void handleDialogue(StartRecoveryResponse dialogue) {
		startDialogueSent = true;
		sessionOpened = true;

		logger.info("Mach4: Dialogues supported by Mach4: "
				+ dialogue.getSupportedDialogues());// TODO Usarlos para algo?

		sendPendingDialogues();
	}

	/**
	 * The robot opened the session itself. The session is marked open before the response is
	 * built, so the response is written directly, ahead of the dialogues that
	 * sendPendingDialogues below sends next.
	 */
	private void handleDialogue(StartRecoveryRequest dialogue) {
		startDialogueSent = true;
		logger.info("Mach4: Dialogues supported by Mach4: "
				+ dialogue.getSupportedDialogues());// TODO Usarlos para algo?

		sessionOpened = true;

		sendDialogue(new StartRecoveryResponse(dialogue.getRequestLocationNumber(),
				AbstractDialogue.supportedDialogues()));

		sendPendingDialogues();
	}

	/**
	 * The queue is drained in FIFO order, the same order the dialogues were queued.
	 */
	private synchronized void sendPendingDialogues() {
		while (!pendingDialogues.isEmpty() && isReadyToDialogues()) {
			sendDialogue(pendingDialogues.remove());
		}
	}

	private void handleDialogue(DispenseResponse dialogue) {
		logger.info("Mach4: Order number: " + dialogue.getOrderNumber() + ", state: "
				+ dialogue.getStateDescription());
		for (DispenseResponse.Article article : dialogue.getArticles()) {
			logger.debug("Article id: " + article.getId() + ", dispensed quantity: "
					+ article.getDispensedQuantity());
		}

		// Responses for order numbers not sent by this instance are ignored.
		FacturaElectronica facturaElectronica =
				mapOrderNumber2FE.get(dialogue.getOrderNumber());
		if (facturaElectronica == null) {
			return;
		}

		String estado = null;
		String mensajeRespuesta = dialogue.toString();
		// ACK or quantity change marks the invoice "I", and cancellation marks it "R". Any other
		// state leaves it unchanged.
		if (dialogue.isStateAck() || dialogue.isStateQuantityChange()) {
			// Se marca como Informada ante ACK o cambio de cantidad.
			estado = "I";
		} else if (dialogue.isStateCancelled()) {
			// Rechazada por cancelación manual
			estado = "R";
		}

		try {
			if (estado != null) {
				// Earlier messages are kept, and each new response is appended on its own
				// timestamped line.
				if (StringUtils.isNotBlank(facturaElectronica.getMensajeRespuesta())) {
					mensajeRespuesta = facturaElectronica.getMensajeRespuesta()
							+ "\n" + ApplicationConfigurationsFormatters.formatDateTime(Calendar.getInstance())
							+ " - " + mensajeRespuesta;
				}
				actualizarEstadoEvento(facturaElectronica, estado, true, mensajeRespuesta);
			}
		} catch (ValidationException e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * barcode1 is tried first as a product ID, then as a barcode. barcode2 is tried only if
	 * barcode1 did not resolve. If nothing resolves, no response is sent.
	 */
	private void handleDialogue(ProductInformationRequest request) {
		// Manejo de ambigüedad por código de barras, ver comentarios sobre StockingInformationMedimat
		Producto product = null;
		String validBarcode = null;

		if (StringUtils.isNotBlank(request.getBarcode1())) {
			String barcode1 = request.getBarcode1().trim();

			// Para los primeros mensajes con el Mach4 el barcode traía el ID del producto...
			// por eso intento obtener el producto por ID
			try {
				product = coreManager.getItemValorManager().getProductoManager()
						.findById(Long.valueOf(barcode1));
			} catch (NumberFormatException e) {
				// El código no era ID numérico, sigue por código de barra
			}
			if (product != null) {
				// When found by ID, the reply carries the product's own barcode instead of the
				// received value.
				validBarcode = product.getCodigoBarra();
			} else {
				// No se pudo obtener el producto por id ==> intento por código de barra
				product = findCachedProductByBarcode(barcode1);
				if (product != null) { // Producto único encontrado por código de barra 1
					validBarcode = barcode1;
				}
			}
		}

		if (product == null && StringUtils.isNotBlank(request.getBarcode2())) {
			String barcode2 = request.getBarcode2().trim();
			product = findCachedProductByBarcode(barcode2);
			if (product != null) { // Producto único encontrado por código de barra 2
				validBarcode = barcode2;
			}
		}

		if (product == null) {
			logger.error("Mach4: ProductInformationRequest - No se pudo determinar el producto"
					+ " con Barcode1 ni con Barcode2");
			return;
		}

		String abbreviatedDosageForm = null; // No usado
		String packageUnit = product.getUnidadDeMedida();

		ProductInformationResponse response = new ProductInformationResponse(
				request.getRequestLocationNumber(),
				product.getId().toString(),
				product.getDescripcion(),
				abbreviatedDosageForm,
				packageUnit,
				validBarcode,
				20, // Tiempo de abertura en segundos
				30, // Tiempo de abertura con detección
				-1, // Tamaño del envase: no definido
				-1  // Peso total del envase: no definido
		);

		sendDialogue(response);
	}

	/**
	 * Returns null when there are no matches and also when there are several. Ambiguous barcodes
	 * are never resolved to one product.
	 */
	private Producto findCachedProductByBarcode(String barcode) {
		List<Producto> products = findCachedProductListByBarcode(barcode);
		if (products == null || products.isEmpty()) {
			logger.error("Mach4: No se encontró en T&S un producto con el código de barras "
					+ barcode + ". Se rechaza la solicitud.");
			return null;
		}

		if (products.size() > 1) {
			logger.error("Mach4: Se encontraron " + products.size()
					+ " productos en T&S con el código de barras " + barcode
					+ ". No se puede resolver la ambigüedad automáticamente. "
					+ "Se rechaza la solicitud.");
			return null;
		}

		return products.get(0);
	}

	/**
	 * States 2 and 3 get an empty acknowledgement. States 0, 1, 4, 5 and 6 resolve the product and
	 * reply with its ID. State 7 gets no reply.
	 */
	private void handleDialogue(StockingInformationMedimat dialogue) {
		if (dialogue.isState2StartNewDelivery() || dialogue.isState3EndOfDelivery()) {
			logger.info("Mach4: Stocking state " + dialogue.getStateDescription()
					+ "! Replying i-dialogue...");
			// El resto del mensaje sale con valores por defecto
			sendDialogue(new StockingInformationPMS(dialogue.getOrderNumber(),
					dialogue.getRequestLocationNumber(), null, 0, null, 0, null));
		} else if (
				dialogue.isState0EntryOfGoods()
				|| dialogue.isState1InternalRearrangements()
				|| dialogue.isState4EntryWithMaintenanceOfBatchCoding()
				|| dialogue.isState5InternalRearrangementsWithMaintenance()
				|| dialogue.isState6ConfirmationPackageStored()) {
			Producto product = null;

			// Para los primeros mensajes el barcode traía el ID del producto... de ahí que se
			// solicite por ID, de no encontrarse entonces intento por código de barra

			/* Se hace con ifs independientes para dar un mensaje acotado en cada rechazo. */
			if (StringUtils.isNotBlank(dialogue.getBarcode1())) {
				String barcode = dialogue.getBarcode1().trim();
				try {
					product = coreManager.getItemValorManager().getProductoManager()
							.findById(Long.valueOf(barcode));
				} catch (NumberFormatException e) {
					// El código no era ID numérico, sigue por código de barra
				}

				if (product == null) {
					// No se pudo obtener el producto por id ==> intento por código de barra
					List<Producto> products = findCachedProductListByBarcode(barcode);

					if (products == null || products.isEmpty()) {
						reject(dialogue, "No se encontró en T&S un producto con el código "
								+ "de barras " + barcode);
						return;
					}

					if (products.size() > 1) {
						reject(dialogue, "Se encontraron " + products.size()
								+ " productos en T&S con el código de barras 1 " + barcode
								+ ". No se puede resolver la ambigüedad automáticamente.");
						return;
					}

					product = products.get(0); // Producto único encontrado por código de barra 1
				}
			} else if (StringUtils.isNotBlank(dialogue.getBarcode2())) {
				String barcode = dialogue.getBarcode2().trim();
				List<Producto> products = findCachedProductListByBarcode(barcode);

				if (products == null || products.isEmpty()) {
					reject(dialogue, "No se encontró en T&S un producto con el código "
							+ "de barras " + barcode);
					return;
				}

				if (products.size() > 1) {
					reject(dialogue, "Se encontraron " + products.size()
							+ " productos en T&S con el código de barras 2 " + barcode
							+ ". No se puede resolver la ambigüedad automáticamente.");
					return;
				}

				product = products.get(0); // Producto único encontrado por código de barra 2
			} else {
				// No se envió identificación de producto
				reject(dialogue, "Se recibió una solicitud sin identificación de producto.");
				return;
			}

			logger.info("Mach4: Stocking state " + dialogue.getStateDescription()
					+ " for article id " + product.getId()
					+ ", quantity " + dialogue.getQuantity() + "!");

			// State 6 with a delivery note number records the stock load and sends nothing.
			// Without a note number, the code falls through to the normal reply.
			if (dialogue.isState6ConfirmationPackageStored()) {
				// Estado 6 ==> confirmación ==> no hay respuesta
				logger.info(
						"Mach4: Stocking state " + dialogue.getStateDescription() + "! No reply required.");

				if (StringUtils.isNotBlank(dialogue.getDeliveryNoteNumber())) {
					Valor cargaRobot = obtenerCargaRobotAgregandoleProducto(
							dialogue.getDeliveryNoteNumber(), product);
					saveCargaRobot(cargaRobot, product);
					// TODO Cuando recibo el 3 (fin de la entrega con etiquetas NTH)
					//  actualizar el nro R.
					return;
				}
			}

			// TODO Atender ambigüedad por código de barras, ver comentarios sobre ProductInformationRequest
			// TODO Supuesta ambiguedad ==> responder NTH con motivo de rechazo
			// TODO Producto informacion request ==> responder con los datos NTH
			sendDialogue(new StockingInformationPMS(dialogue.getOrderNumber(),
					dialogue.getRequestLocationNumber(),
					product.getId().toString(),
					dialogue.getQuantity(),
					dialogue.getUseByDate(),
					0,      // TODO ¿Condición en depósito? ¿Qué significa?
					null    // Reject reason
			));
		} else if (dialogue.isState7ConfirmationPackageNotStored()) {
			// ignorar sin responder
			logger.error("Mach4: Stocking state " + dialogue.getStateDescription()
					+ "! No reply required.");
		}
	}

	/**
	 * A rejection sends no product code and reason code 1. It echoes the received quantity and
	 * use-by date.
	 */
	private void reject(StockingInformationMedimat dialogue, String message) {
		logger.error("Mach4: " + message + ". Se rechaza la solicitud.");
		StockingInformationPMS reject = new StockingInformationPMS(dialogue.getOrderNumber(),
				dialogue.getRequestLocationNumber(), null, dialogue.getQuantity(),
				dialogue.getUseByDate(), 1, // 1=Rechazo manual
				message);

		sendDialogue(reject);
	}

	private void handleDialogue(SystemStateResponse dialogue) {
		// Log: estado de conexión del PMS
		logger.info("Mach4: State " + dialogue.getStateDescription() + " "
				+ dialogue.getClearText());
	}

	/**
	 * The reply is never queued and is dropped if the session is not ready.
	 */
	private void handleDialogue(SystemStateRequest dialogue) {
		sendDialogue(new SystemStateResponse(dialogue.getRequestLocationNumber(), 0,
				"Touch and Sale"), false);
	}

	private void handleDialogue(StockCheckResponse dialogue) {
		synchronized (stockCheckLock) {
			if (stockCheckCallback == null) {
				logger.warn("Mach4: Se recibió una respuesta de Stock Check sin una solicitud "
						+ "pendiente. Se ignora.");
				return;
			}

			try {
				for (StockCheckResponse.StockItem item : dialogue.getItems()) {
					Producto product = resolveProductoStockCheck(item.getProductCode());
					if (product == null) {
						logger.error("Mach4: No se encontró en T&S un producto con código "
								+ item.getProductCode() + " en la respuesta de Stock Check. "
								+ "Se ignora el ítem.");
						continue;
					}

					ItemValor iv = new ItemValor();
					iv.setProducto(product);
					iv.setCantidad(BigDecimal.valueOf(item.getQuantity()));
					stockCheckAccumulator.add(iv);
				}

				// A page shorter than STOCK_CHECK_MAX_LINES is taken as the last one. For example,
				// 23 products arrive as pages of 10, 10 and 3, and the callback fires on the
				// third. With exactly 20 products, a third request returns 0 lines and then ends
				// the operation.
				if (dialogue.getLineNumber() < STOCK_CHECK_MAX_LINES) {
					// Última página: invocamos callback. Limpiamos estado antes del callback
					// para que el Core pueda pedir otro stock recursivamente sin reentrancy.
					IStockCallback callback = stockCheckCallback;
					stockCheckCallback = null;
					callback.stockReceived(new ArrayList<ItemValor>(stockCheckAccumulator));
					stockCheckAccumulator.clear();
					return;
				}

				// Página completa: pedir siguiente con cursor = productCode del último item.
				String lastProductCode = dialogue.getItems()
						.get(dialogue.getItems().size() - 1).getProductCode();

				// Detectar loop: el PMS no avanzó el cursor.
				if (lastProductCode.equals(stockCheckCursor)) {
					throw new IllegalStateException("Mach4: Stock Check no avanzó el cursor de "
							+ "paginación (productCode=" + lastProductCode + ").");
				}

				// Detectar exceso de páginas (posible loop creciente o contrato anómalo).
				stockCheckPageCount++;
				if (stockCheckPageCount > STOCK_CHECK_MAX_PAGES) {
					throw new IllegalStateException("Mach4: Stock Check superó el máximo de páginas "
							+ "permitido (" + STOCK_CHECK_MAX_PAGES + ").");
				}

				stockCheckCursor = lastProductCode;
				sendStockCheckRequest(lastProductCode);
			} catch (RuntimeException e) {
				// Cualquier excepción de procesamiento aborta la operación completa y descarta
				// lo acumulado, sin invocar al callback.
				logger.error("Mach4: Error al procesar la respuesta de Stock Check. "
						+ "Se aborta el import de inventario.", e);
				stockCheckCallback = null;
				stockCheckAccumulator.clear();
			}
		}
	}

	/**
	 * Resuelve el {@link Producto} correspondiente al productCode usado por el PMS en el Stock
	 * Check. Estrategia análoga a la usada en {@link #handleDialogue(StockingInformationMedimat)}
	 * y {@link #handleDialogue(ProductInformationRequest)} pero adaptada al string crudo del
	 * StockCheckResponse: primero se intenta parsear como ID de T&S, luego por código de barra.
	 *
	 * <p>NOTA: este método asume que el productCode del PMS coincide con el ID o con el código
	 * de barra del producto en T&S.
	 */
	private Producto resolveProductoStockCheck(String productCode) {
		// A code that is not numeric skips the ID lookup. Blank, unknown or ambiguous codes return
		// null, and the caller then skips that item.
		if (StringUtils.isBlank(productCode)) {
			return null;
		}
		String code = productCode.trim();

		Producto product = null;
		try {
			product = coreManager.getItemValorManager().getProductoManager()
					.findById(Long.valueOf(code));
		} catch (NumberFormatException e) {
			// El código no era ID numérico, sigue por código de barra
		}

		if (product != null) {
			return product;
		}

		return findCachedProductByBarcode(code);
	}

}
