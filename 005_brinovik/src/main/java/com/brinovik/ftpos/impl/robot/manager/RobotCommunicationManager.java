/*
 * Implements the robot communication interface with methods that each run asynchronously through
 * CompletableFuture.supplyAsync. Only connectBySocket does network I/O, opening a plain socket to
 * the URL's host and port. The message methods log a fixed text and return it, and
 * receiveStockResponse turns that text into a WWKS through WWKSHelper.nuevoMensaje. Nothing is
 * kept between calls, not even the socket that connect returns.
 */
package com.brinovik.ftpos.impl.robot.manager;

import com.brinovik.ftpos.robot.manager.IRobotCommunicationManager;
import com.brinovik.ftweb.wwks.model.WWKS;
import com.brinovik.ftweb.wwks.model.WWKSHelper;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RobotCommunicationManager implements IRobotCommunicationManager {

    private final Logger logger = LoggerFactory.getLogger(RobotCommunicationManager.class);

    @Override
    public CompletableFuture<Socket> connectBySocket(URL url) {
        // A failed connect is logged, and the future then completes normally with null rather than
        // exceptionally, so callers must check the result for null.
        return CompletableFuture.supplyAsync(() -> {
            try {
                Socket localsocket = new Socket(url.getHost(), url.getPort());
                logger.info("Connected to Rowa Vmax! IP: " + url.getHost() + ", PORT: " + url.getPort());

                return localsocket;
        } catch (IOException e) {
                logger.error("Error trying to connect to Rowa Vmax! IP: " + url.getHost() + ", PORT: " + url.getPort(), e);
            return null;
        }
        });
    }

    @Override
    public CompletableFuture<String> sendRequestMessage() {
        // Nothing is written anywhere; the future completes with the logged text. The catch only
        // turns an unexpected failure into RuntimeException, which completes the future
        // exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
        String message = "HelloRequest enviado";
        logger.info(message);
                return message;
            } catch (Exception e) {
                logger.error("Error al enviar mensaje request: " + e.getMessage());
        	throw new RuntimeException(e);
            }
        });

    }

    @Override
    public CompletableFuture<String> waitForResponseMessage() {
        return CompletableFuture.supplyAsync(() -> {
            try {
        String message = "Message received";
        logger.info(message);
                return message;
            } catch (Exception e) {
                logger.error("Error al esperar mensaje response: " + e.getMessage());
        	throw new RuntimeException(e);
            }
        });
    }

    @Override
    public CompletableFuture<String> sendStockRequest(List<Long> articleIds) {
        // articleIds is never read, so any list, including null or empty, gives the same result.
        return CompletableFuture.supplyAsync(() -> {
            try {
                String message = "StockInfoRequest enviado con ids de productos y params";
        logger.info(message);
                return message;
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
        String message = "Message received";
        logger.info(message);
                // Whatever nuevoMensaje returns becomes the future's value; if it throws, the
                // exception is wrapped in RuntimeException.
                WWKS wwks = WWKSHelper.nuevoMensaje(message);
                return wwks;
        	} catch (Exception e) {
                logger.error("Error al recibir pedido de stock: " + e.getMessage());
        	throw new RuntimeException(e);
            }
        });
        
    }

    @Override
    public void disconnectBySocket() {
    }

}
