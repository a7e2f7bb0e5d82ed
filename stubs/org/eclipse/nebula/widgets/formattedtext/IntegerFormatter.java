/*
 * Stand-in for the Nebula IntegerFormatter: a small replacement written for this project, because
 * no package registry serves the Nebula formattedtext widget.
 */
package org.eclipse.nebula.widgets.formattedtext;

/** Edits a whole number through an edit pattern such as "########"; the value is an Integer. */
public class IntegerFormatter extends NumberFormatter {

	public IntegerFormatter(String editPattern) {
		super(editPattern, false);
	}

	@Override
	Object convert(Number number) {
		long value = number.longValue();
		return value == (int) value ? Integer.valueOf((int) value) : null;
	}
}
