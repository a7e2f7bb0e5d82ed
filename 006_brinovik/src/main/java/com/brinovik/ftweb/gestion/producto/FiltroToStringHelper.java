package com.brinovik.ftweb.gestion.producto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;

/**
 * Builds "name=value, name=value" summaries. Null values and values equal to their default are
 * skipped. Each append returns 1 when it wrote something, so callers can count entries.
 */
final class FiltroToStringHelper {

	private FiltroToStringHelper() {
	}

	// --------------------- helpers internos ---------------------

	private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/**
	 * count is a one-element array shared by all appends on one builder. The post-increment puts
	 * ", " before every entry except the first.
	 */
	private static void sep(StringBuilder sb, int[] count) {
		if (count[0]++ > 0)
			sb.append(", ");
	}

	private static String formatCalendar(Calendar cal) {
		if (cal == null)
			return null;
		// Uses the JVM default zone, so the printed day depends on the server's zone setting.
		LocalDate ld = cal.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return DF.format(ld);
	}

	/**
	 * BigDecimal is printed without an exponent. For example, new BigDecimal("1E+3") prints 1000,
	 * not 1E+3.
	 */
	private static String formatNumber(Number n) {
		if (n == null)
			return null;
		// Respeta escala si es BigDecimal; sin separador de miles para evitar localidad.
		if (n instanceof BigDecimal)
			return ((BigDecimal) n).toPlainString();
		return String.valueOf(n);
	}

	/**
	 * Prints at most firstN elements and adds the total when truncated. For example, 5 items with
	 * firstN=3 gives "[a, b, c] (total=5)". A negative firstN throws when the list is created.
	 */
	private static String formatCollection(Collection<?> c, int firstN) {
		if (c == null)
			return null;
		int total = c.size();
		List<String> first = new ArrayList<>(Math.min(firstN, total));
		int i = 0;
		for (Object o : c) {
			if (i++ >= firstN)
				break;
			first.add(String.valueOf(o));
		}
		return first + (total > firstN ? " (total=" + total + ")" : "");
	}

	/**
	 * Both sides are trimmed, so " x " matches "x". A blank value does not match a null default.
	 */
	private static boolean equalStrings(String v, String def) {
		String sv = (v == null) ? null : v.trim();
		String sd = (def == null) ? null : def.trim();
		return Objects.equals(sv, sd);
	}

	/**
	 * Compares only the calendar day in the default zone, so different times on the same day count
	 * as equal.
	 */
	private static boolean equalCalendars(Calendar a, Calendar b) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		// Compara por día (ignora la hora)
		LocalDate da = a.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate db = b.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return Objects.equals(da, db);
	}

	// --------------------- API: apéndices ---------------------

	/** Añade String si no es null y no coincide (sin espacios) con default. Devuelve 1 si lo agregó. */
	static int appendString(StringBuilder sb, String name, String value, String defaultValue, int[] count) {
		// The value is printed trimmed, so a blank value with a non-blank default prints "name=".
		if (value == null || equalStrings(value, defaultValue))
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(value.trim());
		return 1;
	}

	/** Añade boolean si no coincide con default. Devuelve 1 si lo agregó. */
	static int appendBoolean(StringBuilder sb, String name, boolean value, boolean defaultValue, int[] count) {
		if (value == defaultValue)
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(value);
		return 1;
	}

	/** Añade Enum si no es null y no coincide con default. Devuelve 1 si lo agregó. */
	static int appendEnum(StringBuilder sb, String name, Enum<?> value, Enum<?> defaultValue, int[] count) {
		// A null default never matches, so any non-null value is appended.
		if (value == null || value.equals(defaultValue))
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(value.name());
		return 1;
	}

	/** Número con default null (Integer/Long/BigDecimal, etc.). Devuelve 1 si lo agregó. */
	static int appendNumber(StringBuilder sb, String name, Number value, int[] count) {
		return appendNumber(sb, name, value, null, count);
	}

	/** Número con default explícito. Devuelve 1 si lo agregó. */
	static int appendNumber(StringBuilder sb, String name, Number value, Number defaultValue, int[] count) {
		// equals is type- and scale-sensitive. Integer 1 does not match Long 1, and BigDecimal 1.0
		// does not match 1.00.
		if (value == null || (defaultValue != null && value.equals(defaultValue)))
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(formatNumber(value));
		return 1;
	}

	/** Objeto genérico (String, UUID, etc.) si no es null. Devuelve 1 si lo agregó. */
	static <T> int appendObject(StringBuilder sb, String name, T value, int[] count) {
		if (value == null)
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(value);
		return 1;
	}

	/** Colección no vacía: muestra las primeras N. Devuelve 1 si la agregó. */
	static <E> int appendCollection(StringBuilder sb, String name, Collection<E> value, int showFirstN, int[] count) {
		// Null and empty collections are both skipped.
		if (CollectionUtils.isEmpty(value))
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(formatCollection(value, showFirstN));
		return 1;
	}

	/** Fecha (Calendar) con default null. Formatea dd/MM/yyyy. Devuelve 1 si la agregó. */
	static int appendCalendar(StringBuilder sb, String name, Calendar value, int[] count) {
		return appendCalendar(sb, name, value, null, count);
	}

	/** Fecha con default explícito. Devuelve 1 si la agregó. */
	static int appendCalendar(StringBuilder sb, String name, Calendar value, Calendar defaultValue, int[] count) {
		// A value on the same day as the default, at any hour, is treated as the default and
		// omitted.
		if (value == null || equalCalendars(value, defaultValue))
			return 0;
		sep(sb, count);
		sb.append(name).append('=').append(formatCalendar(value));
		return 1;
	}
}
