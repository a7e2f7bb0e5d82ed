/*
 * Renders print templates for operations and post-processes the text they produce. render picks a
 * version-specific renderer from the template's version number. reemplazarFunciones rewrites
 * obt...() shorthand tokens in template text into path expressions over the operation data.
 * eliminaMarcadores strips the angle-bracket markers from rendered text, drops lines whose markers
 * came out empty, right-aligns ?-prefixed lines and collapses runs of separator lines. The other
 * public static helpers return strings for embedding in output: line advances, traceability
 * tables, rounding, number-to-text and parameter lookup. acumulaPlan and imprimePlan share static
 * state, so setearAcumulaPlan must run before a series of acumulaPlan calls whose totals
 * imprimePlan then prints.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Utilidades para el renderizado de plantillas de impresion.
 * 
 */
public class TemplateUtil {

	/**
	 * Totals per plan name, collected by acumulaPlan and printed by imprimePlan. The map is
	 * static, so every caller shares it until setearAcumulaPlan swaps in a fresh one, and as a
	 * TreeMap it yields its keys in ascending string order.
	 */
	private static Map<String,BigDecimal> acumulaPlan = new TreeMap<String,BigDecimal>(); 
	/**
	 * Length of the longest normalized amount text seen by acumulaPlan since the last reset.
	 * imprimePlan left-pads each formatted total to this width so the amounts line up in a column.
	 */
	private static int longImporte=0;
	/**
	 * Marker text that avanzar writes once per line to advance. eliminaMarcadores removes it only
	 * at the very end, after all line filtering, so the blank lines it stands for are not lost on
	 * the way.
	 */
	public static final String NUEVA_LINEA = "LINEA";

	/**
	 * Private constructor: every member is static, so the class is not meant to be instantiated.
	 */
	private TemplateUtil() {
	}

	/**
	 * Renderiza la plantilla segun su version.
	 * 
	 * @param plantilla
	 *            plantilla
	 * @param ova
	 *            operacion valor
	 * @param dispositivoImpresion
	 *            dispositivo de impresion
	 * @param args
	 *            argumentos adicionales
	 * @return String
	 */
	public static String render(Plantilla plantilla, OperacionValorAdapter ova,
			Dispositivo dispositivoImpresion, String[] args) {

		String template = "";
		// Dispatch on the template version: 5, 4, 3 and 2 each go to their own renderer, and any
		// other value, a null version included, falls through to the version 1 renderer. Versions
		// 4 and 5 receive args and version 3 gets the device but not args. Version 2 only takes
		// the device's maximum width, so for version 2 dispositivoImpresion and its anchoMaximo
		// must be non-null.
		if ((plantilla.getVersion() != null && plantilla.getVersion().intValue() == 5))
			template = TemplateUtilVersion5Pdf.render(plantilla.getContenido(), ova,
					dispositivoImpresion, args);
		else if ((plantilla.getVersion() != null && plantilla.getVersion().intValue() == 4))
			template = TemplateUtilVersion4.render(plantilla.getContenido(), ova,
					dispositivoImpresion, args);
		else if ((plantilla.getVersion() != null && plantilla.getVersion().intValue() == 3))
			template = TemplateUtilVersion3.render(plantilla.getContenido(), ova,
					dispositivoImpresion);
		else if ((plantilla.getVersion() != null && plantilla.getVersion().intValue() == 2))
		
			template = TemplateUtilVersion2.render(plantilla.getContenido(), ova,
					dispositivoImpresion.getAnchoMaximo().shortValue());
				else 
				template = TemplateUtilVersion1.render(plantilla.getContenido(), ova);
		return template;
	}
	
