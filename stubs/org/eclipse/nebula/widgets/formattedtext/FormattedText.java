/*
 * Stand-in for the Nebula FormattedText widget: a small replacement written for this project,
 * because no package registry serves the Nebula formattedtext widget. It wraps an SWT Text whose
 * edits go through the formatter.
 */
package org.eclipse.nebula.widgets.formattedtext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * A text field edited through an {@link AbstractFormatter}: the formatter checks what is typed,
 * parses the text to the value and formats a value to text.
 */
public class FormattedText {

	private final Text text;
	private AbstractFormatter formatter;
	/** Set while this class writes the text itself, so its own verify listener lets it through. */
	private boolean writing;

	public FormattedText(Composite parent) {
		this(parent, SWT.BORDER);
	}

	public FormattedText(Composite parent, int style) {
		text = new Text(parent, style);
		text.addListener(SWT.Verify, this::verify);
	}

	public Text getControl() {
		return text;
	}

	public void setFormatter(AbstractFormatter formatter) {
		this.formatter = formatter;
		write(formatter.normalize(text.getText()));
	}

	public Object getValue() {
		return formatter == null ? text.getText() : formatter.parse(text.getText());
	}

	public void setValue(Object value) {
		write(formatter != null ? formatter.format(value) : value != null ? value.toString() : "");
	}

	private void write(String string) {
		writing = true;
		try {
			text.setText(string);
		} finally {
			writing = false;
		}
	}

	/**
	 * Every change of the text passes here before it is made. A text written as a whole is
	 * normalized by the formatter; other changes are checked (and refused) by the formatter, and
	 * a formatter with a fixed template makes them itself, overwriting its places.
	 */
	private void verify(Event e) {
		if (writing || formatter == null) {
			return;
		}
		String old = text.getText();
		if (e.start == 0 && e.end == old.length() && !e.text.isEmpty()) {
			e.text = formatter.normalize(e.text);
			return;
		}
		int start = e.start;
		int end = e.end;
		int[] caret = { start };
		String result = formatter.edit(old, start, end, e.text, caret);
		if (!formatter.overwrites()) {
			if (result == null) {
				e.doit = false;
			} else {
				e.text = result.substring(start, result.length() - (old.length() - end));
			}
			return;
		}
		// Backspace or delete on a literal or a blank place steps on to the next character to clear.
		if (e.text.isEmpty() && end == start + 1) {
			boolean back = text.getCaretPosition() == end;
			while (old.equals(result) && (back ? start > 0 : end < old.length())) {
				if (back) {
					start--;
				} else {
					end++;
				}
				result = formatter.edit(old, start, end, "", caret);
			}
		}
		e.doit = false;
		if (result != null) {
			write(result);
			text.setSelection(caret[0]);
		}
	}
}
