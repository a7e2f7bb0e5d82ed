/*
 * Immutable value type holding jurisdiction numbers that are packed into one Integer as
 * consecutive three-digit groups. fromCodigo splits such an Integer into groups, toCodigo packs
 * them back, and intersectar keeps the shared values in ascending order. Null or malformed input
 * yields the shared EMPTY instance instead of an exception.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class JurisdiccionesIIBB {
	public static final int JURISDICCION_SIZE = 3;

	private static final JurisdiccionesIIBB EMPTY = new JurisdiccionesIIBB(Collections.emptyList());

	private final List<Integer> jurisdicciones;

	private JurisdiccionesIIBB(List<Integer> jurisdicciones) {
		// Copies the list and then wraps it, so later changes to the caller's list do not show
		// here and toLista can return the field directly.
		this.jurisdicciones = Collections.unmodifiableList(new ArrayList<>(jurisdicciones));
	}

	public static JurisdiccionesIIBB fromCodigo(Integer codigo) {
		if (codigo == null) {
			return EMPTY;
		}
		String texto = codigo.toString();
		// The decimal text must have a positive multiple of three digits: 901902 gives [901, 902],
		// but 9019 gives EMPTY. A first group below 100 cannot round-trip, because toCodigo of [1,
		// 902] packs "001902" into the Integer 1902, which has four digits.
		if (texto.length() < JURISDICCION_SIZE || texto.length() % JURISDICCION_SIZE != 0) {
			return EMPTY;
		}
		List<Integer> parsed = new ArrayList<>();
		try {
			for (int i = 0; i < texto.length(); i += JURISDICCION_SIZE) {
				parsed.add(Integer.parseInt(texto.substring(i, i + JURISDICCION_SIZE)));
			}
		} catch (NumberFormatException e) {
			return EMPTY;
		}
		return new JurisdiccionesIIBB(parsed);
	}

	public static JurisdiccionesIIBB empty() {
		return EMPTY;
	}

	public boolean isEmpty() {
		return jurisdicciones.isEmpty();
	}

	public Integer primero() {
		return jurisdicciones.isEmpty() ? null : jurisdicciones.get(0);
	}

	public List<Integer> toLista() {
		return jurisdicciones;
	}

	public JurisdiccionesIIBB intersectar(JurisdiccionesIIBB otras) {
		if (isEmpty() || otras.isEmpty()) {
			return EMPTY;
		}
		// Keeps the values of this list that also appear in otras, including duplicates, sorted
		// ascending; for example, [902, 901] and [901, 903] give [901].
		List<Integer> comunes = jurisdicciones.stream()
				.filter(otras.jurisdicciones::contains)
				.sorted()
				.collect(Collectors.toList());
		return comunes.isEmpty() ? EMPTY : new JurisdiccionesIIBB(comunes);
	}

	public Integer toCodigo() {
		if (isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Integer j : jurisdicciones) {
			sb.append(String.format("%03d", j));
		}
		try {
			// Four or more groups exceed the Integer range, e.g. 901902903904, so parsing fails
			// and null is returned.
			return Integer.parseInt(sb.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("JurisdiccionesIIBB").append(jurisdicciones.toString()).toString();
	}
}
