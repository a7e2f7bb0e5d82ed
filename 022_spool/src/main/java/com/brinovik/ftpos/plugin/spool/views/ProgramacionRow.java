/*
 * Holds one row of the printer programming grid, and its annotations tell the grid builder which
 * getters become columns, in the order headerTrailer, linea, texto, atributo. Only texto and
 * atributo are editable. Rows sort by line number and then by the H/T value, ignoring case. The
 * nested validator limits the attribute cell to N, E, D or empty.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

@Grid
@GridColumnOrder(order = { "headerTrailer", "linea", "texto", "atributo" })
public class ProgramacionRow implements Comparable<ProgramacionRow> {

	private String headerTrailer;
	private int linea;
	private String texto;
	private String atributo;

	@GridColumn(label = "H/T")
	public String getHeaderTrailer() {
		return headerTrailer;
	}

	public void setHeaderTrailer(String headerTrailer) {
		this.headerTrailer = headerTrailer;
	}

	@GridColumn(label = "N°", numberFormatPattern = "0")
	public int getLinea() {
		return linea;
	}

	public void setLinea(int linea) {
		this.linea = linea;
	}

	@GridColumn(label = "Texto", width=400, editableChecker = TrueEditable.class)
	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	@GridColumn(label = "N/E/D", toolTipText="N = normal\nE = expandido\nD = doble", width=50, editableChecker = TrueEditable.class, dataValidator = NEDValidator.class)
	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	@Override
	public int compareTo(ProgramacionRow other) {
		int retval = 0;
		if (other == null) {
			retval = -1;
		} else if (linea > other.linea) {
			retval = 1;
		} else if (linea < other.linea) {
			retval = -1;
		} else {
			retval = headerTrailer.compareToIgnoreCase(other.headerTrailer);
		}
		return retval;
	}

	public static class NEDValidator implements DataValidator<ProgramacionRow> {

		@Override
		public boolean validate(Object newValue, ProgramacionRow row) {
			if (newValue == null) {
				return true;
			}
			String value = (String)newValue;
			if (value.equalsIgnoreCase("N") ||
				value.equalsIgnoreCase("E") ||
				value.equalsIgnoreCase("D") ||
				value.isEmpty()) {
				return true;
			}
			return false;
		}
	}
}
