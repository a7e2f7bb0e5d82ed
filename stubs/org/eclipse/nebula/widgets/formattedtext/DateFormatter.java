/*
 * Stand-in for the Nebula DateFormatter: a small replacement written for this project, because no
 * package registry serves the Nebula formattedtext widget.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits a date through a SimpleDateFormat pattern of numeric fields such as "dd/MM/yyyy": each
 * field is a run of digit places (at least two, four for a year that is not "yy") and the other
 * characters are literals, so "dd/MM/yyyy" edits as "  /  /    ". The value is the Date the
 * filled text gives, or null while any place is blank or the date does not exist.
 */
public class DateFormatter extends TemplateFormatter {

	/** The pattern with its fields widened to their places, used to parse and format the text. */
	private final SimpleDateFormat format;

	public DateFormatter(String pattern) {
		StringBuilder editPattern = new StringBuilder();
		StringBuilder empty = new StringBuilder();
		for (int i = 0; i < pattern.length();) {
			char c = pattern.charAt(i);
			int run = 1;
			while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
				run++;
			}
			if (Character.isLetter(c)) {
				int width = c == 'y' ? (run == 2 ? 2 : 4) : c == 'S' ? 3 : Math.max(run, 2);
				for (int k = 0; k < width; k++) {
					editPattern.append(c);
					empty.append(' ');
				}
			} else {
				editPattern.append(pattern, i, i + run);
				empty.append(pattern, i, i + run);
			}
			i += run;
		}
		boolean[] place = new boolean[empty.length()];
		for (int i = 0; i < place.length; i++) {
			place[i] = Character.isLetter(editPattern.charAt(i));
		}
		setTemplate(empty.toString(), place);
		format = new SimpleDateFormat(editPattern.toString());
		format.setLenient(false);
	}

	@Override
	char accept(int pos, char c) {
		return Character.isDigit(c) ? c : 0;
	}

	@Override
	Object parse(String text) {
		if (!complete(text)) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		return position.getIndex() == text.length() ? date : null;
	}

	@Override
	String format(Object value) {
		if (value instanceof Calendar) {
			value = ((Calendar) value).getTime();
		}
		if (value instanceof Date) {
			return format.format((Date) value);
		}
		return normalize(value != null ? value.toString() : null);
	}
}
