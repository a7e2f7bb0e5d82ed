/*
 * Talks to the robot over one TCP socket kept in the socket field, which every later method reads,
 * so connectBySocket must complete before any send or receive. Send methods build a model object,
 * wrap it in WWKS, serialize it with WWKSHelper.parseToString and write it. Receive methods read
 * characters until a closing </WWKS> tag. receiveStockResponse skips whole messages that are not a
 * StockInfoResponse and parses the first one that is. Most failures are logged and rethrown as
 * RuntimeException, so the futures complete exceptionally.
 */
package com.brinovik.ftpos.impl.robot.manager;

import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.wwks.model.Criteria;
import com.brinovik.ftweb.wwks.model.HelloRequest;
import com.brinovik.ftweb.wwks.model.StockInfoRequest;
import com.brinovik.ftweb.wwks.model.Subscriber;
import com.brinovik.ftweb.wwks.model.WWKS;
import com.brinovik.ftweb.wwks.model.WWKSHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowaCommunicationManager extends RobotCommunicationManager {
    /**
     * Null until a connect succeeds and again after disconnectBySocket; every send and receive
     * method uses it.
     */
    private Socket socket;
    private static final String ROBOT_NAME = "Rowa Vmax";
    private static final Random RANDOM = new Random();
    private static final int MAX_ID = 1001;
    private static final int DESTINATION_BASE = 9999;
    /**
     * Connect timeout in milliseconds (15 seconds); only the connect is bounded, no read timeout
     * is set here.
     */
    private static final int TIME_OUT_CONNECTION = 15000;

    private static final Logger logger = LoggerFactory.getLogger(RowaCommunicationManager.class);

    @Override
    public CompletableFuture<Socket> connectBySocket(URL url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A connection is opened only when none is held; later calls return the same instance
                // without checking whether it is still open. The field is set only after connect()
                // succeeds, so after a failed connect the next call tries again.
                if (socket == null) {
                    Socket newSocket = new Socket();
                    // If the robot does not accept within the timeout this throws
                    // SocketTimeoutException, and an unresolvable host gives UnknownHostException;
                    // both are IOExceptions caught below.
                    newSocket.connect(new InetSocketAddress(url.getHost(), url.getPort()), TIME_OUT_CONNECTION);
                    socket = newSocket;
                    logger.info("Conectando al robot " + ROBOT_NAME + " IP: " + url.getHost() + ", PORT: " + url.getPort());
                }
                return socket;
            } catch (IOException e) {
                logger.error("Error al conectar al robot " + ROBOT_NAME + " Host desconocido: " + url.getHost(), e);
                // Unlike the parent, which completes with null, a failure here completes the
                // future exceptionally, with the IOException as cause.
                throw new RuntimeException("Error trying to connect to " + ROBOT_NAME, e);
            }
        });

    }

    @Override
    public CompletableFuture<String> sendRequestMessage() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The other methods have no such check; a missing socket surfaces there as
                // NullPointerException, which they also catch.
                if (socket == null) { 
                    logger.info("Socket no inicializado");
                    throw new NullPointerException("Socket no inicializado"); 
                }
                logger.info("Preparando mensaje: HelloRequest para Robot " + ROBOT_NAME);
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                HelloRequest helloRequest = buildHelloRequest(); 
                WWKS wwks = new WWKS(helloRequest);
                String message = WWKSHelper.parseToString(wwks);
                out.println(helloRequest.toString());
                out.write(message);
                // autoFlush on PrintWriter only flushes on println, so this flush is what pushes
                // out the XML written by write().
                out.flush(); 
                // A failed write is logged and the future completes exceptionally, as in
                // sendStockRequest.
                if (out.checkError()) {
                    logger.error("Mensaje HelloRequest NO enviado");
                    throw new IOException("Mensaje HelloRequest NO enviado a " + ROBOT_NAME);
                }
                logger.info("Mensaje HelloRequest enviado a " + ROBOT_NAME);
                return "Mensaje HelloRequest enviado";
            } catch (IOException | SecurityException | NullPointerException e) {
                logger.error("Error al enviar mensaje request: " + e.getMessage() + " al robot " + ROBOT_NAME);
                throw new RuntimeException("Error al enviar mensaje request: " + e.getMessage() + " al robot " + ROBOT_NAME); 
            }
        });
        
    }

    @Override
    public CompletableFuture<String> waitForResponseMessage() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                StringBuilder responseMessageStr = new StringBuilder();
                int messageBuffer;

                // Read until the end of a whole WWKS message has arrived
                while ((messageBuffer = in.read()) != -1) {
                    // read() blocks for each character. The loop stops once the closing WWKS
                    // tag is in the buffer, so a reply split across reads is read whole.
                    responseMessageStr.append((char) messageBuffer);
                    if (responseMessageStr.indexOf("</WWKS>") != -1) {
                        break;
                    }
                }
                // If the stream ends before a closing tag, whatever partial text was read is
                // returned rather than an error.
                String helloResponse = responseMessageStr.toString().trim();
                logger.info("Mensaje recibido: " + helloResponse);

                return helloResponse;
            } catch (IOException | NullPointerException e) {
                logger.error("Error al esperar mensaje response: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public CompletableFuture<String> sendStockRequest(List<Long> articleIds) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A null socket throws NullPointerException here, which the catch-all below turns
                // into RuntimeException with the cause kept.
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                logger.debug("Enviando pedido de stock al robot " + ROBOT_NAME);
                StockInfoRequest stockInfoRequest = buildStockInfoRequest(articleIds);
                WWKS wwks = new WWKS(stockInfoRequest);
                String stockInfoRequestTxt = WWKSHelper.parseToString(wwks);
                out.println(stockInfoRequest.toString());
                out.write(stockInfoRequestTxt);
                out.flush();

                if (out.checkError()) {
                    logger.info("StockInfoRequest NO enviado");
                    throw new IOException("Error al enviar el mensaje. Se procede a cerrar la comunicación con " + ROBOT_NAME);
                }
                logger.info("Mensaje StockInfoRequest enviado al robot " + ROBOT_NAME + ": " + stockInfoRequest);

                return "StockInfoRequest enviado";
            } catch (Exception e) {
                logger.error("Error al enviar pedido de stock: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public CompletableFuture<WWKS> receiveStockResponse() {
        return CompletableFuture.supplyAsync(() -> {            
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder xmlBuffer = new StringBuilder();
            
                // True once the buffer starts at an opening <WWKS tag. Only then is a closing tag
                // searched for, so a stray </WWKS> seen before any opening tag is not taken as a
                // message end.
                boolean foundStockInfoResponse = false;
            
                int charRead;
                while ((charRead = in.read()) != -1) {
                    xmlBuffer.append((char) charRead);
                
                    // Detectar inicio de un nuevo mensaje
                    if (!foundStockInfoResponse && xmlBuffer.indexOf("<WWKS") != -1) {
                        int startIndex = xmlBuffer.indexOf("<WWKS");
                        // For example, a buffer holding a line break and then <WWKS loses the
                        // leading characters, so the message starts at index 0.
                        xmlBuffer.delete(0, startIndex); // Descartar caracteres previos al inicio del XML
                        foundStockInfoResponse = true;
                    }

                    // Detectar el fin del mensaje actual
                    if (foundStockInfoResponse && xmlBuffer.indexOf("</WWKS>") != -1) {
                        // endIndex points just past the closing tag: with the tag at index 120,
                        // endIndex is 127, since </WWKS> has 7 characters.
                        int endIndex = xmlBuffer.indexOf("</WWKS>") + "</WWKS>".length();
                        String completeMessage = xmlBuffer.substring(0, endIndex);
                        // The check runs after every character, so the closing tag is the last
                        // character read, and this leaves the buffer empty for the next message.
                        xmlBuffer.delete(0, endIndex); // Eliminar el mensaje procesado
                        foundStockInfoResponse = false;
                    
                        // Verificar si el mensaje completo es StockInfoResponse
                        if (completeMessage.contains("<StockInfoResponse")) {
                            logger.info("Mensaje recibido: " + completeMessage);
                            // Any XML declaration the robot sent came before <WWKS and was dropped
                            // with the leading characters, so one is prepended before parsing.
                            String buildMessage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + completeMessage;
                            WWKS wwks = WWKSHelper.nuevoMensaje(buildMessage);
                            return wwks;
                        } else {
                            logger.info("Mensaje intermedio descartado: " + completeMessage);
                        }
                    }
                }
            
                logger.error("Se cerró el stream sin recibir StockInfoResponse");
                // Reaching the end of the stream without a StockInfoResponse completes the future
                // normally with null, not exceptionally.
                return null;
            } catch (IOException | NullPointerException e) {
                logger.error("Error al recibir pedido de info de stock: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The subscriber gets id 1, type IMS, the client name as product info, a version built from
     * Aplicacion.getBranch() plus the client name, and StockInfo as its only capability.
     */
    private HelloRequest buildHelloRequest() {
        String clientName = "APIRESTFul - TySWeb";
        HelloRequest helloReq = new HelloRequest();
        Subscriber subscriber = new Subscriber();
        helloReq.subscriber = subscriber;
        subscriber.id = 1;
        subscriber.manufacturer = "Example Vendor Ltd.";
        subscriber.productInfo = clientName;
        subscriber.type = "IMS";
        subscriber.versionInfo = Aplicacion.getBranch() + " - " + clientName;
        subscriber.setCapabilities(new String[]{"StockInfo"});
        logger.info("Mensaje a enviar al robot "+ ROBOT_NAME +" listo: " + helloReq);
        return helloReq;
    }

    /**
     * Each call draws a fresh random id, source and destination, so two requests for the same
     * articles differ in those fields. There is one criterion per article id.
     */
    public StockInfoRequest buildStockInfoRequest( List<Long> articleIds) {
        StockInfoRequest stockInfoRequest = new StockInfoRequest();
        stockInfoRequest.setId(generateRandomId());
        stockInfoRequest.setSource(generateRandomSource());
        stockInfoRequest.setDestination(generateRandomDestination());
        stockInfoRequest.setCriteria(createCriteriaList(articleIds));
        stockInfoRequest.setIncludePacks(false);
        stockInfoRequest.setIncludeArticleDetails(true);

        return stockInfoRequest;
    }

    @Override
    public void disconnectBySocket() {
        try {
            // The field is cleared after close(), so a second call does nothing and the next
            // connect opens a new socket.
            if ((socket != null) && socket.isConnected() ) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            logger.error("Error tratando de desconectar al socket con el robot " + ROBOT_NAME, e);
            throw new RuntimeException(e);
        }
    }

    private String generateRandomId() {
        // nextInt(1002) yields 0 to 1001, which is appended to the fixed digits: 37 gives
        // 1000000000000037 and 1001 gives 100000000000001001, so the id length varies.
        return String.format("10000000000000%d", RANDOM.nextInt(MAX_ID + 1));
    }

    private int generateRandomSource() {
        // Range 1 to 1002: nextInt gives 0 to 1001, plus 1.
        return (1 + RANDOM.nextInt(MAX_ID + 1));
    }

    private int generateRandomDestination() {
        // Range 9999 to 11000, which never overlaps the source range.
        return (DESTINATION_BASE + RANDOM.nextInt(MAX_ID + 1));
    }

    private List<Criteria> createCriteriaList(List<Long> articleIds) {
        List<Criteria> criteriaList = new ArrayList<>();
        // Null or empty input gives an empty list, so the request carries no criteria.
        if (articleIds == null || articleIds.isEmpty()) {
            return criteriaList;
        }

        for (Long articleId : articleIds) {
            criteriaList.add(createCriteria(articleId));
        }

        return criteriaList;
    }

    private Criteria createCriteria(Long articleId) {
        Criteria criteria = new Criteria();
        // A Long such as 42 becomes the text 42; a null element becomes the text null.
        criteria.articleId = String.valueOf(articleId);

        return criteria;
    }
}