	/**
	 * Rewrites each shorthand token of the form obtXxx() into the path expression the renderers
	 * evaluate against the operation data. StringUtils.replace swaps every occurrence of the exact
	 * token text, and a null template comes back null. Tokens are matched literally, trailing
	 * parentheses included, so a token written with anything inside the parentheses is left as it
	 * is.
	 */
	public static String reemplazarFunciones(String template) {
		// The first block maps header tokens to plain paths under valor, such as its codificacion,
		// its creating user and its nodoCreacion, so each of these tokens yields a single field.
		template = StringUtils.replace(template, "obtNumeroComprobante()",
				"valor/codificacion");
		template = StringUtils.replace(template, "obtFechaEmision()",
				"valor/fechaEmision");
		template = StringUtils.replace(template, "obtVendedor()",
				"valor/objUsuarioCreacion/alias");
		template = StringUtils.replace(template, "obtCodigoVendedor()",
				"valor/objUsuarioCreacion/codigoExterno");
		template = StringUtils.replace(template, "obtPuestoVenta()",
				"operacion/puestoVenta/nombre");
		template = StringUtils.replace(template, "obtRazonSocialFarmacia()",
				"valor/nodoCreacion/razonSocial");
		template = StringUtils.replace(template, "obtRazonSocialFarmaciaLinea2()",
				"valor/nodoCreacion/razonSocialLinea2");		
		// The direcciones[1] index is a fixed position. The obt...0Farmacia tokens further down
		// read direcciones[0] and telefonos[0], so the 0 and 1 tokens address different entries of
		// the same lists.
		template = StringUtils.replace(template, "obtDireccion1Farmacia()",
				"valor/nodoCreacion/direcciones[1]");
		template = StringUtils.replace(template, "obtGln1Farmacia()",
				"valor/nodoCreacion/direcciones[1]/gln");
		template = StringUtils.replace(template, "obtTelefonoFarmacia()",
				"valor/nodoCreacion/telefonosConcatenados");
		template = StringUtils.replace(template, "obtCuitFarmacia()",
				"valor/nodoCreacion/cuit");
		template = StringUtils.replace(template, "obtSituacionIvaFarmacia()",
				"valor/nodoCreacion/objSituacionIVA/nombre");
		template = StringUtils.replace(template, "obtIngresosBrutosFarmacia()",
				"valor/nodoCreacion/ingresosBrutos");
		template = StringUtils.replace(template, "obtDomicilioClienteEven()",
				"valor/domicilioCliente");
		template = StringUtils.replace(template, "obtDocumentoClienteEven()",
				"valor/documentoCliente");
		template = StringUtils.replace(template, "obtNombreClienteEven()",
				"valor/nombreCliente");
		template = StringUtils.replace(template, "obtDireccion1Cliente()",
				"valor/entidad/direcciones[1]");
		template = StringUtils.replace(template, "obtGln1Cliente()",
				"valor/entidad/direcciones[1]/gln");
		template = StringUtils.replace(template,
				"obtenerNroAutorizacionTrazabilidad()",
				"valor/numeroAutorizacionTrazabilidad");
		// The afiliado tokens select among operacionesValor by a predicate. The plain form filters
		// only on tipoValor id 2 and can match several entries, while the 1ra to 7ma forms also
		// require tipoReceta id 1 to 7, so each ordinal reads the entry with that tipoReceta.
		template = StringUtils
				.replace(
						template,
						"obtNombreAfiliado()",
						"operacionesValor[valor/tipoValor/id=2]/valor/nombreAfiliado"); 
		template = StringUtils
				.replace(
						template,
						"obtNombreAfiliado1raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/nombreAfiliado");
		template = StringUtils
				.replace(
						template,
						"obtNombreAfiliado2daObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/nombreAfiliado");
		template = StringUtils
				.replace(
						template,
						"obtNombreAfiliado3raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/nombreAfiliado");
		template = StringUtils
				.replace(
						template,
						"obtNombreAfiliado4taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/nombreAfiliado");		
		template = StringUtils
				.replace(
						template,
						"obtNombreAfiliado5taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/nombreAfiliado");	
		template = StringUtils
		.replace(
				template,
				"obtNombreAfiliado6taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/nombreAfiliado");
		template = StringUtils
		.replace(
		template,
		"obtNombreAfiliado7maObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/nombreAfiliado");	
		template = StringUtils
				.replace(
						template,
						"obtCodigoFarmaciaOS()",
						"operacionesValor[valor/tipoValor/id=2]/valor/codigoFarmaciaOS");
		template = StringUtils
				.replace(
						template,
						"obtNumeroAfiliado()",
						"operacionesValor[valor/tipoValor/id=2]/valor/numeroAfiliado");
		template = StringUtils
		.replace(
				template,
				"obtNumeroAfiliado1raObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/numeroAfiliado");		
		template = StringUtils
		.replace(
				template,
				"obtNumeroAfiliado2daObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/numeroAfiliado");
		template = StringUtils
		.replace(
				template,
				"obtNumeroAfiliado3raObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/numeroAfiliado");	
		template = StringUtils
		.replace(
				template,
				"obtNumeroAfiliado4taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/numeroAfiliado");
		template = StringUtils
		.replace(
				template,
				"obtNumeroAfiliado5taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/numeroAfiliado");
template = StringUtils
		.replace(
				template,
				"obtNumeroAfiliado6taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/numeroAfiliado");
template = StringUtils
		.replace(
		template,
		"obtNumeroAfiliado7maObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/numeroAfiliado");
		template = StringUtils.replace(template, "obtTelefonoCliente()",
				"valor/entidad/telefonosConcatenados");
		template = StringUtils.replace(template, "obtApellidoCliente()",
				"valor/entidad/apellido");
		template = StringUtils.replace(template, "obtNombreCliente()",
				"valor/entidad/nombre");
		template = StringUtils
				.replace(template, "obtCodigoCliente()", "valor/entidad/codigo");

		// The shipping tokens share one predicate that accepts any of six tipoValor ids. The
		// format:string(...) wrappers apply that function to the selected node, whereas
		// obtComprobantesEnvio yields the selected node set itself.
		template = StringUtils
				.replace(
						template,
						"obtComprobantesEnvio()",
						"operacionesValor[valor/tipoValor/id=196 or valor/tipoValor/id=197 or valor/tipoValor/id=172 or valor/tipoValor/id=173 or valor/tipoValor/id=28 or valor/tipoValor/id=32]");
		template = StringUtils
				.replace(template, "obtNombreTransportista()",
						"valor/entidad/nombre");
		template = StringUtils
				.replace(
						template,
						"obtNombreClienteEnvio()",
						"format:string(operacionesValor[valor/tipoValor/id=196 or valor/tipoValor/id=197 or valor/tipoValor/id=172 or valor/tipoValor/id=173 or valor/tipoValor/id=28 or valor/tipoValor/id=32]/valor/entidad/nombre)");
		template = StringUtils
				.replace(
						template,
						"obtDomicilioPrincipalEnvio()",
						"format:string(operacionesValor[valor/tipoValor/id=196 or valor/tipoValor/id=197 or valor/tipoValor/id=172 or valor/tipoValor/id=173 or valor/tipoValor/id=28 or valor/tipoValor/id=32]/valor/entidad/direcciones[1])");
		template = StringUtils
				.replace(
						template,
						"obtDomicilioSecundarioEnvio()",
						"format:string(operacionesValor[valor/tipoValor/id=196 or valor/tipoValor/id=197 or valor/tipoValor/id=172 or valor/tipoValor/id=173 or valor/tipoValor/id=28 or valor/tipoValor/id=32]/valor/domicilioCliente)");
		template = StringUtils
				.replace(
						template,
						"obtTelefonoPrincipalEnvio()",
						"format:string(operacionesValor[valor/tipoValor/id=196 or valor/tipoValor/id=197 or valor/tipoValor/id=172 or valor/tipoValor/id=173 or valor/tipoValor/id=28 or valor/tipoValor/id=32]/valor/entidad/telefonosConcatenados)");
		template = StringUtils
				.replace(
						template,
						"obtTelefonoSecundarioEnvio()",
						"format:string(operacionesValor[valor/tipoValor/id=196 or valor/tipoValor/id=197 or valor/tipoValor/id=172 or valor/tipoValor/id=173 or valor/tipoValor/id=28 or valor/tipoValor/id=32]/valor/telefonoSeleccionado)");

		template = StringUtils.replace(template,
				"obtNombreClienteSecundario()",
				"valor/entidadSecundaria/nombre");

		template = StringUtils
				.replace(
						template,
						"obtNombreObraSocial()",
						"operacionesValor[valor/tipoValor/id=2]/valor/entidad/nombre");
		// These cobertura tokens put the predicate on valor itself (valor[tipoValor/id=2]) rather
		// than on operacionesValor, so they test the current value instead of searching the
		// operation's other values.
		template = StringUtils
				.replace(template, "obtNombreCobertura()",
						"valor[tipoValor/id=2]/entidad/obraSocial/nombreCorto");
		template = StringUtils.replace(template, "obtNombreLargoCobertura()",
				"valor[tipoValor/id=2]/entidad/nombre");
		template = StringUtils.replace(template, "obtNumeroReceta()",
				"valor[tipoValor/id=2]/codificacion");
		template = StringUtils.replace(template, "obtFechaReceta()",
				"valor[tipoValor/id=2]/fechaEmision");
		// itemConvenio1raCobertura and itemConvenio2daCobertura are separate path roots. The same
		// three fields for the 3ra to 7ma roots are mapped further down, next to their
		// SinIvaPlantilla totals.
		template = StringUtils
				.replace(template, "obtNombre1raCobertura()",
						"itemConvenio1raCobertura/convenio/entidad/nombre");
		template = StringUtils
				.replace(template, "obtPorcentaje1raCobertura()",
						"itemConvenio1raCobertura/porcentajeCobertura");
		template = StringUtils
				.replace(template, "obtTotalCubierto1raCobertura()",
						"itemConvenio1raCobertura/montoTotalCubierto");
		template = StringUtils
				.replace(template, "obtNombre2daCobertura()",
						"itemConvenio2daCobertura/convenio/entidad/nombre");
		template = StringUtils
				.replace(template, "obtPorcentaje2daCobertura()",
						"itemConvenio2daCobertura/porcentajeCobertura");
		template = StringUtils
				.replace(template, "obtTotalCubierto2daCobertura()",
						"itemConvenio2daCobertura/montoTotalCubierto");

		template = StringUtils.replace(template, "obtDtoGeneral()",
				"comprobante/descuentoGeneral");

		// obtDtoGeneralFormaPago sums descuentoGeneral over the nine tipoValor ids listed, and
		// obtDtoGeneralTotal adds comprobante/descuentoGeneral to that same sum. The per-type
		// tokens that follow each read a single tipoValor without summing.
		template = StringUtils
				.replace(
						template,
						"obtDtoGeneralFormaPago()",
						"sum(operacionesValor[valor/tipoValor/id=1 or valor/tipoValor/id=2 or valor/tipoValor/id=3 or valor/tipoValor/id=4 or valor/tipoValor/id=5  or valor/tipoValor/id=9 or valor/tipoValor/id=21 or valor/tipoValor/id=22 or valor/tipoValor/id=211]/valor/descuentoGeneral)");

		template = StringUtils
				.replace(
						template,
						"obtDtoGeneralTotal()",
						"(comprobante/descuentoGeneral)+sum(operacionesValor[valor/tipoValor/id=1 or valor/tipoValor/id=2 or valor/tipoValor/id=3 or valor/tipoValor/id=4 or valor/tipoValor/id=5  or valor/tipoValor/id=9 or valor/tipoValor/id=21 or valor/tipoValor/id=22 or valor/tipoValor/id=211]/valor/descuentoGeneral)");

		template = StringUtils.replace(template, "obtDtoGeneralBono()",
				"operacionesValor[valor/tipoValor/id=1]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralReceta()",
						"operacionesValor[valor/tipoValor/id=2]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralEfectivo()",
						"operacionesValor[valor/tipoValor/id=3]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralChequePropio()",
						"operacionesValor[valor/tipoValor/id=4]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralChequeTercero()",
						"operacionesValor[valor/tipoValor/id=5]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralTarjeta()",
						"operacionesValor[valor/tipoValor/id=9]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralCuotaCtaCte()",
						"operacionesValor[valor/tipoValor/id=21]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralCtaCte()",
						"operacionesValor[valor/tipoValor/id=22]/valor/descuentoGeneral");
		template = StringUtils
				.replace(template, "obtDtoGeneralConvenio()",
						"operacionesValor[valor/tipoValor/id=211]/valor/descuentoGeneral");

		// Concept-based amounts filter valoresConcepto by concept id and skip entries whose
		// valor/anulacion is 'R'. The ones that also test visiblePos=1 return only concepts whose
		// visiblePos is 1.
		template = StringUtils		
				.replace(
						template,
						"obtPrecioFinal()",
						"valor/valoresConcepto[subTipoValorCpto/concepto/id=501 and valor/anulacion!='R']/monto");
		// Paths starting with .[...] put the predicate on the current node itself rather than on a
		// child, so these tokens yield a value only when that node's valor has the given
		// tipoValor.
		template = StringUtils.replace(template, "obtNumeroCobertura()",
				".[valor/tipoValor/id=2]/numeroCobertura");
		template = StringUtils.replace(template, "obtSaldoAfiliado()",
				".[valor/tipoValor/id=2]/saldoAfiliado");
		template = StringUtils.replace(template, "obtNombreFormaPagoConvenio()",
				"valor[tipoValor/id=211]/entidad/nombre");
		// Importe tokens wrapped in sum(...) add montoPrincipal over every matching value. The
		// unwrapped ones return the matching node's amount as it is, which differs when a payment
		// type occurs more than once.
		template = StringUtils.replace(template,
				"obtImporteFormaPagoConvenio()",
				"sum(valor[tipoValor/id=211]/montoPrincipal)");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoCtaCte()",
				"operacionesValor[valor/tipoValor/id=22]/valor/montoPrincipal");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoObraSocial()",
				"operacionesValor[valor/tipoValor/id=2]/valor/montoPrincipal");		
		template = StringUtils.replace(template,
				"obtNombreFormaPagoCuotaCteCte()",
				"valor[tipoValor/id=21]/entidad/nombre");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoCuotaCteCte()",
				"sum(valor[tipoValor/id=21]/montoPrincipal)");
		template = StringUtils.replace(template,
				"obtNombreFormaPagoChequeTerceros()",
				"valor[tipoValor/id=5]/entidad/nombre");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoChequeTerceros()",
				"sum(valor[tipoValor/id=5]/montoPrincipal)");
		template = StringUtils.replace(template,
				"obtNombreFormaPagoChequePropio()",
				"valor[tipoValor/id=4]/entidad/nombre");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoChequePropio()",
				"sum(valor[tipoValor/id=4]/montoPrincipal)");
		template = StringUtils.replace(template,
				"obtNombreFormaPagoTarjeta()",
				"valor[tipoValor/id=9]/entidadSaldable/nombre");
		template = StringUtils.replace(template,
				"obtNombrePlanPagoTarjeta()",
				".[valor/tipoValor/id=9]/planPago/nombre");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoTarjeta()",
				".[valor/tipoValor/id=9]/montoPrincipal");
		template = StringUtils.replace(template,
				"obtImporteFormaPagoEfectivo()",
				"operacionesValor[valor/tipoValor/id=3]/valor/montoPrincipal");
		// obtTotalExento returns the matching concept node rather than a sum, while
		// obtTotalGravado sums concept 541 over every matching entry.
		template = StringUtils
				.replace(
						template,
						"obtTotalExento()",
						"valor/valoresConcepto[subTipoValorCpto/concepto/id=503 and subTipoValorCpto/visiblePos=1 and valor/anulacion!='R']/monto");
		
		template = StringUtils
		.replace(
				template,
				"obtTotalGravado()",
				"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=541 and valor/anulacion!='R']/monto)");
		
		template = StringUtils
				.replace(
						template,
						"obtTotalPercepcionesIIBB()",
						"valor/valoresConcepto[subTipoValorCpto/concepto/id=516 and subTipoValorCpto/visiblePos=1 and valor/anulacion!='R']/monto");
		template = StringUtils.replace(template, "obtNombreBono()",
				"operacionesValor[valor/tipoValor/id=1]/valor/entidad/nombre");
		template = StringUtils
				.replace(
						template,
						"obtPuntajeBono()",
						"operacionesValor[valor/tipoValor/id=1]/valor/valoresConcepto[subTipoValorCpto/concepto/id=500 and subTipoValorCpto/visiblePos=1 and valor/anulacion!='R']/monto");
		template = StringUtils
				.replace(
						template,
						"obtAcumuladoBono()",
						"operacionesValor[valor/tipoValor/id=1]/valor/valoresConcepto[subTipoValorCpto/concepto/id=503 and subTipoValorCpto/visiblePos=1 and valor/anulacion!='R']/monto");

		// The authorization tokens follow the same plain and 1ra to 7ma tipoReceta pattern as the
		// afiliado tokens above.
		template = StringUtils
				.replace(
						template,
						"obtAutorizacionObraSocial()",
						"operacionesValor[valor/tipoValor/id=2]/valor/numeroAutorizacion");
		template = StringUtils
				.replace(
						template,
						"obtAutorizacion1raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/numeroAutorizacion");
		template = StringUtils
				.replace(
						template,
						"obtAutorizacion2daObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/numeroAutorizacion");
		template = StringUtils
		.replace(
				template,
				"obtAutorizacion3raObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/numeroAutorizacion");
		template = StringUtils
		.replace(
				template,
				"obtAutorizacion4taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/numeroAutorizacion");
		template = StringUtils
		.replace(
				template,
				"obtAutorizacion5taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/numeroAutorizacion");
		template = StringUtils
		.replace(
				template,
				"obtAutorizacion6taObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/numeroAutorizacion");
		template = StringUtils
		.replace(
				template,
				"obtAutorizacion7maObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/numeroAutorizacion");
		
		// These read shipping details straight from the current valor, not through the six-id
		// predicate used by the Envio tokens earlier.
		template = StringUtils
				.replace(
						template,
						"obtDireccionEnvio()",
						"valor/direccionSeleccionada");
		template = StringUtils.replace(template,
				"obtTelefonoEnvio()",
				"valor/telefonoSeleccionado");
		template = StringUtils.replace(template,
				"obtObservacionEnvio()", "valor/observaciones");
		template = StringUtils.replace(template,
				"obtObservacionCliente()",
				"valor/entidad/observacion");
		template = StringUtils
				.replace(
						template,
						"obtObservacionesCliente()",
						"valor/entidad/observacionesCliente");
		
		template = StringUtils
		.replace(
				template,
				"obtObservacionesCliente1raLinea()",
				"valor/entidad/observacionesCliente1raLinea");
		template = StringUtils
		.replace(
		template,
		"obtObservacionesCliente2daLinea()",
		"valor/entidad/observacionesCliente2daLinea");
		
		template = StringUtils
		.replace(
		template,
		"obtObservacionesCliente3raLinea()",
		"valor/entidad/observacionesCliente3raLinea");
		
		template = StringUtils
		.replace(
		template,
		"obtObservacionesCliente4taLinea()",
		"valor/entidad/observacionesCliente4taLinea");
		
		template = StringUtils
		.replace(
		template,
		"obtObservacionesCliente5taLinea()",
		"valor/entidad/observacionesCliente5taLinea");
		
		// The ValorCte tokens read from valor/comprobante rather than from valor, so they return
		// the fields of that nested voucher.
		template = StringUtils
		.replace(
		template,
		"obtValorCteNumero()",
		"valor/comprobante/codificacion");
		
		template = StringUtils
		.replace(
		template,
		"obtValorCteVendedor()",
		"valor/comprobante/objusuariocreacion/alias");
		
		template = StringUtils
		.replace(
		template,
		"obtValorCteFechaEmision()",
		"valor/comprobante/fechaEmision");
		
		template = StringUtils
		.replace(
		template,
		"obtFechaCreacion()",
		"valor/fechaCreacion");
		
		template = StringUtils
		.replace(
		template,
		"obtValorMontoPrincipal()",
		"valor/montoPrincipal");
		
		template = StringUtils
		.replace(
		template,
		"obtLetraFactura()",
		"valor/letraFactura");

		
		template = StringUtils.replace(template, "obtDireccion0Farmacia()",
				"valor/nodoCreacion/direcciones[0]");
		template = StringUtils.replace(template, "obtGln0Farmacia()",
				"valor/nodoCreacion/direcciones[0]/gln");
		template = StringUtils.replace(template, "obtTelefono0Farmacia()",
				"valor/nodoCreacion/telefonos[0]/numero");
		template = StringUtils.replace(template, "obtTelefono1Farmacia()",
				"valor/nodoCreacion/telefonos[1]/numero");
		template = StringUtils.replace(template, "obtSituacionIvaCliente()",
				"valor/entidad/objSituacionIVA/nombre");
		template = StringUtils.replace(template, "obtCuitCliente()",
				"valor/entidad/cuit");
		// Item-level tokens rooted at producto, itemsReceta and the prototipo nodes rather than at
		// valor.
		template = StringUtils.replace(template,
				"obtNombreProducto()",
				"producto/nombreCorto");
		template = StringUtils.replace(template, "obtCodigoBarraProducto()",
				"producto/codigoBarra");
		template = StringUtils.replace(template, "obtRecetaPrecioUnitario()",
				"itemsReceta/precioUnitario");
		template = StringUtils.replace(template, "obtRecetaPorcentajeCobertura()",
				"itemsReceta/porcentajeCobertura");
		template = StringUtils.replace(template, "obtRecetaImporteDescuento()",
				"itemsReceta/descuento");
		

		template = StringUtils.replace(template,
				"obtNombreDatoCodificado()",
				"prototipoDetalle/datoCodificado/nombre");
		
		template = StringUtils.replace(template,
				"obtPieNombreDatoCodificado()",
				"prototipoDetallePie/datoCodificado/nombre");
		
		template = StringUtils.replace(template,
			"obtCabeceraNombreDatoCodificado()",
			"prototipoDetalleCabecera/datoCodificado/nombre");
		
		// The bare names dato, pieDato and cabeceraDato are used as the whole path.
		template = StringUtils.replace(template,
				"obtDatoCodificado()", "dato");
		
		template = StringUtils.replace(template,
				"obtPieDatoCodificado()", "pieDato");
		
		template = StringUtils.replace(template,
			"obtCabeceraDatoCodificado()", "cabeceraDato");		

		template = StringUtils.replace(template,
				"obtNombreDePrototipoDetalle()", "prototipoDetalle/nombre");
		

		template = StringUtils.replace(template,
		"obtNombrePrototipoDePrototipoDetalle()", "prototipoDetalle/prototipo/nombre");
		
		template = StringUtils.replace(template,
		"obtNombrePrototipoDePrototipoDatoAdicional()", "prototipoDatoAdicional/prototipo/nombre");
		
		
		template = StringUtils.replace(template, "obtNumeroLineaDePrototipoDatoAdicional()",
		"prototipoDatoAdicional/numeroLinea");
		
		
		template = StringUtils
				.replace(template, "obtDescripcionObraSocial()",
						"valor/entidad/obraSocial/nombre");
		template = StringUtils.replace(template,
				"obtDescripcionPlanObraSocial()",
				"valor/entidad/nombre");
		template = StringUtils
				.replace(template, "obtNombreMedicoObraSocial()",
						"valor/nombreMedico");
		// The matricula and especialidad tokens repeat the plain form plus the 1ra to 7ma
		// tipoReceta pattern.
		template = StringUtils
				.replace(
						template,
						"obtTipoMatriculaMedico()",
						"operacionesValor[valor/tipoValor/id=2]/valor/tipoMatricula/nombre");
		template = StringUtils
		.replace(
				template,
				"obtTipoMatriculaMedico1raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/tipoMatricula/nombre");
		
		template = StringUtils
		.replace(
				template,
				"obtTipoMatriculaMedico2daObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/tipoMatricula/nombre");
		
		template = StringUtils
		.replace(
				template,
				"obtTipoMatriculaMedico3raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/tipoMatricula/nombre");
		
		template = StringUtils
		.replace(
				template,
				"obtTipoMatriculaMedico4taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/tipoMatricula/nombre");
		
		template = StringUtils
		.replace(
				template,
				"obtTipoMatriculaMedico5taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/tipoMatricula/nombre");
		
		template = StringUtils
		.replace(
				template,
				"obtTipoMatriculaMedico6taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/tipoMatricula/nombre");
		
		template = StringUtils
		.replace(
		template,
		"obtTipoMatriculaMedico7maObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/tipoMatricula/nombre");

		
		template = StringUtils
				.replace(
						template,
						"obtNumeroMatriculaMedico()",
						"operacionesValor[valor/tipoValor/id=2]/valor/numeroMatricula");
		template = StringUtils
		.replace(
				template,
				"obtNumeroMatriculaMedico1raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/numeroMatricula");
		
		template = StringUtils
		.replace(
				template,
				"obtNumeroMatriculaMedico2daObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/numeroMatricula");
		
		template = StringUtils
		.replace(
				template,
				"obtNumeroMatriculaMedico3raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/numeroMatricula");
		
		template = StringUtils
		.replace(
				template,
				"obtNumeroMatriculaMedico4taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/numeroMatricula");
		
		template = StringUtils
		.replace(
				template,
				"obtNumeroMatriculaMedico5taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/numeroMatricula");
		
		template = StringUtils
		.replace(
				template,
				"obtNumeroMatriculaMedico6taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/numeroMatricula");
		
		
		template = StringUtils
		.replace(
		template,
		"obtNumeroMatriculaMedico7maObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/numeroMatricula");

		

		template = StringUtils
				.replace(
						template,
						"obtEspecialidadMatriculaMedico()",
						"operacionesValor[valor/tipoValor/id=2]/valor/especialidad");
		
		template = StringUtils
		.replace(
				template,
				"obtEspecialidadMatriculaMedico1raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/especialidad");
		
		template = StringUtils
		.replace(
				template,
				"obtEspecialidadMatriculaMedico2daObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/especialidad");	
		template = StringUtils
		.replace(
				template,
				"obtEspecialidadMatriculaMedico3raObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/especialidad");	
		template = StringUtils
		.replace(
				template,
				"obtEspecialidadMatriculaMedico4taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/especialidad");	
		template = StringUtils
		.replace(
				template,
				"obtEspecialidadMatriculaMedico5taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/especialidad");	

		template = StringUtils
		.replace(
				template,
				"obtEspecialidadMatriculaMedico6taObraSocial()",
		"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/especialidad");	
		
		template = StringUtils
		.replace(
		template,
		"obtEspecialidadMatriculaMedico7maObraSocial()",
"operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/especialidad");	


		template = StringUtils.replace(template,
				"obtEntreCallesCliente()", "valor/entidad/entreCalle");

		// For the 3ra to 7ma ordinals, each itemConvenio...Cobertura root gets four tokens: the
		// SinIvaPlantilla total, the convenio entity name, the coverage percentage and the covered
		// total.
		template = StringUtils
				.replace(
						template,
						"obtTotalCubierto1raCoberturaSinIvaPlantilla()",
						"itemConvenio1raCobertura/montoTotalCubiertoSinIvaPlantilla");
		template = StringUtils
				.replace(
						template,
						"obtTotalCubierto2daCoberturaSinIvaPlantilla()",
						"itemConvenio2daCobertura/montoTotalCubiertoSinIvaPlantilla");
		template = StringUtils
		.replace(
		template,
		"obtTotalCubierto3raCoberturaSinIvaPlantilla()",
		"itemConvenio3raCobertura/montoTotalCubiertoSinIvaPlantilla");
		
		
		template = StringUtils
		.replace(template, "obtNombre3raCobertura()",
				"itemConvenio3raCobertura/convenio/entidad/nombre");
		
		template = StringUtils
		.replace(template, "obtPorcentaje3raCobertura()",
				"itemConvenio3raCobertura/porcentajeCobertura");
		
		template = StringUtils
		.replace(template, "obtTotalCubierto3raCobertura()",
		"itemConvenio3raCobertura/montoTotalCubierto");
		
		template = StringUtils
		.replace(
		template,
		"obtTotalCubierto4taCoberturaSinIvaPlantilla()",
		"itemConvenio4taCobertura/montoTotalCubiertoSinIvaPlantilla");
		
		
		
		template = StringUtils
		.replace(template, "obtNombre4taCobertura()",
				"itemConvenio4taCobertura/convenio/entidad/nombre");
		
		template = StringUtils
		.replace(template, "obtPorcentaje4taCobertura()",
				"itemConvenio4taCobertura/porcentajeCobertura");
		
		template = StringUtils
		.replace(template, "obtTotalCubierto4taCobertura()",
		"itemConvenio4taCobertura/montoTotalCubierto");
		
		
		template = StringUtils
		.replace(
		template,
		"obtTotalCubierto5taCoberturaSinIvaPlantilla()",
		"itemConvenio5taCobertura/montoTotalCubiertoSinIvaPlantilla");
		
		template = StringUtils
		.replace(template, "obtNombre5taCobertura()",
				"itemConvenio5taCobertura/convenio/entidad/nombre");
		
		template = StringUtils
		.replace(template, "obtPorcentaje5taCobertura()",
				"itemConvenio5taCobertura/porcentajeCobertura");
		
		template = StringUtils
		.replace(template, "obtTotalCubierto5taCobertura()",
		"itemConvenio5taCobertura/montoTotalCubierto");
		
		
		template = StringUtils
		.replace(
		template,
		"obtTotalCubierto6taCoberturaSinIvaPlantilla()",
		"itemConvenio6taCobertura/montoTotalCubiertoSinIvaPlantilla");
		
		template = StringUtils
		.replace(template, "obtNombre6taCobertura()",
				"itemConvenio6taCobertura/convenio/entidad/nombre");
		
		template = StringUtils
		.replace(template, "obtPorcentaje6taCobertura()",
				"itemConvenio6taCobertura/porcentajeCobertura");
		
		template = StringUtils
		.replace(template, "obtTotalCubierto6taCobertura()",
		"itemConvenio6taCobertura/montoTotalCubierto");

		template = StringUtils
		.replace(
		template,
		"obtTotalCubierto7maCoberturaSinIvaPlantilla()",
		"itemConvenio7maCobertura/montoTotalCubiertoSinIvaPlantilla");
		
		template = StringUtils
		.replace(template, "obtNombre7maCobertura()",
				"itemConvenio7maCobertura/convenio/entidad/nombre");
		
		template = StringUtils
		.replace(template, "obtPorcentaje7maCobertura()",
				"itemConvenio7maCobertura/porcentajeCobertura");
		
		template = StringUtils
		.replace(template, "obtTotalCubierto7maCobertura()",
		"itemConvenio7maCobertura/montoTotalCubierto");

		/**
		 * Tipo de operacion.
		 */
		template = StringUtils.replace(template,
				"obtTipoOperacion()", "operacion/tipoOperacion");

		/**
		 * Venta bruta facturada tipo A (concepto 503 Subtotal Bruto Facturado).
		 */
		
		template = StringUtils.replace(template,
				"obtSubTotalBrutoFacA()",
				"(valor/valoresConcepto[subTipoValorCpto/concepto/id=503 and valor/letraFactura='A' and valor/anulacion!='R']/monto)+(valor/valoresConcepto[subTipoValorCpto/id=1684 and valor/letraFactura='A' and valor/anulacion!='R']/monto)+(valor/valoresConcepto[subTipoValorCpto/id=1685 and valor/letraFactura='A' and valor/anulacion!='R']/monto)");

		// Venta bruta facturada tipo B o C.
		template = StringUtils
				.replace(
						template,
						"obtSubTotalBrutoFacB()",
						"sum((valor/valoresConcepto[subTipoValorCpto/concepto/id=503 and (valor/letraFactura='B' or valor/letraFactura='C') and valor/anulacion!='R']/monto))+sum((valor/valoresConcepto[subTipoValorCpto/concepto/id=541 and (valor/letraFactura='B' or valor/letraFactura='C') and valor/anulacion!='R']/monto))");

		// Venta bruta tipo Ticket.
		template = StringUtils.replace(template,
		"obtSubTotalBrutoTicket()",
		"sum((valor/valoresConcepto[subTipoValorCpto/concepto/id=503 and valor/letraFactura='' and valor/anulacion!='R']/monto))+sum((valor/valoresConcepto[subTipoValorCpto/concepto/id=541 and valor/letraFactura='' and valor/anulacion!='R']/monto))");
		
		// Item discount totals by invoice letter: letter A uses concept 520, while letters B/C and
		// the ticket variant use concept 542. The FP variants also require
		// valor/impresionDescuento=2.
		template = StringUtils.replace(template,
				"obtTotalDtoItemFacA()",
				"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=520 and valor/letraFactura='A' and valor/anulacion!='R']/monto)");

		template = StringUtils.replace(template,
				"obtTotalDtoItemFacAFP()",
				"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=520 and valor/letraFactura='A' and valor/anulacion!='R' and valor/impresionDescuento=2]/monto)");
		
		template = StringUtils
		.replace(
				template,
				"obtTotalDtoItemFacB()",
				"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=542 and (valor/letraFactura='B' or valor/letraFactura='C') and valor/anulacion!='R']/monto)");

		template = StringUtils
		.replace(
				template,
				"obtTotalDtoItemFacBFP()",
				"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=542 and (valor/letraFactura='B' or valor/letraFactura='C') and valor/anulacion!='R' and valor/impresionDescuento=2]/monto)");
		template = StringUtils
		.replace(
				template,
				"obtTotalDtoItemTicket()",
				"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=542 and valor/letraFactura='' and valor/anulacion!='R']/monto)");
		
		
		template = StringUtils
		.replace(
		template,
		"obtTotalDtoItemTicketFP()",
"sum(valor/valoresConcepto[subTipoValorCpto/concepto/id=542 and valor/letraFactura='' and valor/anulacion!='R' and valor/impresionDescuento=2]/monto)");
		template = StringUtils.replace(template,
				"obtFechaInicioActividades()",
				"valor/nodoCreacion/inicioDeActividades");
		template = StringUtils.replace(template,
		       "obtRazonSocialCliente()",
		       "valor/entidad/razonSocial");
		// The obtNombre...ObraSocial tokens read convenio/obraSocial/nombre from the same
		// itemConvenio roots whose convenio/entidad/nombre the obtNombre...Cobertura tokens read.
		template = StringUtils
				.replace(template, "obtNombre1raObraSocial()",
						"itemConvenio1raCobertura/convenio/obraSocial/nombre");
		template = StringUtils
				.replace(template, "obtNombre3raObraSocial()",
						"itemConvenio3raCobertura/convenio/obraSocial/nombre");
		template = StringUtils
				.replace(template, "obtNombre4taObraSocial()",
						"itemConvenio4taCobertura/convenio/obraSocial/nombre");
		template = StringUtils
				.replace(template, "obtNombre5taObraSocial()",
						"itemConvenio5taCobertura/convenio/obraSocial/nombre");
		
		template = StringUtils
				.replace(template, "obtNombre6taObraSocial()",
						"itemConvenio6taCobertura/convenio/obraSocial/nombre");
		
		template = StringUtils
				.replace(template, "obtNombre7maObraSocial()",
						"itemConvenio7maCobertura/convenio/obraSocial/nombre");

		template = StringUtils
				.replace(template, "obtNombre2daObraSocial()",
						"itemConvenio2daCobertura/convenio/obraSocial/nombre");
		// obtPrecioFinalTodoCte matches concept 501 without the anulacion test that obtPrecioFinal
		// applies.
		template = StringUtils
		.replace(template, "obtPrecioFinalTodoCte()",
				"valor/valoresConcepto[subTipoValorCpto/concepto/id=501]/monto");
		
		// The Venta variants add anulacion!='A' to the predicate of the matching non-Venta token,
		// leaving out values whose anulacion is 'A'.
		template = StringUtils
				.replace(template,"obtNumeroCoberturaVenta()",".[valor/tipoValor/id=2 and valor/anulacion!='A']/numeroCobertura");
		
		template = StringUtils
		.replace(template,"obtSaldoAfiliadoVenta()",".[valor/tipoValor/id=2 and valor/anulacion!='A']/saldoAfiliadoSinDto");
		
		template = StringUtils.replace(template,
				"obtImporteFormaPagoConvenioVenta()",
				"valor[tipoValor/id=211 and anulacion!='A']/montoPrincipal");
				
		template = StringUtils.replace(template,
				"obtImporteFormaPagoCtaCteVenta()",
				"operacionesValor[valor/tipoValor/id=22 and valor/anulacion!='A']/valor/montoPrincipal");
		

		template = StringUtils.replace(template,
				"obtImporteFormaPagoCuotaCteCteVenta()",
				"sum(valor[tipoValor/id=21 and anulacion!='A']/montoPrincipal)");
				
		template = StringUtils.replace(template,
				"obtImporteFormaPagoChequeTercerosVenta()",
				"sum(valor[tipoValor/id=5 and anulacion!='A']/montoPrincipal)");
				
		template = StringUtils.replace(template,
				"obtImporteFormaPagoChequePropioVenta()",
				"sum(valor[tipoValor/id=4 and anulacion!='A']/montoPrincipal)");
				
		template = StringUtils.replace(template,
				"obtImporteFormaPagoEfectivoVenta()",
				"operacionesValor[valor/tipoValor/id=3 and valor/anulacion!='A']/valor/montoPrincipal");
				
				
		template = StringUtils.replace(template,
				"obtImporteFormaPagoTarjetaVenta()",
				".[valor/tipoValor/id=9 and valor/anulacion!='A']/montoPrincipal");
		
		template = StringUtils.replace(template,
		"obtSumaMontoTotalCubierto()",
		"sum(itemsReceta/montoTotalCubierto)");

		// itemConvenio1 to itemConvenio7 are roots distinct from the ordinal Cobertura roots used
		// above.
		template = StringUtils.replace(template,
				"obtNombre1erConvenio()",
				"itemConvenio1/valor/subTipoValor/nombre");
		template = StringUtils.replace(template,
				"obtNombre2doConvenio()",
				"itemConvenio2/valor/subTipoValor/nombre");
		template = StringUtils.replace(template,
				"obtNombre3erConvenio()",
				"itemConvenio3/valor/subTipoValor/nombre");
		template = StringUtils.replace(template,
				"obtNombre4toConvenio()",
				"itemConvenio4/valor/subTipoValor/nombre");
		template = StringUtils.replace(template,
				"obtNombre5toConvenio()",
				"itemConvenio5/valor/subTipoValor/nombre");
		template = StringUtils.replace(template,
				"obtNombre6toConvenio()",
				"itemConvenio6/valor/subTipoValor/nombre");
		template = StringUtils.replace(template,
				"obtNombre7toConvenio()",
				"itemConvenio7/valor/subTipoValor/nombre");
		
		template = StringUtils.replace(template,
				"obtSumaDescuentos1erConvenio()",
				"itemConvenio1/sumaDescuentosSinIvaPlantilla");
		template = StringUtils.replace(template,
				"obtSumaDescuentos2doConvenio()",
				"itemConvenio2/sumaDescuentosSinIvaPlantilla");
		template = StringUtils.replace(template,
				"obtSumaDescuentos3erConvenio()",
				"itemConvenio3/sumaDescuentosSinIvaPlantilla");
		template = StringUtils.replace(template,
				"obtSumaDescuentos4toConvenio()",
				"itemConvenio4/sumaDescuentosSinIvaPlantilla");
		template = StringUtils.replace(template,
				"obtSumaDescuentos5toConvenio()",
				"itemConvenio5/sumaDescuentosSinIvaPlantilla");		
		template = StringUtils.replace(template,
		"obtSumaDescuentos6toConvenio()",
		"itemConvenio6/sumaDescuentosSinIvaPlantilla");	
		
		template = StringUtils.replace(template,
		"obtSumaDescuentos7toConvenio()",
		"itemConvenio7/sumaDescuentosSinIvaPlantilla");
		
		template = StringUtils.replace(template,
				"obtSumaRecargos1erConvenio()",
				"itemConvenio1/rgoConvenioSinIVAPlantilla");
		template = StringUtils.replace(template,
				"obtSumaRecargos2doConvenio()",
				"itemConvenio2/rgoConvenioSinIVAPlantilla");
		template = StringUtils.replace(template,
				"obtSumaRecargos3erConvenio()",
				"itemConvenio3/rgoConvenioSinIVAPlantilla");
		template = StringUtils.replace(template,
				"obtSumaRecargos4toConvenio()",
				"itemConvenio4/rgoConvenioSinIVAPlantilla");
		template = StringUtils.replace(template,
				"obtSumaRecargos5toConvenio()",
				"itemConvenio5/rgoConvenioSinIVAPlantilla");
		template = StringUtils.replace(template,
				"obtSumaRecargos6toConvenio()",
				"itemConvenio6/rgoConvenioSinIVAPlantilla");
		template = StringUtils.replace(template,
				"obtSumaRecargos7toConvenio()",
				"itemConvenio7/rgoConvenioSinIVAPlantilla");
		
		// Descuento and Recargo tokens read descuentoFPPlantilla and recargoFPPlantilla per
		// payment type with the anulacion!='A' filter. Only the cuotas forms have a Suma variant
		// that wraps them in sum(...).
		template = StringUtils.replace(template,
						"obtDescuentoEfectivo()",
						"operacionesValor[valor/tipoValor/id=3 and valor/anulacion!='A']/valor/descuentoFPPlantilla");		
		template = StringUtils.replace(template,
						"obtDescuentoCtaCte()",
						"operacionesValor[valor/tipoValor/id=22 and valor/anulacion!='A']/valor/descuentoFPPlantilla");		
		template = StringUtils.replace(template,
						"obtDescuentoCuotasCtaCte()",
						"valor[tipoValor/id=21 and anulacion!='A']/valor/descuentoFPPlantilla");		
		template = StringUtils.replace(template,
		"obtSumaDescuentosCuotasCtaCte()",
		"sum(valor[tipoValor/id=21 and anulacion!='A']/valor/descuentoFPPlantilla)");
		
		template = StringUtils.replace(template,
						"obtDescuentoTarjeta()",
						".[valor/tipoValor/id=9 and valor/anulacion!='A']/valor/descuentoFPPlantilla");
		template = StringUtils.replace(template,
						"obtDescuentoConvenio()",
						"operacionesValor[valor/tipoValor/id=211 and valor/anulacion!='A']/valor/descuentoFPPlantilla");
		template = StringUtils.replace(template,
						"obtDescuentoChequeTerceros()",
						"operacionesValor[valor/tipoValor/id=5 and valor/anulacion!='A']/valor/descuentoFPPlantilla");		
		template = StringUtils.replace(template,
						"obtDescuentoChequePropio()",
						"operacionesValor[valor/tipoValor/id=4 and valor/anulacion!='A']/valor/descuentoFPPlantilla");
		template = StringUtils.replace(template,
						"obtRecargoEfectivo()",
						"operacionesValor[valor/tipoValor/id=3 and valor/anulacion!='A']/valor/recargoFPPlantilla");		
		template = StringUtils.replace(template,
						"obtRecargoCtaCte()",
						"operacionesValor[valor/tipoValor/id=22 and valor/anulacion!='A']/valor/recargoFPPlantilla");		
		template = StringUtils.replace(template,
						"obtRecargoCuotasCtaCte()",
						"valor[tipoValor/id=21 and anulacion!='A']/valor/recargoFPPlantilla");		
		template = StringUtils.replace(template,
		"obtSumaRecargosCuotasCtaCte()",
		"sum(valor[tipoValor/id=21 and anulacion!='A']/valor/recargoFPPlantilla)");		
		
		template = StringUtils.replace(template,
						"obtRecargoTarjeta()",
						".[valor/tipoValor/id=9 and valor/anulacion!='A']/valor/recargoFPPlantilla");
		template = StringUtils.replace(template,
						"obtRecargoConvenio()",
						"operacionesValor[valor/tipoValor/id=211 and valor/anulacion!='A']/valor/recargoFPPlantilla");
		template = StringUtils.replace(template,
						"obtRecargoChequeTerceros()",
						"operacionesValor[valor/tipoValor/id=5 and valor/anulacion!='A']/valor/recargoFPPlantilla");		
		template = StringUtils.replace(template,
						"obtRecargoChequePropio()",
						"operacionesValor[valor/tipoValor/id=4 and valor/anulacion!='A']/valor/recargoFPPlantilla");
		
		// contains('list', id) tests whether the concept's id text occurs in the space-separated
		// list. These tokens also require letraFactura 'A'.
		template = StringUtils.replace(template,
		 "obtImpuestosProductosExentos()",
		 "valor/valoresConcepto[contains('1703 1783',subTipoValorCpto/id) and valor/letraFactura='A']/monto");
		
		template = StringUtils.replace(template,
		 "obtImpuestosProductosIVA2700()",
		 "valor/valoresConcepto[contains('2287 2284',subTipoValorCpto/id) and valor/letraFactura='A']/monto");
		
		template = StringUtils.replace(template,
		 "obtImpuestosProductosIVA2100()",
		 "valor/valoresConcepto[contains('1706 1786',subTipoValorCpto/id) and valor/letraFactura='A']/monto");
		
		template = StringUtils.replace(template,
		 "obtImpuestosProductosIVA1050()",
		 "valor/valoresConcepto[contains('1705 1785',subTipoValorCpto/id) and valor/letraFactura='A']/monto");
		
		template = StringUtils.replace(template,
		 "obtPercepcionesIngresosBrutos()",
		 "valor/valoresConcepto[subTipoValorCpto/concepto/id=516 and subTipoValorCpto/visiblePos=1]/monto");
		
		// obtImporteReceta reads itemsConvenio/descuentoAfiliado and obtImporteCobertura reads
		// montoPrincipal, both from a valor of tipoValor 2 whose anulacion is not 'A'.
		template = StringUtils.replace(template,
		 "obtImporteReceta()",
		 "valor[tipoValor/id=2 and anulacion!='A']/itemsConvenio/descuentoAfiliado");
		
		template = StringUtils.replace(template,
		 "obtImporteCobertura()",
		 "valor[tipoValor/id=2 and anulacion!='A']/montoPrincipal");
		
		/**
		 * obtReferenciaElectronica es el CAE
		 */
		template = StringUtils.replace(template,
		  "obtReferenciaElectronica()",
		 "valor/numeroAutorizacion");
		
		
		// The electronic-authorization tokens read plain fields straight off valor.
		template = StringUtils.replace(template,
				 "obtFormaAutorizacionFE()",
				 "valor/formaAutorizacion");
		
		
		template = StringUtils.replace(template,
		"obtMarcaCAEA()",
		"valor/marcaCAEA");
		
		
		template = StringUtils.replace(template,
		 "obtFechaReferenciaElectronica()",
		 "valor/fechaAutorizacion");
		
		template = StringUtils.replace(template,
		 "obtFechaAdicional()",
		 "valor/fechaAdicional");
		
		template = StringUtils.replace(template,
				 "obtFechaVencimiento()",
				 "valor/fechaVencimiento");
		
		
		// Pharmacy code for each tipoReceta 1 to 7, following the same pattern as the ordinal
		// afiliado tokens.
		template = StringUtils.replace(template,
		 "obtCodigoFarmacia1raOS()",
		 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=1]/valor/codigoFarmaciaOS");
		
		template = StringUtils.replace(template,
				 "obtCodigoFarmacia2daOS()",
				 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=2]/valor/codigoFarmaciaOS");
				
		template = StringUtils.replace(template,
				 "obtCodigoFarmacia3raOS()",
				 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=3]/valor/codigoFarmaciaOS");
				
		template = StringUtils.replace(template,
				 "obtCodigoFarmacia4taOS()",
				 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=4]/valor/codigoFarmaciaOS");		
		
		template = StringUtils.replace(template,
				 "obtCodigoFarmacia5taOS()",
				 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=5]/valor/codigoFarmaciaOS");		

		
		template = StringUtils.replace(template,
				 "obtCodigoFarmacia6taOS()",
				 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=6]/valor/codigoFarmaciaOS");		

		
		template = StringUtils.replace(template,
		 "obtCodigoFarmacia7maOS()",
		 "operacionesValor[valor/tipoValor/id=2 and valor/tipoReceta/id=7]/valor/codigoFarmaciaOS");		

		
		template = StringUtils.replace(template,
				 "obtNombreDtoRgoTarjeta()",
				 "valor[tipoValor/id=9]/entidadDtoRgoTarjeta");
		
		
		template = StringUtils.replace(template,
				 "obtEntidadDtoRgoTarjeta()",
				 ".[valor/tipoValor/id=9]/valor/entidadDtoRgoTarjeta");
		
		// The saldo tokens read directly from operacionesValor without a predicate.
		template = StringUtils.replace(template,
				 "obtSaldoActual()",
				 "operacionesValor/saldoActualComprobante");
		
		template = StringUtils.replace(template,
				 "obtSaldoActualMasVenta()",
				 "operacionesValor/saldoActualMasVenta");

		return template;
	}

	/**
	 * Post-processes rendered text line by line. A first pass drops or cleans each line according
	 * to its markers, a bottom-up pass removes stacked separator lines and a third pass restores
	 * the original order. The result ends with a newline after every kept line. anchoPagina is the
	 * width used to right-align ?-prefixed lines.
	 */
	public static String eliminaMarcadores(StringBuilder ultimate,int anchoPagina) {

		StringBuilder cloned = new StringBuilder();

		// String.split drops trailing empty strings, so blank lines at the end of the text vanish
		// here. Advance lines therefore carry the LINEA marker until the final replace.
		String[] lines = ultimate.toString().split("\\n");

		for (String line : lines) {

			// Lines starting with a slash are always kept, and every slash and angle bracket in
			// them is removed, not only the leading one.
			if (line.startsWith("/")) {

				cloned.append(line.replaceAll("\\/|\\<|\\>", "")); // saco la barra
																	// y los signos
				cloned.append("\n");

			} else if (StringUtils.startsWithIgnoreCase(line, "TITULO:")) {
				
				// A TITULO: line is dropped when, with spaces removed, it holds an empty <> marker
				// and no other marker is left. For example "TITULO: Cliente <>" becomes
				// "TITULO:Cliente" once <> is removed, which has no < or >, so the line is
				// dropped.
				boolean vacio=false;

				String aux = line.replaceAll("\\ ", "");

				if (aux.contains("<>")) {

					aux = aux.replaceAll("<>", "");

					if (aux.length() == 0 || !aux.contains("<")
							|| !aux.contains(">")) {
						vacio = true;
					}

				}

				if(!vacio)
				{
					
					// A kept title keeps its original spacing, loses the TITULO: prefix and is cut
					// at its first <, so only the caption before the value prints. "TITULO:
					// Cliente <Juan>" becomes " Cliente ". A < at position 0 is not cut.
					aux = line.replaceAll("TITULO:", "");
				
					int pos = StringUtils.indexOf(aux,"<");
					if (pos>0)
						aux = aux.substring(0, pos);
					cloned.append(aux);
					cloned.append("\n");
				}
			

				} else {

				// Any other line is checked against four emptiness rules, all on the text with
				// spaces removed: an empty <> with no other marker left, a <-> anywhere, a leading
				// >, or a leading < followed by a carriage return. Lines matching any rule are
				// dropped.
				boolean vacio = false; 

				String aux = line.replaceAll("\\ ", "");

				if (aux.contains("<>")) {

					aux = aux.replaceAll("<>", "");

					if (aux.length() == 0 || !aux.contains("<")
							|| !aux.contains(">")) {
						vacio = true;
					}

				}

				if (aux.contains("<->")) {
					vacio = true;
				}

				if (aux.startsWith(">")) {
					vacio = true;
				}
				
				if (aux.startsWith("<\r")) {
					vacio = true;
				}

				if (!vacio) {
					
					// Surviving lines lose all angle brackets but keep their spaces, so "Total
					// <150,00>" prints as "Total 150,00".
					String linea = line.replaceAll("\\<|\\>", "");
				
					// A line starting with ? is split on ? into title segments and a final value.
					// For "?Total:?150,00" with anchoPagina 40 the parts are "", "Total:" and
					// "150,00". The title is the 6-character "Total:", so the value is left-padded
					// to 34, giving a 40-character line with the value flush right.
					if (linea.startsWith("?")) {
						
	                      String[] datae=linea.toString().split("\\?");
	                      if (datae.length>=2)
	                      {
	                    	  StringBuilder titulo = new StringBuilder();
	                    	  String dato = datae[datae.length-1].toString(); // el ultimo segmento es el valor
	                    	  // A blank value or a blank joined title leaves the line unchanged,
	                    	  // question marks included.
	                    	  if (StringUtils.isNotBlank(dato)){
	                    		  for (int i=0;i<datae.length-1;i++)
	                    		  {
	                    			  titulo = titulo.append(datae[i].toString());
	                    		  }
	                    		  
	                    		  // When the title is already wider than the page, the pad width
	                    		  // falls back to the trimmed value's length. The value is then
	                    		  // appended with no padding instead of lpad receiving a negative
	                    		  // width.
	                    		  if (StringUtils.isNotBlank(titulo.toString()))

	                    			  linea = titulo.toString()+lpad(dato, anchoPagina-titulo.toString().length() < 0 ? dato.trim().length() : anchoPagina-titulo.toString().length(),' ');
     
	                    	  }
	                    	  
	                    	  
	                    	  
	                      }
						
						
						
					}					
					
					cloned.append(linea);
					cloned.append("\n");
				}
			}

		}

		lines = cloned.toString().split("\\n");
		cloned = new StringBuilder();

		// Counts consecutive separator lines, a separator being any line with more than 28
		// hyphens. Scanning bottom-up, the first line of each run gets count 1 and is kept, while
		// the lines above it get 2 or more and are dropped, so each run shrinks to its lowest
		// line.
		short nroSeparador = 0;

		// recorre desde el final descartando separadores consecutivos
		for (int i = lines.length - 1; i >= 0; i--) {
			String aux = lines[i];

			if (StringUtils.countMatches(aux, "-") > 28)
				nroSeparador++;
			else
				nroSeparador = 0;

			if (nroSeparador < 2) {
				cloned.append(aux);
				cloned.append("\n");
			}
		}

		// The bottom-up pass wrote the lines in reverse, so this second reversal restores
		// top-to-bottom order.
		lines = cloned.toString().split("\\n");

		cloned = new StringBuilder();

		for (int i = lines.length - 1; i >= 0; i--) {
			cloned.append(lines[i]);
			cloned.append("\n");
		}

		// Only now is the LINEA marker erased, leaving behind the carriage-return-terminated blank
		// lines it stood for.
		return cloned.toString().replace(NUEVA_LINEA, "");
	}
	
	/**
	 * Returns str trimmed and left-padded with c to exactly n characters. It builds n pad
	 * characters, appends the text and keeps the last n. A text longer than n therefore loses its
	 * leftmost characters, an n of 0 yields an empty string, and a null str yields just the n pad
	 * characters.
	 */
	private static String lpad(String str, int n, char c) {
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
	
	/**
	 * Converts value with objtointeger and returns that many LINEA markers. Zero, negative or
	 * unparsable counts give an empty string. For "3" it returns three "LINEA\r\n" lines, which
	 * eliminaMarcadores later turns into blank lines.
	 */
	public static String avanzarLineas(Object value) {
		int cantidad = objtointeger(value);
		if(cantidad == 0) return "";
			return avanzar(cantidad);
	}

	/**
	 * Writes the NUEVA_LINEA text followed by CRLF once per count, starting at 1 so exactly
	 * cantidad lines are produced.
	 */
	private static String avanzar(int cantidad) {
		StringBuilder ret = new StringBuilder();
		for (int i=1;i<=cantidad;i++)
			{
			ret.append("LINEA\r\n");
			}
		return ret.toString();
	}
	
/**
 * Converts a template value to a whole count, truncating toward zero: 3.9 becomes 3 and -2.5
 * becomes -2. Numbers go through doubleValue and Strings are parsed unless blank. Iterables have
 * their elements concatenated and parsed as one number, so a list holding "1" and "2" gives 12.
 * Null, unparsable text and any other type give 0.
 */
public static Integer objtointeger(Object value) {
		
		// Starts at 0 and is assigned only after a conversion succeeds, so the
		// NumberFormatException catch returns 0.
		Integer cantidad=0;		

		try
		{
		if(value == null) cantidad= 0;
		else if(value instanceof Number) {
			double d = ((Number)value).doubleValue();
			cantidad = (int)d;
		}
		else if(value instanceof Integer) {
			cantidad = (Integer)value;
		} 
		else if(value instanceof BigDecimal) {
			cantidad = (Integer)value;
		}
		else if(value instanceof Double) {			
			Double d = (Double) value;
			if(d==Double.NaN || d==0)			
				cantidad = 0;
			else
				cantidad = d.intValue();
		}
		else if (value instanceof Iterable) {
			
			StringBuilder sb = new StringBuilder();
			for (Object c : (Iterable) value)
				sb.append(c);
			
			// An empty Iterable concatenates to an empty string, which parseDouble rejects, so the
			// result is 0.
			double d=Double.parseDouble(sb.toString());
			cantidad = (int)d;
			return cantidad;
        }
		else if(value instanceof String) {
			String str = value.toString();
			if( StringUtils.isBlank(str) ) {
				cantidad = 0;
			} else {
				// The text must use a dot as decimal point: "1,5" throws and ends as 0 through the
				// catch.
				double d = Double.parseDouble(str);
				cantidad = (int)d;
			}
		}	
		}
		catch(NumberFormatException e)
		{
			// valor no numerico: se devuelve 0
		}

		return cantidad;
	}

/**
 * Like the one-argument form, but caps the count at lineasMaxima when that converts to a positive
 * number. A zero, negative or unparsable maximum means no cap. For value 5 and maximum 3 it
 * returns three marker lines.
 */
public static String avanzarLineas(Object value,Object lineasMaxima ) {
	
	int cantidad = objtointeger(value);
	
	if(cantidad == 0) return "";
	
	int maxCantidad = objtointeger(lineasMaxima);


	if (maxCantidad>0)
		cantidad = Math.min(cantidad, maxCantidad);

		
		return avanzar(cantidad);
}

/**
 * Name of the traceability pseudo-call. obtenerOrdenDefecto strips it from the argument text and
 * cortarLineaItem searches for it in item lines.
 */
public static String metodoImprimirTrazabilidad() {
	
	return "infoTrazabilidad";
	
}

/**
 * Formats traceability data as a table wrapped in angle brackets. traza holds records of four
 * fields separated by | or line breaks, and infotz is the call text giving the column order, the
 * separator and whether to print titles. Each output row starts with a space, left-pads every
 * field to 10 characters and joins the four with the separator.
 */
public static StringBuilder imprimirTrazabilidad(String traza, String infotz, boolean carryReturn)
{

	// The call text must be reduced to its argument list first, since the order, separator and
	// titles are all parsed from that reduced text.
	infotz = obtenerOrdenDefecto(infotz);
	
	Map<String,Integer> trazaMap = obtenerTrazaMap();
	
	int[] arrayInfo = obtenerOrden(infotz, trazaMap);
	
	String separador = obtenerSeparador(infotz);
	
    String titulos = obtenerTitulos(infotz);
	
	traza = eliminarEspaciosEnBlanco(traza);
		
	StringBuilder respuesta = new StringBuilder();
	
	// The optional title row comes first, then one line per record.
	if (!titulos.isEmpty())
	{
		respuesta.append(titulos);	
		respuesta.append("\n");
	}
	
	// Newlines become field separators, so "A|B|C|D\nE|F|G|H" gives eight fields and two rows.
	// Fields left over beyond a multiple of four are not printed, and fewer than four fields give
	// a cant of -1 and no rows.
	String[] tz = StringUtils.replace(traza, "\n", "|").split("\\|");
	
	// cada registro de trazabilidad ocupa 4 campos consecutivos
	int cant = (tz.length/4)-1;
	
	for (int j=0;j<=cant;j++)
	{	
		respuesta.append(" ");
	    for (int i=0;i<=3;i++)
		{
	    	 // Record j occupies fields j*4 to j*4+3, and arrayInfo gives the offset within the
	    	 // record for output column i. An order starting with lote therefore prints field 2 of
	    	 // each record first.
	    	 String rta = tz[arrayInfo[i]+(j*4)];
		     rta = StringUtils.leftPad(rta, 10);
		     respuesta.append(rta);
		     if (i<3)
		      respuesta.append(separador);
		}
		respuesta.append("\n");
	}

	// All single quotes are removed from the table here, which is what turns the default separator
	// ' ' into a plain space.
	StringBuilder filatz = new StringBuilder();
	filatz.append("<");
	filatz.append(respuesta.toString().replaceAll("'", ""));
	filatz.append(">");
	
	// carryReturn adds two line breaks after the closing marker.
	if (carryReturn)
		filatz.append("\n\n");
	
	return filatz;
}

/**
 * Strips the pseudo-call name and every parenthesis, so "infoTrazabilidad(lote,gtin,serie,vto,'
 * ',true)" becomes "lote,gtin,serie,vto,' ',true". An argument text shorter than 10 characters,
 * including an empty one, is replaced by the default order gtin, serie, lote, vto with a
 * quoted-space separator and titles on. infotz must be non-null.
 */
private static String obtenerOrdenDefecto(String infotz)
{
	  infotz = infotz.replaceAll(metodoImprimirTrazabilidad(), "");
	  infotz = infotz.replace("(", "");
	  infotz = infotz.replace(")", "");
	  if (infotz.length()<10)
		  infotz ="gtin,serie,lote,vto,' ',true";
	return infotz;
}

/**
 * Titles are printed only when a sixth comma-separated item equals true, ignoring case. The first
 * four names are then each left-padded to 10 characters and concatenated with no separator between
 * them.
 */
private static String obtenerTitulos(String infotz)
{
	String[] info = infotz.split(",");
	boolean hayTitulos = false;
	
	if (info.length>=6)
	{
		if (info[5].toString().equalsIgnoreCase("true"))
			hayTitulos=true;
	}
	    
	 StringBuilder titulos = new StringBuilder();
	 
	 if (hayTitulos)
	 {		 
		for (int i=0;i<=3;i++)
		{
			  String rta = info[i];
		      rta = StringUtils.leftPad(rta, 10);
		      titulos.append(rta);
		      
		}
     }
	 
	return titulos.toString();
	
	
}

/**
 * Maps each accepted column name to its field offset within a four-field record. The keys are
 * case-sensitive.
 */
private static Map<String,Integer> obtenerTrazaMap()
{
	Map<String,Integer> trazaMap =  new TreeMap<String,Integer>();
	
	trazaMap.put("gtin", 0);
	trazaMap.put("serie", 1);
	trazaMap.put("lote", 2);
	trazaMap.put("vto", 3);

	return trazaMap;
}

/**
 * Translates the first four names of the argument list into field offsets. With fewer than four
 * items every offset stays 0, so every column prints the record's first field. A name not in
 * trazaMap makes get return null, and unboxing that null throws NullPointerException.
 */
private static int[] obtenerOrden(String infotz, Map<String,Integer> trazaMap)
{
		int[] arrayInfo = new int[4];
		
		String[] info = infotz.split(",");
		
		if (info.length>=4)
		{
			for (int i=0;i<=3;i++)
			{
				 int pos = trazaMap.get(info[i]);
				    arrayInfo[i]=pos;
			}
		}
			
		return arrayInfo;
}

/**
 * The separator is the fifth comma-separated item taken as it is, quotes included, and a single
 * space is used when there is none. A separator containing a comma cannot be given, since the list
 * is split on commas.
 */
private static String obtenerSeparador(String infotz)
{
	String separador =" ";
	
	String[] info = infotz.split(",");
	
	if (info.length>=5)
		separador = info[4];
	    
	return separador;
}

/**
 * Removes an infoTrazabilidad(...) call from an item line. It joins the text before the call,
 * minus one trailing comma, to the text after the call's closing parenthesis, so
 * "x,infoTrazabilidad(a)y" becomes "xy". The line comes back unchanged when the call is at
 * position 0, has no closing parenthesis or has nothing after it.
 */
public static String cortarLineaItem(String token)
{
  String linea = token;
  int pos = StringUtils.indexOf(token, metodoImprimirTrazabilidad());
  if (pos>0)
  {
	  String izquierda = token.substring(0,pos).trim();
	  if (izquierda.endsWith(","))
	     izquierda = token.substring(0,pos-1).trim();  
	  
	  String resto = token.substring(pos);
	  pos = StringUtils.indexOf(resto, ")");
	  if (pos>0)
	  {
		   resto = resto.substring(pos+1).trim();
		   if (!resto.isEmpty())
			  linea = izquierda + resto; 
	  }
  }
  return linea;
 
}

/**
 * Collapses runs of consecutive CRLF pairs: each pass turns a run of k line breaks into about
 * half, so four become two and then one. The six passes reduce any run of up to 64 to a single
 * line break. Bare \n line breaks are left alone.
 */
public static String eliminarEspaciosEnBlanco(String linea)
{
	linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
	linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
	linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
	linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
	linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
	linea = StringUtils.replace(linea, "\r\n\r\n", "\r\n");
	
	return linea;
}

/**
 * Resets the static plan totals and amount width. Call it before a series of acumulaPlan calls so
 * totals from an earlier series do not carry over.
 */
public static void setearAcumulaPlan()
{
	acumulaPlan =  new TreeMap<String,BigDecimal>(); 
	longImporte=0;
}

/**
 * Adds the amount of a "name<amount>" String to the running total for that name. It always returns
 * an empty string, so it can sit in template text without printing anything. Non-Strings, empty
 * text, text made only of markers and spaces, a blank name, input that does not split into exactly
 * two parts on <, and a zero amount are ignored.
 */
public static String acumulaPlan(Object value)
{
	
	if (value==null)
		return "";
	
	 if (!(value instanceof String) )
		     return "";
	
	if (StringUtils.isEmpty(value.toString()))
	     return "";	
	
	try
	{	
		String cadena = value.toString().replace(">","").replace("<", "").trim();
		if (StringUtils.isEmpty(cadena))
		     return "";
	}
	catch(Exception e)
	{}
	
	// Removing > and splitting on < turns "VISA<1.234,50>" into the two parts "VISA" and
	// "1.234,50".
	String[] cadenaSeparada = value.toString().replace(">","").split("<");
	
	if (cadenaSeparada!=null)
	{
		if (cadenaSeparada.length==2)
		{
			String tarjeta = cadenaSeparada[0];
			if (StringUtils.isEmpty(tarjeta.trim()))
			     return "";
			
			String strImporte = cadenaSeparada[1].toString();
		
			// Normalizes the amount. When it holds both dots and commas the dots are taken as
			// grouping and dropped, and any comma becomes the decimal point, so "1.234,50" yields
			// 1234.50 and "12,5" yields 12.5. A text with dots only, like "12.50", keeps its dot
			// as the decimal point. An amount still not numeric after this makes new BigDecimal
			// throw.
			if ( (StringUtils.contains(strImporte, ".") && (StringUtils.contains(strImporte, ","))  ))
				strImporte = strImporte.replace(".", "");
			
			strImporte = strImporte.replace(",", ".");
			
			if (StringUtils.isEmpty(strImporte))
				return "";
			
			BigDecimal importe = new BigDecimal(strImporte.trim());
			
			if (BigDecimalUtils.nullOrZero(importe))
				return "";
			
			// The width is measured on the normalized text, so "1234.50" counts as 7 characters.
			longImporte = Math.max(longImporte, strImporte.length());
			// Amounts for the same name accumulate: two calls with 10,00 and 5,50 for VISA leave a
			// VISA total of 15.50.
			BigDecimal total = acumulaPlan.get(tarjeta);
			
			if (total!=null)
				 total = total.add(importe);
			else 
				total = importe;
				
			 acumulaPlan.put(tarjeta, total);
		}
	}

	return "";	
}

/**
 * Prints one "name<total>" line per accumulated name in ascending key order. It does not clear the
 * totals.
 */
public static String imprimePlan()
{  
	StringBuilder rta = new StringBuilder();
	for (Map.Entry<String, BigDecimal> plan : acumulaPlan.entrySet()) {
		
	   // Totals are formatted with two decimals and grouping using the default locale's symbols,
	   // then left-padded to the longest raw amount seen so shorter totals line up on the right. A
	   // total already wider than that width is not cut.
	   String pesos = new DecimalFormat("#,##0.00").format(plan.getValue()).trim();
	   
	   if (longImporte>0 && longImporte>pesos.length())
		   pesos = StringUtils.leftPad(pesos, longImporte);
	   
	   rta.append(plan.getKey().toString());
       rta.append("<");
       rta.append(pesos);
       rta.append(">");
       rta.append("\n");
	    
	}
    return rta.toString();	
}

/**
 * Rounds value to the given number of decimals and returns BigDecimal.toString, with a dot as
 * decimal point. modo "up", in any case, rounds toward positive infinity, and any other non-blank
 * mode rounds toward negative infinity. For "2,341" with 2 decimals, up gives 2.35 and another
 * mode gives 2.34. A null decimales, a blank mode or a value that bigdecimal turns into null, a
 * numeric zero included, returns null.
 */
public static String redondear(Object value, Integer decimales, String modo)
{
	
if (decimales==null)
        return null;

if (StringUtils.isBlank(modo))
        return null;

BigDecimal bd = bigdecimal(value);

if (bd==null)
        return null;


RoundingMode roundingMode=null;

if (modo.equalsIgnoreCase("up"))

	roundingMode = RoundingMode.CEILING;
else
	roundingMode = RoundingMode.FLOOR;

// A negative decimales rounds to tens, hundreds and so on, as BigDecimal.setScale allows.
bd = bd.setScale(decimales, roundingMode);

return bd.toString();
}

/**
 * Rounds up to a whole number and formats it with dots as thousands separators, so "1.234,10"
 * becomes 1235 and prints as "1.235". Returns null for null, for a numeric zero and for anything
 * else bigdecimal turns into null.
 */
public static String roundingUP(Object value )
{
	
if (value==null)
     return null;


BigDecimal bd = bigdecimal(value);

if (bd==null)
     return null;

long entero = bd.setScale(0, RoundingMode.CEILING).longValue();
// Only the grouping separator of the default-locale symbols is overridden, and "#,###" prints no
// decimals, so the output never shows the locale's decimal separator.
DecimalFormat formateador = new DecimalFormat("#,###");
DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
simbolos.setGroupingSeparator('.');
formateador.setDecimalFormatSymbols(simbolos);
return formateador.format(entero);
}

/**
 * Parses number text written with comma decimals: every dot is dropped as a thousands separator
 * and the comma becomes the decimal point, so "1.234,56" gives 1234.56. Non-String values go
 * through string() first, so a numeric zero or null comes back as null. Text that is still not a
 * number after this makes new BigDecimal throw NumberFormatException.
 */
public static BigDecimal bigdecimal(Object value)
{
	String stringObject = string(value);
	
	if (StringUtils.isBlank(stringObject))
	       return null;
	
	if (! (stringObject instanceof String) )
	        return null;
	
	String val = stringObject.trim();
	
	val = StringUtils.replace(val, ".", "");
	val = StringUtils.replace(val, ",", ".");
	return new BigDecimal(val);	
}

/**
 * Looks up a configuration parameter by key through the ParametroProvider singleton and returns
 * its value. Null, empty text or an unknown key give an empty string. value must be a String,
 * since it is cast directly.
 */
public static String param(Object value) {

	if (value == null) {
		return "";
	}
	
	if (StringUtils.isEmpty(value.toString())){
		return "";
	}

	String nombreParametro = (String) value;
	Parametro param = ParametroProvider.getInstance().findByClave(nombreParametro);
	
	if (param == null) {
		return "";
	}
	
	return param.getValor();
}

/**
 * Renders a value as display text. BigDecimal, Double, Integer and Short go through the
 * application's decimal formatter and are trimmed, while a zero or NaN gives an empty string.
 * Strings come back as they are, Iterables concatenate the text of each element, and other types,
 * Long included, use toString, so a Long zero prints as "0".
 */
public static String string(Object value) {

	if (value == null) {
		return "";
	
	} else if (value instanceof BigDecimal) {
		
		BigDecimal bd = (BigDecimal)value;
		// compareTo is used rather than equals, so zeros of any scale such as 0.00 also count as
		// zero.
		if(bd.compareTo(BigDecimal.ZERO) == 0) return "";
		return ApplicationConfigurationsFormatters.formatDecimal(bd).trim();
        
		
	} else if (value instanceof Double) {
		
		Double d = (Double)value;
		if(d.isNaN() || d==0) return "";
		return ApplicationConfigurationsFormatters.formatDecimal(d).trim();
	
	} 
	else if (value instanceof Integer) {
		
		Integer i = (Integer)value;
		if(i.compareTo(0) == 0) return "";
		return ApplicationConfigurationsFormatters.formatDecimal(i).trim();
	
	} else if(value instanceof Short) {
		
		Short s = (Short)value;
		if(s.compareTo((short) 0) == 0) return "";
		return ApplicationConfigurationsFormatters.formatDecimal(s).trim();
		
	} 
	else if(value instanceof String) {
		
		return value.toString();
		
	} else if (value instanceof Iterable) {
        StringBuilder sb = new StringBuilder();
        // Each element goes through string() recursively, so nested collections are flattened and
        // zero elements contribute nothing.
        for (Object c : (Iterable) value)
            sb.append(string(c));
        return sb.toString();
	}
	
	return value.toString();	
}

}
