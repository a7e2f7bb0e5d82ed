/*
 * Models a fixed-width request record: the type letter "S" followed by a three-digit, zero-padded
 * counter-unit number. serialize builds it and the string constructor reads it back, so both must
 * keep the same four-character layout.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

public class SystemStateRequest extends AbstractDialogue {
	public static final String RECORD_TYPE = "S";
	
	private final int demandingCounterUnit;
	
	public SystemStateRequest(int demandingCounterUnit) {
		super(RECORD_TYPE);
		this.demandingCounterUnit = demandingCounterUnit;
	}
	
	/**
	 * Expects the record letter at index 0 and reads only characters 1 to 3; for "S042" it yields
	 * 42.
	 */
	public SystemStateRequest(String message) {
		super(RECORD_TYPE);
		
		int pos = 1;
		int demandingStart = pos;
		int demandingEnd = pos + 3;
		demandingCounterUnit = Integer.parseInt(message.substring(demandingStart, demandingEnd));
	}
	
	public int getDemandingCounterUnit() {
		return demandingCounterUnit;
	}
	
	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			out.format("%1$1s%2$03d", RECORD_TYPE, demandingCounterUnit);
			return sb.toString();
		} finally {
			out.close();
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			out.format("SystemStateRequest[recordType=%1$1s, demandingCounterUnit=%2$d]",
					RECORD_TYPE, demandingCounterUnit);
			return sb.toString();
		} finally {
			out.close();
		}
	}

}
