/*
 * Part of the stand-in for the Nebula formattedtext widget: a small replacement written for this
 * project, because no package registry serves it.
 */
package org.eclipse.nebula.widgets.formattedtext;

/**
 * Edits a fixed template of places and literal characters; an empty place shows as a space and
 * typed characters overwrite places, skipping the literals.
 */
abstract class TemplateFormatter extends AbstractFormatter {

	/** The template with its places blank. */
	String empty = "";
	/** Which positions of the template are places. */
	boolean[] place = new boolean[0];

	/** The character stored at place pos for the typed c, or 0 when the place does not take it. */
	abstract char accept(int pos, char c);

	void setTemplate(String empty, boolean[] place) {
		this.empty = empty;
		this.place = place;
	}

	@Override
	boolean overwrites() {
		return true;
	}

	@Override
	String edit(String text, int start, int end, String typed, int[] caret) {
		char[] buffer = (text != null && text.length() == empty.length() ? text : empty).toCharArray();
		for (int i = start; i < end && i < buffer.length; i++) {
			if (place[i]) {
				buffer[i] = ' ';
			}
		}
		int pos = start;
		for (char c : typed.toCharArray()) {
			while (pos < buffer.length && !place[pos] && empty.charAt(pos) != c) {
				pos++;
			}
			if (pos >= buffer.length) {
				break;
			}
			if (!place[pos]) {
				pos++; // the typed character is the literal itself
				continue;
			}
			char stored = accept(pos, c);
			if (stored == 0) {
				if (typed.length() == 1) {
					return null;
				}
				continue;
			}
			buffer[pos++] = stored;
		}
		if (!typed.isEmpty()) {
			while (pos < buffer.length && !place[pos]) {
				pos++;
			}
		}
		caret[0] = pos;
		return new String(buffer);
	}

	@Override
	String normalize(String text) {
		String result = text == null ? null : edit(empty, 0, 0, text, new int[1]);
		return result != null ? result : empty;
	}

	/** True when every place is filled; false when any is blank. */
	boolean complete(String text) {
		if (text == null || text.length() != empty.length()) {
			return false;
		}
		for (int i = 0; i < place.length; i++) {
			if (place[i] && text.charAt(i) == ' ') {
				return false;
			}
		}
		return true;
	}
}
