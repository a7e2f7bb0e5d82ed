/*
 * Same numeric filtering as its parent, with the minus sign dropped from the allowed characters.
 */
package com.brinovik.ftpos.grid.edit.editor;

public class ZNumericUnsignedCellEditor extends ZNumericCellEditor {

	public static final String NUMERIC_UNSIGNED_SYMBOLS_REGEX = "[0-9\\"+symbol.getDecimalSeparator()+"\\"+symbol.getGroupingSeparator()+"]*";

	protected String getNumericSymbolsRegex() {
		return NUMERIC_UNSIGNED_SYMBOLS_REGEX;
	}
	
}
