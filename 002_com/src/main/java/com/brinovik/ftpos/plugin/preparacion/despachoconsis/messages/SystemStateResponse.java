package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public class SystemStateResponse extends AbstractDialogue {
	public static final String RECORD_TYPE = "s";
	
	private final int demandingCounterUnit;
	
	public static final int SYSTEM_STATE_READY = 0;
	public static final int SYSTEM_STATE_NOT_READY = 1;
	public static final int SYSTEM_STATE_PARTIAL_FAILURE = 2;
	public static final int SYSTEM_STATE_QUEUE_FULL = 6;
	private final int systemState;
	
	private final int clearTextLength;
	private final String clearText;
	
	public SystemStateResponse(int demandingCounterUnit, int systemState, String clearText) {
		super(RECORD_TYPE);
		this.demandingCounterUnit = demandingCounterUnit;
		this.systemState = systemState;
		
		clearTextLength = clearText != null ? clearText.length() : 0;
		this.clearText = clearText;
	}
	
	public SystemStateResponse(String message) {
		super(RECORD_TYPE);
		
		int pos = 1;
		int demandingStart = pos;
		int demandingEnd = pos + 3;
		demandingCounterUnit = Integer.parseInt(message.substring(demandingStart, demandingEnd));
		
		pos = demandingEnd;
		int stateStart = pos;
		int stateEnd = pos + 2;
		systemState = Integer.parseInt(message.substring(stateStart, stateEnd));
		
		pos = stateEnd;
		int lengthStart = pos;
		int lengthEnd = pos + 3;
		clearTextLength = Integer.parseInt(message.substring(lengthStart, lengthEnd));
		
		pos = lengthEnd;
		int clearTextStart = pos;
		int clearTextEnd = pos + clearTextLength;
		clearText = message.substring(clearTextStart, clearTextEnd);
	}
	
	public int getDemandingCounterUnit() {
		return demandingCounterUnit;
	}
	
	public int getSystemState() {
		return systemState;
	}
	
	public String getSystemStateDescription() {
		switch (systemState) {
		case SYSTEM_STATE_READY:
			return "ready";
		
		case SYSTEM_STATE_NOT_READY:
			return "not ready";
			
		case SYSTEM_STATE_PARTIAL_FAILURE:
			return "partial failure";
			
		case SYSTEM_STATE_QUEUE_FULL:
			return "queue full";
			
		default:
			return "unknown state " + systemState;
		}
	}
	
	public String getClearText() {
		return clearText;
	}
	
	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			out.format("%1$1s%2$03d%3$02d%4$03d%5$s\u0000",
					RECORD_TYPE,
					demandingCounterUnit,
					systemState,
					clearTextLength,
					StringUtils.defaultString(clearText, ""));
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
			out.format("SystemStateResponse[recordType=%1$1s, demandingCounterUnit=%2$d, systemState=%3$s, clearText=%4$s]",
					RECORD_TYPE,
					demandingCounterUnit,
					getSystemStateDescription(),
					StringUtils.defaultString(clearText, ""));
			return sb.toString();
		} finally {
			out.close();
		}
	}

}
