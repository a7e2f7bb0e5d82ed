/*
 * Shared body of the start recovery request and response records, which differ only in the record
 * type passed to the superclass. Built instances always carry protocol version "0114" and take the
 * dialogue list length from the list itself. Parsed instances take both values from the received
 * line. The layout is record type, three-digit counter unit, four-character protocol version,
 * three-digit list length and the list, and serialize adds a \000 terminator at the end.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public abstract class StartRecoveryAbstract extends AbstractDialogue {

	private final int demandingCounterUnit;
	public static final String PROTOCOL_VERSION_1_14 = "0114";
	private final String protocolVersion;
	private final int supportedDialoguesLength;
	private final String supportedDialogues;

	public StartRecoveryAbstract(String recordType, int demandingCounterUnit,
			String supportedDialogues) {
		super(recordType);
		this.demandingCounterUnit = demandingCounterUnit;
		protocolVersion = PROTOCOL_VERSION_1_14;
		// supportedDialogues must not be null here, because length() is called on it.
		supportedDialoguesLength = supportedDialogues.length();
		this.supportedDialogues = supportedDialogues;
	}

	public StartRecoveryAbstract(String recordType, String message) {
		super(recordType);
		// Index 0 is the record type. A length of "005" puts the list at indexes 11 to 15. The
		// trailing terminator is not read.
		int pos = 1;
		int demandingCounterUnitStart = pos;
		pos += 3;
		demandingCounterUnit = Integer.parseInt(message.substring(
				demandingCounterUnitStart, pos));
		int protocolVersionStart = pos;
		pos += 4;
		protocolVersion = message.substring(protocolVersionStart, pos);
		int supportedDialoguesLengthStart = pos;
		pos += 3;
		supportedDialoguesLength = Integer.parseInt(message.substring(
				supportedDialoguesLengthStart, pos));
		supportedDialogues = message.substring(pos, pos += supportedDialoguesLength);
	}

	public int getDemandingCounterUnit() {
		return demandingCounterUnit;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public int getSupportedDialoguesLength() {
		return supportedDialoguesLength;
	}

	public String getSupportedDialogues() {
		return supportedDialogues;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		// The list length is written as three digits, so the list must stay under 1000 characters
		// for the parser to read it back.
		try {
			// Terminator => \000
			out.format("%1$1s%2$03d%3$4s%4$03d%5$s\000", getRecordType(),
					demandingCounterUnit, protocolVersion,
					supportedDialoguesLength,
					StringUtils.defaultString(supportedDialogues, ""));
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
			sb.append(this.getClass().getSimpleName());
			out.format(
					"[recordType=%1$1s, demandingCounterUnit=%2$d, protocolVersion=%3$4s, supportedDialoguesLength=%4$d",
					getRecordType(), demandingCounterUnit, protocolVersion,
					supportedDialoguesLength);
			// The list is shown only when it is non-empty.
			if (supportedDialoguesLength > 0) {
				sb.append(", supportedDialogues=").append(supportedDialogues);
			}
			sb.append("]");
			return sb.toString();
		} finally {
			out.close();
		}
	}
}
