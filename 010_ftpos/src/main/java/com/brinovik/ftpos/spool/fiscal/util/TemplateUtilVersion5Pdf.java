/*
 * Turns a print template into the text sent to one device. render splits the template into plain
 * text and top-level `<% ... %>` blocks, then handles each block by its first character: it
 * evaluates JXPath expressions against the operation adapter, its items, sibling operations, value
 * concepts or settlement items, and appends the results to the static buffer `ultimate`. The
 * nested Formats class is registered as the JXPath function namespace "format". Its functions read
 * the page width and controller that render stores in static fields, and most of them set the
 * static carryReturn flag, which decides whether a newline follows each evaluated value. Because
 * the buffer, width, controller and flag are static, they carry over between calls: render clears
 * the buffer at its start, and Formats.irLinea reads it while rendering is still under way. At the
 * end TemplateUtil.eliminaMarcadores turns the buffer into the returned text using the page width.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jxpath.ClassFunctions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TemplateUtilVersion5Pdf {
	
	/**
	 * Used only when the virtual printer flag is on, to log the finished text at debug level.
	 */
	private static transient Logger logger = Logger.getLogger(TemplateUtilVersion5Pdf.class);
	/**
	 * Read once when the class loads, so setting the system property later has no effect on this
	 * class.
	 */
	private static final String sImpresoraVirtual = System.getProperty("impresoravirtual");
	/**
	 * True only for the exact, case-sensitive value "true"; "TRUE" or "yes" leave the flag false.
	 */
	private static boolean impresoraVirtual = sImpresoraVirtual != null && "true".equals(sImpresoraVirtual);

	/**
	 * Characters per printed line. Each render sets it from the device, with 40 when the device
	 * gives none, and the padding, separator and layout functions in Formats read it. It stays 0
	 * until the first render or an explicit assignment.
	 */
	private static int anchoPagina;
	/**
	 * Controller built for the last rendered device. Every style, barcode and logo function in
	 * Formats delegates to it, so calling one of them before any render meets a null reference and
	 * throws NullPointerException.
	 */
	private static ControladorFiscalBase<?> controlador;
	/**
	 * Only static members are used, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private TemplateUtilVersion5Pdf() {
		// constructor vacio
	}

	/**
	 * Shared output buffer. render empties it with setLength, appUltimate appends to it, and
	 * Formats.irLinea measures it, so swapping it through setUltimate changes what all three see.
	 */
	private static StringBuilder ultimate = new StringBuilder();

	/**
	 * Package-visible flag that render resets to true before each token. A Formats function runs
	 * during JXPath evaluation and may set it, so the last function evaluated decides whether
	 * render appends "\n" after the value. For example, format:inicializar() leaves it false and
	 * the control codes print with no line break.
	 */
	static boolean carryReturn = true;

	/**
	 * Arma el texto a imprimir a partir de la plantilla para el dispositivo indicado.
	 * @param template template
	 * @param ovb OperacionValorAdapter
	 * @param dispositivoImpresion Dispositivo
	 * @param args String[]
	 * @return texto a imprimir
	 */
	public static String render(String template, OperacionValorAdapter ovb, Dispositivo dispositivoImpresion, String[] args) {
		// Holds the final text that TemplateUtil.eliminaMarcadores builds from the buffer after
		// every token has been processed.
		String templateUtil = null;

		// A null device returns an empty string before any static state is touched, so the width,
		// controller and buffer left by the previous render stay as they were.
		if (dispositivoImpresion == null) {
			return StringUtils.EMPTY;
		}
		// A device maximum width of 48 gives 48 characters per line, and a null maximum falls back
		// to 40. The value goes through shortValue before widening to int.
		TemplateUtilVersion5Pdf.anchoPagina = (dispositivoImpresion.getAnchoMaximo() == null) ? 40 : (int) dispositivoImpresion.getAnchoMaximo().shortValue();
		// Replaces the shared controller, so formatting functions evaluated from here on emit
		// codes for this device.
		TemplateUtilVersion5Pdf.controlador = ControladorFiscalBase.controladorFiscalFactory(dispositivoImpresion);
		// Emptied rather than replaced, so a buffer installed through setUltimate is the one that
		// gets reused.
		ultimate.setLength(0);

		// Tokens starting with "=" are evaluated against the adapter itself, and tokens starting
		// with "@" and "~" against its operation adapter.
		JXPathContext ovbContext = JXPathContext.newContext(ovb);
		JXPathContext obContext = JXPathContext.newContext(ovb.getOperacionAdapter());

		// In lenient mode JXPath returns null for a path that does not exist instead of throwing,
		// so a missing property prints as an empty value.
		ovbContext.setLenient(true);
		obContext.setLenient(true);

		// Exposes the public static methods of Formats to expressions under the "format" prefix.
		// For example, format:lpad(x,10) calls Formats.lpad.
		ClassFunctions classFunctions = new ClassFunctions(Formats.class, "format");
		ovbContext.setFunctions(classFunctions);
		obContext.setFunctions(classFunctions);
		// Counts tokens rather than template lines. It appears in the error text as an approximate
		// location.
		Integer nroLinea = 0;

		// Set by a "!" comment token, so that a token consisting only of the line break right
		// after it is swallowed and the comment leaves no empty line.
		boolean fueComentario = false;
		// Stays false, so the echo of each token below does not run.
		boolean muestraPlantilla = false;

		//valida codigo de barras segun el tipo de comprobante . Si no tengo la validaciòn no imprimo codigo de barras
		int nroReceta = obtNumeroReceta(ovb);

		//antes de obtener tokens, reemplazo las funciones de la plantilla
		template = TemplateUtil.reemplazarFunciones(template);
		//aca viene despues el obtenerTokens ....
		TemplateUtil.setearAcumulaPlan();

		// The tokens alternate between literal text and the bodies of balanced top-level blocks
		// with their delimiters removed. For example, "A<%=x%>B" gives "A" and "=x". Function
		// replacement happens first, so the split sees the rewritten template.
		String[] tokens = obtenerTokens(template);

		// recorro los tokens
		for (String token1 : tokens) {
			// Incremented before the try block, so the error message reports the 1-based index of
			// the failing token.
			nroLinea++;

			try {

				// Reset for each token, so a false value left by the previous token's functions
				// does not suppress this token's newline.
				carryReturn = true;

				// A token such as "\r\nabc" loses its leading CRLF. A token that is exactly "\r\n"
				// is kept, so haySaltoLinea can still recognise it.
				token1 = validar(token1);
				if (muestraPlantilla) {
					System.out.println(token1);
				}

				// Writes a trace line to standard output whenever a token mentions the
				// line-advance function.
				if (StringUtils.containsIgnoreCase(token1, "avanzarLineas")) {
					System.out.println("avanzarLineas()");
				}

				//Reemplazo Parametros en la Template.
				//Si no hay donde reemplazar mando algo como :       [parametro[N]parametro]@[]
				//Si hay donde reemplazar mando algo como :               [parametro[N]parametro]@[RRRRR-RR-R2171]

				if ((args != null) && (StringUtils.isNotBlank(token1))) {
					// reemplazarParametro returns null when no argument matches. The blank check
					// below then treats the token as empty.
					if (StringUtils.containsIgnoreCase(token1, "parametro")) {
						token1 = reemplazarParametro(token1, args);
					}
				}

				//para busqueda de receta o algun criterio que defina el codigo de barras segun el tipo de valor
				token1 = reemplazarCodeBar(token1, nroReceta);

				// A token that is exactly a CRLF right after a comment is dropped, and the comment
				// state ends.
				if (fueComentario && haySaltoLinea(token1)) {
					fueComentario = false;
				} else {

					// Blank tokens produce no output. The CRLF tokens between blocks count as
					// blank, so line breaks in the template itself do not reach the output.
					if (StringUtils.isBlank(token1)){
						fueComentario = false;
					} else if (token1.startsWith("!")) {
						// A "!" token is not evaluated at all. Its only effect is to mark that the
						// following line break should be skipped.
						fueComentario = true;
					} else if (StringUtils.contains(token1, "\r\n/\r\n") && (token1.length() == 5)) {
						appUltimate("\n");
					} else {
						if (token1.startsWith("=")) {
							// A "!" right after "=" is stripped, so "=!expr" is evaluated the same
							// way as "=expr".
							String preToken = token1.substring(1).trim();
							if (preToken.startsWith("!")) {
								preToken = preToken.substring(1).trim();
							}

							// Splitting on nested "<%" and "%>" lets one block hold several
							// expressions. For example, "a<%b%>c" is evaluated as "a", "b" and "c"
							// in turn.
							for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
								// A segment starting with "+" prints the additional printable data
								// of the adapter's single value instead of being evaluated as a
								// path.
								if (token2.startsWith("+")) {
									parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ovb.getValorUnico(), token2, classFunctions);
								} else {
									// agregar avance de lìnea luego del tag
									String linea = ObjectUtils.toString(ovbContext.getValue(token2));
									// righttrim sets carryReturn back to true for any non-empty
									// text. In "=" tokens, a non-empty value is therefore followed
									// by a newline even if the expression's own function had
									// cleared the flag.
									linea = Formats.righttrim(linea);
									appUltimate("<" + linea + ">");
									if (carryReturn) {
										appUltimate("\n");
									}
								}
							}
						} else if (token1.startsWith("#")) {
							String preToken = token1.substring(1).trim();
							// Sorting a copied array leaves the value's item collection untouched.
							// Items print in ascending occurrence number.
							ItemValor[] sorted = ovb.getValorUnico().getItemsValor().toArray(new ItemValor[] {
								});
							// If the comparison throws, for example because an occurrence number
							// is null, only the message is printed and the items print in whatever
							// order the array holds afterwards.
							try {
								Arrays.sort(sorted, new Comparator<ItemValor>() {
										@Override
										public int compare(ItemValor f, ItemValor l) {
											return f.getNumeroOcurrencia().compareTo(l.getNumeroOcurrencia());
										}
									});								
							}
							catch (Throwable e) {
								System.out.println(e.getMessage());
							}
							
							
							for (ItemValor ivb : sorted) {
								// A fresh context per item carries the function namespace but is
								// not set lenient. A path the item lacks can therefore throw,
								// which the outer handler turns into error text.
								JXPathContext ivbContext = JXPathContext.newContext(ivb);
								ivbContext.setFunctions(classFunctions);
								for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
									if (token2.startsWith("+")) {
										parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ivb.getValor(), token2, classFunctions);
									} else {

										String linea;
										String lineatz = token2.trim();
										String infotz = null;
										String lineait = token2.trim();
										// When a segment contains the traceability call, the text
										// from that call onward is kept in infotz, and the item
										// expression is shortened by TemplateUtil.cortarLineaItem
										// so that it can be evaluated on its own.
										if (StringUtils.containsIgnoreCase(lineatz, TemplateUtil.metodoImprimirTrazabilidad())){
											int pos =  StringUtils.indexOf(lineatz, TemplateUtil.metodoImprimirTrazabilidad());
											infotz = lineatz.substring(pos).trim();
											lineait = TemplateUtil.cortarLineaItem(lineait);
										}

										String entrada = lineait;
										// The result is cast to String, so an expression that
										// yields another type throws ClassCastException and is
										// reported by the outer handler.
										linea = (String) ivbContext.getValue(entrada);
										// A blank item value produces no line at all, not even a
										// newline.
										if (StringUtils.isNotBlank(linea)){
											linea =  TemplateUtil.eliminarEspaciosEnBlanco(linea);
											final StringBuilder fila = new StringBuilder();
											fila.append("<");
											fila.append(linea);
											fila.append(">");

											if(carryReturn){
												fila.append("\n");
											}
											appUltimate(fila.toString());
										}

										// The traceability method is evaluated a second time on
										// the item, and its text is formatted together with the
										// remembered call and the current newline flag.
										if (infotz != null) {
											String traza = (String) ivbContext.getValue(TemplateUtil.metodoImprimirTrazabilidad());
											if (StringUtils.isNotBlank(traza)){
												final StringBuilder filatz = TemplateUtil.imprimirTrazabilidad(traza, infotz, carryReturn);
												appUltimate(filatz.toString());
											}
										}

									}
								}
							}
						} else if (token1.startsWith("@")) {
							// "@" expressions are evaluated against the operation adapter, and a
							// leading "!" is stripped as in the "=" branch.
							String preToken = token1.substring(1).trim();
							if (preToken.startsWith("!")) {
								preToken= preToken.substring(1).trim();
							}
							String linea = (String) obContext.getValue(preToken);
							// format:ascii(n) only returns the placeholder text "ascii(n)", and
							// this is the only place it becomes a character: each "ascii(65)"
							// becomes "A", and the text around it stays.
							if (linea != null && linea.contains("ascii")) {
								// When the expression contains "len", the expanded result is not
								// followed by a newline.
								if (preToken != null && preToken.contains("len")) {
									carryReturn = false;
								}
								Matcher m = Pattern.compile("ascii\\(([0-9]+)\\)").matcher(linea);
								StringBuffer sb = new StringBuffer();
								while (m.find()) {
								int iAsciiNumber = Integer.parseInt(m.group(1));

								String asciiChar = "";
								if (iAsciiNumber == 10) {
									// The replacement text escapes the backslash, so ascii(10)
									// becomes the two characters backslash and "n" rather than a
									// real line feed.
									asciiChar = "\\\\n";
								} else {
									asciiChar = getAsciiChar(iAsciiNumber);
								}
								m.appendReplacement(sb, asciiChar);
								}
								m.appendTail(sb);
								linea = sb.toString();
							}
							// Unlike the "=" branch, a null or empty result here adds nothing, so
							// no "<>" and no newline appear.
							if (StringUtils.length((linea)) > 0) {
								appUltimate("<" + linea + ">");
								if (carryReturn) {
									appUltimate("\n");
								}
							}
						} else if (token1.startsWith("~")) {
							// "~" tokens add no newline after the value. A blank value prints the
							// fixed placeholder "<     0,00>". A leading "!" here also ends the
							// comment state.
							String preToken = token1.substring(1).trim();
							if (preToken.startsWith("!")) {
								fueComentario = false;
								preToken= preToken.substring(1).trim();
							}
							String linea = (String) obContext.getValue(preToken);
							if (StringUtils.isNotBlank(linea)) {
								appUltimate("<" + linea + ">");
							} else {
								appUltimate("<     0,00>");
							}
						} else if (token1.startsWith("&")) {
							// "&" repeats every segment for each operation of the operation
							// adapter, sorted by the order of its value. Results are appended
							// without angle brackets.
							String preToken = token1.substring(1).trim();
							OperacionValorAdapter[] sorted = ovb.getOperacionAdapter().getOperacionesValorAdapter().toArray(new OperacionValorAdapter[] {
							});
								try{
									Arrays.sort(sorted, new Comparator<OperacionValorAdapter>() {
											@Override
											public int compare(OperacionValorAdapter f, OperacionValorAdapter l) {
												return f.getValor().getOrden().compareTo(l.getValor().getOrden());
											}
										});
								}
								catch(Throwable e){
									System.out.println(e.getMessage());
								}
							for (OperacionValorAdapter ov : sorted) {
								
								JXPathContext ovContext = JXPathContext.newContext(ov);
								ovContext.setFunctions(classFunctions);
								for (String token2 : preToken.split("\\<\\%|\\%\\>")) {
									if (token2.startsWith("+")) {
										parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ov.getValorUnico(), token2, classFunctions);
									} else {
										String linea = ObjectUtils.toString(ovContext.getValue(token2.trim()));
										if (StringUtils.isNotBlank(linea)) {
											linea =  TemplateUtil.eliminarEspaciosEnBlanco(linea);
											appUltimate(linea);
											if (carryReturn) {
												appUltimate("\n");
											}
										}
									}
								}
							}
						} else if (token1.startsWith("$")) {
							// "$" evaluates the whole token body once per concept of the value,
							// sorted by the order of the concept's subtype, with no segment split
							// and no "!" stripping.
							ValorConcepto[] sorted = ovb.getValor().getValoresConcepto().toArray(new ValorConcepto[] {
								});
							try{
								Arrays.sort(sorted, new Comparator<ValorConcepto>() {
										@Override
										public int compare(ValorConcepto vc1, ValorConcepto vc2) {
											return vc1.getSubTipoValorCpto().getOrden().compareTo(vc2.getSubTipoValorCpto().getOrden());
										}
									});
							}
							catch(Throwable e) {
								System.out.println(e.getMessage());
							}
							
							// A newline goes between entries but not after the last one, and
							// carryReturn is ignored. For example, three non-blank concepts print
							// as "a\nb\nc".
							for (int j = 0; j < sorted.length; j++) {
								ValorConcepto vc = sorted[j];
								JXPathContext ovContext = JXPathContext.newContext(vc);
								ovContext.setFunctions(classFunctions);
								String linea = ObjectUtils.toString(ovContext.getValue(token1.substring(1).trim()));
								if (StringUtils.isNotBlank(linea)) {
									appUltimate(linea);
									if (j < sorted.length - 1) {
										appUltimate("\n");
									}
								}
							}
						} else if (token1.startsWith("*")) {

							//imprimo liquidacion
							String preToken = token1.substring(1).trim();
							// "*" prints settlement items. A leading "!" is stripped before the
							// body is handed to printItemLiquidacion.
							if (preToken.startsWith("!")) {
								preToken= preToken.substring(1).trim();
							}
							// Any exception in this loop is swallowed without output, so a failing
							// operation ends this token quietly and the operations after it are
							// not printed.
							try {
								for (OperacionValor ov : ovb.getOperacionesValor()) {
									// Only operations whose voucher is a settlement contribute.
									// Each of their items is printed in ascending order with a
									// newline after each non-blank line.
									if (ov.getOperacion().getComprobante().isComprobanteLiquidacion()) {
										ComprobanteLiquidacion compLiq = (ComprobanteLiquidacion) ov.getOperacion().getComprobante();
										ItemLiquidacion[] sorted = compLiq.getItemsLiquidacion().toArray(new ItemLiquidacion[] {
										});
										
										try{
											Arrays.sort(sorted, new Comparator<ItemLiquidacion>() {
													@Override
													public int compare(ItemLiquidacion f, ItemLiquidacion l) {
														return f.getOrden().compareTo(l.getOrden());
													}
												});
										}
										catch(Throwable e){
											System.out.println(e.getMessage());
										}
										
										for (ItemLiquidacion ilb : sorted) {
											JXPathContext ivbContext = JXPathContext.newContext(ilb);
											ivbContext.setFunctions(classFunctions);
											String templateLiq = printItemLiquidacion(ilb, preToken);
											if (StringUtils.isNotBlank(templateLiq)) {
												appUltimate(templateLiq + "\n");
											}
										}
									}
								}
							} catch (Exception e) {
								e.getMessage();
							}
						} else {
							// Literal text outside any block is appended as written, including its
							// own line breaks.
							appUltimate(token1);
						}
					}
				}
			} catch (Throwable e) {
				// A failure in any token prints a header with the token index and then the token
				// text in lines of at most 40 characters. For example, a 95-character token prints
				// as lines of 40, 40 and 15. Tokens that reference the emission date print " >"
				// instead.
				if(!token1.contains("/valor/fechaEmision")) {
					appUltimate("Error en Plantilla. Aprox. linea:" + nroLinea.toString() + "\n");
					//forma la template en una columna                            
					int cantLetras = 40;
					while (!StringUtils.isBlank(token1)) {
						cantLetras = Math.min(token1.length(), cantLetras);
						appUltimate(token1.substring(0, cantLetras) + "\n");
						token1 = token1.substring(cantLetras);
						cantLetras = 40;
					}
				} else {
					appUltimate(" >");
				}

			}
		}

		// Builds the final text from the buffer using the page width set at the start of this
		// render.
		templateUtil = TemplateUtil.eliminaMarcadores(ultimate, anchoPagina);

		// The finished text is logged only when the virtual printer system property is "true".
		if (impresoraVirtual) {
			logger.debug(templateUtil);
		}
		return templateUtil;
	}

	/**
	 * Returns the prescription type id when the adapter's single operation value is a
	 * prescription, and 0 otherwise. Any exception along the getter chain, such as a null link,
	 * also yields 0. The long id is narrowed with intValue.
	 */
	private static int obtNumeroReceta(OperacionValorAdapter ovb) {
		Long nroReceta = 0L;
		try {
			if ((ovb.getOperacionValorUnico().getValor() instanceof Receta)) {
				Receta receta = (Receta) ovb.getOperacionValorUnico().getValor();
				nroReceta = receta.getTipoReceta().getId();
			}
		} catch (Exception e) {
		}
		return nroReceta.intValue();
	}

	/**
	 * A token is blanked only when all of the following hold: nroReceta is non-zero; the token
	 * tests value type 2; the token tests a prescription type that is not this one; and the token
	 * calls one of the listed barcode functions. For example, with nroReceta 3, a token testing
	 * "valor/tipoReceta/id=5" that calls imprimircode128 becomes "", while one testing
	 * "valor/tipoReceta/id=3" is kept.
	 */
	private static String reemplazarCodeBar(String token, Integer nroReceta) {
		if (nroReceta == 0) {
			return token;
		}
		if (!StringUtils.containsIgnoreCase(token, "valor/tipoValor/id=2")) {
			return token;
		}
		if (!StringUtils.containsIgnoreCase(token, "valor/tipoReceta/id")) {
			return token;
		}
		String idNroReceta = "valor/tipoReceta/id=" + nroReceta.toString();
		if (StringUtils.containsIgnoreCase(token, idNroReceta)) {
			return token;
		}
		if (StringUtils.containsIgnoreCase(token, "imprimirCodigoDeBarras")) {
			return "";
		}
		if (StringUtils.containsIgnoreCase(token, "imprimircodigobarras")) {
			return "";
		}
		// This check also catches the imprimircode39h and imprimircode39l functions, because both
		// names contain this text.
		if (StringUtils.containsIgnoreCase(token, "imprimircode39")) {
			return "";
		}
		if (StringUtils.containsIgnoreCase(token, "imprimirbarcode")) {
			return "";
		}
		if (StringUtils.containsIgnoreCase(token, "imprimircode128")) {
			return "";
		}
		if (StringUtils.containsIgnoreCase(token, "imprimirfree3of9")) {
			return "";
		}
		if (StringUtils.containsIgnoreCase(token, "imprimirEAN13")) {
			return "";
		}
		return token;
	}

	/**
	 * Worked through the code, "[parametro[2]parametro]" with args {"A","B"} gives "[" + "B" +
	 * "parametro]" = "[Bparametro]". The search starts at index 1, so a "parametro" at the very
	 * start of the token is not the one found.
	 */
	private static String reemplazarParametro(String token1, String[] args) {

		/*Reemplazo el [parametro[N]parametro] por el N de argumentos
		 *  Por ejemplo
		 *  [parametro[01]parametro]
		 *  por
		 *  R012345 - RRR - R00003343
		 */
		String rta = null; //si no tengo candidato
		boolean hayComando = false;
		StringBuilder comando = new StringBuilder();
		int pos = token1.indexOf("parametro", 1);
		if (pos > 0) {
			// esto es un parametro!
			comando.append(token1.substring(0, pos)); //agrego lo de la izquierda, pero es blanco
			if (token1.length() >= (pos + 9)) {
				token1 = token1.substring(pos + 9);
				// If no "]" follows, pos is -1, the number text is empty, and parseInt throws
				// NumberFormatException, which render reports as a template error.
				pos = token1.indexOf("]", 1);
				if (token1.length() >= 1) {
					//tengo en token1 algo del tipo:  1][RRRRR-RR-R2171]@[]
					String parametro = token1.substring(0, pos + 1);
					parametro = StringUtils.replace(parametro, "[", "");
					parametro = StringUtils.replace(parametro, "]", "");
					//ahora tengo solo en parametro el numero del comando (de la omision)
					int nroParametro = Integer.parseInt(parametro);
					if (nroParametro > 0) {
						//solo tomo nroParametro >0, ya que las filas empiezan desde cero.
						//ahora hago un for por todos los comandos de omision hasta que me encuentre el enesimo(nroParametro)
						int nroArgumento = 0;
						for (String argumento : args) {
							nroArgumento = nroArgumento + 1;
							if (StringUtils.isNotBlank(argumento)) {
								if (nroArgumento == nroParametro) {
									comando.append(argumento);
									hayComando = true;
									break;
								}
							} //solo si hay comando de omision
						} //fin for comandos-omision
					} //solo si hay numero de parametro
					// Appends whatever follows the closing bracket of the number unchanged.
					comando.append(token1.substring(pos + 1)); //agrego lo de la derecha, tambien es blanco
				}
			}

			if (hayComando) {
				//Si hay comando, armo la linea mandada; si no, devuelvo null
				rta = comando.toString();
			}
		}
		return rta;
	}

	/**
	 * Prints one line for each printable additional data detail of the value, using the segment
	 * text after "+" as the path. Details are sorted by their prototype and then by the detail
	 * itself.
	 */
	private static void parsearTokenDatosAdicionalesDetallePrototiposImprimibles(ValorBase valor, String token, ClassFunctions classFunctions) {
		String preToken;
		preToken = token.substring(1).trim();
		// + variable
		PrototipoDatoAdicionalDetalle[] sorted = valor.getDatosAdicionalesImprimibles().toArray(new PrototipoDatoAdicionalDetalle[] {
			});
		// A comparison failure only prints its message, and the details keep whatever order the
		// array holds.
		try {
			Arrays.sort(sorted, new Comparator<PrototipoDatoAdicionalDetalle>() {
					@Override
					public int compare(PrototipoDatoAdicionalDetalle pdad1, PrototipoDatoAdicionalDetalle pdad2) {

						PrototipoDatoAdicional pda1 = pdad1.getPrototipoDatoAdicional();
						PrototipoDatoAdicional pda2 = pdad2.getPrototipoDatoAdicional();
						int comparation = pda1.compareTo(pda2);
						if (comparation == 0) {
							comparation = pdad1.compareTo(pdad2);
						}
						return comparation;
					}
				});
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}

		for (PrototipoDatoAdicionalDetalle pdad : sorted) {
			PrototipoDatoAdicional pda1 = pdad.getPrototipoDatoAdicional();
			// datos adicionales
			for (PrototipoDatoAdicionalDetalle pd : pda1.getDetalle()) {
				pd.getPrototipoDetalle().getOrden(); //este tiene el orden!
				pd.getPrototipoDetalle().getDatoCodificado();
				pd.getPrototipoDetalle().getPrototipo();
			}
			// Each detail gets its own context with the format functions, so functions such as
			// format:lpad work inside "+" segments.
			JXPathContext pdadContext = JXPathContext.newContext(pdad);
			pdadContext.setFunctions(classFunctions);
			// agregar avance de lìnea luego del tag
			String linea = ObjectUtils.toString(pdadContext.getValue(preToken.trim()));
			// Output carries no angle brackets. A blank result adds nothing, and the newline
			// follows the flag left by the evaluated functions.
			if (StringUtils.isNotBlank(linea)) {
				appUltimate(linea);
				if (carryReturn) {
					appUltimate("\n");
				}
			}
		}

	}

	/**
	 * A null template yields an empty array. Otherwise extraerToken is called repeatedly from the
	 * index it returns.
	 */
	private static String[] obtenerTokens(final String template) {
		List<String> tokens = new ArrayList<String>();

		if (template != null) {
			int i = 0;
			while (i < template.length()) {
				int lastIndex = extraerToken(i, template, tokens);
				if (lastIndex != -1) {
					i = lastIndex;
				} else {
					// A -1 from extraerToken, meaning an unbalanced block, ends the scan, so the
					// rest of the template from that block on is dropped.
					i = template.length();
				}
			}
		}

		return tokens.toArray(new String[0]);
	}

	/**
	 * Extrae el siguiente token (texto o bloque entre delimitadores) a partir de fromIndex.
	 * @param fromIndex int
	 * @param template String
	 * @param tokens List<String>
	 * @return posicion siguiente al token, o -1 si no hay token valido
	 */
	private static int extraerToken(final int fromIndex, final String template, final List<String> tokens) {
		// Traced on "<%a<%b%>c%>": the depth goes 1, 2, 1, 0, the nested block stays inside the
		// body, the token added is "a<%b%>c", and the method returns 11, the index just past the
		// last "%>".
		int fromIndex2 = fromIndex;
		int primerDelimitadorApertura = template.indexOf("<%", fromIndex2);
		// With no further opener, the remaining text becomes one literal token.
		if (primerDelimitadorApertura == -1) {
			if (fromIndex2 < template.length()) {
				tokens.add(template.substring(fromIndex2, template.length()));
				return template.length();
			}
			return -1;
		} else if (fromIndex2 < primerDelimitadorApertura) {
			tokens.add(template.substring(fromIndex2, primerDelimitadorApertura));
			return primerDelimitadorApertura;
		}

		int inicioToken = primerDelimitadorApertura;
		fromIndex2 = primerDelimitadorApertura + 2;
		// The number of openers not yet closed. The block ends when this returns to zero.
		int cantidadDelimitadoresNoAparejados = 1;
		do {
			int siguienteDelimitadorApertura = template.indexOf("<%", fromIndex2);
			int siguienteDelimitadorCierre = template.indexOf("%>", fromIndex2);
			if (siguienteDelimitadorApertura == -1 && siguienteDelimitadorCierre == -1) {
				return -1;
			} else if (siguienteDelimitadorApertura != -1 && (siguienteDelimitadorCierre == -1 || siguienteDelimitadorApertura < siguienteDelimitadorCierre)) {
				fromIndex2 = siguienteDelimitadorApertura + 2;
				cantidadDelimitadoresNoAparejados++;
			} else if (siguienteDelimitadorCierre != -1 && (siguienteDelimitadorApertura == -1 || siguienteDelimitadorCierre < siguienteDelimitadorApertura)) {
				fromIndex2 = siguienteDelimitadorCierre + 2;
				cantidadDelimitadoresNoAparejados--;
			} else if (siguienteDelimitadorCierre != -1 && siguienteDelimitadorApertura != -1 && siguienteDelimitadorCierre < siguienteDelimitadorApertura) {
				return -1;
			}
		} while (cantidadDelimitadoresNoAparejados != 0 && fromIndex2 < template.length());
		if (cantidadDelimitadoresNoAparejados == 0) {
			tokens.add(template.substring(inicioToken + 2, fromIndex2 - 2));
			return fromIndex2;
		}
		return -1;
	}

	/**
	 * True only for a token that is exactly "\r\n". Two characters that only begin with CR, or a
	 * longer token, do not count.
	 */
	private static boolean haySaltoLinea(final String token1) {
		if (token1.length() != 2) {
			return false;
		} else {
			return token1.startsWith("\r\n");
		}
	}

	/**
	 * Strips one leading CRLF from tokens longer than two characters. A bare "\r\n" is returned
	 * unchanged.
	 */
	private static String validar(String token1) {
		if (token1.startsWith("\r\n") && token1.length() > 2) {
			token1 = token1.substring(2);
		}
		return token1;
	}

	/**
	 * Splits the body on the word "format" and builds one padded field per piece. The value is
	 * chosen by the first keyword found, in the order codificacion, fechaVencimiento, monto,
	 * fechaEmision, entidad. For example, ":lpad(monto,10),' '" right-aligns the amount text in 10
	 * characters and then adds one space.
	 */
	private static String printItemLiquidacion(ItemLiquidacion ilb, String preToken) {
		StringBuilder ultimate = new StringBuilder();
		String valor;
		int longitud;
		String espacios;
		for (String token2 : preToken.split("format")) {
			try {
				if (StringUtils.isNotBlank(token2)) {
					valor = "";
					if (StringUtils.containsIgnoreCase(token2, "codificacion")) {
						valor = ilb.getValorPresentado().getCodificacion().toString();
					} else if (StringUtils.containsIgnoreCase(token2, "fechaVencimiento")) {
						valor = Formats.shortDate(ilb.getValorPresentado().getFechaVencimiento());
					} else if (StringUtils.containsIgnoreCase(token2, "monto")) {
						valor = Formats.numtostring(ilb.getMonto(), 2);
					} else if (StringUtils.containsIgnoreCase(token2, "fechaEmision")) {
						valor = Formats.shortDate(ilb.getValorPresentado().getFechaEmision());
					} else if (StringUtils.containsIgnoreCase(token2, "entidad")) {
						valor = ilb.getValorPresentado().getEntidad().toString();
					}

					// Pieces containing "concat" add nothing. A piece without rpad, lpad or cpad
					// adds only its spacing text.
					if (!StringUtils.containsIgnoreCase(token2, "concat")) {
						longitud = obtLongitud(token2);
						espacios = obtEspacios(token2);
						if (StringUtils.containsIgnoreCase(token2, "rpad")) {
							ultimate.append(Formats.rpad(valor, longitud));
						} else if (StringUtils.containsIgnoreCase(token2, "lpad")) {
							ultimate.append(Formats.lpad(valor, longitud));
						} else if (StringUtils.containsIgnoreCase(token2, "cpad")) {
							ultimate.append(Formats.cpad(valor, longitud));
						}
						ultimate.append(espacios);
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		// Returns null rather than "" when nothing was built, so render skips the item entirely.
		if (ultimate.length() > 0) {
			return ultimate.toString();
		}
		return null;
	}

	/**
	 * Takes the first comma-separated part that contains neither "pad" nor ")" and removes its
	 * single quotes. For example, "lpad(monto,10),' '" gives " ", and a piece with no such part
	 * gives "".
	 */
	private static String obtEspacios(String token) {
		String espacios = "";
		try {
			for (String token2 : token.split(",")) {
				if ((!StringUtils.containsIgnoreCase(token2, "pad")) && (!StringUtils.containsIgnoreCase(token2, ")"))) {
					espacios = StringUtils.replace(token2, "'", "");
					break;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return espacios;
		}
		return espacios;
	}

	/**
	 * Takes the first comma-separated part containing ")" and parses it as a number. For example,
	 * "lpad(monto,10)" gives 10. Non-numeric text prints its message and returns 0.
	 */
	private static int obtLongitud(String token) {
		int longitud = 0;
		try {
			for (String token2 : token.split(",")) {
				if ((StringUtils.containsIgnoreCase(token2, ")"))) {
					token2 = StringUtils.replace(token2, ")", "");
					longitud = Integer.parseInt(token2);
					break;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return longitud;
		}
		return longitud;
	}

	/**
	 * Every public static method here can be called from a template as format:name(...). Most of
	 * them set carryReturn to true and read the page width or controller stored by the last
	 * render.
	 */
	public static class Formats {

		/**
		 * Trims first and cuts to n characters. For example, truncar("  ABCDEF ", 3) gives "ABC".
		 * The length is measured with len, which goes through string().
		 */
		public static String truncar(String str, int n) {
			if (str == null) {
				return "";
			}
			carryReturn = true;
			str = str.trim();
			if (len(str) >= n) {
				return str.substring(0, n);
			}
			return str;
		}

		/**
		 * Unlike the three-argument form, a null string gives "" here rather than n pad
		 * characters.
		 */
		public static String lpad(String str, int n) {
			if (str == null) {
				return "";
			}
			carryReturn = true;
			return lpad(str, n, ' ');
		}

		public static String cpad(String str, int n) {
			if (str == null) {
				return "";
			}
			carryReturn = true;
			return cpad(str, n, ' ');
		}

		/**
		 * The left side gets (n - len) / 2 pad characters and the right side the rest:
		 * cpad("abc", 8, '*') gives "**abc***". Longer text is cut to its first n characters.
		 */
		public static String cpad(String str, int n, char c) {
			if (str == null) {
				return "";
			}
			carryReturn = true;
			StringBuffer pad = new StringBuffer();
			str = str.trim();
			// The odd leftover goes to the right because the right count rounds up. For example,
			// width 8 and length 3 gives 2 pad characters on the left and 3 on the right.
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
		 * Builds n pad characters, appends the trimmed text and keeps the last n. This
		 * right-aligns short text and cuts long text from the left. For example, lpad("7",3,'0')
		 * gives "007" and lpad("12345",3,' ') gives "345".
		 */
		public static String lpad(String str, int n, char c) {
			carryReturn = true;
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
			if (str == null) {
				return "";
			}
			carryReturn = true;
			return rpad(str, n, ' ');
		}

		/**
		 * Puts the untrimmed text before n pad characters and keeps the first n. This left-aligns
		 * and cuts from the right. For example, rpad("ab",4,'.') gives "ab.." and
		 * rpad("abcdef",3,' ') gives "abc".
		 */
		public static String rpad(String str, int n, char c) {
			carryReturn = true;
			StringBuffer pad = new StringBuffer();
			for (int i = 0; i < n; i++) {
				pad.append(c);
			}
			if (str == null) {
				return pad.toString();
			}
			pad.insert(0, str);
			return pad.substring(0, n);
		}

		/**
		 * A Calendar is formatted with the application date pattern. An Iterable concatenates the
		 * text of each element, and any other type gives "".
		 */
		public static String shortDate(Object value) {
			carryReturn = true;
			if (value == null) {
				return "";
			}
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return new SimpleDateFormat(ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN).format(c.getTime());
			} else if (value instanceof java.lang.Iterable) {
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator<?> it = ((java.lang.Iterable<?>) value).iterator(); it.hasNext();) {
					sb.append(shortDate(it.next()));
				}
				return sb.toString();
			}
			return "";
		}

		public static String longDate(Object value) {
			carryReturn = true;
			if (value == null) {
				return "";
			}
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return new SimpleDateFormat(ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN).format(c.getTime());
			} else if (value instanceof java.lang.Iterable) {
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator<?> it = ((java.lang.Iterable<?>) value).iterator(); it.hasNext();) {
					sb.append(longDate(it.next()));
				}
				return sb.toString();
			}
			return "";
		}

		/**
		 * Same shape as shortDate but uses the date-time pattern.
		 */
		public static String longDateTime(Object value) {
			carryReturn = true;
			if (value == null) {
				return "";
			}
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				return new SimpleDateFormat(ApplicationConfigurationsFormatters.DATE_TIME_FORMAT_PATTERN).format(c.getTime());
			} else if (value instanceof java.lang.Iterable) {
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator<?> it = ((java.lang.Iterable<?>) value).iterator(); it.hasNext();) {
					sb.append(longDateTime(it.next()));
				}
				return sb.toString();
			}
			return "";
		}

		/**
		 * A Calendar's date-time text, or an Iterable's joined one, loses its first 11 characters
		 * when it is longer than 11.
		 */
		public static String longTime(Object value) {
			carryReturn = true;
			if (value == null) {
				return "";
			}
			if (value instanceof Calendar) {
				Calendar c = (Calendar) value;
				// Wraps the Calendar in a list, so the Iterable branch applies the 11-character
				// cut.
				return longTime(Arrays.asList(c));
			} else if (value instanceof java.lang.Iterable) {
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator<?> it = ((java.lang.Iterable<?>) value).iterator(); it.hasNext();) {
					sb.append(longDateTime(it.next()));
				}
				String hora = sb.toString();
				if (hora.length() > 11) {
					return StringUtils.substring(hora, 11);
				} else {
					return hora;
				}
			}
			return "";
		}

		public static String separadorDoble() {
			carryReturn = true;
			// Width 40 gives a line of 40 "=" characters.
			return StringUtils.repeat("=", anchoPagina);
		}

		/**
		 * Only a single non-blank character is repeated across the line. For example, "*" at width
		 * 40 gives 40 stars, while "**" or " " give "".
		 */
		public static String separadorData(String dato) {
			if (dato == null) {
				return "";
			}
			if (dato.length() != 1) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return StringUtils.repeat(dato, anchoPagina);
			} else {
				return "";
			}
		}

		/**
		 * Cuts the text just before the first repeat of its first cant characters, searching from
		 * the second character on. For example, "ABCDEFABCDEF" with cant 3 searches "BCDEFABCDEF"
		 * for "ABC", finds it at 5 and returns "ABCDEF". Text shorter than cant plus one is
		 * returned unchanged.
		 */
		public static Object noRepetir(Object descripcion, int cant) {
			carryReturn = true;
			if (descripcion == null) {
				return descripcion;
			}
			if (StringUtils.isEmpty(descripcion.toString())) {
				return descripcion;
			}
			if (descripcion instanceof java.lang.String) {
				descripcion = descripcion.toString();
			}
			String nombre = descripcion.toString().substring(1);

			if (cant < nombre.length()) {
				String buscar = descripcion.toString().substring(0, cant);
				int intIndex = nombre.indexOf(buscar);
				if (intIndex > 0) {
					return descripcion.toString().substring(0, intIndex + 1);
				}
			}
			return descripcion;
		}

		/**
		 * BigDecimal and Double values are rounded to whole numbers with grouping, using
		 * DecimalFormat's default half-even rounding and the default locale's separators. Zero and
		 * NaN give "". Types other than these and Iterable return an explanatory message, which
		 * then prints in place of the value.
		 */
		public static String integer(Object value) {
			carryReturn = true;
			if (value == null) {
				return "";
			}
			if (value instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) value;
				if (bd.compareTo(BigDecimal.ZERO) == 0) {
					return "";
				}
				return new DecimalFormat("#,##0").format(bd).trim();
			} else if (value instanceof Double) {
				Double d = (Double) value;
				if (d.isNaN() || d.doubleValue() == 0) {
					return "";
				}
				return new DecimalFormat("#,##0").format(d).trim();
			} else if (value instanceof java.lang.Iterable) {
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator it = ((java.lang.Iterable) value).iterator(); it.hasNext();) {
					sb.append(integer(it.next()));
				}
				return sb.toString();
			}
			return ("format:integer(" + value.getClass() + ") no implementado");
		}

		/**
		 * Length of the text string() gives, so it can differ from String.length for values that
		 * string() reformats.
		 */
		public static int len(Object value) {
			return string(value).length();
		}

		public static String ascii(int value) {
			carryReturn = true;
			return "ascii(" + value + ")";
		}

		/**
		 * Counts the lines currently in the buffer, after TemplateUtil.eliminaMarcadores, and
		 * returns enough CRLFs to reach line `value`. For example, with 12 lines printed,
		 * irLinea(20) returns 8 CRLFs, and irLinea(10) returns "".
		 */
		public static String irLinea(Object value) {
			carryReturn = true;
			String template = TemplateUtil.eliminaMarcadores(ultimate, anchoPagina);
			int lineaImpresa = 0;
			for (String parte1 : template.split("\n")) {
				lineaImpresa++;
			}

			int cantidad = 0;
			if (value == null) {
				return "";
			}
			// Numbers and numeric strings set the target line. Other types leave it at 0, which
			// yields "". A non-numeric string throws NumberFormatException.
			if (value instanceof Number) {
				cantidad = ((Number) value).intValue();
			} else if (value instanceof Integer) {
				cantidad = ((Integer) value).intValue();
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
		 * Each pass halves every run of spaces. Four passes collapse runs of up to 16 spaces to
		 * one, while a run of 17 ends as 2 (17, 9, 5, 3, 2).
		 */
		public static String alltrim(String value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			String destino = value.trim();
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			destino = destino.replace("  ", " ");
			return destino;
		}

		/**
		 * Prefixes "- " unless the text equals the "0,00" default that stringNoVacio returns for
		 * zero or missing values. For example, 15 prints as "- " followed by its formatted amount.
		 */
		public static String stringNoVacioDto(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			String rta = stringNoVacio(value);
			if (!rta.equals("0,00")) {
				rta = "- " + rta;
			}
			return rta;
		}

		/**
		 * Returns `ret` when stringNoVacio falls back to "0,00", such as for zero, NaN or blank
		 * text. A null value gives "", not `ret`.
		 */
		public static String stringNoVacio(Object value, String ret) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			String rta = stringNoVacio(value);
			if (rta.equals("0,00")) {
				return ret;
			} else {
				return rta;
			}
		}

		/**
		 * Null, zero, NaN and blank strings keep the literal "0,00". Other numbers use the
		 * "#,##0.00" pattern with the default locale's separators. A String is parsed as a double
		 * first, so non-numeric text throws NumberFormatException.
		 */
		public static String stringNoVacio(Object value) {
			carryReturn = true;
			String rta = "0,00";
			if (value != null) {
				if (value instanceof BigDecimal) {
					BigDecimal bd = (BigDecimal) value;
					if (bd.compareTo(BigDecimal.ZERO) != 0) {
						rta = new DecimalFormat("#,##0.00").format(bd).trim();
					}
				} else if (value instanceof Double) {
					Double d = (Double) value;
					if (!d.isNaN() && d.doubleValue() != 0) {
						rta = new DecimalFormat("#,##0.00").format(d).trim();
					}
				} else if (value instanceof Integer) {
					Integer i = (Integer) value;
					if (i.compareTo(Integer.valueOf(0)) != 0) {
						rta = new DecimalFormat("#,##0.00").format(i).trim();
					}
				} else if (value instanceof Short) {
					Short s = (Short) value;
					if (s.compareTo(Short.valueOf((short) 0)) != 0) {
						rta = new DecimalFormat("#,##0.00").format(s).trim();
					}
				} else if (value instanceof java.lang.String) {
					//tipo string
					if (StringUtils.isNotBlank((java.lang.String) value)) {
						double d = Double.parseDouble((java.lang.String) value);
						rta = new DecimalFormat("#,##0.00").format(d).trim();
					}
				} else if (value instanceof java.lang.Iterable) {
					StringBuilder sb = new StringBuilder();
					for (java.util.Iterator it = ((java.lang.Iterable) value).iterator(); it.hasNext();) {
						sb.append(string(it.next()));
					}
					if (StringUtils.isNotBlank(sb.toString())) {
						rta = sb.toString();
					}
					return rta;
				} else {
					rta = ("format:string(" + value.getClass() + ") no implementado");
				}
			}
			return rta;
		}

		/**
		 * The title fills anchoPagina - n columns and the data is right-aligned in the last n. For
		 * example, width 40 with n 10 gives 30 columns of title followed by 10 of data.
		 */
		public static String rightpad(String titulo, String dato, int n) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				String rta = rpad(titulo, anchoPagina - n);
				return rta + lpad(dato, n);
			} else {
				return "";
			}
		}

		/**
		 * Title and data are joined and then padded or cut on the right to the page width. A null
		 * title becomes the text "null" through string concatenation.
		 */
		public static String rightpad(String titulo, String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return rpad(titulo + dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		public static String rightpad(String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return rpad(dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		/**
		 * Both parts are right-aligned: the title in anchoPagina - n columns and the data in the
		 * last n.
		 */
		public static String leftpad(String titulo, String dato, int n) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				String rta = lpad(titulo, anchoPagina - n);
				return rta + lpad(dato, n);
			} else {
				return "";
			}
		}

		/**
		 * The joined text is right-aligned across the page, and text longer than the width loses
		 * characters from the left.
		 */
		public static String leftpad(String titulo, String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return lpad(titulo + dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		public static String leftpad(String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return lpad(dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		public static String centerpad(String titulo, String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return cpad(titulo + dato, anchoPagina, ' ');
			} else {
				return "";
			}
		}

		/**
		 * Text wider than the page is split into two centred lines. Whole words go on the first
		 * line while they fit, and the rest goes on the second, which cpad cuts to the width. For
		 * example, width 10 and "AAAA BBBB CCCC" gives "AAAA BBBB " + "\n" + "   CCCC   ".
		 */
		public static String centerpad(String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				if (dato.length() <= anchoPagina) {
					return cpad(dato, anchoPagina, ' ');
				} else {
					dato = dato.trim();
					String rta = "";
					int linea = 0;
					for (String token1 : dato.split("\\ ")) {
						if (StringUtils.isNotEmpty(token1.trim())) {
							// Each word counts its length plus one separating space. When a word
							// would pass the width, its length is taken back off, so linea ends as
							// the index where the second line starts.
							linea = linea + token1.length() + 1;
							if (linea > anchoPagina) {
								linea = linea - (token1.length() + 1);
								break;
							} else {
								rta = rta + token1 + " ";
							}
						}
					}
					rta = cpad(rta, anchoPagina, ' ');
					rta = rta + '\n';
					rta = rta + cpad(dato.substring(linea), anchoPagina, ' ');
					return rta;
				}
			} else {
				return "";
			}
		}

		public static String separador() {
			carryReturn = true;
			return StringUtils.repeat("-", anchoPagina);
		}

		public static String separador(String dato) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return StringUtils.repeat("-", anchoPagina);
			} else {
				return "";
			}
		}

		/**
		 * Centres the title in a dash-filled line. For example, width 20 and "TOTAL" give 7
		 * dashes, "TOTAL" and 8 dashes. The title must be non-blank, and dato only acts as a
		 * condition.
		 */
		public static String separador(String dato, String titulo) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato) && (StringUtils.isNotBlank(titulo))) {
				return cpad(titulo, anchoPagina, '-');
			} else {
				return "";
			}
		}

		public static String separador(String dato, String titulo, Integer ancho) {
			if (dato == null) {
				return "";
			}
			// A null width falls back to the page width.
			if (ancho == null) {
				ancho = anchoPagina;
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato) && (StringUtils.isNotBlank(titulo))) {
				return cpad(titulo, ancho, '-');
			} else {
				return "";
			}
		}

		/**
		 * Splits on "|". Pieces fill the title while it is still blank, so leading blank pieces
		 * are skipped. The data is the next non-blank piece, and anything after it is ignored. For
		 * example, width 20 and "TOTAL|12,50" give "TOTAL" padded to 15 plus "12,50".
		 */
		public static String enlazar(String template) {
			if (template == null) {
				return "";
			}
			String titulo = null;
			String dato = null;
			for (String line : template.toString().split("\\|")) {
				if (StringUtils.isBlank(titulo)) {
					titulo = line;
				} else {
					if (StringUtils.isBlank(dato)) {
						dato = line;
					}
				}
			}
			if (StringUtils.isNotBlank(dato)) {
				return rightpad(titulo, dato, dato.length());
			} else {
				return "";
			}
		}

		/**
		 * Joins the non-blank pieces and pads after piece nroCampo so the line reaches the page
		 * width. For example, width 55 and "ADALAT 30 gms. comprimidos x 50|44,00|44,00" count
		 * 31+5+5=41 characters. With nroCampo 1 this puts 14 spaces after the first piece, and
		 * with 0 or a number beyond the piece count it adds no padding.
		 */
		public static String concatenar(int nroCampo, String template) {
			if (template == null) {
				return "";
			}
			carryReturn = true;
			Integer total = 0;
			ArrayList<String> data = new ArrayList<String>();

			for (String token1 : template.split("\\|")) {
				// descarto las partes vacias
				if (StringUtils.isNotEmpty(token1.trim())) {
					data.add(token1);
					// The regex drops spaces that follow the last "<" in a piece, so those spaces
					// are left out of the total even though the piece itself is appended
					// unchanged.
					String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
					total = total + token2.length();
				}
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < data.size(); i++) {
				//recorro la data
				sb.append(data.get(i));
				if ((i == (nroCampo - 1)) && (anchoPagina > total)) {
					//append number of spaces
					sb.append(StringUtils.repeat(" ", (anchoPagina - total)));
				}
			}
			return sb.toString();
		}

		/**
		 * Removes square brackets, as in a collection's text, so "[A, B]" becomes "A, B". Any text
		 * that contains "null" in any case, such as "[null]", becomes "".
		 */
		public static String nonull(Object value) {
			if (value == null) {
				return "";
			}
			String valor = value.toString().replaceAll("\\[|\\]", "");
			if (StringUtils.containsIgnoreCase(valor, "null")) {
				valor = "";
			}
			return valor;
		}

		/**
		 * Clears the flag so the device's initialisation codes are not followed by a newline.
		 * normalizar below does the same.
		 */
		public static String inicializar() {
			carryReturn = false;
			return TemplateUtilVersion5Pdf.controlador.setInicializar();
		}

		public static String normalizar() {
			carryReturn = false;
			return TemplateUtilVersion5Pdf.controlador.setNormalizar();
		}

		public static String negrita(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setNegrita(value);
		}

		public static String quitarnegrita() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetNegrita();
		}

		public static String cursiva(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setCursiva(value);
		}

		public static String quitarcursiva() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetCursiva();
		}

		public static String subrayado(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setSubrayado(value);
		}

		public static String quitarsubrayado() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetSubrayado();
		}

		public static String condensado(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setCondensado(value);
		}

		public static String quitarcondensado() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetCondensado();
		}

		public static String textodobleancho(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setTextoDobleAncho(value);
		}

		/**
		 * The argument only gates the call. A null value gives "", and otherwise the reset is
		 * requested regardless of its content.
		 */
		public static String quitartextodobleancho(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetTextoDobleAncho();
		}

		public static String textodoblealto(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setTextoDobleAlto(value);
		}

		public static String quitartextodoblealto(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetTextoDobleAlto();
		}

		public static String cortepapel() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setCortePapel();
		}

		public static String cortetotalpapel() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setCorteTotalPapel();
		}

		public static String codigoBarras(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setCodigoBarras(value);
		}

		/**
		 * The named barcode functions map to the controller's numbered setters: code39h to 1,
		 * code39l to 2, barcode to 3, free3of9 to 4, code128 to 5 and EAN13 to 6.
		 */
		public static String imprimircode39h(Object value) {
			return imprimircodigobarras1(value);
		}

		public static String imprimircode39l(Object value) {
			return imprimircodigobarras2(value);
		}

		public static String imprimirbarcode(Object value) {
			return imprimircodigobarras3(value);
		}

		public static String imprimirfree3of9(Object value) {
			return imprimircodigobarras4(value);
		}

		public static String imprimircode128(Object value) {
			return imprimircodigobarras5(value);
		}

		public static String imprimirEAN13(Object value) {
			return imprimircodigobarras6(value);
		}

		/**
		 * The alignment is passed on only when its text is non-blank. A null or blank alignment,
		 * or a failing toString, falls back to the setter without alignment.
		 */
		public static String imprimircode39h(Object value, Object alignment) {
			try {
				if (alignment != null && StringUtils.isNotBlank(alignment.toString())) {
					return imprimircodigobarras1(value, alignment.toString());
				}
			} catch (Exception e) {

			}
			return imprimircodigobarras1(value);
		}

		public static String imprimircode39l(Object value, Object alignment) {
			try {
				if (alignment != null && StringUtils.isNotBlank(alignment.toString())) {
					return imprimircodigobarras2(value, alignment.toString());
				}
			} catch (Exception e) {

			}
			return imprimircodigobarras2(value);
		}

		public static String imprimirbarcode(Object value, Object alignment) {
			try {
				if (alignment != null && StringUtils.isNotBlank(alignment.toString())) {
					return imprimircodigobarras3(value, alignment.toString());
				}
			} catch (Exception e) {

			}
			return imprimircodigobarras3(value);
		}

		public static String imprimirfree3of9(Object value, Object alignment) {
			try {
				if (alignment != null && StringUtils.isNotBlank(alignment.toString())) {
					return imprimircodigobarras4(value, alignment.toString());
				}
			} catch (Exception e) {

			}
			return imprimircodigobarras4(value);
		}

		public static String imprimircode128(Object value, Object alignment) {
			try {
				if (alignment != null && StringUtils.isNotBlank(alignment.toString())) {
					return imprimircodigobarras5(value, alignment.toString());
				}
			} catch (Exception e) {

			}
			return imprimircodigobarras5(value);
		}

		public static String imprimirEAN13(Object value, Object alignment) {
			try {
				if (alignment != null && StringUtils.isNotBlank(alignment.toString())) {
					return imprimircodigobarras6(value, alignment.toString());
				}
			} catch (Exception e) {

			}
			return imprimircodigobarras6(value);
		}

		/**
		 * Defaults the alignment to "C".
		 */
		public static String imprimirCodigoDeBarras(Object value){
			return imprimirCodigoDeBarras(value, "C");
		}

		/**
		 * An alignment of "L" or "I" in any case becomes "", and a null alignment also gives ""
		 * through the caught exception. The configured parameter has the form "type[,alignment]".
		 * For example, "CODE39L,R" prints through imprimircode39l with "R", and its second field
		 * overrides the template's alignment.
		 */
		public static String imprimirCodigoDeBarras(Object value, Object alignment) {
			String alinea ="";
			try {
				alinea = (!alignment.toString().equalsIgnoreCase("L") && !alignment.toString().equalsIgnoreCase("I"))? 
						alignment.toString(): "";
			} catch (Exception e) {
			}

			String fuenteCodificada = Parametro.getManagerInstance().getFuenteCodigoBarrasPDF();
			if (fuenteCodificada != null && StringUtils.isNotBlank(fuenteCodificada.toString())){
				String codigo = "CODE128";
				String alineacion = alinea;
				try {
					String[] fuente = fuenteCodificada.split(",");
					if (fuente.length >= 1){
						String auxCodigo = fuente[0];
						codigo = (auxCodigo != null)? auxCodigo: codigo ;
					}

					if (fuente.length >= 2){
						String aux = fuente[1];
						alineacion = aux;
					}

					// The type is matched case-insensitively against five names. An unknown name,
					// or any exception, falls through to CODE128 with the template's alignment, so
					// EAN13 cannot be chosen through this function.
					if (codigo.equalsIgnoreCase("CODE128")) {
						return imprimircode128(value, alineacion);
					} else if (codigo.equalsIgnoreCase("CODE39L")) {
						return imprimircode39l(value, alineacion);
					} else if (codigo.equalsIgnoreCase("CODE39H")) {
						return imprimircode39h(value, alineacion);
					} else if (codigo.equalsIgnoreCase("BARCODE")) {
						return imprimirbarcode(value, alineacion);
					} else if (codigo.equalsIgnoreCase("CODE3OF9")) {
						return imprimirfree3of9(value, alineacion);
					}
				} catch (Exception e) {
				}
			}	

			return imprimircode128(value, alinea);		
		}

		public static String imprimircodigobarras1(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras1(value);
		}

		public static String imprimircodigobarras2(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras2(value);
		}

		public static String imprimircodigobarras3(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras3(value);
		}

		public static String imprimircodigobarras4(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras4(value);
		}

		public static String imprimircodigobarras5(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras5(value);
		}

		public static String imprimircodigobarras6(Object value) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras6(value);
		}

		public static String imprimircodigobarras1(Object value, String alignment) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras1(value, alignment);
		}

		public static String imprimircodigobarras2(Object value, String alignment) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras2(value, alignment);
		}

		public static String imprimircodigobarras3(Object value, String alignment) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras3(value, alignment);
		}

		public static String imprimircodigobarras4(Object value, String alignment) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras4(value, alignment);
		}

		public static String imprimircodigobarras5(Object value, String alignment) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras5(value, alignment);
		}

		public static String imprimircodigobarras6(Object value, String alignment) {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirCodigoBarras6(value, alignment);
		}

		public static String codigobarras(Object value) {
			if (value == null) {
				return "";
			}
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setCodigoBarras(value);
		}

		public static String quitarcodigobarras() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.resetCodigoBarras();
		}

		/**
		 * The logo, QR and remaining barcode functions below only set the flag and return whatever
		 * text the controller gives for that command.
		 */
		public static String logo1() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setLogo1();
		}

		public static String logo2() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setLogo2();
		}

		public static String logo3() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setLogo3();
		}

		public static String logo4() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setLogo4();
		}

		public static String logo5() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setLogo5();
		}

		public static String imprimirlogo1() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirLogo1();
		}

		public static String imprimirlogo2() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirLogo2();
		}

		public static String imprimirlogo3() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirLogo3();
		}

		public static String imprimirlogo4() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirLogo4();
		}

		public static String imprimirlogo5() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirLogo5();
		}

		public static String imprimirQrAfip() {
			carryReturn = true;
			return TemplateUtilVersion5Pdf.controlador.setImprimirQrAfip();
		}

		/**
		 * Both amounts go through string(), all "." are removed and "," is turned into "." before
		 * parsing. For example, "1.000,00" minus "250,00" gives 750.00, returned through
		 * stringData. It returns null when either amount is null, blank, zero or unparsable, or
		 * when the difference is zero, and the difference can be negative.
		 */
		public static String cgoAfilCob(Object total, Object montoCob) {
			try {
				if (total == null || montoCob == null) {
					return null;
				}
				String totalAfiliado = Formats.string(total);
				if (StringUtils.isBlank(totalAfiliado)) {
					return null;
				}
				String totalCobertura = Formats.string(montoCob);
				if (StringUtils.isBlank(totalCobertura)) {
					return null;
				}
				totalAfiliado = totalAfiliado.replace(".", "").replace(",", ".");
				BigDecimal importeAfiliado = new BigDecimal(totalAfiliado);
				if (importeAfiliado.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				}
				totalCobertura = totalCobertura.replace(".", "").replace(",", ".");
				BigDecimal importeCobertura = new BigDecimal(totalCobertura);
				if (importeCobertura.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				}
				
				BigDecimal aCargoAfiliado = importeAfiliado.subtract(importeCobertura);
				if (aCargoAfiliado.compareTo(BigDecimal.ZERO) == 0) {
					return null;
				}
				return Formats.stringData(aCargoAfiliado);
			} catch (Throwable e) {
				return null;
			}
		}

		/**
		 * Subtracts the coverages one at a time, feeding each intermediate text back in. For
		 * example, total 1000 with coverages 200 and 300 gives 800 and then 500. A null coverage
		 * at any level makes the whole result null, and so does an intermediate result of zero.
		 * The longer overloads below chain the same way.
		 */
		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2) {
			if (montoCob2 == null) {
				return null;
			}
			String cgoAfilCob = cgoAfilCob(total,montoCob1);
			if (cgoAfilCob == null) {
				return null;
			}
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob2);
			return Formats.stringData(aCargoAfiliado);
		}

		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3) {
			if (montoCob3 == null) {
				return null;
			}
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2);
			if (cgoAfilCob==null) return null;
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob3);
			return Formats.stringData(aCargoAfiliado);
		}
		
		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4) {
			if (montoCob4 == null) {
				return null;
			}
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3);
			if (cgoAfilCob==null) return null;
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob4);
			return Formats.stringData(aCargoAfiliado);
		}
		
		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4, Object montoCob5) {
			if (montoCob5 == null) {
				return null;
			}
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3, montoCob4);
			if (cgoAfilCob==null) return null;
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob5);
			return Formats.stringData(aCargoAfiliado);
		}
		
		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4, Object montoCob5,Object montoCob6) {
			if (montoCob6 == null) {
				return null;
			}
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3, montoCob4, montoCob5);
			if (cgoAfilCob==null) return null;
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob6);
			return Formats.stringData(aCargoAfiliado);
		}
		
		public static String cgoAfilCob(Object total, Object montoCob1, Object montoCob2, Object montoCob3, Object montoCob4, Object montoCob5,Object montoCob6, Object montoCob7) {
			if (montoCob7 == null) {
				return null;
			}
			String cgoAfilCob = cgoAfilCob(total, montoCob1, montoCob2, montoCob3, montoCob4, montoCob5,montoCob6);
			if (cgoAfilCob==null) return null;
			String aCargoAfiliado = cgoAfilCob(cgoAfilCob, montoCob7);
			return Formats.stringData(aCargoAfiliado);
		}
		
		/**
		 * Only two non-blank Strings are joined, with one space between them. Any other
		 * combination, including numbers, returns null.
		 */
		public static String encadenar(Object value1, Object value2) {
			String rta = null;
			
			if (value1 instanceof String && value2 instanceof String && StringUtils.isNotBlank((String) value1) && StringUtils.isNotBlank((String) value2)) {
				StringBuilder sb = new StringBuilder();
				sb.append(Formats.string(value1));
				sb.append(" ");
				sb.append(Formats.string(value2));
				rta = sb.toString();
			}
			return rta;
		}
		
		/**
		 * Returns the first argument whose nonull text is non-blank. For example, coalesce(null,
		 * "[X]") gives "X", and "" is returned when neither qualifies.
		 */
		public static String coalesce(Object value1, Object value2) {
			String valor;

			if (value1 != null) {
				valor = nonull(value1);
				if (StringUtils.isNotBlank(valor)) {
					return valor;
				}
			}
			if (value2 != null) {
				valor = nonull(value2);
				if (StringUtils.isNotBlank(valor)) {
					return valor;
				}
			}
			
			return "";
		}
		
		/**
		 * Replaces every occurrence of the second text with the third. Any non-String argument
		 * gives "".
		 */
		public static String stringtransf(Object value1, Object value2, Object value3) {
			if (!(value1 instanceof String)) return "";
			if (!(value2 instanceof String)) return "";
			if (!(value3 instanceof String)) return "";
			return StringUtils.replace(value1.toString(), value2.toString(), value3.toString());
		}
		
		/**
		 * Prefixes the trimmed text with the character whose code equals its length. For example,
		 * "12345" is preceded by the character with code 5.
		 */
		public static String obtcodigo(Object value1) {
			if (!(value1 instanceof String)) {
				return "";
			}
			String s = value1.toString().trim();
			StringBuilder sb = new StringBuilder();
			sb=sb.append(getAsciiChar(StringUtils.length(s)));
			sb=sb.append(s);
			return sb.toString();
		}
		
		/**
		 * Hyphens are removed before the length is taken, so "12-34" is prefixed with the
		 * character with code 4.
		 */
		public static String obtcodigosinguion(Object value1) {
			if (!(value1 instanceof String)) {
				return "";
			}
			String s = StringUtils.replace(value1.toString().trim(),"-","");
			StringBuilder sb = new StringBuilder();
			sb=sb.append(getAsciiChar(StringUtils.length(s)));
			sb=sb.append(s);
			return sb.toString();
		}
		
		/**
		 * n is used only for empty output: null, zero, NaN, blank text and unsupported types all
		 * give n spaces. Numbers use the "#,##0.00" pattern and are not padded to n, and Strings
		 * pass through as they are.
		 */
		public static String numtostring(Object value, int n) {
			String numtostring=null;
			
			carryReturn = true;
			if (value == null) {
				return lpad("", n);
			}
			if (value instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) value;
				if (bd.compareTo(BigDecimal.ZERO) == 0) {
					return lpad("", n);
				}
				numtostring = new DecimalFormat("#,##0.00").format(bd).trim();
			} else if (value instanceof Double) {
				Double d = (Double) value;
				if (d.isNaN() || d.doubleValue() == 0) {
					return lpad("", n);
				}
				numtostring = new DecimalFormat("#,##0.00").format(d).trim();                
			} else if (value instanceof Integer) {
				Integer i = (Integer) value;
				if (i.compareTo(Integer.valueOf(0)) == 0) {
					return lpad("", n);
				} else {
					numtostring = new DecimalFormat("#,##0.00").format(i).trim();
				}
			} else if (value instanceof Short) {
				Short s = (Short) value;
				if (s.compareTo(Short.valueOf((short) 0)) == 0) {
					return lpad("", n);
				} else {
					numtostring = new DecimalFormat("#,##0.00").format(s).trim();
				}
			} else if (value instanceof String) {
				numtostring = value.toString();
			} else if (value instanceof java.lang.Iterable) {
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator it = ((java.lang.Iterable) value).iterator(); it.hasNext();) {
					sb.append(string(it.next()));
				}
				numtostring = sb.toString();
			}
			if (StringUtils.isBlank(numtostring)) {
				return lpad("", n);
			}
			return numtostring;
		}
		
		/**
		 * Uses the amount paid when it has a non-zero numeric value, and otherwise the cash
		 * amount.
		 */
		public static String abonaCon(Object montoEfectivo, Object abonaCon, int n) {
			Object value = coalesceNum(abonaCon, montoEfectivo);
			return numtostring(value, n);
		}
		
		/**
		 * Both amounts are formatted, read back through bigdecimal, and their absolute difference
		 * is returned. For example, 80 paid with 100 gives 20. A missing or zero cash amount gives
		 * n spaces, and equal amounts give the literal "0.00".
		 */
		public static String vuelto(Object montoEfectivo, Object abonaCon, int n) {
			if ((esNulo(montoEfectivo)) || (esNulo(abonaCon))) {
				return numtostring("", n);
			}
			String efectivo = numtostring(montoEfectivo, n);
			String abona = numtostring(abonaCon, n);
			if (StringUtils.isBlank(efectivo)) {
				return numtostring("", n);
			}
			BigDecimal efectivoBD = null;
			try {
				efectivoBD = bigdecimal(efectivo);
				if (efectivoBD.compareTo(BigDecimal.ZERO) == 0) {
					return numtostring("", n);
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			// A paid amount that formats as blank but is present, such as a zero BigDecimal,
			// prints "0.00" instead of spaces.
			if (StringUtils.isBlank(abona)) {
				if (!esNulo(abonaCon)) {
					return numtostring("0.00", n);
				}
				return numtostring("", n);
			}
			BigDecimal abonaBD = null;
			try {
				abonaBD = bigdecimal(abona);
				if (abonaBD.compareTo(BigDecimal.ZERO) == 0) {
					return numtostring("", n);
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			if (abonaBD == null || efectivoBD == null) {
				return numtostring("", n);
			}
			BigDecimal vueltoBD = abonaBD.subtract(efectivoBD).abs();
			if (vueltoBD.compareTo(BigDecimal.ZERO) == 0) {
				return numtostring("0.00", n);
			}
			return numtostring(vueltoBD, n);
		}
		
		/**
		 * numtostring with width 1 serves as the emptiness test, so null, zero, NaN and
		 * unsupported types count as missing. For example, coalesceNum(0, 50) returns 50.
		 */
		public static Object coalesceNum(Object value1, Object value2) {
			if (StringUtils.isNotBlank(numtostring(value1, 1))) {
				return value1;
			}
			if (StringUtils.isNotBlank(numtostring(value2, 1))) {
				return value2;
			}
			return null;
		}
		
		/**
		 * An Iterable is not null when its first element has non-empty text or its joined
		 * elements are not blank; any other value when its text is not blank.
		 */
		public static boolean esNulo(Object value) {
			if (value == null) {
				return true;
			}
			// An empty Iterable makes next() throw. The message is printed, the joined text is
			// empty, and the value counts as null.
			if (value instanceof java.lang.Iterable) {			
				try {
					String rta = ((java.lang.Iterable) value).iterator().next().toString();
					if (!rta.isEmpty()) {
						return false;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				StringBuilder sb = new StringBuilder();
				for (java.util.Iterator it = ((java.lang.Iterable) value).iterator(); it.hasNext();) {
					sb.append(string(it.next()));
				}
				if (StringUtils.isNotBlank(sb.toString())) {
					return false;
				}
				return true;      
			}
			return StringUtils.isBlank(value.toString());
		}
		
		/**
		 * Returns null if either value is null or blank, so nothing is printed unless both parts
		 * exist.
		 */
		public static String concatNoNull(Object value1, Object value2) {
			if (value1 == null) {
				return null;
			}
			if (value2 == null) {
				return null;
			}
			if (StringUtils.isBlank(value1.toString())) {
				return null;
			}
			if (StringUtils.isBlank(value2.toString())) {
				return null;
			}
			carryReturn = true;
			StringBuilder sb = new StringBuilder();
			sb=sb.append(value1.toString());
			sb=sb.append(value2.toString());
			return sb.toString();
		}
		
		/**
		 * Like concatenar with a field number, but a blank piece anywhere makes the whole result
		 * "". Trailing empty pieces after the last "|" are dropped by split, so "A|B|" still
		 * prints while "A||B" gives "".
		 */
		public static String concatenarNoNull(int nroCampo, String template) {
			if (template == null) {
				return null;
			}
			Integer total = 0;
			ArrayList<String> data = new ArrayList<String>();

			for (String token1 : template.split("\\|")) {
				// si alguna parte esta vacia no se imprime nada
				if (StringUtils.isEmpty(token1.trim())) {
					return "";
				}
				data.add(token1);
				String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
				total = total + token2.length();
			}
			carryReturn = true;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < data.size(); i++) {
				//recorro la data
				sb.append(data.get(i));
				if ((i == (nroCampo - 1)) && (anchoPagina > total)) {
					//append number of spaces
					sb.append(StringUtils.repeat(" ", (anchoPagina - total)));
				}
			}
			return sb.toString();
		}
		
		/**
		 * Fills the gap between title and data with anchoPagina minus both lengths in spaces. For
		 * example, width 40, "TOTAL" and "12,50" give 30 spaces. When the parts exceed the width
		 * the count is negative, repeat returns "", and the parts touch.
		 */
		public static String enlazar(Object titulo, Object dato) {
			if (titulo == null || dato == null) {
				return "";
			}
			if (!(titulo instanceof String) || !(dato instanceof String)) {
				return "";
			}
			if ((StringUtils.isBlank((String) titulo)) || (StringUtils.isBlank((String) dato))) {
				return "";
			}
			int total = anchoPagina;
			total = total - titulo.toString().length();
			total = total - dato.toString().length();
			StringBuilder sb = new StringBuilder();
			sb.append(titulo.toString());
			if (total < anchoPagina) {
				sb.append(StringUtils.repeat(" ", total));
			}
			sb.append(dato.toString());
			return sb.toString();
		}
		
		/**
		 * Title and subtitle are each followed by one space when they are Strings, and other types
		 * are skipped. For example, width 30 with "IVA", "21%" and "105,00" gives "IVA 21% " plus
		 * 16 spaces plus the data.
		 */
		public static String enlazar(Object titulo, Object subtitulo, Object dato) {
			if ((titulo == null && subtitulo == null) || dato == null) {
				return "";
			}
			if (StringUtils.isEmpty(dato.toString())){
				return "";
			}

			StringBuilder sb = new StringBuilder();

			if (titulo instanceof String){
				sb.append(titulo.toString());
				sb.append(" ");
			}
			if (subtitulo instanceof String){
				sb.append(subtitulo.toString());
				sb.append(" ");
			} 

			if(sb.length() <= 0){
				return "";
			}

			int total = anchoPagina;
			total -= sb.length();
			total -= dato.toString().length();

			if (total < anchoPagina) {
				sb.append(StringUtils.repeat(" ", total));
			}
			sb.append(dato.toString());
			return sb.toString();  
		}  

		/**
		 * Same as the three-argument form, but with the given width in place of the page width.
		 */
		public static String enlazar(Object titulo, Object subtitulo, Object dato, int ancho) {
			if ((titulo == null && subtitulo == null) || dato == null) {
				return "";
			}
			if (StringUtils.isEmpty(dato.toString())){
				return "";
			}

			StringBuilder sb = new StringBuilder();

			if (titulo instanceof String){
				sb.append(titulo.toString());
				sb.append(" ");
			}
			if (subtitulo instanceof String){
				sb.append(subtitulo.toString());
				sb.append(" ");
			} 

			if(sb.length() <= 0){
				return "";
			}

			int total = ancho;
			total -= sb.length();
			total -= dato.toString().length();

			if (total < ancho) {
				sb.append(StringUtils.repeat(" ", total));
			}
			sb.append(dato.toString());
			return sb.toString();  
		}


		/**
		 * The value is cast to String, so a non-String value throws ClassCastException. Unlike
		 * righttrim, it leaves the flag unchanged.
		 */
		public static String lefttrim(Object value) {
			if (value == null) {
				return "";
			}
			if (StringUtils.isEmpty(value.toString())) {
				return "";
			}
			return ((String) value).replaceAll("^\\s+", "");
		}

		public static String righttrim(Object value) {
			if (value == null) {
				return "";
			}
			if (StringUtils.isEmpty(value.toString())) {
				return "";
			}
			carryReturn = true;
			return ((String) value).replaceAll("\\s+$", "");
		}

		public static String param(Object value) {
			return TemplateUtil.param(value);
		}

		/**
		 * Only a Boolean true returns the data and sets the flag. A false value and non-Boolean
		 * conditions, including the text "true", give "".
		 */
		public static String datoCondicional(Object condicion, String dato){
			if (condicion == null) {
				return "";
			}
			if (dato == null) {
				return "";
			}

			if (condicion instanceof Boolean) {
				Boolean bval = (Boolean) condicion;
				if (bval) {
					carryReturn = true; 
					return dato;
				}
			}

			return "";

		}

		/**
		 * The first match wins, in the order TICKET, FACTURA, CREDITO, DEBITO, so a type text
		 * containing both FACTURA and CREDITO gives "FACTURA".
		 */
		public static String obtTipoComprobante(Object tipoOperacion) {
			if (tipoOperacion == null) {
				return "";
			}
			if (StringUtils.isEmpty(tipoOperacion.toString())) {
				return "";
			}

			carryReturn = true;
			String tipo = tipoOperacion.toString();

			if (StringUtils.containsIgnoreCase(tipo, "TICKET")) {
				return "TICKET";
			}
			if (StringUtils.containsIgnoreCase(tipo, "FACTURA")) {
				return "FACTURA";
			}
			if (StringUtils.containsIgnoreCase(tipo, "CREDITO")) {
				return "NOTA DE CREDITO";
			}
			if (StringUtils.containsIgnoreCase(tipo, "DEBITO")) {
				return "NOTA DE DEBITO";
			}

			return "";

		}

		//concatena las unidades por linea (lado|ancho|dato), considerando la alineacion ( derecha o izquierda )
		public static String concatenar(String template) {
			// Reads the pieces in groups of three: side, width and text. A side containing "d" or
			// "D" left-aligns the text and pads on the right, while any other side right-aligns
			// it. Longer text is cut to the width. For example, "d|20|ADALAT 30 gms. comprimidos x
			// 50|i|12|44,00" gives the first 20 characters of the name, then 7 spaces and "44,00".
			if (template == null) {
				return "";
			}
			carryReturn = true;
			ArrayList<String> data = new ArrayList<String>();

			for (String token1 : template.split("\\|")) {
				// descarto las partes vacias
				if (StringUtils.isNotEmpty(token1.trim())) {
					data.add(token1);
					String token2 = token1.replaceAll("(^.*\\<)[ ]*(.*$)", "$1$2");
				}
			}
			StringBuilder sb = new StringBuilder();
			int elem = 1;
			boolean isDerecha = false;
			int longCampo = 0;
			for (int i = 0; i < data.size(); i++) {
				if (elem == 1) {
					isDerecha = StringUtils.containsIgnoreCase(data.get(i), "d");
				} else {
					if (elem == 2) {
						longCampo = Integer.parseInt(data.get(i));
					} else {
						if (elem>= 3){
							int total = data.get(i).length();
							if (longCampo <= total){ 
								sb.append(data.get(i).substring(0, longCampo));
							}
								
							if (longCampo >  total) {
								if (isDerecha){
									sb.append(data.get(i)); 
									sb.append(StringUtils.repeat(" ", (longCampo - total)));
								}else{
									sb.append(StringUtils.repeat(" ", (longCampo - total)));
									sb.append(data.get(i));
								}
							}
							elem=0;
							isDerecha=false;
							longCampo=0; 
						}
					}
				}
				elem++;
			}
			return sb.toString();
		}

		/**
		 * Null or empty parts become "" but the space is kept, so unirtodo(null, "B") gives " B".
		 */
		public static String unirtodo(String dato1, String dato2) {
			if (StringUtils.isEmpty(dato1)) {
				dato1="";
			}
			if (StringUtils.isEmpty(dato2)) {
				dato2="";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(dato1.toString());
			sb=sb.append(" ");
			sb.append(dato2.toString());
			return sb.toString(); 	
		}

		public static String unirtodo(String titulo, String subtitulo, String dato) {
			return unirtodo(titulo, subtitulo, dato, anchoPagina);
		}

		//Junta sin dejar espacios entre ambos 
		public static String unirtodo(String titulo, String subtitulo, String dato, int ancho) {
			// Title and subtitle are joined with no space, and the rest of the width goes before
			// the data. For example, width 20 with "TOTAL", ":" and "12,50" gives "TOTAL:" plus 9
			// spaces plus "12,50". A result longer than the width is cut at the width, so the end
			// of the data is lost.
			if ((titulo == null && subtitulo == null) || dato == null) {
				return "";
			}
			if (StringUtils.isEmpty(dato)) {
				return "";
			}

			StringBuilder sb = new StringBuilder();
			if (titulo instanceof String) {
				sb.append(titulo.toString());
			}
			if (subtitulo instanceof String) {
				sb.append(subtitulo.toString());
			}

			if (sb.length() <= 0) {
				return "";
			}

			int resto = ancho;
			resto -= sb.length();
			resto -= dato.toString().length();
			if ((resto > 0) && (resto < ancho)) {
				sb.append(StringUtils.repeat(" ", resto));
			}
			sb.append(dato.toString());
			if (sb.length() > ancho) {
				return sb.toString().substring(0, ancho);
			} else {
				return sb.toString();  
			}
		}


		public static String leftpadData(String titulo, String dato) {
			return leftpadData(titulo, dato, anchoPagina);
		}

		public static String alignRight(String titulo, String dato) {
			return alignRight(titulo, dato, anchoPagina);
		}

		/**
		 * The data is right-aligned in the columns left after the title. For example, width 20
		 * with "TOTAL" right-aligns the data in 15 columns. A title longer than the width makes
		 * the lpad width negative, and substring then throws.
		 */
		public static String leftpadData(String titulo, String dato, int ancho) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return titulo + lpad(dato, (ancho - titulo.length()), ' ');
			} else {
				return "";
			}
		}

		public static String alignRight(String titulo, String dato, int ancho) {
			if (dato == null) {
				return "";
			}
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				return titulo + lpad(dato, (ancho - titulo.length()), ' ');
			} else {
				return "";
			}
		}

		/**
		 * Removes every "." from the string() text. For example, "1.234,50" becomes "1234,50".
		 */
		public static String stringData(Object value) {
			String stringData = string(value);
			return StringUtils.replace(stringData, ".", "");
		}

		public static String stringDataNoVacio(Object value) {
			String stringData = stringNoVacio(value);
			return StringUtils.replace(stringData, ".", "");
		}

		//Para descuentos y recargos
		public static String leftpadDtoRgo(String titulo, String dato) {  
			// Worked through the replacements, "RECARGO POR FORMA DE PAGO EFECTIVO" becomes "POR
			// PAGO EN EFECTIVO". The "DESC." pattern is a regular expression whose dot matches any
			// character, and the removals are case-sensitive while the DESC test is not.
			if (StringUtils.isBlank(dato)) {
				return "";
			}
			if (StringUtils.containsIgnoreCase(titulo, "DESC")) {   
				dato = "-" + dato;
			}

			titulo = titulo.replaceAll("DESC.", "");
			titulo = titulo.replaceAll("RECARGO", "");
			titulo = titulo.replaceAll(" POR", "POR");
			titulo = titulo.replaceAll("FORMA ", "");
			titulo = titulo.replaceAll("DE ", "");
			titulo = titulo.replaceAll("PAGO", "PAGO EN");
			titulo = titulo.replaceAll("POS", "");
			return leftpadData(titulo, dato, anchoPagina);
		}

		/**
		 * Only adds the minus sign for discounts and leaves the title text as it is.
		 */
		public static String alignRightDtoRgo(String titulo, String dato) {
			if (StringUtils.isBlank(dato)) {
				return "";
			}
			if (StringUtils.containsIgnoreCase(titulo, "DESC")) {   
				dato = "-" + dato;

			}
			return alignRight(titulo, dato, anchoPagina);
		}

		//Para descuentos y recargos
		public static String leftpadDtoRgo(String template, String titulo, String dato) {
			// A blank replacement template gives "" rather than the unchanged title.
			if (StringUtils.isBlank(template)) {
				return "";
			}

			if (StringUtils.isBlank(dato)) {
				return "";
			}

			if (StringUtils.containsIgnoreCase(titulo, "DESC")) {   
				dato = "-" + dato;
			}

			titulo = reemplazarTexto(titulo, template);
			return leftpadData(titulo, dato, anchoPagina);
		}

		public static String alignRightDtoRgo(String template, String titulo, String dato) {
			if (StringUtils.isBlank(template)) {
				return "";
			}
			if (StringUtils.isBlank(dato)) {
				return "";
			}

			if (StringUtils.containsIgnoreCase(titulo, "DESC")) {   
				dato = "-" + dato;
			}

			titulo = reemplazarTexto(titulo, template);
			return alignRight(titulo, dato, anchoPagina);
		}

		/**
		 * Reads the template as from|to pairs and applies each with replaceAll, so the "from"
		 * texts are regular expressions. A blank piece in the "from" position is skipped, and an
		 * unpaired last piece is never applied.
		 */
		public static String reemplazarTexto(String titulo, String template) {
			if (titulo == null) {
				return "";
			}
			if (template == null) {
				return titulo;
			}

			String datOri = null;
			String datDes = null;
			for (String line : template.toString().split("\\|")) {
				if (StringUtils.isBlank(datOri)) {
					datOri = line;
				} else {
					if (StringUtils.isBlank(datDes)) {
						datDes = line;
					}
				}
				// Traced with "DESC.||RECARGO|| POR|POR|...", the pairs are DESC. to "", RECARGO
				// to "", " POR" to "POR" and so on, and the trailing "*" is left without a
				// partner.
				if ((datOri != null) && (datDes != null)) {
					titulo = titulo.replaceAll(datOri, datDes);
					datOri=null;
					datDes=null;
				}
			}
			return titulo;
		}

		/**
		 * TICKET returns its code before the letter is examined. Other types need a letter and are
		 * checked in the order FACTURA, DEBITO, CREDITO, RECIBO, REMITO, with letters tested by
		 * containment in the order A, B, C, M, T. A combination with no match gives "".
		 */
		public static String obtModeloAFIPComprobante(Object tipoOperacion, Object letraFactura) {
			if (tipoOperacion == null) {
				return "";
			}
			if (StringUtils.isEmpty(tipoOperacion.toString())) {
				return "";
			}

			String tipo = tipoOperacion.toString();
			carryReturn = true;

			if (StringUtils.containsIgnoreCase(tipo, "TICKET")) {
				//TICKET
				return "083";
			}

			// The flag stays false while the letter is missing, so the empty result adds no line.
			// Once a letter is present the flag is set to true again.
			carryReturn = false;

			if (letraFactura == null) {
				return "";
			}
			if (StringUtils.isEmpty(letraFactura.toString())) {
				return "";
			}

			String letra = letraFactura.toString();

			carryReturn = true;

			if (StringUtils.containsIgnoreCase(tipo, "FACTURA")) {
				if (StringUtils.containsIgnoreCase(letra, "A")) {
					return "001";
				}
				if (StringUtils.containsIgnoreCase(letra, "B")) {
					return "006";
				}
				if (StringUtils.containsIgnoreCase(letra, "C")) {
					return "011";
				}
				if (StringUtils.containsIgnoreCase(letra, "M")) {
					return "051";
				}
				if (StringUtils.containsIgnoreCase(letra, "T")) {
					return "195";
				}
			}
			if (StringUtils.containsIgnoreCase(tipo, "DEBITO")) {
				if (StringUtils.containsIgnoreCase(letra, "A")) {
					return "002";
				}
				if (StringUtils.containsIgnoreCase(letra, "B")) {
					return "007";
				}
				if (StringUtils.containsIgnoreCase(letra, "C")) {
					return "012";
				}
				if (StringUtils.containsIgnoreCase(letra, "M")) {
					return "052";
				}
				if (StringUtils.containsIgnoreCase(letra, "T")) {
					return "196";
				}
			}
			if (StringUtils.containsIgnoreCase(tipo, "CREDITO")) {
				if (StringUtils.containsIgnoreCase(letra, "A")) {
					return "003";
				}
				if (StringUtils.containsIgnoreCase(letra, "B")) {
					return "008";
				}
				if (StringUtils.containsIgnoreCase(letra, "C")) {
					return "013";
				}
				if (StringUtils.containsIgnoreCase(letra, "M")) {
					return "053";
				}
				if (StringUtils.containsIgnoreCase(letra, "T")) {
					return "197";
				}
			}
			if (StringUtils.containsIgnoreCase(tipo, "RECIBO")) {
				if (StringUtils.containsIgnoreCase(letra, "A")) {
					return "004";
				}
				if (StringUtils.containsIgnoreCase(letra, "B")) {
					return "009";
				}
				if (StringUtils.containsIgnoreCase(letra, "C")) {
					return "015";
				}
				if (StringUtils.containsIgnoreCase(letra, "M")) {
					return "054";
				}
				if (StringUtils.containsIgnoreCase(letra, "T")) {
					return "197";
				}
			}
			if (StringUtils.containsIgnoreCase(tipo, "REMITO")) {
				if (StringUtils.containsIgnoreCase(letra, "R")) {
					return "091";
				}
			}

			return "";

		}

		/**
		 * Delegates to TemplateUtil after writing a trace line to standard output. Neither
		 * overload changes the flag.
		 */
		public static String avanzarLineas(Object value) {
			System.out.println("2");
			return TemplateUtil.avanzarLineas(value);
		}

		public static String avanzarLineas(Object value, Object lineasMaxima) {
			return TemplateUtil.avanzarLineas(value, lineasMaxima);
		}
		
		//ancho de pagina
		public static Integer anchopagina() {
			return anchoPagina; 
		}
		
		/**
		 * Integer division, so a width of 41 gives 20.
		 */
		public static Integer semianchopagina() {
			return anchoPagina/2; 
		}
		
		//centra texto de ancho especificado, util para centrar la razon social
		public static String centerpad(String dato1, String dato2, Integer ancho) {
		
			// Joins the two non-blank parts with a space. It then centres the result in the given
			// width, using the same two-line word split as centerpad with one argument.
			String dato=null;

			if (StringUtils.isNotBlank(dato1)&& StringUtils.isNotBlank(dato2)){
				dato=dato1+" "+dato2;
			} else if (StringUtils.isNotBlank(dato1)) {
				dato=dato1;
			} else if (StringUtils.isNotBlank(dato2)) {
				dato=dato2;
			} 
					
			if (dato == null) {
				return "";
			}						
			
			if (ancho == null) {
				return "";
			}
			
			carryReturn = true;
			if (StringUtils.isNotBlank(dato)) {
				if (dato.length() <= ancho) {
					return cpad(dato, ancho, ' ');
				} else {
					dato = dato.trim();
					String rta = "";
					int linea = 0;
					for (String token1 : dato.split("\\ ")) {
						if (StringUtils.isNotEmpty(token1.trim())) {
							linea = linea + token1.length() + 1;
							if (linea > ancho) {
								linea = linea - (token1.length() + 1);
								break;
							} else {
								rta = rta + token1 + " ";
							}
						}
					}
					rta = cpad(rta, ancho, ' ');
					rta = rta + '\n';
					rta = rta + cpad(dato.substring(linea), ancho, ' ');
					return rta;
				}
			} else {
				return "";
			}
		}
		
		//devuelve el numero de copia
		public static String obtNumeroCopia(Object numeroCopia) {
			// Text containing "[]", as an empty collection prints, counts as copy "1". Any other
			// text is returned as it is.
			if (numeroCopia == null) {
				return "";
			}
			if (StringUtils.isEmpty(numeroCopia.toString())) {
				return "";
			}

			carryReturn = true;
			String copia = numeroCopia.toString();

			if (StringUtils.containsIgnoreCase(copia, "[]")) {
				return "1";
			}

			return copia;
		}

		//devuelve ORIGINAL, DUPLICADO, ... segun el numero de copia
		public static String obtCaracterCopia(Object numeroCopia) {
			// The tests run in order: "[]" and then the digits 1 to 6, by containment. For
			// example, "[2]" gives "DUPLICADO" and "7" gives "COPIA 7".
			if (numeroCopia == null) {
				return "";
			}
			if (StringUtils.isEmpty(numeroCopia.toString())) {
				return "";
			}

			carryReturn = true;
			String copia = numeroCopia.toString();

			if (StringUtils.containsIgnoreCase(copia, "[]")) {
				return "ORIGINAL";
			}
			if (StringUtils.containsIgnoreCase(copia, "1")) {
				return "ORIGINAL";
			}
			if (StringUtils.containsIgnoreCase(copia, "2")) {
				return "DUPLICADO";
			}
			if (StringUtils.containsIgnoreCase(copia, "3")) {
				return "TRIPLICADO";
			}
			if (StringUtils.containsIgnoreCase(copia, "4")) {
				return "CUADRUPLICADO";
			}
			if (StringUtils.containsIgnoreCase(copia, "5")) {
				return "QUINTUPLICADO";
			}
			if (StringUtils.containsIgnoreCase(copia, "6")) {
				return "SEXTUPLICADO";
			}

			return "COPIA " + copia;
		}

		/**
		 * Returns "" so nothing prints, and leaves the flag unchanged. render calls
		 * TemplateUtil.setearAcumulaPlan before processing any token.
		 */
		public static String acumulaPlan(Object value) {
			TemplateUtil.acumulaPlan(value);
			return "";
		}

		public static String imprimePlan() {
			String plan = TemplateUtil.imprimePlan();
			// The flag is set only when there is plan text, so an empty plan leaves whatever the
			// previous function set.
			if (!plan.isEmpty()){
				carryReturn = true;
			}
			return plan;
		}

		public static String redondear(Object value, Integer decimales, String modo) {
			carryReturn = true;
			return TemplateUtil.redondear(value, decimales, modo);
		}

		public static String roundingUP(Object value) {
			carryReturn = true;
			return TemplateUtil.roundingUP(value);
		}

		public static BigDecimal bigdecimal(Object value) {
			carryReturn = true;
			return TemplateUtil.bigdecimal(value);
		}

		public static String string(Object value) {
			carryReturn = true;
			return TemplateUtil.string(value);
		}

	}

	/**
	 * The int is cast to char, which keeps only its low 16 bits. For example, 66 gives "B".
	 */
	private static String getAsciiChar(int iAsciiNumber) {
		Character ascii = (char) iAsciiNumber;
		return ascii.toString();
	}

	public static void main(String[] args) {

		String item = "|',format:lpad(format:stringData(totalSinIvaPlantilla),10))),infoTrazabilidad(gtin,vto,lote,serie,'-',true),'cr')";

		String rtaItem = TemplateUtil.cortarLineaItem(item);

		System.out.println(item);

		System.out.println(rtaItem);

		String rtaItem2 = TemplateUtil.imprimirTrazabilidad("777978879|1212|125687987987|12/12/21", "infoTrazabilidad(gtin,vto,lote,serie,'-',true)", true).toString();

		System.out.println(rtaItem2);

		String conrepeticion = "JUANYPINCHAME, SE FUERON AL RIOJUANYPINCHAME, SE FUERON AL RIOJUANYPINCHAME, SE FUERON AL RIOJUANYPINCHAME, SE FUERON AL RIO";

		String sinrepeticion = (String) Formats.noRepetir(conrepeticion, 5);

		System.out.println(sinrepeticion);

		String template = "DESC.||RECARGO|| POR|POR|FORMA||DE || PAGO|PAGO EN|POS||*|";

		String titulo = "RECARGO POR FORMA DE PAGO EFECTIVO";
		String rta = Formats.reemplazarTexto(titulo, template);
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");   

		titulo = "RECARGO POR FORMA DE PAGO EFECTIVO POS";
		rta = Formats.reemplazarTexto(titulo, template);
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");   

		// Set directly here because render, which normally sets the width, is not called.
		anchoPagina = 55;
		template = "d|20|ADALAT 30 gms. comprimidos x 50|i|12|44,00|i|12|44,00";

		rta = Formats.concatenar(template);
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");   


		template = "ADALAT 30 gms. comprimidos x 50|44,00|44,00";

		// With width 55 the three pieces total 41 characters. Field 1 gets 14 spaces after the
		// name, field 2 after the first amount, field 3 after the last, and fields 0 and 4 get no
		// padding.
		rta = Formats.concatenar(0, template);
		System.out.println(rta);
		rta = Formats.concatenar(1, template);
		System.out.println(rta);
		rta = Formats.concatenar(2, template);
		System.out.println(rta);
		rta = Formats.concatenar(3, template);
		System.out.println(rta);
		rta = Formats.concatenar(4, template);
		System.out.println(rta);
		System.out.println("1234567890123456789012345678901234567890123456789012345678901234567890");
		System.out.println(".........1.........2.........3.........4.........5.........6.........7");

	}

	public static StringBuilder getUltimate() {
		return ultimate;
	}

	/**
	 * render and irLinea both use the buffer held in this field, so a buffer set here is the one
	 * the next render empties and fills.
	 */
	public static void setUltimate(StringBuilder ultimate) {
		TemplateUtilVersion5Pdf.ultimate = ultimate;
	}

	public static void appUltimate(String value) {
		// Every appended piece is also echoed to standard output.
		TemplateUtilVersion5Pdf.ultimate.append(value);
		System.out.println(value.toString());
	}

	/**
	 * Quita las marcas de formato del texto generado para PDF.
	 */
	public static String eliminaMarcadoresPdf(String templatePdf){
		// Specific tags go first, then the logo words wherever they appear, then any remaining
		// braces. An unknown tag such as "{x}" therefore leaves its inner text "x". A null input
		// throws inside the try block, and the method returns the input unchanged.
		String templateTxt = null;
		try{
			templateTxt = templatePdf.replace("{b}", "");
			templateTxt = templateTxt.replace("{/b}", "");
			templateTxt = templateTxt.replace("{big}", "");
			templateTxt = templateTxt.replace("{/big}", "");
			templateTxt = templateTxt.replace("{i}", "");
			templateTxt = templateTxt.replace("{/i}", "");
			templateTxt = templateTxt.replace("{u}", "");
			templateTxt = templateTxt.replace("{/u}", "");
			templateTxt = templateTxt.replace("{small}", "");
			templateTxt = templateTxt.replace("{/small}", "");

			templateTxt = templateTxt.replace("{cba}", "");
			templateTxt = templateTxt.replace("{/cba}", "");
			templateTxt = templateTxt.replace("{cb1}", "");
			templateTxt = templateTxt.replace("{/cb1}", "");
			templateTxt = templateTxt.replace("{cb2}", "");
			templateTxt = templateTxt.replace("{/cb2}", "");
			templateTxt = templateTxt.replace("{cb3}", "");
			templateTxt = templateTxt.replace("{/cb3}", "");
			templateTxt = templateTxt.replace("{cb4}", "");
			templateTxt = templateTxt.replace("{/cb4}", "");
			templateTxt = templateTxt.replace("{cb5}", "");
			templateTxt = templateTxt.replace("{/cb5}", "");
			templateTxt = templateTxt.replace("{cb6}", "");
			templateTxt = templateTxt.replace("{/cb6}", "");

			templateTxt = templateTxt.replace("logo1", "");
			templateTxt = templateTxt.replace("logo2", "");
			templateTxt = templateTxt.replace("logo3", "");
			templateTxt = templateTxt.replace("logo4", "");
			templateTxt = templateTxt.replace("logo5", "");

			templateTxt = templateTxt.replace("{", "");
			templateTxt = templateTxt.replace("}", "");

		}catch (Exception e){
			System.out.println(e.getMessage());
			return templatePdf;
		}

		return templateTxt;
	}

}
