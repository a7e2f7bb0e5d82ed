package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper.EstadoMatcheo;

import org.eclipse.swt.graphics.Color;

/**
 * Colores y textos del matcheo de prescripción, en un solo lugar: las filas de
 * ítems y las de líneas de la consulta los toman de acá según el
 * {@link EstadoMatcheo} del helper.
 */
final class MatcheoPrescripcionColores {

	private MatcheoPrescripcionColores() {}

	/** Color de estado: el mismo para filas de ítems y de líneas. */
	static Color color(EstadoMatcheo estado) {
		// Any state other than RESUELTO or DISCREPANCIA gets the pending red, so a new
		// EstadoMatcheo value shows as pending until it is added here. A null state throws
		// NullPointerException.
		switch (estado) {
			case RESUELTO: return GUIHelper.COLOR_LIGHT_GREEN;
			case DISCREPANCIA: return GUIHelper.COLOR_ORANGE;
			default: return GUIHelper.COLOR_LIGHT_RED;
		}
	}

	/** Texto de estado para una fila de ítem del comprobante. */
	static String descripcionDelItem(EstadoMatcheo estado) {
		// As with the color, any other state is described as unassigned.
		switch (estado) {
			case RESUELTO: return "Vinculado con su línea recetada";
			case DISCREPANCIA: return "La cantidad no coincide con la prescripta, o la prescripta no se pudo interpretar";
			default: return "Sin línea recetada asignada";
		}
	}

	/** Texto de estado para una fila de línea de la consulta. */
	static String descripcionDeLaLinea(EstadoMatcheo estado) {
		// As with the color, any other state is described as having no dispensing item.
		switch (estado) {
			case RESUELTO: return "Dispensada por un ítem del comprobante";
			case DISCREPANCIA: return "Dispensada, pero la cantidad no coincide con la prescripta";
			default: return "No hay ítem del comprobante que la dispense";
		}
	}
}
