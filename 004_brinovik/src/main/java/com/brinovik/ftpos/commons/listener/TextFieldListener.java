/*
 * Keeps an SWT Text in the shape of a mask where '#' marks a typed slot and every other mask
 * character is a literal separator that the code puts in. verifyText cancels each keystroke,
 * rebuilds the whole value from the typed characters and the mask, and writes it back with
 * setText. The focus handlers show the placeholder while the field is empty and clear it on entry.
 * One instance can be attached to several Text widgets, since per-widget state is held in a map.
 */
package com.brinovik.ftpos.commons.listener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class TextFieldListener implements VerifyListener, FocusListener {

	/**
	 * Characters counted as digits when deciding whether a key is accepted.
	 */
	private final String numeros = "0123456789";

	private String pattern;

	private final String placeHolder;

	/**
	 * Mask with every '#' removed, meaning the literal separators; setPattern keeps it in step
	 * with the pattern.
	 */
	private String nonDigit;

	private final boolean onlyNumbers;

	private final String caracteresExcluidos;

	/**
	 * Per widget: false or absent until the first accepted key has been handled, then true.
	 */
	private final Map<Text, Boolean> aux = new HashMap<Text, Boolean>();

	public TextFieldListener(String pattern) {
		this(pattern, "");
	}

	public TextFieldListener(String pattern, String placeHolder)
			throws IllegalArgumentException {
		this(pattern, placeHolder, true);
	}

	public TextFieldListener(String pattern, String placeHolder,
			boolean onlyNumbers) throws IllegalArgumentException {
		this(pattern, placeHolder, onlyNumbers, "");

	}

	public TextFieldListener(String pattern, String placeHolder,
			boolean onlyNumbers, String excluidos)
			throws IllegalArgumentException {
		if (pattern == null) {
			throw new IllegalArgumentException("Máscara não deve ser nula!");
		}
		this.setPattern(pattern);
		this.placeHolder = placeHolder;
		this.nonDigit = pattern.replace("#", "");
		this.onlyNumbers = onlyNumbers;
		this.caracteresExcluidos = excluidos;
	}

	@Override
	@SuppressWarnings("all")
	public void verifyText(VerifyEvent e) {
		// Every keystroke is cancelled here, so the field only changes through the setText below.
		// Events with no typed character (delete, backspace or the '\0' of programmatic edits) are
		// let through unchanged.
		e.doit = false;
		String key = String.valueOf(e.character);

		if (key.charAt(0) == SWT.DEL || key.charAt(0) == SWT.BS
				|| key.charAt(0) == 0) {
			e.doit = true;
			return;
		}

		Text source = (Text) e.getSource();
		String valorAtual = source.getText();
		int selection = e.end + 1;
		String novoValor = null;

		try {
			// Splices the key over the replaced range and strips the separators. Example with mask
			// "##/##": text "12/3", '4' typed at 4 gives "12/34" and then "1234".
			novoValor = valorAtual.substring(0, e.start) + key
					+ valorAtual.substring(e.end, valorAtual.length());
			for (char c : this.nonDigit.toCharArray()) {
				novoValor = novoValor.replace(String.valueOf(c), "");
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		// Rejects input whose typed characters, plus the separators, would be longer than the
		// mask. With "##/##" that is 4 + 1 against 5, so a fifth digit is refused.
		if (novoValor.length() + nonDigit.length() > this.getPattern().length()) {
			return;
		}

		// The key must not be excluded. It must be a digit when onlyNumbers is set, and a
		// non-digit otherwise.
		if ((!caracteresExcluidos.contains(key))
				&& (onlyNumbers ? numeros.contains(key) : !numeros
						.contains(key))) {
			StringBuilder sbValor = new StringBuilder(novoValor);

			// Puts each literal back at its mask position. Once the value ends at a literal, that
			// literal is appended and the loop stops. Example: "12" becomes "12/" and the caret
			// moves one place further.
			for (int i = 0; i < this.getPattern().length(); i++) {
				if (!"#".equals(String.valueOf(this.getPattern().charAt(i)))) {
					if (sbValor.length() <= i) {
						if(sbValor.length() == i) {
							sbValor.append(this.getPattern().charAt(i));
							selection++;
							break;
						} else {
							selection++;
							break;
						}
						
					}
					sbValor.insert(i, this.getPattern().charAt(i));
				}
			}
			novoValor = sbValor.toString();
			// The listener is detached around setText because setText raises another verify event,
			// which would come back into this method.
			source.removeVerifyListener(this);
			if (!aux.containsKey(source)) {
				aux.put(source, false);
			}

			// On the first accepted key for a widget, the field is cleared instead of formatted
			// and the key is dropped. Later keys write the formatted value.
			if (aux.get(source))
				source.setText(novoValor);
			else {
				aux.put(source, true);
				source.setText("");
			}

			source.addVerifyListener(this);
		}
		source.setSelection(selection);

	}

	@Override
	public void focusGained(FocusEvent e) {
		if (placeHolder == null || "".equals(placeHolder)
				|| placeHolder == null) {
			return;
		}

		Text source = (Text) e.getSource();
		if (placeHolder.equals(source.getText())) {
			source.setText("");
		}

	}

	@Override
	public void focusLost(FocusEvent e) {
		if (placeHolder == null || "".equals(placeHolder)
				|| placeHolder == null) {
			return;
		}

		Text source = (Text) e.getSource();
		if ("".equals(source.getText())) {
			source.setText(placeHolder);
		}

	}

	/**
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern
	 *            the pattern to set
	 */
	public void setPattern(String pattern) {
		this.nonDigit = pattern.replace("#", "");
		this.pattern = pattern;
	}

}
