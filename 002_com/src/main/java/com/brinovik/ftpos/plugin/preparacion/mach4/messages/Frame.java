/*
 * Wraps a message between STX and ETX control characters for sending, and unwraps a received frame
 * by stripping those two characters and handing the rest to AbstractDialogue.deserialize.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

public class Frame extends AbstractMach4Message {
	public static final char STX = 2;
	public static final char ETX = 3;
	
	private final AbstractMach4Message data;
	
	public Frame(AbstractMach4Message data) {
		this.data = data;
	}
	
	/**
	 * Strips the first and last character without checking them, so callers should test isFrame
	 * first. A frame holding only STX then ETX leaves an empty body, and data becomes null, as it
	 * does for an unknown type letter.
	 */
	public Frame(String message) {
		// remove start and end bytes
		int pos = 0;
		message = message.substring(1, message.length() - 1);
		String serializedData = message.substring(pos);
		// let each dialogue class handle its parsing if it is supported
		data = AbstractDialogue.deserialize(serializedData);
	}
	
	public static boolean isFrame(String message) {
		if (message.startsWith(Character.toString(STX)) &&
				message.endsWith(Character.toString(ETX))) {
			return true;
		}
		return false;
	}
	
	public AbstractMach4Message getData() {
		return data;
	}
	
	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		sb.append(STX);
		sb.append(data.serialize());
		sb.append(ETX);
		return sb.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			sb.append("Frame[data=\n").append(data);
			sb.append("]");
			return sb.toString();
		} finally {
			out.close();
		}
	}

}
