/*
 * Restricts a text cell editor to locale digits, the minus sign and the decimal and grouping
 * separators, through a regex that subclasses can swap.
 */
package com.brinovik.ftpos.grid.edit.editor;

import java.text.DecimalFormatSymbols;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

public class ZNumericCellEditor extends ZTextCellEditor {
    protected static final DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance();
    /**
     * The star lets an empty string match, so events that insert no text are never blocked.
     */
    public static final String NUMERIC_SYMBOLS_REGEX = "[0-9\\"+symbol.getDecimalSeparator()+"\\"+symbol.getMinusSign()+"\\"+symbol.getGroupingSeparator()+"]*";

    
    protected void verifyText(VerifyEvent e){
    	String key = null;
    	
    	// A key code of 0 marks inserted text that was not typed, such as a paste, so the whole
    	// inserted string is checked.
    	if (e.keyCode == 0){
    		key = e.text;
    	}else{
    		key = new Character(e.character).toString();
    	}

         //Solo aceptar digitos, signo y separadores numericos
         if (!key.matches(getNumericSymbolsRegex())) {
		     // Backspace and Delete stay allowed even though their characters fail the regex.
		     if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL) {
		         e.doit = false;
		     }
         }
        return;
	}

	protected String getNumericSymbolsRegex() {
		return NUMERIC_SYMBOLS_REGEX;
	}
}
