/*
 * Declares asynchronous robot communication over a socket opened from a URL: request and
 * stock-request messages are sent and responses awaited, with each result returned as a
 * CompletableFuture.
 */
package com.brinovik.ftpos.robot.manager;

import com.brinovik.ftweb.wwks.model.WWKS;

import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IRobotCommunicationManager {

	public CompletableFuture<Socket> connectBySocket(URL url);
	public void disconnectBySocket();

	public CompletableFuture<String> sendRequestMessage();
	public CompletableFuture<String> waitForResponseMessage();

	public CompletableFuture<String> sendStockRequest(List<Long> itemId);

	public CompletableFuture<WWKS> receiveStockResponse();

}
