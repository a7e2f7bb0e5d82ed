/*
 * Part of the stand-in for the Nebula formattedtext widget: a small replacement written for this
 * project, because no package registry serves it.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Edits a number through a DecimalFormat edit pattern such as "######" or "######.##": the '#'
 * and '0' of the pattern bound how many integer and decimal digits may be typed, and the decimal
 * separator is the locale's ('.' and ',' typed both give it).
 */
abstract class NumberFormatter extends AbstractFormatter {

	private final DecimalFormat format;
	private final boolean decimals;
	private final char separator;
	private final int integerDigits;
	private final int fractionDigits;

	NumberFormatter(String pattern, boolean decimals) {
		format = new DecimalFormat(pattern);
		this.decimals = decimals;
		separator = format.getDecimalFormatSymbols().getDecimalSeparator();
		int point = pattern.indexOf('.');
		String integerPart = point < 0 ? pattern : pattern.substring(0, point);
		integerDigits = integerPart.replaceAll("[^#0]", "").length();
		fractionDigits = point < 0 || !decimals ? 0 : pattern.substring(point + 1).replaceAll("[^#0]", "").length();
	}

	/** The value of the parsed number, in the type of the formatter; null if it does not fit. */
	abstract Object convert(Number number);

	@Override
	Object parse(String text) {
		if (text == null || !text.matches(".*\\d.*")) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		return number != null && position.getIndex() == text.length() ? convert(number) : null;
	}

	@Override
	String format(Object value) {
		if (value instanceof Number) {
			return format.format(value);
		}
		return normalize(value != null ? value.toString() : "");
	}

	/** Keeps a leading minus, the digits and, with decimals, the first separator. */
	@Override
	String normalize(String text) {
		StringBuilder kept = new StringBuilder();
		boolean separated = false;
		for (char c : (text != null ? text : "").toCharArray()) {
			if (Character.isDigit(c) || (c == '-' && kept.length() == 0)) {
				kept.append(c);
			} else if (decimals && !separated && (c == '.' || c == ',' || c == separator)) {
				kept.append(separator);
				separated = true;
			}
		}
		return kept.toString();
	}

	@Override
	String edit(String text, int start, int end, String typed, int[] caret) {
		String inserted = decimals ? typed.replace('.', separator).replace(',', separator) : typed;
		String result = text.substring(0, start) + inserted + text.substring(end);
		int integers = 0;
		int fractions = -1;
		for (int i = result.startsWith("-") ? 1 : 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (Character.isDigit(c)) {
				if (fractions < 0) {
					integers++;
				} else {
					fractions++;
				}
			} else if (decimals && c == separator && fractions < 0) {
				fractions = 0;
			} else {
				return null;
			}
		}
		if (integers > integerDigits || fractions > fractionDigits) {
			return null;
		}
		caret[0] = start + inserted.length();
		return result;
	}
}
