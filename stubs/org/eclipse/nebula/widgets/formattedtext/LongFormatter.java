/*
 * Stand-in for the Nebula LongFormatter: a small replacement written for this project, because no
 * package registry serves the Nebula formattedtext widget.
 */
package org.eclipse.nebula.widgets.formattedtext;

/** Edits a whole number through an edit pattern such as "######"; the value is a Long. */
public class LongFormatter extends NumberFormatter {

	public LongFormatter(String editPattern) {
		super(editPattern, false);
	}

	@Override
	Object convert(Number number) {
		return Long.valueOf(number.longValue());
	}
}
