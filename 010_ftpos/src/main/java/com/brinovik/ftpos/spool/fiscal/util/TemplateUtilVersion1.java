/*
 * Renders a text template against an operation-value adapter into printer output. render splits
 * the template on "<%" and "%>" and appends the literal text. It evaluates each expression token
 * with JXPath against the adapter, its operation adapter, or one of its sorted collections, and
 * wraps single values in "<...>" markers. eliminaMarcadores then removes the markers and drops
 * lines whose values came out empty. Formats supplies the functions that expressions call as
 * format:name(...); irLinea reads the static buffer ultimate, so it only gives a correct result
 * while render is filling that buffer.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jxpath.ClassFunctions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TemplateUtilVersion1 {
	
	private static transient Logger logger = Logger.getLogger(TemplateUtilVersion1.class);

	/** impresora virtual */
	private static final String sImpresoraVirtual = System.getProperty("impresoravirtual");
	/**
	 * True only when the system property "impresoravirtual" is exactly "true"; render then logs
	 * every result at debug level.
	 */
	private static boolean impresoraVirtual = sImpresoraVirtual != null && "true".equals(sImpresoraVirtual);

	private TemplateUtilVersion1() {
	}

	/** ultima transformacion */
	static StringBuilder ultimate = new StringBuilder();

	/**
	 * The template "A<%=x%>B" splits into "A", "=x" and "B". nroLinea counts tokens, so tokens 1
	 * and 3 are literal text and token 2 is an expression. A template that starts with "<%" yields
	 * an empty first token, which keeps this parity.
	 */
	public static String render(String template, OperacionValorAdapter ovb) {
		ultimate.setLength(0);
		JXPathContext ovbContext = JXPathContext.newContext(ovb);
		JXPathContext obContext = JXPathContext.newContext(ovb.getOperacionAdapter());
		// In lenient mode a path that resolves to nothing gives null instead of throwing, so a
		// missing property prints as an empty value.
		ovbContext.setLenient(true);
		obContext.setLenient(true);
		// Registers the static methods of Formats under the prefix "format", so a template can
		// write format:lpad(path, 10) inside an expression.
		ClassFunctions classFunctions = new ClassFunctions(Formats.class, "format");
		ovbContext.setFunctions(classFunctions);
		obContext.setFunctions(classFunctions);

		Integer nroLinea = 0;
		boolean esComentario = false;

		// This runs before the split, so the template that gets tokenized is the rewritten one.
		template = TemplateUtil.reemplazarFunciones(template);
		TemplateUtil.setearAcumulaPlan();
		
		// Splitting on "<%" and "%>" alternates literal text and expressions; literal text is
		// printed as is, and in expressions the first character decides the handling.
		for (String token : template.split("\\<\\%|\\%\\>")) {
			String token1 = token;

			nroLinea = nroLinea + 1;
			try {
				token1 = validar(token1);
				// Odd-numbered tokens are the text found between expressions.
				if (nroLinea % 2 != 0) {
					// Si viene un salto de linea despues de un comentario, el
					// salto de linea no se imprime.
					if (!esComentario || !esSaltoLinea(token1)) {
						ultimate.append(token1);
					}
					esComentario = false;
				} else if (token1.startsWith("=")) {
					// "=" evaluates against ovb. A leading "!" forces output even for a blank
					// value and adds a "/" prefix, which makes eliminaMarcadores keep the line.
					// For example, "<%=! a%>" with a as "" gives "/<>". Without "!", a blank value
					// appends nothing at all.
					String preToken = token1.substring(1).trim();
					boolean eliminarBlancos = true;
					if (preToken.startsWith("!")) {
						eliminarBlancos = false;
						preToken = preToken.substring(1).trim();
					}
					// A result that is not a String fails this cast and goes to the error branch
					// below.
					String linea = (String) ovbContext.getValue(preToken);
					linea = secuenceCodeBar(linea);
					if (StringUtils.isNotBlank(linea) || !eliminarBlancos) {
						if (!eliminarBlancos) {
							ultimate.append("/");
						}
						ultimate.append("<");
						ultimate.append(linea);
						ultimate.append(">");
					}
				} else if (token1.startsWith("#")) {
					// "#" prints the path once for each item of ovb.getValorUnico(), ordered by
					// numeroOcurrencia. Any failure while sorting is swallowed, and the items
					// print in whatever order the array then holds.
					ItemValor[] sorted = ovb.getValorUnico().getItemsValor().toArray(new ItemValor[] {});
					try {
						Arrays.sort(sorted, new Comparator<ItemValor>() {
							public int compare(ItemValor f, ItemValor l) {
								return f.getNumeroOcurrencia().compareTo(l.getNumeroOcurrencia());
							}
						});
					} catch (Throwable e) {
					}

					for (int j = 0; j < sorted.length; j++) {
						ItemValor ivb = sorted[j];
						JXPathContext ivbContext = JXPathContext.newContext(ivb);
						ivbContext.setFunctions(classFunctions);
						String linea = (String) ivbContext.getValue(token1.substring(1).trim());
						if (StringUtils.isNotBlank(linea)) {
							// A newline is added after every non-blank item except the last one.
							// Items "a", "b" and "" give "a\nb\n", because "b" is not the last
							// item.
							if (j < sorted.length - 1) {
								ultimate.append(linea + "\n");
							} else {
								ultimate.append(linea);
							}
						}
					}
				} else if (token1.startsWith("@")) {
					// "@" evaluates against the operation adapter. It keeps any value with length
					// above zero, so a value of only spaces still produces markers, unlike "=".
					String preToken = token1.substring(1).trim();
					boolean eliminarBlancos = true;
					if (preToken.startsWith("!")) {
						eliminarBlancos = false;
						preToken = preToken.substring(1).trim();
					}
					String linea = (String) obContext.getValue(preToken);
					linea = secuenceCodeBar(linea);
					if (StringUtils.length(linea) > 0) {
						if (!eliminarBlancos) {
							ultimate.append("/");
						}
						ultimate.append("<");
						ultimate.append(linea);
						ultimate.append(">");
					}
				} else if (token1.startsWith("~")) {
					// "~" works like "@" but skips the ascii conversion. A blank value prints the
					// fixed "<     0,00>" instead of nothing, so the line survives marker removal.
					// Here "!" only matters when a value is present.
					String preToken = token1.substring(1).trim();
					boolean eliminarBlancos = true;
					if (preToken.startsWith("!")) {
						eliminarBlancos = false;
						preToken = preToken.substring(1).trim();
					}
					String linea = (String) obContext.getValue(preToken);
					if (StringUtils.isNotBlank(linea)) {
						if (!eliminarBlancos) {
							ultimate.append("/");
						}
						ultimate.append("<");
						ultimate.append(linea);
						ultimate.append(">");
					} else {
						ultimate.append("<     0,00>");
					}
				} else if (token1.startsWith("&")) {
					// "&" prints the path once for each operation value of the operation, ordered
					// by the orden of its valor. ObjectUtils.toString turns null into "", which is
					// then skipped as blank.
					OperacionValorAdapter[] sorted = ovb.getOperacionAdapter().getOperacionesValorAdapter().toArray(new OperacionValorAdapter[] {});
					try {
						Arrays.sort(sorted, new Comparator<OperacionValorAdapter>() {
							public int compare(OperacionValorAdapter f, OperacionValorAdapter l) {
								return f.getValor().getOrden().compareTo(l.getValor().getOrden());
							}
						});
					} catch (Throwable e) {
					}

					for (int j = 0; j < sorted.length; j++) {
						OperacionValorAdapter ov = sorted[j];
						JXPathContext ovContext = JXPathContext.newContext(ov);
						ovContext.setFunctions(classFunctions);
						String linea = ObjectUtils.toString(ovContext.getValue(token1.substring(1).trim())).trim();
						if (StringUtils.isNotBlank(linea)) {
							ultimate.append(linea);

							if (j < sorted.length - 1) {
								ultimate.append('\n');
							}
						}
					}
				} else if (token1.startsWith("$")) {
					// "$" prints the path once for each concept of ovb.getValor(), ordered by the
					// orden of its subtype.
					ValorConcepto[] sorted = ovb.getValor().getValoresConcepto().toArray(new ValorConcepto[] {});
					try {
						Arrays.sort(sorted, new Comparator<ValorConcepto>() {
							public int compare(ValorConcepto vc1, ValorConcepto vc2) {
								return vc1.getSubTipoValorCpto().getOrden().compareTo(vc2.getSubTipoValorCpto().getOrden());
							}
						});
					} catch (Throwable e) {
					}

					for (int j = 0; j < sorted.length; j++) {
						ValorConcepto vc = sorted[j];
						JXPathContext ovContext = JXPathContext.newContext(vc);
						ovContext.setFunctions(classFunctions);
						String linea = ObjectUtils.toString(ovContext.getValue(token1.substring(1).trim())).trim();
						if (StringUtils.isNotBlank(linea)) {
							ultimate.append(linea);

							if (j < sorted.length - 1) {
								ultimate.append('\n');
							}
						}
					}
				} else if (token1.startsWith("!")) {
					// esto es un comentario de linea
					esComentario = true;
				} else {
					// Si viene un salto de linea despues de un comentario, el
					// salto de linea no se imprime.
					if (!esComentario || !esSaltoLinea(token1)) {
						ultimate.append(token1);
					}
					esComentario = false;
				}
			} catch (Throwable e) {
				// Any failure prints an error header with the token index, not a template line,
				// followed by the token in chunks of 40 characters. A 90-character token gives
				// chunks of 40, 40 and 10. Tokens that mention "/valor/fechaEmision" append only "
				// >" instead.
				if (!token1.contains("/valor/fechaEmision")) {
					ultimate.append("Error en Plantilla. Aprox. linea:" + nroLinea.toString() + "\n");
					int cantLetras = 40;
					while (!StringUtils.isBlank(token1)) {
						cantLetras = Math.min(token1.length(), cantLetras);
						ultimate.append(token1.substring(0, cantLetras) + "\n");
						token1 = token1.substring(cantLetras);
					}
				} else {
					ultimate.append(" >");
				}
			}
		}

		// Markers are removed only once, after every token has been appended, so each line is
		// judged on everything it holds.
		String templateUtil = eliminaMarcadores(ultimate);

		if (impresoraVirtual) {
			logger.debug(templateUtil);
		}

		return templateUtil;
	}

	/**
	 * Each ascii(n) call, as built by Formats.ascii, becomes its character; the text around it
	 * stays.
	 */
	private static String secuenceCodeBar(String linea) {
		if (linea != null && linea.contains("ascii")) {
			// Only a decimal number inside the parentheses matches; any other "ascii" text is left
			// as it is.
			Matcher m = Pattern.compile("ascii\\(([0-9]+)\\)").matcher(linea);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
			int iAsciiNumber = Integer.parseInt(m.group(1));
			String asciiChar = "";
			// appendReplacement treats backslashes in the replacement as escapes, so code 10
			// yields a backslash followed by "n", not a newline character.
			if (iAsciiNumber == 10) {
				asciiChar = "\\\\n";
			} else if (iAsciiNumber == 13) {
				asciiChar = "\013";
			} else {
				asciiChar = TemplateUtilVersion1.getAsciiChar(iAsciiNumber);
			}

			m.appendReplacement(sb, asciiChar);
			}
			m.appendTail(sb);
			linea = sb.toString();
		}
		return linea;
	}

	/**
	 * Rebuilds the output line by line. Lines starting with "/" are kept even when empty, with
	 * every "/", "<" and ">" removed; other lines containing "/<" are kept with only the markers
	 * removed. "TITULO:" lines are kept only if some marker has content,
	 * and print just the text before the first "<". Other lines are dropped when all their markers
	 * are empty, when they contain "<->" or when they start with ">"; lines with no markers are
	 * always kept.
	 */
	private static String eliminaMarcadores(StringBuilder ultimate) {
		StringBuilder cloned = new StringBuilder();
		// Splitting on "\n" drops trailing empty lines. Each kept line gets "\n" back, so a
		// non-empty result always ends with a newline.
		for (String line : ultimate.toString().split("\\n")) {
			if (line.startsWith("/")) {
				// Every slash in the line is removed, including any inside printed values.
				cloned.append(line.replaceAll("\\/|\\<|\\>", ""));
				cloned.append("\n");
			} else if (StringUtils.startsWithIgnoreCase(line, "TITULO:")) {
				boolean vacio = false;
				// Spaces are removed before the check, so "< >" counts as an empty marker. "Total:
				// <> <5>" becomes "Total:<5>" after the empty markers go, still has a marker and
				// is kept; "Total: <>" becomes "Total:", has none and is dropped.
				String aux = line.replaceAll("\\ ", "");
				if (aux.contains("<>")) {
					aux = aux.replaceAll("<>", "");
					vacio = aux.length() == 0 || !aux.contains("<") || !aux.contains(">");
				}
				if (!vacio) {
					aux = line.replaceAll("TITULO:", "");
					int pos = StringUtils.indexOf(aux, "<");
					// With pos at 0, meaning "<" right after "TITULO:", the whole remaining text
					// is kept with its markers.
					if (pos > 0)
						aux = aux.substring(0, pos);
					cloned.append(aux);
					cloned.append("\n");
				}
			} else if (line.contains("/<")) {
				// "/?<" removes "/<" as a unit, so slashes elsewhere on the line remain.
				cloned.append(line.replaceAll("/?<|>", ""));
				cloned.append("\n");
			} else {
				boolean vacio = false;
				String aux = line.replaceAll("\\ ", "");
				if (aux.contains("<>")) {
					aux = aux.replaceAll("<>", "");
					vacio = aux.length() == 0 || !aux.contains("<") || !aux.contains(">");
				}
				// A line holding a "<->" marker is dropped even when its other markers have
				// values.
				if (aux.contains("<->"))
					vacio = true;

				if (aux.startsWith(">"))
					vacio = true;

				if (!vacio) {
					cloned.append(line.replaceAll("\\<|\\>", ""));
					cloned.append("\n");
				}
			}
		}

		// The text "LINEA" is removed wherever it appears in the final output.
		return cloned.toString().replace("LINEA", "");
	}

	/**
	 * Only the exact two-character token "\r\n" counts; a lone "\n" does not.
	 */
	private static boolean esSaltoLinea(String token1) {
		if (token1.length() != 2) {
			return false;
		}
		return (token1.startsWith("\r\n")) ? true : false;
	}

	private static String validar(String token1) {
		return token1;
	}

	/**
	 * Static functions that templates reach through the "format" prefix. Each returns text or a
	 * value that JXPath inserts into the path result.
	 */
	public static class Formats {

		/**
		 * Trims, then keeps at most n characters; a null input gives "".
		 */
		public static String truncar(String str, int n) {
			if (str == null) {
				return "";
			}
			str = str.trim();
			if (len(str) >= n) {
				return str.substring(0, n);
			} else {
				return str;
			}
		}

		public static String lpad(String str, int n) {
			return lpad(str, n, ' ');
		}

		public static String cpad(String str, int n) {
			return cpad(str, n, ' ');
		}

		/**
		 * The left side gets (n - len) / 2 pad characters and the right side the rest: "ab" with
		 * n = 5 gives " ab  " of length 5. Longer text is cut to n.
		 */
		public static String cpad(String str, int n, char c) {
			if (str == null) {
				return "";
			}

			StringBuffer pad = new StringBuffer();

			str = str.trim();
			if (n >= len(str)) {
				for (int i = 0; i < (n - len(str)) / 2; i++) {
					pad.append(c);
				}
				pad.append(str);
				for (int i = 0; i < (n - len(str) + 1) / 2; i++) {
					pad.append(c);
				}
			} else {
				pad.append(str.substring(0, n));
			}

			return pad.toString();
		}

		/**
		 * Pads n fill characters on the left of the trimmed text and keeps the last n characters.
		 * "ab" with n = 5 gives "   ab"; "abcdef" with n = 3 gives "def". A null input gives n
		 * fill characters.
		 */
		public static String lpad(String str, int n, char c) {
			StringBuffer pad = new StringBuffer();
			for (int i = 0; i < n; i++) {
				pad.append(c);
			}
			if (str == null) {
				return pad.toString();
			}
			pad.append(str.trim());
			return pad.substring(pad.length() - n);
		}

		public static String rpad(String str, int n) {
			return rpad(str, n, ' ');
		}

		/**
		 * Puts the trimmed text in front of n fill characters and keeps the first n. "ab" with n =
		 * 5 gives "ab   "; longer text keeps its leftmost n characters.
		 */
		public static String rpad(String str, int n, char c) {
			StringBuffer pad = new StringBuffer();
			for (int i = 0; i < n; i++) {
				pad.append(c);
			}
			if (str == null) {
				return pad.toString();
			}
			pad.insert(0, str.trim());
			return pad.substring(0, n);

		}

		/**
		 * A Calendar is formatted by ApplicationConfigurationsFormatters.formatDate. The results
		 * for an Iterable are joined without a separator, and other types give "".
		 */
		public static String shortDate(Object value) {

			if (value == null) {
				return "";
			}

			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return ApplicationConfigurationsFormatters.formatDate(c);
			}

			if (value instanceof Iterable<?>) {
				StringBuilder sb = new StringBuilder();
				for (Object c : (Iterable<?>) value) {

					sb.append(shortDate(c));
				}
				return sb.toString();
			}

			return "";
		}

		/**
		 * Uses the same formatter as shortDate, so the two return the same text.
		 */
		public static String longDate(Object value) {

			if (value == null) {
				return "";
			}

			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return ApplicationConfigurationsFormatters.formatDate(c);
			}

			if (value instanceof Iterable<?>) {
				StringBuilder sb = new StringBuilder();
				for (Object c : (Iterable<?>) value) {

					sb.append(longDate(c));
				}
				return sb.toString();
			}

			return "";
		}

		public static String longDateTime(Object value) {

			if (value == null) {
				return "";
			}

			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return ApplicationConfigurationsFormatters.formatDateTime(c);
			}

			if (value instanceof Iterable<?>) {
				StringBuilder sb = new StringBuilder();
				for (Object c : (Iterable<?>) value) {

					sb.append(longDateTime(c));
				}
				return sb.toString();
			}

			return "";
		}

		/**
		 * A single Calendar is wrapped in a list. The date-time text is built with longDateTime,
		 * and only what follows its first 11 characters is kept.
		 */
		public static String longTime(Object value) {

			if (value == null) {
				return "";
			}

			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return longTime(Arrays.asList(c));
			}

			if (value instanceof Iterable<?>) {
				StringBuilder sb = new StringBuilder();
				for (Object c : (Iterable<?>) value) {

					sb.append(longDateTime(c));
				}
				String hora = sb.toString();
				if (hora.length() > 11)
					return StringUtils.substring(hora, 11);
				return hora;
			}

			return "";
		}

		/**
		 * Cuts the description where its first cant characters appear again after position 0.
		 * "ABCABCD" with cant 3 searches "BCABCD" for "ABC", finds it at 2 and returns "ABC". A
		 * repeat right after the first character (index 0 in nombre) does not cut.
		 */
		public static Object noRepetir(Object descripcion, int cant) {

			if (descripcion == null)
				return descripcion;

			if (StringUtils.isEmpty(descripcion.toString()))
				return descripcion;

			if (descripcion instanceof String) {
				descripcion = descripcion.toString();
			}
			String nombre = descripcion.toString().substring(1);

			if (cant < nombre.length()) {
				String buscar = descripcion.toString().substring(0, cant);
				int intIndex = nombre.indexOf(buscar);
				if (intIndex > 0)
					return descripcion.toString().substring(0, intIndex + 1);
			}

			return descripcion;
		}

		public static String redondear(Object value, Integer decimales, String modo) {
			return TemplateUtil.redondear(value, decimales, modo);
		}

		public static String roundingUP(Object value) {
			return TemplateUtil.roundingUP(value);
		}

		public static BigDecimal bigdecimal(Object value) {
			return TemplateUtil.bigdecimal(value);
		}

		public static String string(Object value) {
			return TemplateUtil.string(value);
		}

		/**
		 * Zero, NaN and null give "". Other unsupported types return an explanatory text instead
		 * of throwing.
		 */
		public static String integer(Object value) {

			if (value == null) {
				return "";
			}

			if (value instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) value;
				if (bd.compareTo(BigDecimal.ZERO) == 0) {
					return "";
				}

				return ApplicationConfigurationsFormatters.formatInteger(bd).trim();
			}

			if (value instanceof Double) {
				Double d = (Double) value;
				if (d.isNaN() || d == 0) {
					return "";
				}

				return ApplicationConfigurationsFormatters.formatInteger(d).trim();
			}

			if (value instanceof Iterable<?>) {
				StringBuilder sb = new StringBuilder();
				for (Object c : (Iterable<?>) value) {

					sb.append(integer(c));
				}
				return sb.toString();
			}

			return "format:integer(" + value.getClass() + ") no implementado";
		}

		public static int len(Object value) {
			return string(value).length();
		}

		/**
		 * Returns a placeholder that secuenceCodeBar later turns into the character. That
		 * conversion runs only on the values of "=" and "@" tokens.
		 */
		public static String ascii(int value) {

			return "ascii(" + value + ")";
		}

		/**
		 * Counts the lines already printed by running marker removal on the current buffer, then
		 * returns enough "\r\n" to reach line value. With 3 lines printed and value 6 it returns
		 * three line breaks; a value at or below the count gives "". An empty buffer still counts
		 * as one line.
		 */
		public static String irLinea(Object value) {
			String template = eliminaMarcadores(ultimate);

			int lineaImpresa = 0;
			for (String part : template.split("\n")) {
				lineaImpresa++;
			}

			int cantidad = 0;

			if (value == null) {
				return "";
			}

			if (value instanceof Number) {
				cantidad = ((Number) value).intValue();
			} else if (value instanceof Integer) {
				cantidad = (Integer) value;
			} else if (value instanceof String) {

				if (StringUtils.isBlank(value.toString())) {
					return "";
				}

				cantidad = Integer.parseInt(value.toString());
			}

			cantidad = cantidad - lineaImpresa;
			StringBuilder ret = new StringBuilder();

			for (int i = 1; i <= cantidad; i++) {
				ret.append("\r\n");
				lineaImpresa++;
			}

			return ret.toString();

		}


		/**
		 * Trims, then makes four passes that each halve runs of spaces. A run of up to 16 spaces
		 * ends as one space, while a run of 17 ends as two.
		 */
		public static String alltrim(String value) {
			String destino = value.trim();
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			return destino;
		}

		/**
		 * Prefixes "- " to any value other than the zero text "0,00".
		 */
		public static String stringNoVacioDto(Object value) {
			String rta = stringNoVacio(value);
			if (!rta.equals("0,00")) {
				rta = "- " + rta;
			}
			return rta;
		}
		
		/**
		 * Null, zero, blank text and blank iterables give "0,00". A non-blank String must parse as
		 * a double, or the exception propagates to the caller.
		 */
		public static String stringNoVacio(Object value) {
			
			String rta = "0,00";

			if (value == null) {
				return rta;
			}

			if (value instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) value;
				if (bd.compareTo(BigDecimal.ZERO) != 0) {
					rta = ApplicationConfigurationsFormatters.formatDecimal(bd).trim();
				}
			} else if (value instanceof Double) {
				Double d = (Double) value;
				if (d.isNaN() || d == 0) {
					
				} else {
					rta = ApplicationConfigurationsFormatters.formatDecimal(d).trim();
				}
			} else	if (value instanceof Integer) {
				Integer i = (Integer) value;
				if (i.compareTo(0) == 0) {
				
				} else {
					rta = ApplicationConfigurationsFormatters.formatDecimal(i).trim();
				}
			} else if (value instanceof Short) {
				Short s = (Short) value;
				if (s.compareTo((short) 0) == 0) {
					
				} else {
					rta = ApplicationConfigurationsFormatters.formatDecimal(s).trim();
				}
			} else if (value instanceof String) {
				if (StringUtils.isNotBlank((String) value)) {
					
					double d = Double.parseDouble((String) value);
					rta = ApplicationConfigurationsFormatters.formatDecimal(d).trim();
				}
			} else if (value instanceof Iterable<?>) {
				
				StringBuilder sb = new StringBuilder();
				for (Object c : (Iterable<?>) value) {

					sb.append(string(c));
				}
				if (StringUtils.isNotBlank(sb.toString())) {
					rta = sb.toString();
				}
				return rta;
			} else {
				return "format:string(" + value.getClass() + ") no implementado";
			}

			return rta;
		}

		/**
		 * Returns null unless both values are non-blank Strings.
		 */
		public static String encadenar(Object value1, Object value2) {
			String rta = null;
			if (value1 instanceof String && value2 instanceof String 
					&& StringUtils.isNotBlank((String)value1) && StringUtils.isNotBlank((String)value2)) {
				StringBuilder sb = new StringBuilder();
				sb.append(string(value1));
				sb.append(string(value2));
				rta = sb.toString();
			}
			return rta;
		}

		/**
		 * Returns the total minus the coverage. "100,50" and "30" give 100.50 - 30, returned as
		 * "70.50". Any null, blank or zero input, a zero difference, or text that BigDecimal
		 * cannot parse after commas become dots gives null.
		 */
		public static String cgoAfilCob(Object total, Object montoCob) {
			
			try {
				
				// ninguno de los parametros puede ser NULL
				if (total == null || montoCob == null) {
					return null;
				}
				
				String totalAfiliado = string(total);
				
				// el parametro del TOTAL no puede ser VACIO -> STRING
				if (StringUtils.isBlank(totalAfiliado)) {
					return null;
				}
				
				String totalCobertura = string(montoCob);
	
				// el parametro del TOTAL DE COBERTURA no puede ser VACIO
				if (StringUtils.isBlank(totalCobertura)) {
					return null;
				}
				
				// los parametros no pueden tener COMA como sep. decimal porque el BigDecimal
				// no lo acepta, los cambio a punto
				totalAfiliado = StringUtils.replace(totalAfiliado, ",", ".");
				BigDecimal importeAfiliado = new BigDecimal(totalAfiliado);
				
				// el importeAfiliado no puede ser CERO
				if (importeAfiliado.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				}
				
				totalCobertura = StringUtils.replace(totalCobertura, ",", ".");
				BigDecimal importeCobertura = new BigDecimal(totalCobertura);
				
				// el importeCobertura no puede ser CERO
				if (importeCobertura.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				}
				
				BigDecimal aCargoAfiliado = importeAfiliado.subtract(importeCobertura);
				
				// el aCargoAfiliado no puede ser CERO
				if (aCargoAfiliado.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				}
				 
				return aCargoAfiliado.toString();
			} catch (Throwable e) {
				return null;
			}
		}

		public static String avanzarLineas(Object value) {
			return TemplateUtil.avanzarLineas(value);
		}
		
		public static String avanzarLineas(Object value,Object  lineasMaxima) {
			return TemplateUtil.avanzarLineas(value,lineasMaxima);
		}
	}

	/**
	 * Casts the number to a char, so any value is taken modulo 65536.
	 */
	private static String getAsciiChar(int iAsciiNumber) {
		Character ascii = (char) iAsciiNumber;
		return ascii.toString();
	}
	
	public static String param(Object value) {
		return TemplateUtil.param(value);
	}
	
	/**
	 * Returns dato only when condicion is Boolean true; any other condition, or a null dato, gives
	 * "".
	 */
	public static String datoCondicional(Object condicion, String dato) {
		if(condicion == null) {
			return "";
		}
		
		if (dato == null) {
			return "";
		}
		
		if (condicion instanceof Boolean && (Boolean)condicion) {
			return dato	;	
		}
		
		return "";
	}
	
	/**
	 * Returns "" so that calling it from a template prints nothing, while TemplateUtil receives
	 * the value.
	 */
	public static String acumulaPlan(Object value) {
		TemplateUtil.acumulaPlan(value);
		return "";
	}
	
	public static String imprimePlan() {
		return TemplateUtil.imprimePlan();
	}
}
