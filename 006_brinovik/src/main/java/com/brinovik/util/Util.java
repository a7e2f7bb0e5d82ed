package com.brinovik.util;

import com.brinovik.app.manager.BasicId;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.common.utils.NumberUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Small conversions shared by managers, DAOs and the JSON/WS models: ids to and from strings, id
 * lists for SQL IN clauses, and date formatting.
 */
public class Util {

	private static final long MILLIS_DIA = 24L * 60 * 60 * 1000;

	/** The ids of the entities, in iteration order; null entities and null ids are skipped. */
	public static Vector<Long> basicToINvec(Iterator<? extends BasicId> entidades) {
		Vector<Long> ids = new Vector<Long>();
		while (entidades.hasNext()) {
			BasicId entidad = entidades.next();
			if (entidad != null && entidad.getId() != null) {
				ids.add(entidad.getId());
			}
		}
		return ids;
	}

	/** Numbers or entities (by id) joined with commas, e.g. "1,2,3", for a numeric IN list. */
	public static String vectorToLongIN(Collection<?> valores) {
		StringBuilder sb = new StringBuilder();
		for (Object valor : valores) {
			Object id = valor instanceof BasicId ? ((BasicId) valor).getId() : valor;
			if (id != null) {
				sb.append(sb.length() > 0 ? "," : "").append(((Number) id).longValue());
			}
		}
		return sb.toString();
	}

	/** Strings quoted for SQL and joined with commas, e.g. "'a','b''c'". */
	public static String vectorToIN(Collection<String> valores) {
		StringBuilder sb = new StringBuilder();
		for (String valor : valores) {
			sb.append(sb.length() > 0 ? "," : "").append('\'').append(emptyIfNull(valor).replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	/** The strings joined with the separator, e.g. "a|b". */
	public static String stringToIN(Iterator<String> valores, String separador) {
		StringBuilder sb = new StringBuilder();
		while (valores.hasNext()) {
			sb.append(emptyIfNull(valores.next()));
			if (valores.hasNext()) {
				sb.append(separador);
			}
		}
		return sb.toString();
	}

	/** Null, blank or not a number gives null. */
	public static Long stringToLong(String valor) {
		return NumberUtils.safeParseLong(valor == null ? null : valor.trim());
	}

	public static String longToString(Long valor) {
		return valor == null ? null : valor.toString();
	}

	public static String emptyIfNull(String valor) {
		return valor == null ? "" : valor;
	}

	/** Null counts as false. */
	public static boolean isTrue(Boolean valor) {
		return Boolean.TRUE.equals(valor);
	}

	/** dd/MM/yyyy when soloFecha, else dd/MM/yyyy HH:mm:ss; null gives "". */
	public static String formatDate(Date fecha, boolean soloFecha) {
		if (fecha == null) {
			return "";
		}
		return soloFecha ? DateUtils.getOnlyDateAsString(fecha) : DateUtils.getDateAndTimeAsString(fecha);
	}

	public static String formatDate(Calendar fecha, boolean soloFecha) {
		return formatDate(fecha == null ? null : fecha.getTime(), soloFecha);
	}

	/** Whole days from desde to hasta (negative when hasta is earlier), rounded over DST shifts. */
	public static long dateDiffDays(Date desde, Date hasta) {
		return Math.round((hasta.getTime() - desde.getTime()) / (double) MILLIS_DIA);
	}
}
