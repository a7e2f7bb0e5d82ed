package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;

/**
 * Cartel modal que avisa de fechas de vencimiento anteriores al día actual
 * y pregunta si se quiere corregirlas.
 */
class ValidarVencimientoCartel {

	/**
	 * These indices must follow the insertion order of the buttons in abrirCartel. LinkedHashMap
	 * keeps that order.
	 */
	private static final int OPCION_SI                   = 0;
	private static final int OPCION_NO                   = 1;
	private static final int OPCION_NO_VOLVER_PREGUNTAR  = 2;

	static class Resultado<T extends ITzData> {
		/** La fila que el usuario quiere corregir, o null si no hay que corregir. */
		final T filaParaCorregir;
		/** true si el usuario marcó "No, no volver a preguntar". */
		final boolean noVolverAPreguntar;

		private Resultado(T fila, final boolean noVolver) {
			this.filaParaCorregir = fila;
			this.noVolverAPreguntar = noVolver;
		}

		boolean debeCorregir() {
			return filaParaCorregir != null;
		}
	}

	/**
	 * Busca filas nuevas con fecha de vencimiento anterior al día actual. Si
	 * encuentra alguna, abre el cartel modal. Si no encuentra ninguna, no muestra
	 * nada y devuelve {@link Resultado} con {@code filaParaCorregir == null}.
	 */
	static <T extends ITzData> Resultado<T> validar(final List<T> rows) {
		// Only dates strictly before midnight today count, so a date of today is not flagged.
		final Calendar hoy = DateUtils.atStartOfDay(Calendar.getInstance());
		final List<T> vencidos = new ArrayList<>();
		for( final T row : rows ) {
			final Calendar venc = row.getFechaVencimiento();
			if( venc == null ) continue;
			if( !venc.before(hoy) ) continue;
			// Units that already existed are skipped; only new ones are reported.
			if( !row.esNuevaUT() ) continue;
			vencidos.add(row);
		}
		if( vencidos.isEmpty() ) return new Resultado<>(null, false);

		final List<String> lineas = new ArrayList<>();
		for( final T row : vencidos ) {
			String nombre = row.getNombreProducto();
			// Label fallback: product name, then lote, then a placeholder. This way every line
			// identifies something.
			if( nombre == null || nombre.isEmpty() ) nombre = row.getLote();
			if( nombre == null || nombre.isEmpty() ) nombre = "(sin identificar)";
			lineas.add(nombre + " — " + DateUtils.formatDate(row.getFechaVencimiento()));
		}
		final int opcion = abrirCartel(lineas);
		if( opcion == OPCION_NO_VOLVER_PREGUNTAR ) {
			return new Resultado<>(null, true);
		}
		if( opcion == OPCION_NO ) {
			return new Resultado<>(null, false);
		}
		// Only the first expired row is returned, even when several were listed.
		return new Resultado<>(vencidos.get(0), false);
	}

	private static int abrirCartel(final List<String> lineasProductos) {
		final StringBuilder sb = new StringBuilder("Se ha ingresado un vencimiento con fecha anterior al día actual:\n");
		for( final String linea : lineasProductos ) {
			sb.append("  • ").append(linea).append("\n");
		}
		sb.append("¿Corregir fecha?");
		final Map<String, int[]> botones = new LinkedHashMap<>();
		botones.put("&Sí", new int[]{SWT.CTRL, 's'});
		botones.put("&No", new int[]{SWT.CTRL, 'n'});
		// This option has no keyboard shortcut. The '&' in each label marks its SWT mnemonic.
		botones.put("No, no &volver a preguntar", new int[]{0, 0});
		// OPCION_SI is the default choice.
		final OptionDialog dialog = new OptionDialog("Validar fecha", null, sb.toString(), 3, botones, OPCION_SI);
		return dialog.open();
	}
}
