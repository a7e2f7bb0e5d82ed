/*
 * Static helpers that read and write the three optional parts of a receta's RecetaDatosExtra:
 * consultation data, additional validation actions and the validator reference. Every public
 * method accepts a null receta, then doing nothing or returning null. Writers normalize their
 * input and, when it carries nothing valid, clear the matching part instead of storing an empty
 * object. A non-null part goes through getOrCreateDatosExtra, while clearing never creates the
 * holder.
 */
package com.brinovik.ftpos.valores.receta.modelo;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class RecetaHelper {

	public static void copyDatosExtra(Receta source, Receta target) {
		if ((source == null) || (target == null)) {
			return;
		}
		setDatosExtra(target, getDatosExtra(source));
	}

	public static DatosConsultaReceta getDatosConsulta(Receta receta) {
		if ((receta != null) && (receta.getDatosExtra() != null)) {
			return receta.getDatosExtra().getDatosConsulta();
		}
		return null;
	}

	/**
	 * Replaces only the date and reference. It keeps the current consultation's lines only when
	 * there are some, and leaves the items' prescriptions untouched.
	 */
	public static void setDatosConsulta(Receta receta, Calendar fechaConsulta, String nroReferencia) {
		if (receta == null) {
			return;
		}

		DatosConsultaReceta actual = getDatosConsulta(receta);

		List<LineaConsultaReceta> lineas = (actual != null) && actual.tieneLineas() ? actual.getLineas() : null;
		escribirDatosConsulta(receta, fechaConsulta, nroReferencia, lineas);
	}

	/**
	 * Replaces the lines as well, so each item first has its prescription link cleared through
	 * limpiarPrescripcion before the new data is written.
	 */
	public static void setDatosConsulta(Receta receta, Calendar fechaConsulta, String nroReferencia, List<LineaConsultaReceta> lineas) {
		if (receta == null) {
			return;
		}
		desvincularItemsDeLaConsultaAnterior(receta);
		escribirDatosConsulta(receta, fechaConsulta, nroReferencia, lineas);
	}

	private static void escribirDatosConsulta(Receta receta, Calendar fechaConsulta, String nroReferencia, List<LineaConsultaReceta> lineas) {
		// The reference is trimmed, and a blank one turns to null. If date, reference and lines
		// are all empty, the consultation part is cleared. For example, a null date, a reference
		// of "  " and an empty list reset it, while a reference of " 42 " alone stores "42".
		final String nroReferenciaNormalizado = StringUtils.trimToNull(nroReferencia);
		DatosConsultaReceta updatedDatosConsulta = null;
		if (isValidDatosConsulta(fechaConsulta, nroReferenciaNormalizado, lineas)) {
			updatedDatosConsulta = new DatosConsultaReceta(fechaConsulta, nroReferenciaNormalizado, lineas);
		}
		setDatosConsulta(receta, updatedDatosConsulta);
	}

	private static void desvincularItemsDeLaConsultaAnterior(Receta receta) {
		// A null or empty item set leaves nothing to clear.
		if (CollectionUtils.isEmpty(receta.getItemsReceta())) {
			return;
		}
		for (ItemReceta item : receta.getItemsReceta()) {
			item.limpiarPrescripcion();
		}
	}

	public static String describir(Receta receta) {
		if (receta == null) {
			return "receta desconocida";
		}

		// Builds a readable label. Codificacion " 15 " with reference "A7" gives "receta 15 (ref.
		// A7)", a blank codificacion gives "receta sin número", and a null receta gives "receta
		// desconocida".
		String codificacion = StringUtils.trimToNull(receta.getCodificacion());
		DatosConsultaReceta datosConsulta = getDatosConsulta(receta);
		String nroReferencia = datosConsulta != null ? StringUtils.trimToNull(datosConsulta.getNroReferencia()) : null;

		return "receta " + (codificacion != null ? codificacion : "sin n\u00famero") + (nroReferencia != null ? " (ref. " + nroReferencia + ")" : "");
	}

	public static LineaConsultaReceta buscarLineaConsulta(Receta receta, String nroLinea) {
		DatosConsultaReceta datosConsulta = getDatosConsulta(receta);
		// A missing consultation or a blank line number gives null. Otherwise it returns the first
		// line whose number equals nroLinea exactly, case and spaces included, skipping null
		// entries.
		if ((datosConsulta == null) || StringUtils.isBlank(nroLinea)) {
			return null;
		}
		Iterator<LineaConsultaReceta> iterator = datosConsulta.getLineas().iterator();
		while (iterator.hasNext()) {
			LineaConsultaReceta linea = iterator.next();
			if ((linea != null) && nroLinea.equals(linea.getNroLinea())) {
				return linea;
			}
		}
		return null;
	}

	public static AccionesAdicionalesValidacion getAccionesAdicionalesValidacion(Receta receta) {
		if ((receta != null) && (receta.getDatosExtra() != null)) {
			return receta.getDatosExtra().getAccionesAdicionalesValidacion();
		}
		return null;
	}

	public static void setAccionesAdicionalesValidacion(Receta receta, boolean filtrarPorRetira, boolean filtrarPorExigeCopia) {
		if (receta == null) {
			return;
		}
		AccionesAdicionalesValidacion updated = null;
		// Both flags true is the one rejected combination, and it clears the part; any other pair,
		// including both false, is stored.
		if (isValidAccionesAdicionalesValidacion(filtrarPorRetira, filtrarPorExigeCopia)) {
			updated = new AccionesAdicionalesValidacion(filtrarPorRetira, filtrarPorExigeCopia);
		}
		setAccionesAdicionalesValidacion(receta, updated);
	}

	public static String getNroReferenciaValidador(Receta receta) {
		DatosValidador datosValidador = getDatosValidador(receta);
		return datosValidador != null ? datosValidador.getNroReferenciaValidador() : null;
	}

	public static void setNroReferenciaValidador(Receta receta, String nroReferenciaValidador) {
		if (receta == null) {
			return;
		}
		// A blank reference clears the validator part; any other value is stored as given, without
		// trimming.
		setDatosValidador(receta, StringUtils.isBlank(nroReferenciaValidador) ? null : new DatosValidador(nroReferenciaValidador));
	}

	private static void setDatosExtra(Receta receta, RecetaDatosExtra datosExtra) {
		if (receta == null) {
			return;
		}
		// Stores the holder reference itself, so the given holder object is shared, not copied.
		receta.setDatosExtra(datosExtra);
	}

	private static RecetaDatosExtra getDatosExtra(Receta receta) {
		if (receta == null) {
			return null;
		}
		return receta.getDatosExtra();
	}

	private static void setDatosConsulta(Receta receta, DatosConsultaReceta datosConsulta) {
		if (receta == null) {
			return;
		}
		// Null means clear: the part is removed from an existing holder, and no holder is created
		// just to hold null.
		if (datosConsulta == null) {
			resetDatosConsulta(receta);
			return;
		}
		receta.getOrCreateDatosExtra().setDatosConsulta(datosConsulta);
	}

	private static boolean isValidDatosConsulta(Calendar fechaConsulta, String nroReferencia, List<LineaConsultaReceta> lineas) {
		return ((fechaConsulta != null) || StringUtils.isNotBlank(nroReferencia) || CollectionUtils.isNotEmpty(lineas));
	}

	private static void resetDatosConsulta(Receta receta) {
		if ((receta == null) || (receta.getDatosExtra() == null)) {
			return;
		}
		receta.getDatosExtra().setDatosConsulta(null);
	}

	private static void setAccionesAdicionalesValidacion(Receta receta, AccionesAdicionalesValidacion accionesAdicionales) {
		if (receta == null) {
			return;
		}
		if (accionesAdicionales == null) {
			resetAccionesAdicionalesValidacion(receta);
			return;
		}
		receta.getOrCreateDatosExtra().setAccionesAdicionalesValidacion(accionesAdicionales);
	}

	private static boolean isValidAccionesAdicionalesValidacion(boolean filtrarPorRetira, boolean filtrarPorExigeCopia) {
		return !(filtrarPorRetira && filtrarPorExigeCopia);
	}

	private static void resetAccionesAdicionalesValidacion(Receta receta) {
		if ((receta == null) || (receta.getDatosExtra() == null)) {
			return;
		}
		receta.getDatosExtra().setAccionesAdicionalesValidacion(null);
	}

	private static DatosValidador getDatosValidador(Receta receta) {
		if ((receta != null) && (receta.getDatosExtra() != null)) {
			return receta.getDatosExtra().getDatosValidador();
		}
		return null;
	}

	private static void setDatosValidador(Receta receta, DatosValidador datosValidador) {
		if (receta == null) {
			return;
		}
		if (datosValidador == null) {
			resetDatosValidador(receta);
			return;
		}
		receta.getOrCreateDatosExtra().setDatosValidador(datosValidador);
	}

	private static void resetDatosValidador(Receta receta) {
		if ((receta == null) || (receta.getDatosExtra() == null)) {
			return;
		}
		receta.getDatosExtra().setDatosValidador(null);
	}
}
