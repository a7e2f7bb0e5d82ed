package com.brinovik.ftpos.plugin.preparacion.mach4;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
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
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class Mach4Manager extends AbstractPreparacionManager {

    public static String THREAD_CLIENT_NAME = "Mach4 client #";
    private Socket socket;
    private PrintWriter writer;
    private BufferedReader reader;
    private Thread clientThread;
    private volatile boolean connected = false;
    private volatile boolean sessionOpened = false;
    private volatile boolean startDialogueSent = false;
    private StringBuffer sbMessage = new StringBuffer();
    private boolean frameStarted = false;
    private String IP;
    private int PORT;
    private int DISPENSER_STATION;
    private final int CONNECTION_TIMEOUT_MS = 60000; // 60 segundos
    private final int KEEP_ALIVE_INTERVAL_MS = 30000; // 30 segundos
    private long lastReceivedMessageTime;
    private long lastStatusSendTime;    
    private final Queue<AbstractDialogue> pendingDialogues = new ConcurrentLinkedQueue<AbstractDialogue>();
    private final int messageNumber = 0;
    private int orderNumber = 0;
    private final Map<Integer, FacturaElectronica> mapOrderNumber2FE = new ConcurrentHashMap<Integer, FacturaElectronica>();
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
	
	@Override
	public void connect() {
		if ( Aplicacion.isSpoolService() ) {
            logger.warn("Se intentó iniciar la comunicación con el robot Mach4 desde un motor de impresión. Se ignora la solicitud");
            return;
        }

		boolean puestoActualEsInterfaceRobot = Parametro.getManagerInstance().isPuestoActualInterfaceRobot();
		if (!puestoActualEsInterfaceRobot)
			return;
		
		boolean enabledMach4 = existeReglaActiva()
				&& !System.getProperties().containsKey("disableMach4");

		if (!enabledMach4)
			return;

		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();
		if (evReglas.isEmpty())
			return;
		
		if (evReglas.size() > 1)
			logger.warn("No se puede conectar al robot debido a que existen múltiples Entes Validadores configurados");
		
		ReglaPreparacion regla = evReglas.values().iterator().next().get(0);			
		EnteValidador enteValidador = regla.getEnteValidador();
		if (enteValidador == null)
			return;

		coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(enteValidador), coreManager.getNodoManager().getNodoSesion());
		NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
		URL url;
		try {
			url = new URL(nxeValidadora.getUrl());
		
		  init(
			  url.getHost(),
			  url.getPort(),
			  Integer.valueOf(nxeValidadora.getCodigo())
		  );

		  startCommunication();
		  
		} 
		catch (Exception e) {
			logger.error("No se pudo extraer IP, Puerto y el número de robot del Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre(),e);
		}
	}
    
    public void init(String ip, int port, int dispenserStation){
    	IP = ip;
    	PORT = port;
    	if (dispenserStation == 0) {
    		// compatibilidad
    		dispenserStation = 1;
    	}
    	DISPENSER_STATION = dispenserStation;
    	logger.info("Datos para conexión al Robot Mach4: IP: " + IP + ", Puerto: "+ PORT +", Nro Robot: " + DISPENSER_STATION);
    }    
    
	@Override
	public void emitirPreparacion(List<FacturaElectronica> registrosPendientes, List<Producto> productosYaProcesados) {
		
    	if (registrosPendientes == null || registrosPendientes.isEmpty())
    		return;

    	logger.info("Emitiendo Preparación");

		Map<Object, List<ReglaPreparacion>> evReglas = obtenerReglasOrdenPrioridadPorEnteValidador();

    	for (FacturaElectronica facturaElectronica : registrosPendientes) {

			Map<ReglaPreparacion, Operacion> operacionReglaGanadora = obtenerItemsContrato(facturaElectronica, productosYaProcesados, null, evReglas);
    		
            try{
            	if (operacionReglaGanadora.isEmpty())
            		actualizarEstadoEvento(facturaElectronica, "N", false, "Ningún producto aplica a las reglas de preparación de robot. No hay nada para dispensar.");
            	else
            		actualizarEstadoEvento(facturaElectronica, "E", false, null);
            	
            } catch (ValidationException e) {
            	e.printStackTrace();
            	logger.error(e);
            }    		

    		for (Map.Entry<ReglaPreparacion, Operacion> entry : operacionReglaGanadora.entrySet()) {
				ReglaPreparacion regla = entry.getKey();	
	        	logger.info("Informando a robot Mach4. Contrato: " + regla.getContrato().getNombre());
				
				EnteValidador enteValidador = regla.getEnteValidador();
				if (enteValidador == null) {
		            logger.error("No se configuró un Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre());
					continue;
				}
				
				coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(enteValidador), coreManager.getNodoManager().getNodoSesion());
				NodoPorEntidad nxeValidadora = enteValidador.getNodoPorEntidad();
				URL url;
				try {
					url = new URL(nxeValidadora.getUrl());
				
				  init(
					  url.getHost(),
					  url.getPort(),
					  Integer.valueOf(nxeValidadora.getCodigo())
				  );
				} catch (Exception e) {
		            logger.error("No se pudo extraer IP, Puerto y el número de robot del Ente Validador. Regla prioridad " + regla.getPrioridad() + ", Contrato " + regla.getContrato().getNombre(),e);
					continue;
				}
			
				
				Operacion operacion = entry.getValue();
				
				if (!isReadyToDialogues())
					startCommunication();
				
				solicitarDespacho(operacion, facturaElectronica);
    		}
    	}
    	
	}
    

	protected void solicitarEstado() {
    	sendDialogue(new SystemStateRequest(DISPENSER_STATION), false);
    	lastStatusSendTime = System.currentTimeMillis();
	}

	protected void solicitarDespacho(Operacion operacion, FacturaElectronica facturaElectronica) {
		
		Valor comprobante = operacion.getComprobante();
		Set<? extends ItemValor> itemsValor = comprobante.getItemsValor();
		
		List<DispenseRequest> requests = new ArrayList<DispenseRequest>();

		orderNumber++;
		mapOrderNumber2FE.put(orderNumber, facturaElectronica);
		
		String codigoPuesto = operacion.getPuestoVenta().getCodigo();
		int deliveryPort = obtenerSalida(codigoPuesto, comprobante.isEnvioDomicilio());
		DispenseRequest dispenseReq = new DispenseRequest(orderNumber, DISPENSER_STATION, deliveryPort, 3);
		requests.add(dispenseReq);
		
		for (ItemValor iv : itemsValor) {
			DispenseRequest.Article a = new DispenseRequest.Article(iv.getProducto().getId().toString(), iv.getCantidad().intValue());
			// dispense request may contain not more than 10 articles
			if (dispenseReq.getNumberOfArticles() == 10) {
				dispenseReq = new DispenseRequest(++orderNumber, DISPENSER_STATION, deliveryPort, 3);
				mapOrderNumber2FE.put(orderNumber, facturaElectronica);
				requests.add(dispenseReq);
			}
			dispenseReq.addArticle(a);
		}

		for (DispenseRequest req : requests) {
			sendDialogue(req);
		}
	}
    
	private void sendDialogue(final AbstractDialogue dialogue) {
		sendDialogue(dialogue, true);
	}
	
	private void sendDialogue(final AbstractDialogue dialogue, boolean enqueueIfNotReady) {
		if (isReadyToDialogues()) {
			final Frame frame = new Frame(dialogue);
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
    
    /**
     * Returns null if can't connect
     */
    private Socket getSocket() {
    	try {
	        if (socket != null)
	            return socket;
	        logger.debug("Mach4: Connecting to IP " + IP + ", Port " + PORT);
			socket = new Socket(IP, PORT);
			connected = true;
			logger.info("Connected to Mach4! IP: " + IP + ", PORT: " + PORT);
			return socket;
    	} catch (Exception e) {
    		e.printStackTrace();
    		logger.error("Error trying to connect to Mach4", e);
    		return null;
    	}
    }
    
    private BufferedReader getReader() {
        if (reader != null)
            return reader;
        startCommunication();
        return reader;
    }

    private PrintWriter getWriter() {
        if (writer != null)
            return writer;
        startCommunication();
        return writer;
    }
    
    /**
     * Connects to server using Socket, initializes reader/writer, 
     * and launches streaming service
     */
    private void startCommunication() {
        logger.debug("Mach4: Starting communication");
        
        try {
			if (isReadyToDialogues()) {
				logger.debug("Mach4: Ready to send messages, ignoring start.");
				return;
			}

            if (reader == null) {
				Socket socket = getSocket();
				if (socket == null)
					return;
				
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				writer = new PrintWriter(socket.getOutputStream(), true);
			}
            
            if (!sessionOpened)
	            openSession();

	        if (clientThread == null)
	        	receiveMessages();

        } catch (Exception e) {
        	e.printStackTrace();
		logger.error(e);
        	finalizeConnection();
        }
    }

    /**
     * Abre la sesión con el robot.
     * @return true si el mensaje de inicio se pudo enviar
     */
    private boolean openSession() {
        logger.debug("Mach4: Opening session");
        return sendStartRecovery();
    }
    
    /**
     * Se manda mensaje de inicio de transmisión (StartRecoveryRequest) al robot.
     * @return true si el mensaje se pudo enviar
     */
    private boolean sendStartRecovery() {
        StartRecoveryRequest srDialogue = new StartRecoveryRequest(DISPENSER_STATION, AbstractDialogue.supportedDialogues());
        Frame frameRequest = new Frame(srDialogue); 
        logger.debug("Mach4: message sent: " + frameRequest);
        return sendMessage(frameRequest.serialize());
    }
    
    
    /**
     * <p>Lee los caracteres disponibles del robot y procesa cada frame completo.</p>
     */
    private void readServer() {
        try {
            BufferedReader reader = getReader();
            if (reader == null)
                return;

            while (reader.ready() && !Thread.currentThread().isInterrupted() &&
            		Thread.currentThread().getName().endsWith(THREAD_CLIENT_NAME + Integer.toString(threadNumber))) {
                char read = (char) reader.read();
                if (read != 0){
                    StringBuilder bytesReceived = new StringBuilder("Byte received: ").append(StringEscapeUtils.escapeJava(Character.toString(read))).append(". ").append(Thread.currentThread().getName());
                }
                
                // inicio de frame (STX)
            	if (read == '\u0002') {
            		frameStarted = true;
                    sbMessage = new StringBuffer();
            		sbMessage.append(read);
            		continue;
            	}
                
            	if (frameStarted) {
            		sbMessage.append(read);
            		
            		final String serverMessage = sbMessage.toString();
            		
            		// fin de frame (ETX)
            		if (read == '\u0003') {
	                    logger.debug(new StringBuilder("Message received from Mach4 <- ").append(serverMessage.replaceAll(Character.toString((char)0), "CHR(0)")).append(" - ").append(Thread.currentThread().getName()).toString());

	                    try {
	            			final Frame frame = new Frame(serverMessage);
	            			final long currentTimeMillis = System.currentTimeMillis(); 
	            			lastReceivedMessageTime = currentTimeMillis; 
	            			lastStatusSendTime = currentTimeMillis; 
	            			handleFrame(frame);
	            		} catch (final Throwable e) {
	            			logger.error(new StringBuilder("Error al intentar parsear el mensaje ").append(serverMessage).append(". Se ignora.").toString(), e);
	            		}
	                    
	                    frameStarted = false;
            		}
            	}
            	
            }
        } catch (Exception e) {
        	e.printStackTrace();
            logger.error(e);  
            finalizeConnection();
        }
    }
    
    /**
     * Hilo con los mensajes del servidor.
     */
    private void receiveMessages() {
        if (clientThread != null)
        	clientThread.interrupt();
        
        clientThread = new Thread(new Runnable() {
            public void run() {
                while(connected && !Thread.currentThread().isInterrupted() &&
                		Thread.currentThread().getName().endsWith(THREAD_CLIENT_NAME + Integer.toString(threadNumber))) {
                	if (isReadyToDialogues()) {
                		// hanlde keep alive, send status request (if necessary) and check timeout
	                	if (System.currentTimeMillis() - lastReceivedMessageTime > CONNECTION_TIMEOUT_MS) {
	                		finalizeConnection();
	                		startCommunication();
	                	} else if(System.currentTimeMillis() - lastStatusSendTime > KEEP_ALIVE_INTERVAL_MS) {
                    		solicitarEstado();
	                	}
	    			}
                	
                    readServer();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {}
                }
            }
        }, THREAD_CLIENT_NAME + (++threadNumber));
        
        logger.debug("New thread started: " + THREAD_CLIENT_NAME + threadNumber);
        
        clientThread.start();
    }
    
    /**
     * 
     * @param message
     * @return false si hubo error al enviar el mensaje por el stream; en ese caso desconecta
     */
    protected boolean sendMessage(String message) {
        try {
            logger.debug("Message sent to Mach4 -> " + message.replaceAll(Character.toString((char)0), "CHR(0)"));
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
		return (connected && sessionOpened && startDialogueSent);
	}
    
    /**
     * Desconecta del servidor cerrando el hilo lector, los streams
     * y el socket desde el cliente.
     */
    private void finalizeConnection() {
    	if (clientThread != null) {
    		clientThread.interrupt();
    	}
    	connected = false;
        try {
        	if (reader != null)
        		reader.close();
        } catch (Exception e) {
        	logger.error("Error closing reader", e);
        }
        try {
        	if (writer != null)
        		writer.close();
        } catch (Exception e) {
        	logger.error("Error closing writer", e);
        }
        try {
        	if (socket != null)
        		socket.close();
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
    
	/**
	 * Metodo principal de procesamiento de los mensajes que 
	 * envía el robot dispensador.
	 * @param frame frame recibido del robot
	 */
	private void handleFrame(Frame frame) {

		logger.debug("Mach4: Message received: " + frame);	

		AbstractDialogue dialogue = (AbstractDialogue) frame.getData(); 
		
		if(dialogue instanceof StartRecoveryResponse){
			handleDialogue((StartRecoveryResponse)dialogue);
		} else  if(dialogue instanceof StartRecoveryRequest){
			handleDialogue((StartRecoveryRequest)dialogue);
		} else {
			handleAbstractDialogue(dialogue);
		}
	}
	
    private void handleAbstractDialogue(AbstractDialogue dialogue) {
        
        if (dialogue == null) {
        	logger.warn("No dialogue received!");
        	return;
        }
	    
        if (!sessionOpened) {
        	logger.error("Mach4: Session not opened");
        	return;
        }
        
        logger.info("Mach4: Received " + dialogue.getClass().getSimpleName());
	    
        if(dialogue instanceof DispenseResponse) {
        	handleDialogue((DispenseResponse)dialogue);
        } else if(dialogue instanceof ProductInformationRequest) {
        	handleDialogue((ProductInformationRequest)dialogue);
        } else if(dialogue instanceof StockingInformationMedimat) {
        	handleDialogue((StockingInformationMedimat)dialogue);
        } else if(dialogue instanceof SystemStateResponse) {
        	handleDialogue((SystemStateResponse)dialogue);
        } else if(dialogue instanceof SystemStateRequest){
        	handleDialogue((SystemStateRequest)dialogue);
        }
    }

	private void handleDialogue(StartRecoveryResponse dialogue) {
		startDialogueSent = true;
		sessionOpened = true;
		logger.info("Mach4: Dialogues supported by Mach4: " + dialogue.getSupportedDialogues());
		sendPendingDialogues();
		
	}
	
	private void handleDialogue(StartRecoveryRequest dialogue) {
		
        startDialogueSent = true;
		logger.info("Mach4: Dialogues supported by Mach4: " + dialogue.getSupportedDialogues());

		sessionOpened = true;
		sendDialogue(new StartRecoveryResponse(dialogue.getRequestLocationNumber(),AbstractDialogue.supportedDialogues()));
		sendPendingDialogues();
	}

	private void sendPendingDialogues() {
		while (!pendingDialogues.isEmpty() && isReadyToDialogues()) {
			sendDialogue(pendingDialogues.remove());
		}
	}

	private void handleDialogue(DispenseResponse dialogue) {
		logger.info("Mach4: Order number: " + dialogue.getOrderNumber() + ", state: " + dialogue.getStateDescription());
		for (final DispenseResponse.Article article : dialogue.getArticles()) {
			logger.debug("Article id: " + article.getId() + ", dispensed quantity: " + article.getDispensedQuantity());
		}
		
        final FacturaElectronica facturaElectronica = mapOrderNumber2FE.get(dialogue.getOrderNumber());
		if (facturaElectronica == null)
			return;
        
		String estado = null;
		String mensajeRespuesta = dialogue.toString();
		if ( dialogue.isStateAck() || dialogue.isStateQuantityChange() ) {
			estado = "I";
		} else if (dialogue.isStateCancelled()) {
			estado = "R";
		} 

        try{
            if (estado != null) {
		        if (StringUtils.isNotBlank(facturaElectronica.getMensajeRespuesta()))
		        	mensajeRespuesta = facturaElectronica.getMensajeRespuesta() + "\n" + ApplicationConfigurationsFormatters.formatDateTime(Calendar.getInstance()) + " - " + mensajeRespuesta;
		        actualizarEstadoEvento(facturaElectronica, estado, true, mensajeRespuesta);
            }
        } catch (ValidationException e) {
        	e.printStackTrace();
        	logger.error(e);
        }
    }

	private void handleDialogue(ProductInformationRequest request) {
		
		Producto product = null;
		String validBarcode = null;
		
		if (StringUtils.isNotBlank(request.getBarcode1())) {
			final String barcode1 = request.getBarcode1().trim();
			try {
				product = (Producto)coreManager.getItemValorManager().getProductoManager().findById(Long.valueOf(barcode1));
			} catch (NumberFormatException e) {
				// El código no era ID numérico, sigue por código de barra
			}
			if (product != null) {
				validBarcode = product.getCodigoBarra();
			} else {
				product = findCachedProductByBarcode(barcode1);
				
				if (product != null) {
					validBarcode = barcode1;
				}
			}
		}
		
		if (product == null) {
			if (StringUtils.isNotBlank(request.getBarcode2())) {
				final String barcode2 = request.getBarcode2().trim();
				product = findCachedProductByBarcode(barcode2);
				if (product != null) {
					validBarcode = barcode2;
				}
			}
		}
		if (product == null) {
			logger.error("Mach4: ProductInformationRequest - No se pudo determinar el producto con Barcode1 ni con Barcode2");
			return;
		}
		
		final String abbreviatedDosageForm = null; 
		final String packageUnit = product.getUnidadDeMedida(); 
		
		final ProductInformationResponse response = new ProductInformationResponse(
			request.getRequestLocationNumber(),
			product.getId().toString(), product.getDescripcion(), abbreviatedDosageForm,
			packageUnit, validBarcode, 20, 30, -1, -1
		);

		sendDialogue(response);
	}

	private Producto findCachedProductByBarcode(final String barcode) {
		List<Producto> products = findCachedProductListByBarcode(barcode);
		if (products == null || products.isEmpty()) {
			logger.error(new StringBuilder("Mach4: No se encontró en T&S un producto con el código de barras ").append(barcode).append(". Se rechaza la solicitud.").toString());
		} else if (products.size() > 1) {
			logger.error(new StringBuilder("Mach4: Se encontraron ").append(products.size()).append(" productos en T&S con el código de barras ").append(barcode).append(". No se puede resolver la ambigüedad automáticamente. Se rechaza la solicitud.").toString());
		} else {
			return products.get(0);
		}
		return null;
	}

	private void handleDialogue(StockingInformationMedimat dialogue) {
		
		if (dialogue.isState2StartNewDelivery() || dialogue.isState3EndOfDelivery()) {

            logger.info("Mach4: Stocking state " + dialogue.getStateDescription() + "! Replying i-dialogue...");
            sendDialogue(new StockingInformationPMS(dialogue.getOrderNumber(), dialogue.getRequestLocationNumber(), null, 0, null, 0, null));

		} else if (
			   dialogue.isState0EntryOfGoods()
			||
			   dialogue.isState1InternalRearrangements()
			||
			   dialogue.isState4EntryWithMaintenanceOfBatchCoding()
			||
			   dialogue.isState5InternalRearrangementsWithMaintenance()
			||
			   dialogue.isState6ConfirmationPackageStored()
		) {
			Producto product = null;
			
			if (StringUtils.isNotBlank(dialogue.getBarcode1())) {
				final String barcode = dialogue.getBarcode1().trim();
				try {
					product = (Producto)coreManager.getItemValorManager().getProductoManager().findById(Long.valueOf(barcode));
				} catch (NumberFormatException e) {
					// El código no era ID numérico, sigue por código de barra
				}
				if (product == null) {
					final List<Producto> products = findCachedProductListByBarcode(barcode);
					if (products == null || products.isEmpty()) {
						reject(dialogue, new StringBuilder("No se encontró en T&S un producto con el código de barras ").append(barcode).toString());
						return;
					}
					if (products.size() > 1) {
						reject(dialogue, new StringBuilder("Se encontraron ").append(products.size()).append(" productos en T&S con el código de barras 1 ").append(barcode).append(". No se puede resolver la ambigüedad automáticamente.").toString());
						return;
					}
					product = products.get(0);
				}
			} else if (StringUtils.isNotBlank(dialogue.getBarcode2())) {
				final String barcode = dialogue.getBarcode2().trim();
				final List<Producto> products = findCachedProductListByBarcode(barcode);
				if (products == null || products.isEmpty()) {
					reject(dialogue, new StringBuilder("No se encontró en T&S un producto con el código de barras ").append(barcode).toString());
					return;
				}
				if (products.size() > 1) {
					reject(dialogue, new StringBuilder("Se encontraron ").append(products.size()).append(" productos en T&S con el código de barras 2 ").append(barcode).append(". No se puede resolver la ambigüedad automáticamente.").toString());
					return;
				}
				product = products.get(0);
			} else {
				reject(dialogue, "Se recibió una solicitud sin identificación de producto.");
				return;
			}
			
            logger.info("Mach4: Stocking state " + dialogue.getStateDescription() + " for article id " + product.getId() + ", quantity " + dialogue.getQuantity() +  "!");
			
            if (dialogue.isState6ConfirmationPackageStored()) {
            	logger.info("Mach4: Stocking state " + dialogue.getStateDescription() + "! No reply required.");
				if (StringUtils.isNotBlank(dialogue.getDeliveryNoteNumber())) {
					Valor cargaRobot = obtenerCargaRobotAgregandoleProducto(dialogue.getDeliveryNoteNumber(), product);
					saveCargaRobot(cargaRobot, product);
					return;
				}
            }

            // confirm stock
            sendDialogue(new StockingInformationPMS(dialogue.getOrderNumber(), dialogue.getRequestLocationNumber(), product.getId().toString(), dialogue.getQuantity(), dialogue.getUseByDate(), 0, null));
            
		} else if (dialogue.isState7ConfirmationPackageNotStored()) {
            logger.error("Mach4: Stocking state " + dialogue.getStateDescription() + "! No reply required.");
		}
	}
	
	private void reject(final StockingInformationMedimat dialogue, final String message) {
		logger.error(new StringBuilder("Mach4: ").append(message).append(". Se rechaza la solicitud.").toString());
		StockingInformationPMS reject = new StockingInformationPMS(dialogue.getOrderNumber(), dialogue.getRequestLocationNumber(), null, dialogue.getQuantity(), dialogue.getUseByDate(), 1, message);
		sendDialogue(reject);
	}

	private void handleDialogue(SystemStateResponse dialogue) {
		logger.info("Mach4: State " + dialogue.getStateDescription() + " " + dialogue.getClearText());
	}

	private void handleDialogue(SystemStateRequest dialogue) {
		sendDialogue(new SystemStateResponse(dialogue.getRequestLocationNumber(), 0, "Touch and Sale"), false);
	}
}
