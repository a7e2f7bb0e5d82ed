/*
 * Represents a function message with a numeric code, a return value, a flag and up to two
 * length-prefixed text parameters, and converts it to and from its text form. The building
 * constructor fixes returnValue at 0 and isFunction at 1, and takes each length from its
 * parameter. The parsing constructor starts at index 0 and reads a two-digit code, a two-digit
 * return value, a one-digit flag and a four-digit length, then the parameter text. The second
 * parameter block is optional on both sides: it is read only if four characters remain and written
 * only if either parameter is non-empty.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

public class SpecialFunction extends AbstractConsisMessage {

	/**
	 * The only named code; getFunctionCodeDescription maps it to "Open" and every other code to
	 * "Unknown".
	 */
	public static final int FUNCTION_CODE_OPEN = 1;

	private final int functionCode;
	private final int returnValue;
	private final int isFunction;
	private final int parameter1Length;
	private final String parameter1;
	private final int parameter2Length;
	private final String parameter2;

	public SpecialFunction(int functionCode, String parameter1,
			String parameter2) {
		this.functionCode = functionCode;
		returnValue = 0;
		isFunction = 1;
		// A null parameter gets length 0, and so does an empty one, so serialize does not write
		// its text.
		parameter1Length = (parameter1 != null) ? parameter1.length() : 0;
		this.parameter1 = parameter1;
		parameter2Length = (parameter2 != null) ? parameter2.length() : 0;
		this.parameter2 = parameter2;
	}

	public SpecialFunction(String message) {
		// This message has no record type character, so parsing starts at index 0.
		int pos = 0;
		int functionCodeStart = pos;
		pos += 2;
		functionCode = Integer.parseInt(message.substring(functionCodeStart,
				pos));
		int returnValueStart = pos;
		pos += 2;
		returnValue = Integer.parseInt(message
				.substring(returnValueStart, pos));
		// Java evaluates substring's arguments left to right. The first gets pos before pos++ and
		// the second gets the incremented value, so exactly one character is read.
		isFunction = Integer.parseInt(message.substring(pos++, pos));
		int parameter1LengthStart = pos;
		pos += 4;
		parameter1Length = Integer.parseInt(message.substring(
				parameter1LengthStart, pos));
		if (parameter1Length > 0) {
			// The same pattern: the start is read before pos += moves past the parameter text. A
			// length of zero leaves the parameter null.
			parameter1 = message.substring(pos, pos += parameter1Length);
		} else {
			parameter1 = null;
		}
		// Trace for "010010000": code 1, return 0, flag 1, parameter1 length 0. Nothing remains,
		// so parameter2Length is 0 and parameter2 is null.
		if (message.substring(pos).length() >= 4) {
			int parameter2LengthStart = pos;
			pos += 4;
			parameter2Length = Integer.parseInt(message.substring(
					parameter2LengthStart, pos));
			if (parameter2Length > 0) {
				parameter2 = message.substring(pos, pos += parameter2Length);
			} else {
				parameter2 = null;
			}
		} else {
			parameter2Length = 0;
			parameter2 = null;
		}
	}

	public int getFunctionCode() {
		return functionCode;
	}

	public String getFunctionCodeDescription() {
		switch (functionCode) {
		case 1:
			return "Open";
		default:
			return "Unknown";
		}
	}

	public int getReturnValue() {
		return returnValue;
	}

	public int getIsFunction() {
		return isFunction;
	}

	public int getParameter1Length() {
		return parameter1Length;
	}

	public String getParameter1() {
		return parameter1;
	}

	public int getParameter2Length() {
		return parameter2Length;
	}

	public String getParameter2() {
		return parameter2;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			// A fixed nine-character header comes first, and parameter text follows it.
			out.format("%1$02d%2$02d%3$1d%4$04d", functionCode, returnValue,
					isFunction, parameter1Length);
			// The parameter2 block is written only when parameter1 or parameter2 is non-empty. For
			// example, (1, "AB", null) gives "010010002AB0000".
			if (parameter1Length > 0) {
				sb.append(parameter1);
			}
			if (parameter1Length > 0 || parameter2Length > 0) {
				out.format("%1$04d", parameter2Length);
				if (parameter2Length > 0) {
					sb.append(parameter2);
				}
			}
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
			out.format(
					"SpecialFunction[functionCode=%1$s, returnValue=%2$d, isFunction=%3$d, parameter1Length=%4$d",
					getFunctionCodeDescription(), returnValue, isFunction,
					parameter1Length);
			// Parameter2 details are shown only after a non-empty parameter1.
			if (parameter1Length > 0) {
				sb.append(", parameter1=").append(parameter1);
				out.format(", parameter2Length=%1$d", parameter2Length);
				if (parameter2Length > 0) {
					sb.append(", parameter2=").append(parameter2);
				}
			}
			sb.append("]");
			return sb.toString();
		} finally {
			out.close();
		}
	}
}
