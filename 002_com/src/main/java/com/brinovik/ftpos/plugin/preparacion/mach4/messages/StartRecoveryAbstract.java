package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * Petición y respuesta de establecimiento de estado
 *
 */
public abstract class StartRecoveryAbstract
		extends AbstractDialogue {

	private final int requestLocationNumber;
	/**
	 * Every message built from fields sends this version. The parsing constructor keeps whatever
	 * four characters arrived.
	 */
	public static final String PROTOCOL_VERSION_115 = "0115";
	private final String protocolVersion;
	private final int supportedDialoguesLength;
	private final String supportedDialogues;

	/**
	 * Constructor
	 *
	 * @param requestLocationNumber número de locación
	 * @param supportedDialogues lista de recordTypes soportados
	 */
	public StartRecoveryAbstract(String recordType, int requestLocationNumber, String supportedDialogues) {
		super(recordType);
		this.requestLocationNumber = requestLocationNumber;
		this.protocolVersion = PROTOCOL_VERSION_115;
		// The length comes from the list, e.g. "PpKk" gives 4, written as "004". A null list
		// throws NullPointerException here.
		this.supportedDialoguesLength = supportedDialogues.length();
		this.supportedDialogues = supportedDialogues;
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public StartRecoveryAbstract(String recordType, String message) {
		super(recordType);
		int pos = 1; // saltear el primer caracter, que es el tipo de registro
		int start = pos;
		requestLocationNumber = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		protocolVersion = message.substring(start, pos += 4);
		start = pos;
		supportedDialoguesLength = Integer.parseInt(message.substring(start, pos += 3));
		// This field has variable length. It reads exactly the declared count after the 3-digit
		// length. The trailing NUL written by serialize is not consumed.
		supportedDialogues = message.substring(pos, pos += supportedDialoguesLength);
	}

	/**
	 * @return the requestLocationNumber
	 */
	public int getRequestLocationNumber() {
		return requestLocationNumber;
	}

	/**
	 * @return the protocolVersion
	 */
	public String getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * @return the supportedDialoguesLength
	 */
	public int getSupportedDialoguesLength() {
		return supportedDialoguesLength;
	}

	/**
	 * @return the supportedDialogues
	 */
	public String getSupportedDialogues() {
		return supportedDialogues;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			// The list is written in full, followed by a NUL terminator. It must stay within 999
			// characters to fit the 3-digit length.
			fmt.format("%1$1s%2$03d%3$4s%4$03d%5$s\0",
					getRecordType(),
					requestLocationNumber,
					protocolVersion,
					supportedDialoguesLength,
					StringUtils.defaultString(supportedDialogues, "")
			);
			return sb.toString();
		} finally {
			fmt.close();
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			sb.append(this.getClass().getSimpleName());
			fmt.format("[recordType=%1$1s, requestLocationNumber=%2$d, protocolVersion=%3$4s, supportedDialoguesLength=%4$d",
					getRecordType(),
					requestLocationNumber,
					protocolVersion,
					supportedDialoguesLength
			);
			// An empty list is left out of the log text.
			if (supportedDialoguesLength > 0) {
				sb.append(", supportedDialogues=").append(supportedDialogues);
			}
			sb.append("]");

			return sb.toString();
		} finally {
			fmt.close();
		}
	}
}
