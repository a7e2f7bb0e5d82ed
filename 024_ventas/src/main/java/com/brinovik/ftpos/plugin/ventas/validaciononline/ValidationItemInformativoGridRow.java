/*
 * Builds a blue-information row for an item that exists only in the validation response. Because
 * it has no original item, it overrides the two getters that would read one.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

public class ValidationItemInformativoGridRow extends ValidationItemGridRow {
	private ValidationItemInformativoGridRow(ItemReceta itemInformativo, Color color) {
		super(null, itemInformativo, color);
	}
	
	public static ValidationItemInformativoGridRow create(ItemReceta itemInformativo) {
		return new ValidationItemInformativoGridRow(itemInformativo, COLOR_INFO);
	}
	
	@Override
	public String getDescripcion() {
		return itemConvenioAprobado.getDescripcion();
	}
	@Override
	public BigDecimal getPrecioPresentado() {
		return null;
	}

}
