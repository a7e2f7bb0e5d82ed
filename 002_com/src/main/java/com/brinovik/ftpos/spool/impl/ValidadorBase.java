/*
 * Holds the device a validator works for and a buffer of timestamped messages. push appends a
 * message and records it as the latest; pop returns everything collected and empties the buffer;
 * clear empties it without returning anything. The latest message survives both clear and pop, and
 * the hold flag is only stored and read back.
 */
package com.brinovik.ftpos.spool.impl;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class ValidadorBase {

	protected final Logger logger = Logger.getLogger(this.getClass());

	private ValidatorMessage lastMessage;

	private final Dispositivo dispositivo;
	private boolean holdPrinter = false;

	public ValidadorBase(Dispositivo dispositivo) {
		super();
		this.dispositivo = dispositivo;
	}

	public Dispositivo getDispositivo() {
		return dispositivo;
	}

	public void holdPrinter(boolean hold) {
		holdPrinter = hold;
	}

	public boolean holdPrinter() {
		return holdPrinter;
	}

	public ValidatorMessage getLast() {
		return lastMessage;
	}

	public void clear() {
		listMessages.clear();
	}

	public void push(String message) {
		lastMessage = new ValidatorMessage(message);
		listMessages.add(lastMessage);
	}

	/**
	 * The finally block runs after the array copy is built, so the snapshot keeps its contents.
	 * After push("a") and push("b"), pop returns two messages and a second pop returns an empty
	 * array.
	 */
	public ValidatorMessage[] pop() {
		try {
			return listMessages.toArray(new ValidatorMessage[0]);
		} finally {
			listMessages.clear();
		}
	}

	protected List<ValidatorMessage> getListMessages() {
		return listMessages;
	}

	/**
	 * Replaces the buffer that push, pop and clear use from then on.
	 */
	protected void setListMessages(List<ValidatorMessage> listMessages) {
		this.listMessages = listMessages;
	}

	private List<ValidatorMessage> listMessages = new ArrayList<ValidatorMessage>();

	/**
	 * A non-static inner class: each message needs an enclosing ValidadorBase instance, which push
	 * supplies.
	 */
	public class ValidatorMessage {

		private final Calendar fechaCreacion;
		private final String message;

		@SuppressWarnings("unused")
		public ValidatorMessage(String message) {
			this.message = message;
			this.fechaCreacion = Calendar.getInstance();
		}

		public String getMessage() {
			return message;
		}

		public Calendar getFechaCreacion() {
			return fechaCreacion;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("ValidatorMessage [fechaCreacion=").append(SimpleDateFormat.getDateTimeInstance().format(fechaCreacion.getTime())).append(", message=").append(message).append("]");
			return builder.toString();
		}
	}

}
