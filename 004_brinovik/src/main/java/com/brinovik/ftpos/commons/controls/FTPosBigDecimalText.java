/*
 * Text field for BigDecimal amounts, built on FTPosFreeText's textField. The first getMessageText
 * call creates the DecimalFormat from the given pattern, or "#,##0.00", and formats the initial
 * value. config then enables BigDecimal parsing, restricts typed input to digits and the default
 * locale's decimal, minus and grouping symbols, and reparses the text when focus is lost. getValue
 * reads the widget while it is alive and otherwise returns the cached value.
 */
package com.brinovik.ftpos.commons.controls;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class FTPosBigDecimalText extends FTPosFreeText {

	private static String defaultPattern = "#,##0.00";
	private DecimalFormat decimalFormat;
	private BigDecimal value;
	protected static final DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance();
	/**
	 * A character class repeated any number of times, so an empty insertion also matches.
	 */
	public static final String NUMERIC_SYMBOLS_REGEX = "[0-9\\" + symbol.getDecimalSeparator() + "\\" + symbol.getMinusSign() + "\\" + symbol.getGroupingSeparator() + "]*";
	
	public FTPosBigDecimalText(Composite parent) {
		this(parent, null, false);
	}

	public FTPosBigDecimalText(Composite parent, String labelTitle, boolean required) {
		super(parent, labelTitle, (String) null, required);
		// This constructor leaves value null, so config does not overwrite the zero already
		// displayed.
		setText(getMessageText(defaultPattern, BigDecimal.ZERO));
		config();
	}

	public FTPosBigDecimalText(Composite parent, String labelTitle, boolean required, String pattern,
			BigDecimal initialValue) {
		super(parent, labelTitle, (String) null, required);
		value = initialValue;
		// initialValue must be non-null, because getMessageText calls doubleValue on it.
		setText(getMessageText(pattern, initialValue));
		config();
	}

	private void config() {
		// decimalFormat exists at this point only because the setText call in each constructor
		// already ran getMessageText.
		decimalFormat.setParseBigDecimal(true);

		textField.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				String key = null;
				// Pasted text arrives with keyCode 0, so the whole inserted string is checked
				// instead of a single character.
				if(e.keyCode == 0) { // Texto ingresado sin tecla asociada
					key = e.text;
				} else {
					key = new Character(e.character).toString();
				}
				if (!key.matches(getNumericSymbolsRegex())) { // Verifica que no sea un caracter numérico ni ,.-
					// Backspace and Delete are let through even though their characters do not
					// match the numeric pattern.
					if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL) { // Verifica que no sea un BACKSPACE ni un DEL
						e.doit = false;
					}
				}
			}
		});

		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Reparsing and rewriting on focus loss normalises the display, so "1234.5"
				// becomes "1,234.50" with the default pattern in a locale that uses a dot for
				// decimals; unparseable text yields null and the text is left as typed.
				setValue(getTextFieldValue());
			}
		});

		if (value != null) {
			setTextFieldValue(value);
		}
	}

	protected String getNumericSymbolsRegex() {
		return NUMERIC_SYMBOLS_REGEX;
	}
	
	private String replaceDecimalSeparator(String number){
		// Only plain digits with one separator are rewritten; "12.5" becomes "12,5" in a
		// comma-decimal locale, while text with a minus sign or grouping is returned unchanged.
		if(number.matches("[0-9]*\\.[0-9]*") || number.matches("[0-9]*\\,[0-9]*")){
			char decimalSeparator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
			return number.replace(',', decimalSeparator).replace('.', decimalSeparator);	
		} else {
			return number;
		}
		
	}

	private String getMessageText(String pattern, BigDecimal initialValue) {
		if (decimalFormat == null) {
			String finalPattern = pattern;
			if (pattern == null) {
				finalPattern = defaultPattern;
			}
			decimalFormat = new DecimalFormat(finalPattern);
		}
		
		// Formatting goes through doubleValue, so the display is limited to double precision.
		return decimalFormat.format(initialValue.doubleValue());
	}

	private void setTextFieldValue(BigDecimal value) {
		if (value == null)
			return;
		textField.setText(decimalFormat.format(value.doubleValue()));
	}

	private BigDecimal getTextFieldValue() {
		try {
			// The cast holds because setParseBigDecimal(true) makes parse return BigDecimal.
			return (BigDecimal) decimalFormat.parse(replaceDecimalSeparator(textField.getText()));
		} catch (ParseException e) {
			logger.error("No pudo parsear " + textField.getText() + "-" + e);
			return null;
		}
	}

	public void setValue(BigDecimal value) {
		this.value = value;		
		if (textField != null && !textField.isDisposed()) {			
			setTextFieldValue(value);
		}
	}

	public BigDecimal getValue() {
		if (textField != null && !textField.isDisposed()) {			
			// While the widget is alive, its text always wins over the cached value, and a parse
			// failure returns null.
			value = getTextFieldValue();
		}
		return value;
	}

}
