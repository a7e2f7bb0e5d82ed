/*
 * Stand-in for the Nebula FormattedText formatter base class: a small replacement written for this
 * project, because no package registry serves the Nebula formattedtext widget.
 */
package org.eclipse.nebula.widgets.formattedtext;

/**
 * Turns the text edited in a {@link FormattedText} into its value and back.
 */
public abstract class AbstractFormatter {

	/** The value the edited text stands for, or null when it holds none. */
	abstract Object parse(String text);

	/** The edited text that shows a value; null gives the empty text. */
	abstract String format(Object value);

	/** The edited text for a text written as a whole, such as by Text.setText. */
	abstract String normalize(String text);

	/**
	 * The text after replacing the range [start, end) of text by typed, or null to refuse the
	 * change. caret[0] receives the caret position after the change.
	 */
	abstract String edit(String text, int start, int end, String typed, int[] caret);

	/** True when typed characters overwrite the places of a fixed template instead of being inserted. */
	boolean overwrites() {
		return false;
	}
}
