package com.brinovik.ftpos.valores.modelo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilidad para leer y escribir tags [clave=valor] en los campos de
 * observaciones.
 *
 * El formato del tag es [clave=valor] y puede estar en cualquier parte del texto.
 *
 * Ejemplos de uso:
 *   - factura.setObservaciones(TagsObservacionesHelper.setValor(factura.getObservaciones(), "codSustitucion", "3"));
 *   - String cod = TagsObservacionesHelper.getValor(factura.getObservaciones(), "codSustitucion");
 *   - str = TagsObservacionesHelper.remover(str, "codSustitucion");
 */
public final class TagsObservacionesHelper {

	private TagsObservacionesHelper() {
		// utilidad estática, no instanciable
	}

	/**
	 * Lee el valor de un tag en el string de observaciones.
	 *
	 * @param observaciones texto completo del campo de observaciones (puede ser null)
	 * @param clave nombre del tag, ej: "codSustitucion"
	 * @return el valor entre el '=' y el ']', o "" si el tag no existe
	 */
	public static String getValor(String observaciones, String clave) {
		if (observaciones == null) {
			return "";
		}
		Matcher matcher = patronDelTag(clave).matcher(observaciones);
		// Only the first matching tag is read. An empty tag such as "[k=]" returns "", the same as
		// a missing tag.
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * Inserta, reemplaza o remueve un tag en el string de observaciones.
	 * Si el tag ya existe, su valor es reemplazado. Si no existe, se agrega
	 * al final. Si el valor es null o vacío, el tag es removido.
	 *
	 * @param observaciones texto completo actual (puede ser null, se maneja como "")
	 * @param clave nombre del tag, ej: "codSustitucion"
	 * @param valor nuevo valor; null o "" remueve el tag
	 * @return el string de observaciones actualizado
	 */
	public static String setValor(String observaciones, String clave, String valor) {
		String observacionesActuales = observaciones == null ? "" : observaciones;

		if (valor == null || valor.isEmpty()) {
			return remover(observacionesActuales, clave);
		}

		String tagNuevo = "[" + clave + "=" + valor + "]";
		Matcher matcher = patronDelTag(clave).matcher(observacionesActuales);

		if (matcher.find()) {
			// quoteReplacement keeps '$' and '\' in the value literal. Only the first occurrence
			// is replaced, so duplicate tags remain.
			return matcher.replaceFirst(Matcher.quoteReplacement(tagNuevo));
		}
		// Appended directly with no separator.
		return observacionesActuales + tagNuevo;
	}

	/**
	 * Remueve un tag del string de observaciones. Si el tag no existe,
	 * devuelve el string original sin modificar.
	 *
	 * @param observaciones texto completo actual (puede ser null, se devuelve "")
	 * @param clave nombre del tag, ej: "codSustitucion"
	 * @return el string de observaciones sin el tag
	 */
	public static String remover(String observaciones, String clave) {
		if (observaciones == null) {
			return "";
		}
		// Only the first occurrence is removed. Text around the tag stays untouched.
		return patronDelTag(clave).matcher(observaciones).replaceFirst("");
	}

	private static Pattern patronDelTag(String clave) {
		// The key is quoted, so regex characters in it match literally. The value runs up to the
		// first ']', so a value cannot contain ']'. For example, "[codSustitucion=3]" gives group
		// 1 "3".
		return Pattern.compile("\\[" + Pattern.quote(clave) + "=([^\\]]*)\\]");
	}
}
