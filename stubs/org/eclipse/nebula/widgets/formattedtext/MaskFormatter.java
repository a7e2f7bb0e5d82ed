/*
 * Stand-in for the Nebula MaskFormatter: a small replacement written for this project, because no
 * package registry serves the Nebula formattedtext widget.
 */
package org.eclipse.nebula.widgets.formattedtext;

/**
 * Edits a text through a mask such as "##-########-#". In the mask, # takes a digit, U a letter
 * (stored upper case), L a letter (stored lower case), ? a letter, A a letter or digit and * any
 * character; a quote makes the next character a literal, and every other character is a literal.
 * The value is the text with its literals once every place is filled, else null.
 */
public class MaskFormatter extends TemplateFormatter {

	/** The mask character of each position; 0 for a literal. */
	private final char[] kind;

	public MaskFormatter(String mask) {
		StringBuilder empty = new StringBuilder();
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < mask.length(); i++) {
			char c = mask.charAt(i);
			if (c == '\'' && i + 1 < mask.length()) {
				empty.append(mask.charAt(++i));
				kinds.append('\0');
			} else if ("#UL?A*".indexOf(c) >= 0) {
				empty.append(' ');
				kinds.append(c);
			} else {
				empty.append(c);
				kinds.append('\0');
			}
		}
		kind = kinds.toString().toCharArray();
		boolean[] place = new boolean[kind.length];
		for (int i = 0; i < kind.length; i++) {
			place[i] = kind[i] != 0;
		}
		setTemplate(empty.toString(), place);
	}

	@Override
	char accept(int pos, char c) {
		switch (kind[pos]) {
		case '#':
			return Character.isDigit(c) ? c : 0;
		case 'U':
			return Character.isLetter(c) ? Character.toUpperCase(c) : 0;
		case 'L':
			return Character.isLetter(c) ? Character.toLowerCase(c) : 0;
		case '?':
			return Character.isLetter(c) ? c : 0;
		case 'A':
			return Character.isLetterOrDigit(c) ? c : 0;
		default:
			return c;
		}
	}

	@Override
	Object parse(String text) {
		return complete(text) ? text : null;
	}

	@Override
	String format(Object value) {
		return normalize(value != null ? value.toString() : null);
	}
}
