package com.brinovik.ftpos.plugin.preparacion.wwks2;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixParser;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;
import com.brinovik.ftweb.wwks.model.AbstractWWKSDialogue;
import com.brinovik.ftweb.wwks.model.AbstractWWKSDialogueId;
import com.brinovik.ftweb.wwks.model.ArticleMessage;
import com.brinovik.ftweb.wwks.model.ArticleRequest;
import com.brinovik.ftweb.wwks.model.ArticleResponse;
import com.brinovik.ftweb.wwks.model.ArticleStockResponse;
import com.brinovik.ftweb.wwks.model.DetailsMessage;
import com.brinovik.ftweb.wwks.model.DetailsRequest;
import com.brinovik.ftweb.wwks.model.DetailsResponse;
import com.brinovik.ftweb.wwks.model.Handling;
import com.brinovik.ftweb.wwks.model.HelloRequest;
import com.brinovik.ftweb.wwks.model.HelloResponse;
import com.brinovik.ftweb.wwks.model.InputMessage;
import com.brinovik.ftweb.wwks.model.InputRequest;
import com.brinovik.ftweb.wwks.model.InputResponse;
import com.brinovik.ftweb.wwks.model.KeepAliveRequest;
import com.brinovik.ftweb.wwks.model.KeepAliveResponse;
import com.brinovik.ftweb.wwks.model.OutputCriteria;
import com.brinovik.ftweb.wwks.model.OutputMessage;
import com.brinovik.ftweb.wwks.model.OutputRequest;
import com.brinovik.ftweb.wwks.model.OutputResponse;
import com.brinovik.ftweb.wwks.model.PackMessage;
import com.brinovik.ftweb.wwks.model.PackRequest;
import com.brinovik.ftweb.wwks.model.PackResponse;
import com.brinovik.ftweb.wwks.model.StatusRequest;
import com.brinovik.ftweb.wwks.model.StatusResponse;
import com.brinovik.ftweb.wwks.model.StockInfoRequest;
import com.brinovik.ftweb.wwks.model.StockInfoResponse;
import com.brinovik.ftweb.wwks.model.Subscriber;
import com.brinovik.ftweb.wwks.model.WWKS;
import com.brinovik.ftweb.wwks.model.WWKSHelper;
import com.brinovik.util.Profiler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class RowaVmaxWWKS2Manager extends AbstractPreparacionManager {
	
	public static String THREAD_CLIENT_NAME = "Rowa Vmax client #";

	
	private Socket socket;
	private PrintWriter writer;
	private BufferedReader reader;
	private Thread clientThread;

	private boolean connected = false;
	private boolean sessionOpened = false;
	private boolean startDialogueSent = false;
	
	private String IP;
	private int PORT;
	private int DISPENSER_STATION;
	
	private final int CONNECTION_TIMEOUT_MS = 60000;
	private final int KEEP_ALIVE_INTERVAL_MS = 30000;
	
	private long lastSentMessageTime;
	private long lastReceivedMessageTime;

	private final Queue<AbstractWWKSDialogueId> pendingDialogues = new ConcurrentLinkedQueue<>();
	private final Map<String, InputRequest> inputRequests = new ConcurrentHashMap<>();
	private final ExpirableCache<String, Valor> cargaRobotByNumero = new ExpirableCache<>(600 * 1000L);

	private int messageNumber = 0;
	private final Map<String, FacturaElectronica> mapMsgId2FE = Collections.synchronizedMap(new HashMap<>());
	private final Map<String, IPreparacionManager.IStockCallback> mapMsgId2SC = Collections.synchronizedMap(new HashMap<>());
	private final StringBuilder readBuffer = new StringBuilder();

	private int threadNumber = 0;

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
		return TipoFormato.ROBOT_PREPARACION_ROWA_VMAX;
	}
	
	public void connect() {
		if (Aplicacion.isSpoolService()) {
			logger.warn("Se intentó iniciar la comunicación con el robot Rowa desde un motor de impresión. Se ignora la solicitud");
			return;
		}
		boolean puestoActualEsInterfaceRobot = Parametro.getManagerInstance().isPuestoActualInterfaceRobot();
		if (!puestoActualEsInterfaceRobot) {
			return;
		}
		boolean enabledRowa = existeReglaActiva() && !PreferencesManager.PreferenceKey.DISABLE_ROWA.existsInProperties();
		if (!enabledRowa) {
			return;
		}
		
		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
		if (evReglas.isEmpty()) {
			return;
		}
		if (evReglas.size() > 1) {
			logger.warn("No se puede conectar al robot debido a que existen múltiples Entes Validadores configurados");
		}
		ReglaPreparacion regla = evReglas.values().iterator().next().get(0);
		EnteValidador enteValidador = regla.getEnteValidador();
		if (enteValidador == null) {
			return;
		}
	
		coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(enteValidador), coreManager.getNodoManager().getNodoSesion());
		NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
		try {
			URL url = new URL(nxeValidadora.getUrl());
			init(url.getHost(), url.getPort(), Integer.valueOf(nxeValidadora.getCodigo()));
			startCommunication();
		} catch (Exception e) {
			logger.error("No se pudo extraer IP, Puerto y el número de robot del Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre(), e);
		}				
	}
	
	public void init(String ip, int port, int dispenserStation) {
		IP = ip;
		PORT = port;
		DISPENSER_STATION = dispenserStation;
		logger.info("Datos para conexión al Robot Rowa: IP: " + IP + ", Puerto: " + PORT + ", Nro Robot: " + DISPENSER_STATION);
	}


	@Override
	public void emitirPreparacion(List<FacturaElectronica> registrosPendientes, List<Producto> productosYaProcesados) {
		if (registrosPendientes == null || registrosPendientes.isEmpty()) {
			return;
		}

		logger.info("Emitiendo Preparación");
		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
		
		for (FacturaElectronica facturaElectronica : registrosPendientes) {
			Map<ReglaPreparacion, Operacion> operacionReglaGanadora = obtenerItemsContrato(facturaElectronica, productosYaProcesados, null, evReglas);
			
			try {
				if (operacionReglaGanadora.isEmpty()) {
					actualizarEstadoEvento(facturaElectronica, "N", false, "Ningún ítem está abarcado por las reglas. No hay nada para informar.");
				} else {
					actualizarEstadoEvento(facturaElectronica, "E", false, null);
				}
			} catch (ValidationException e) {
				e.printStackTrace();
				logger.error(e);
			}
			
			for (Map.Entry<ReglaPreparacion, Operacion> entry : operacionReglaGanadora.entrySet()) {
				ReglaPreparacion regla = entry.getKey();
				logger.info("Informando a robot Rowa Vmax. Contrato: " + regla.getContrato().getNombre());
				
				try {
					if (!init(regla)) {
						continue;
					}
				} catch (Exception e) {
					logger.error("No se pudo extraer IP, Puerto y el número de robot del Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre(), e);
					try {
						actualizarEstadoEvento(facturaElectronica, "R", false, ExceptionUtils.getFullStackTrace(e));
						continue;
					} catch (ValidationException ve) {
						ve.printStackTrace();
						logger.error(ve);
						continue;
					}
				}
				
				Operacion operacion = entry.getValue();
				if (!isReadyToDialogues()) {
					startCommunication();
				}
				
				solicitarDespacho(operacion, facturaElectronica);
			}
		}
	}
	
	private boolean init(ReglaPreparacion regla) throws MalformedURLException {
		EnteValidador enteValidador = regla.getEnteValidador();
		if (enteValidador == null) {
			logger.error("No se configuró un Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre());
			return false;
		}
		
		coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(enteValidador), coreManager.getNodoManager().getNodoSesion());
		NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
		URL url = new URL(nxeValidadora.getUrl());
		
		// Only for local debugging against a robot simulator
		final boolean usarSimulador = false;
		if (EclipseUtil.isDebug() && usarSimulador) {
			url = new URL("http://192.168.250.129:6050");
		}
		
		init(url.getHost(), url.getPort(), Integer.valueOf(nxeValidadora.getCodigo()));
		return true;
	}

	protected void solicitarEstado() {
		StatusRequest stReq = new StatusRequest();
		stReq.includeDetails = true;
		sendDialogue(stReq, false);
		this.lastSentMessageTime = System.currentTimeMillis();
	}
	
	protected void solicitarDespacho(Operacion operacion, FacturaElectronica facturaElectronica) {
		Valor comprobante = operacion.getComprobante();
		Set<? extends ItemValor> itemsValor = comprobante.getItemsValor();
		
		OutputRequest request = new OutputRequest();
		DetailsRequest details = new DetailsRequest();
		request.details = details;
		details.outputDestination = obtenerSalida(operacion.getPuestoVenta().getCodigo(), comprobante.isEnvioDomicilio());
		
		int unidadesPedido = 0;
		
		ArrayList<OutputCriteria> critList = new ArrayList<>();
		request.criteria = critList;

		for (ItemValor iv : itemsValor) {
			OutputCriteria crit = new OutputCriteria();
			crit.quantity = iv.getCantidad().intValue();
			crit.articleId = iv.getProducto().getId().toString();
			
			critList.add(crit);
			
			unidadesPedido += iv.getCantidad().intValue();
		}
		
		details.priority = "Normal";
		Integer parametroMinUnidadesPedidoBajaPrioridad = Parametro.getManagerInstance().getRobotMinUnidadesPedidoBajaPrioridad();
		if (parametroMinUnidadesPedidoBajaPrioridad != null && unidadesPedido > parametroMinUnidadesPedidoBajaPrioridad) {
			details.priority = "Low";
		}
		
		numerar(request);
		mapMsgId2FE.put(request.getId(), facturaElectronica);
		sendDialogue(request, true);
	}
	
	private void sendDialogue(AbstractWWKSDialogueId dialogue) {
		sendDialogueId(dialogue, true);
	}
	
	private void sendDialogue(AbstractWWKSDialogue dialogue, boolean enqueueIfNotReady) {
		numerar(dialogue);
		sendDialogueId(dialogue, enqueueIfNotReady);
	}

	/** Gives a dialogue that has no id yet the next message number, this sale point as source and the robot as destination. */
	private void numerar(AbstractWWKSDialogue dialogue) {
		if (dialogue.getId() == null) {
			dialogue.setId(Integer.toString(++messageNumber));
			dialogue.setSource(Integer.parseInt(localSession.getPuestoVenta().getCodigo()));
			dialogue.setDestination(DISPENSER_STATION);
		}
	}
	
	private void sendDialogueId(AbstractWWKSDialogueId dialogue, boolean enqueueIfNotReady) {
		if (isReadyToDialogues()) {
			WWKS wwks = new WWKS(dialogue);
			logger.debug(getNombreRobot() + ": Sent " + wwks);
			if (!sendMessage(WWKSHelper.parseToString(wwks))) {
				pendingDialogues.add(dialogue);
				startCommunication();
			}
		} else if (enqueueIfNotReady) {
			logger.debug(getNombreRobot() + ": Is Not ready to send messages. Message queued " + dialogue);
			pendingDialogues.add(dialogue);
			startCommunication();
		}
	}

	private Socket getSocket() {
		try {
			if (socket != null) {
				return socket;
			}
			logger.debug(getNombreRobot() + ": Connecting to IP " + IP + ", Port " + PORT);
			socket = new Socket(IP, PORT);
			connected = true;
			logger.info("Connected to Rowa Vmax! IP: " + IP + ", PORT: " + PORT);
			return socket;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error trying to connect to Rowa Vmax! IP: " + IP + ", PORT: " + PORT, e);
			return null;
		}
	}

	protected BufferedReader getReader() {
		if (reader != null) {
			return reader;
		}
		startCommunication();
		return reader;
	}
	
	private PrintWriter getWriter() {
		if (writer != null) {
			return writer;
		}
		startCommunication();
		return writer;
	}

	private void startCommunication() {
		logger.debug(getNombreRobot() + ": Starting communication");
		try {
			if (isReadyToDialogues()) {
				logger.debug(getNombreRobot() + ": Ready to send messages, ignoring start.");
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
			receiveMessages();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			finalizeConnection();
		}
	}
	
	private boolean openSession() {
		logger.debug(getNombreRobot() + ": Opening session");
		String puestoVenta = localSession.getPuestoVenta().getNombre();
		String clientName = "Touch and Sale - " + puestoVenta;
		HelloRequest helloReq = new HelloRequest();
		helloReq.setId(Integer.toString(++messageNumber));
		Subscriber subscriber = new Subscriber();
		helloReq.subscriber = subscriber;
		subscriber.id = 1;
		subscriber.manufacturer = "Acme Software S.A.";
		subscriber.productInfo = clientName;
		subscriber.type = "IMS";
		subscriber.versionInfo = Aplicacion.getBranch() + " " + RCPUtils.getVentasVersion();
		subscriber.setCapabilities(new String[]{"KeepAlive", "Status", "Input", "Output", "StockInfo"});
		
		logger.debug("Message sent to Rowa Vmax: " + helloReq);
		WWKS wwks = new WWKS(helloReq);
		return sendMessage(WWKSHelper.parseToString(wwks));
	}

	/**
	 * Reads the available characters and extracts each complete &lt;WWKS&gt;...&lt;/WWKS&gt; message,
	 * discarding any fragment outside of a message.
	 */
	protected void readServer() {
		try {
			BufferedReader reader = getReader();
			if (reader == null) {
				return;
			}
			
			StringBuilder buffer = readBuffer;
			boolean insideMessage = false;
			
			while (reader.ready() && !Thread.currentThread().isInterrupted() && Thread.currentThread().getName().endsWith(getThreadName())) {
				int ch = reader.read();
				if (ch == -1) {
					if (buffer.length() > 0) {
						logger.warn("Discarding invalid fragment: " + buffer.toString());
						buffer.setLength(0);
					}
					return;
				}
				char read = (char) ch;
				buffer.append(read);
				
				if (!insideMessage && buffer.indexOf("<WWKS") != -1) {
					int startIndex = buffer.indexOf("<WWKS");
					if (startIndex > 0) {
						String invalidFragment = buffer.substring(0, startIndex);
						if (!invalidFragment.trim().isEmpty()) {
							logger.warn("Discarding invalid fragment before message: " + invalidFragment);
						}
					}
					buffer.delete(0, startIndex);
					insideMessage = true;
				}
				
				if (insideMessage && buffer.indexOf("</WWKS>") != -1) {
					int endIndex = buffer.indexOf("</WWKS>") + "</WWKS>".length();
					String completeMessage = buffer.substring(0, endIndex);
					
					buffer.delete(0, endIndex);
					insideMessage = false;
					
					logger.debug("Message received from Rowa Vmax <- " + completeMessage.replaceAll("\u0000", "CHR(0)"));
					handleWWKS(WWKSHelper.nuevoMensaje(completeMessage));
					this.lastReceivedMessageTime = System.currentTimeMillis();
				}
				
				if (!insideMessage && buffer.indexOf("<WWKS") == -1 && buffer.length() > 100) {
					logger.warn("Discarding invalid fragment: " + buffer.toString());
					buffer.setLength(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error while reading ROWA messages", e);
			finalizeConnection();
		}

	}

	protected String getThreadName() {
		return THREAD_CLIENT_NAME + Integer.toString(threadNumber);
	}

	private void receiveMessages() {
		if (clientThread != null) {
			clientThread.interrupt();
		}

		clientThread = new Thread(() -> {
			try {
				while (connected && !Thread.currentThread().isInterrupted() && Thread.currentThread().getName().endsWith(getThreadName())) {
					if (isReadyToDialogues()) {
						if (System.currentTimeMillis() - lastReceivedMessageTime > CONNECTION_TIMEOUT_MS) {
							finalizeConnection();
							startCommunication();
						} else if (System.currentTimeMillis() - lastReceivedMessageTime > KEEP_ALIVE_INTERVAL_MS) {
							solicitarEstado();
						}
					}
					readServer();
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
			}
		}, THREAD_CLIENT_NAME + ++threadNumber);
		logger.debug("New thread started: " + THREAD_CLIENT_NAME + threadNumber);
		clientThread.start();
	}

	protected boolean sendMessage(String message) {
		try {
			logger.debug("Message sent to Rowa Vmax -> " + message.replaceAll("\u0000", "CHR(0)"));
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

	private void finalizeConnection() {
		if (clientThread != null) {
			clientThread.interrupt();
		}

		connected = false;
		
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
		readBuffer.setLength(0);
		clientThread = null;
		sessionOpened = false;
		startDialogueSent = false;
		
		logger.info("Rowa Vmax client finalized!");
	}

	protected void handleWWKS(final WWKS msg) {
		logger.debug(getNombreRobot() + ": Message received: " + msg);
		if (msg.getDialogue() instanceof HelloResponse) {
			handleDialogue(msg.helloResponse);
		} else {
			handleAbstractWWKS(msg.getDialogue());
		}
	}

	private void handleAbstractWWKS(AbstractWWKSDialogueId dialogue) {
		if (dialogue == null) {
			logger.warn("No msg received!");
			return;
		}
		
		if (!sessionOpened) {
			logger.error(getNombreRobot() + ": Session not opened");
			return;
		}
		
		String task = Profiler.start("Recepción y procesamiento de mensaje desde Robot");
		logger.info(getNombreRobot() + ": Received " + dialogue.getClass().getSimpleName());
		
		if (dialogue instanceof HelloResponse) {
			handleDialogue((HelloResponse) dialogue);
		} 
		else if (dialogue instanceof KeepAliveRequest) {
			handleDialogue((KeepAliveRequest) dialogue);
		}

		else if (dialogue instanceof StatusResponse) {
			handleDialogue((StatusResponse) dialogue);
		} else if (dialogue instanceof InputRequest) {
			handleDialogue((InputRequest) dialogue);
		} else if (dialogue instanceof InputMessage) {
			handleDialogue((InputMessage) dialogue);
		} else if (dialogue instanceof OutputMessage) {
			handleDialogue((OutputMessage) dialogue);
		} else if (dialogue instanceof OutputResponse) {
			handleDialogue((OutputResponse) dialogue);
		} else if (dialogue instanceof StockInfoResponse) {
			handleDialogue((StockInfoResponse) dialogue);
		}
		
		long time = Profiler.endLog(task);
		logger.info(armarLogMidiendoTiempos("recepción y procesamiento de mensaje desde Robot", time));
	}
	
	protected void handleDialogue(HelloResponse dialogue) {
		startDialogueSent = true;
		logger.info(getNombreRobot() + ": Capabilities supported by Rowa Vmax: " + dialogue.subscriber.getCapabilityNames());
		sessionOpened = true;
		logger.info(getNombreRobot() + ": Session opened successfully!");
		
		sendPendingDialogues();
	}

	private void sendPendingDialogues() {
		while (!pendingDialogues.isEmpty() && isReadyToDialogues()) {
			sendDialogue(pendingDialogues.remove());
		}
	}

	private void handleDialogue(OutputResponse dialogue) {
		DetailsResponse details = dialogue.details;
		String message = getNombreRobot() + ": Message Id: " + dialogue.getId() + ", status: " + details.status;
		if (details.isStatusQueued()) {
			logger.info(message);
		} else {
			logger.warn(message);
		}

		for (OutputCriteria crit : dialogue.criteria) {
			logger.debug("Article id: " + crit.articleId + ", dispensed quantity: " + crit.quantity);
		}
		
		FacturaElectronica facturaElectronica = mapMsgId2FE.get(dialogue.getId());
		if (facturaElectronica == null) {
			return;
		}
		
		String estado = null;
		String mensajeRespuesta = dialogue.toString();
		
		if (details.isStatusQueued()) {
			estado = "E";
		} else if (details.isStatusRejected()) {
			estado = "R";
		}
		
		try {
			if (estado != null) {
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
	
	private void handleDialogue(OutputMessage dialogue) {
		DetailsMessage details = dialogue.details;
		String message = getNombreRobot() + ": Message Id: " + dialogue.getId() + ", status: " + details.status;
		if (details.isStatusCompleted()) {
			logger.info(message);
		} else {
			logger.warn(message);
		}
		
		FacturaElectronica facturaElectronica = mapMsgId2FE.get(dialogue.getId());
		if (facturaElectronica == null) {
			return;
		}
		
		String estado = null;
		String mensajeRespuesta = dialogue.toString();

		if (details.isStatusCompleted()) {
			estado = "I";
		} else if (details.isStatusIncomplete() || details.isStatusAborted()) {
			estado = "R";
		}
		
		try {
			if (estado != null) {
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

	private void handleDialogue(InputRequest request) {
		inputRequests.put(request.getId(), request);
		
		InputResponse response = new InputResponse();

		fillResponse(request, response);

		response.articles = new ArrayList<>(request.articles.size());
		for (ArticleRequest artReq : request.articles) {
			ArticleResponse artRes = new ArticleResponse();
			artRes.packs = new ArrayList<>(artReq.packs.size());
			response.articles.add(artRes);

			for (PackRequest packReq : artReq.packs) {
				PackResponse packRes = new PackResponse();
				artRes.packs.add(packRes);

				packRes.index = packReq.index;
				packRes.deliveryNumber = packReq.deliveryNumber;
				packRes.batchNumber = packReq.batchNumber;
				packRes.expiryDate = packReq.expiryDate;
				packRes.externalId = packReq.externalId;
				packRes.stockLocationId = packReq.stockLocationId;
				packRes.machineLocation = packReq.machineLocation;

				Handling resHandling = new Handling();
				packRes.handling = resHandling;

				if (StringUtils.isNotBlank(packReq.scanCode)) {
					String ean = extractEan(packReq.scanCode);
					List<Producto> products = findCachedProductListByBarcode(ean);
					if (products != null && !products.isEmpty()) {
						if (products.size() > 1) {
							resHandling.text = "Se encontraron " + products.size() + " productos en TyS con el codigo de barras " + ean + ". No se puede resolver la ambiguedad automaticamente.";
							logger.error(getNombreRobot() + ": " + resHandling.text);
							resHandling.input = "Rejected";
							continue;
						}
						Producto product = products.get(0);
						if (!productoConfiguradoParaRobot(product)) {
							resHandling.text = "El producto " + utf8ToAscii(product.getDescripcion()) + " no esta configurado para ser ingresado al robot.";
							logger.error(getNombreRobot() + ": " + resHandling.text);
							resHandling.input = "Rejected";
							continue;
						}
						artRes.id = product.getId().toString();
						artRes.name = utf8ToAscii(product.getDescripcion());
						resHandling.text = "Ingreso permitido.";
						resHandling.input = "Allowed";
					} else {
						resHandling.text = "No se encontro en TyS un producto con el codigo de barras " + ean + ".";
						logger.error(getNombreRobot() + ": " + resHandling.text);
						resHandling.input = "Rejected";
						continue;
					}
				} else {
					resHandling.text = "No ScanCode";
					logger.error(getNombreRobot() + ": " + resHandling.text);
					resHandling.input = "Rejected";
				}
			}
		}
		
		sendDialogue(response, true);
	}

	private String extractEan(String scanCode) {
		String result = scanCode.trim();
		
		try {
			DatamatrixParser parser = new DatamatrixParser();
			DatosTrazabilidad data = parser.parseDataMatrix(result);
			
			if (data != null) {
				result = data.gtin;
			}
	
		} catch (Exception e) {
			logger.error("Error al intentar parsear un Datamatrix GS1: " + scanCode, e);
		}
		
		return result;
	}
	
	private void handleDialogue(InputMessage  message) {
		boolean isNewDelivery = getIsNewDeliveryFromRequest(message);
		
		for (ArticleMessage art : message.articles) {
			for (PackMessage pack : art.packs) {
				String logMsg = "Article id " + art.id + ", Name " + art.name + ", Pack Id " + pack.id + ", State " + pack.state + ", Input " + pack.handling.input + (StringUtils.isNotBlank(pack.handling.text) ? ": " + pack.handling.text : "");
				if (!"Completed".equals(pack.handling.input)) {
					logger.error(logMsg);
					continue;
				} 
				logger.info(logMsg);
				
				String nroCarga = pack.deliveryNumber;
				
				if ("Ruecklaeufer".equals(nroCarga)) {
					logger.warn("El valor \"" + nroCarga + "\" se toma como reingreso, por lo tanto no genera Carga.");
					isNewDelivery = false;
				}
				
				if (!isNewDelivery) {
					continue;
				}
				
				String ean = StringUtils.isNotBlank(pack.scanCode) ? extractEan(pack.scanCode) : null;
                List<Producto> products = findCachedProductListByBarcode(ean);
                Producto producto = (products == null || products.isEmpty()) ? null : products.get(0);
				
				if (producto != null && !StringUtils.isBlank(nroCarga)) {
					saveCargaMercaderiaAgregandoleProducto(nroCarga, producto);
				}
			}
		}
	}
	
	private boolean getIsNewDeliveryFromRequest(InputMessage message) {
		boolean isNewDelivery = true;
		InputRequest request = inputRequests.remove(message.getId());
		if (request != null) {
			isNewDelivery = request.isNewDelivery;
			logger.info("Tomando el valor IsNewDelivery " + isNewDelivery + " del mensaje InputRequest id " + request.getId());
		} else {
			logger.warn("Se recibió un InputMessage id " + message.getId() + " sin haber recibido antes su correspondiente InputRequest. O se recibió 2 o más veces.");
		}
		logMissingInputMessages();
		return isNewDelivery;
	}

	private void logMissingInputMessages() {
		if (inputRequests.isEmpty()) {
			return;
		}
		String listIds = inputRequests.values().stream()
			.map(AbstractWWKSDialogueId::getId)
			.collect(Collectors.joining(","));
		String message = String.format("Hay %d mensajes InputRequest de los que nunca se recibió respuesta InputMessage. ids: %s", inputRequests.size(), listIds);
		logger.warn(message);
	}
	
	private void saveCargaMercaderiaAgregandoleProducto(String nroCarga, Producto producto) {
		try {
			saveCargaRobotAgregandoleProductoUsandoCache(nroCarga, producto);
		} catch (Exception ex) {
			Exception e = ex;
			if (ConcurrencyException.isConcurrencyException(e)) {
				logger.error("Se intentó grabar un valor CARGA DE ROBOT " + nroCarga + " desactualizado. Se reintentará una vez más levántandolo de la BD nuevamente.", e);
				cargaRobotByNumero.remove(nroCarga);
				try {
					saveCargaRobotAgregandoleProductoUsandoCache(nroCarga, producto);
					e = null;
				} catch (Exception exInternal) {
					e = exInternal;
				}
			}
			if (e != null) {
				logger.error("Error al grabar el ingreso de mercadería en la CARGA DE ROBOT " + nroCarga + ", producto " + producto.getNombre() + ".", e);
			}
		}
	}
	
	public void saveCargaRobotAgregandoleProductoUsandoCache(String nroCargaRobot, Producto producto) throws ValidationException {
		Valor cargaRobot = cargaRobotByNumero.get(nroCargaRobot);
		if (cargaRobot == null) {
			cargaRobot = buscarOCrearCargaRobot(nroCargaRobot);
			cargaRobotByNumero.put(nroCargaRobot, cargaRobot);
		}
	
		agregarProductoACargaRobot(cargaRobot, producto);
	
		coreManager.getValorManager().save(cargaRobot, true, false, true);
	}

	private void handleDialogue(KeepAliveRequest request) {
		KeepAliveResponse response = new KeepAliveResponse();
		fillResponse(request, response);
		sendDialogue(response);
	}
	
	private void fillResponse(AbstractWWKSDialogue request, AbstractWWKSDialogue response) {
		response.setId(request.getId());
		response.setSource(request.getDestination());
		response.setDestination(request.getSource());
	}
	
	private void handleDialogue(StatusResponse dialogue) {
		String message = getNombreRobot() + ": State " + dialogue.state + (StringUtils.isNotBlank(dialogue.stateText) ? " " + dialogue.stateText : "");
		if (dialogue.isStateReady()) {
			logger.info(message);
		} else {
			logger.error(message);
		}
	}
	
	public void pedirStockTotal(IPreparacionManager.IStockCallback callback) {
		if (StringUtils.isBlank(IP)) {
			logger.warn("Robot Rowa no inicializado. Obteniendo reglas de preparación.");
			Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
			boolean initOk = false; 
			for (List<ReglaPreparacion> list : evReglas.values()) {
				ReglaPreparacion regla = list.get(0);
				try {
					if (!init(regla)) {
						continue;
					}
					initOk = true;
				} catch (Exception e) {
					logger.error("No se pudo extraer IP, Puerto y el número de robot del Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre(), e);
				}
			}
			if (!initOk) {
				logger.warn(getNombreRobot() + ": No se pudo inicializar el robot");
				return;
			}
		}
		StockInfoRequest req = new StockInfoRequest();
		req.setIncludePacks(false);
		req.setIncludeArticleDetails(false);
		numerar(req);
		mapMsgId2SC.put(req.getId(), callback);
		sendDialogue(req, true);
		
	}

	private void handleDialogue(StockInfoResponse response) {
		IPreparacionManager.IStockCallback callback = mapMsgId2SC.remove(response.getId());
		if (callback == null) {
			logger.error("Se recibió una respuesta de Stock con id desconocido: " + response.getId());
			return;
		}
		
		if (response.articles == null || response.articles.isEmpty()) {
			logger.warn("Respuesta de Stock vacía, sin artículos.");
			return;
		}
		
		List<ItemValor> stocks = new ArrayList<>(response.articles.size());
		
		for (ArticleStockResponse artRes : response.articles) {
			Long idProducto = Long.valueOf(artRes.id);
			
			Producto producto = coreManager.getItemValorManager().getProductoManager().findById(idProducto);
			
			if (producto == null) {
				logger.error("¡No se encontró un producto con id " + idProducto + "! Ignorando artículo.");
				continue;
			}
			
			ItemValor iv = new ItemValor();
			iv.setProducto(producto);
			iv.setCantidad(BigDecimal.valueOf(artRes.quantity.intValue()));
			stocks.add(iv);
		}

		if (stocks != null && !stocks.isEmpty()) {
			callback.stockReceived(stocks);
		}
	}
	
	// Simulates a stock response with fixed articles, for manual testing
	@SuppressWarnings("unused")
	private void testStockInfoResponse(StockInfoRequest req) {
		StockInfoResponse res = new StockInfoResponse();
		res.setId(req.getId());
		res.setSource(req.getDestination());
		res.setDestination(req.getSource());
		
		ArrayList<ArticleStockResponse> articles = new ArrayList<>();
		res.articles = articles;
		articles.add(createTestArticle("975212", "HANNAH TINT CR GEL I/BR T10", 2));
		articles.add(createTestArticle("925875", "FOLEY.RUSCH SON 2V   IMP  N16", 3));
		articles.add(createTestArticle("925881", "REXONA ANTI SOFT CLIN FX 48GR", 4));
		articles.add(createTestArticle("925893", "KABIAN  75 MG CAPS X 30", 5));
		
		handleDialogue(res);
	}
	
	private ArticleStockResponse createTestArticle(String id, String name, Integer quantity) {
		ArticleStockResponse article = new ArticleStockResponse();
		article.id = id;
		article.name = name;
		article.quantity = quantity;
		return article;
	}

	private String utf8ToAscii(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

}
