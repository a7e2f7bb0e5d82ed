/*
 * Stand-in for the Nebula DoubleFormatter: a small replacement written for this project, because
 * no package registry serves the Nebula formattedtext widget.
 */
package org.eclipse.nebula.widgets.formattedtext;

/** Edits a decimal number through an edit pattern such as "######.##"; the value is a Double. */
public class DoubleFormatter extends NumberFormatter {

	public DoubleFormatter(String editPattern) {
		super(editPattern, true);
	}

	@Override
	Object convert(Number number) {
		return Double.valueOf(number.doubleValue());
	}
}
