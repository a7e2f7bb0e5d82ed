/*
 * Holds the numeric ids of the fee, tax, discount, surcharge, withholding and cash-count conceptos
 * as shared constants, plus a few id lists that group them for membership checks. A ConceptoBase
 * instance adds a calculation script and a set of sub-type links to the fields inherited from
 * TipoBasic. isConceptoRelacionadoARetenciones compares the inherited id against the four
 * withholding groups, so a concepto's id decides its classification, not its name.
 */
package com.brinovik.ftweb.valores.conceptos.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Implements Serializable, so any field added here must itself be serializable or marked
 * transient, or serializing an instance fails.
 */
public class ConceptoBase extends TipoBasic implements Serializable {
	
	/**
	 * Keeps the serialized form stable; changing this value makes previously serialized instances
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8325842974543003917L;
	
	/**
	 * All ids are boxed Long, so compare them with equals and not ==, because == tests reference
	 * identity and only values from -128 to 127 are cached by Long.valueOf; for example 501L read
	 * back from another source can fail == against this field while equals succeeds.
	 */
	public static final Long ID_CONCEPTO_TOTAL_NETO = 501L;
	public static final Long ID_CONCEPTO_TOTAL_NETO_NO_GRAVADO = 505L;	
	public static final Long ID_CONCEPTO_TOTAL_NETO_GRAVADO = 504L;
	/**
	 * Has the same value, 504, as ID_CONCEPTO_TOTAL_NETO_GRAVADO, so any equality or list check on
	 * one name also matches the other.
	 */
	public static final Long ID_CONCEPTO_TOTAL_NETO_GRAVADO_IVA_21 = 504L;
	public static final Long ID_CONCEPTO_TOTAL_NETO_GRAVADO_IVA_105 = 566L;
	public static final Long ID_CONCEPTO_TOTAL_ULTIMO_COBRO = 6L;
	public static final Long ID_CONCEPTO_TOTAL_COBRO_ACUMULADO = 7L;
	public static final Long ID_CONCEPTO_TOTAL_ULTIMO_PAGO = 4L;
	public static final Long ID_CONCEPTO_TOTAL_PAGO_ACUMULADO = 5L;
	public static final Long ID_CONCEPTO_AJUSTE = 300L;
	
	public static final Long ID_RESUMENES_ANTERIORES = 563L;
	public static final Long ID_SEGUROS = 562L;
	public static final Long ID_INTERESES = 133L;
	public static final Long ID_RECIBO_CTACTE = 571L;
	public static final Long ID_GASTOS_ADMINISTRATIVOS = 564L;
	
	public static final Long ID_CONCEPTO_DESCUENTO = 508L;	
	public static final Long ID_CONCEPTO_DESCUENTO_ITEMS = 520L;
	public static final Long ID_CONCEPTO_DESCUENTO_ITEMS_POS = 542L;
	public static final Long ID_CONCEPTO_DESCUENTO_FORMA_DE_PAGO = 521L;
	public static final Long ID_CONCEPTO_DESCUENTO_FORMA_DE_PAGO_POS = 560L;
	public static final Long ID_CONCEPTO_GRAVADO = 506L;
	public static final Long ID_CONCEPTO_NO_GRAVADO = 507L;
	
	public static final Long ID_RECARGO_GRAVADO = 510L;
	public static final Long ID_RECARGO_NO_GRAVADO = 511L;	
	
	public static final Long ID_CONCEPTO_IVA_21 = 512L;
	public static final Long ID_CONCEPTO_IVA_105 = 534L;
	public static final Long ID_CONCEPTO_IVA_27 = 535L;
	public static final Long ID_CONCEPTO_PERCEPCION_IVA_TOTAL = 513L;	
	public static final Long ID_CONCEPTO_PERCEPCION_IVA_GRAVADO = 514L;
	public static final Long ID_CONCEPTO_PERCEPCION_IVA_GRAVADO_105 = 569L;
	public static final Long ID_CONCEPTO_PERCEPCION_IVA_NO_GRAVADO = 515L;
	public static final Long ID_CONCEPTO_RETENCION_IVA = 524L; 

	public static final Long ID_CONCEPTO_ALICUOTA_IVA_SERVICIOS = 596L;
	public static final Long ID_CONCEPTO_BASE_IVA = 599L;
	public static final Long ID_CONCEPTO_BASE_IMP_IVA = 567L;

	public static final Long ID_CONCEPTO_PERCEPCION_GANANCIAS = 2224L;
	
	public static final Long ID_CONCEPTO_TOTAL_BRUTO = 500L;
	public static final Long ID_CONCEPTO_TOTAL_BRUTO_EXENTO = 503L;	
	public static final Long ID_CONCEPTO_TOTAL_BRUTO_GRAVADO = 502L;	
	public static final Long ID_CONCEPTO_TOTAL_BRUTO_GRAVADO_POS = 541L;	

	public static final Long ID_CONCEPTO_ALICUOTA_IG = 536L;
	public static final Long ID_CONCEPTO_RETENCION_IG = 526L;
	public static final Long ID_CONCEPTO_BASE_IG = 543L;
	public static final Long ID_CONCEPTO_BASE_IMP_IG = 544L;

	public static final Long ID_CONCEPTO_ALICUOTA_IIBB = 537L;
	public static final Long ID_CONCEPTO_RETENCION_IIBB = 525L;
	public static final Long ID_CONCEPTO_BASE_IIBB = 538L;
	public static final Long ID_CONCEPTO_BASE_IMP_IIBB = 539L;

	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_TOTAL = 516L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_NO_GRAVADO = 518L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO = 517L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO_105 = 568L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB = 570L;
	public static final Long ID_CONCEPTO_IMPUESTOS_INTERNOS = 565L;
	
	public static final Long ID_CONCEPTO_ALICUOTA_SUSS = 595L;
	public static final Long ID_CONCEPTO_RETENCION_SUSS = 530L;
	public static final Long ID_CONCEPTO_BASE_SUSS = 597L;
	public static final Long ID_CONCEPTO_BASE_IMP_SUSS = 598L;

	public static final Long ID_CONCEPTO_ALICUOTA_PERCEPCION_IIBB = 583L;
	
	/**
	 * One percepcion concepto per province, numbered consecutively from 901 to 924 in the province
	 * order that the ID_ORDEN block below repeats.
	 */
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_CABA = 901L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_BS_AS = 902L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_CATAMARCA = 903L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_CORDOBA = 904L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_CORRIENTES = 905L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_CHACO = 906L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_CHUBUT = 907L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_ENTRE_RIOS = 908L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_FORMOSA = 909L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_JUJUY = 910L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_LA_PAMPA = 911L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_LA_RIOJA = 912L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_MENDOZA = 913L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_MISIONES = 914L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_NEUQUEN = 915L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_RIO_NEGRO = 916L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_SALTA = 917L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_SAN_JUAN = 918L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_SAN_LUIS = 919L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_SANTA_CRUZ = 920L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_SANTA_FE = 921L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_SGO_DEL_ESTERO = 922L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_TIERRA_DEL_FUEGO = 923L;
	public static final Long ID_CONCEPTO_PERCEPCION_IIBB_TUCUMAN = 924L;

	/**
	 * The per-province ORDEN ids follow the same province order as the 9xx block, stepping by two
	 * from 601 to 647, while the general entry stands apart at 106.
	 */
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB = 106L;	
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CABA = 601L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_BS_AS = 603L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CATAMARCA = 605L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CORDOBA = 607L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CORRIENTES = 609L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CHACO = 611L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_CHUBUT = 613L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_ENTRE_RIOS = 615L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_FORMOSA = 617L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_JUJUY = 619L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_LA_PAMPA = 621L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_LA_RIOJA = 623L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_MENDOZA = 625L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_MISIONES = 627L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_NEUQUEN = 629L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_RIO_NEGRO = 631L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SALTA = 633L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SAN_JUAN = 635L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SAN_LUIS = 637L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SANTA_CRUZ = 639L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SANTA_FE = 641L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_SGO_DEL_ESTERO = 643L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_TIERRA_DEL_FUEGO = 645L;
	public static final Long ID_ORDEN_ALICUOTA_PERCEPCION_IIBB_TUCUMAN = 647L;

	public static final Long ID_SV_IMPUESTOS_INTERNOS_PROVINCIALES = 2314L;
	
	public static final Long ID_CONCEPTO_IMPORTE_IVA_VL = 578L;
	public static final Long ID_CONCEPTO_IMPORTE_PERC_IIBB_VL = 579L;
	public static final Long ID_CONCEPTO_IMPORTE_PERC_IVA_VL = 584L;
	
	public static final Long ID_CONCEPTO_BONIFICACIONES = 540L;
	public static final Long ID_CONCEPTO_PORCENTAJE_BONIFICACIONES = 576L;
	
	public static final Long ID_CONCEPTO_BONIFICACIONES_EXENTAS = 586L;
	public static final Long ID_CONCEPTO_BONIFICACIONES_GRAVADAS_105 = 587L;
	public static final Long ID_CONCEPTO_BONIFICACIONES_GRAVADAS_21 = 588L;
	
	public static final Long ID_ABONACON = 8L;
	public static final Long ID_VUELTO = 9L;

	//SERVICIOS
	public static final Long ID_SV_NC_CONCEPTO_TOTAL_BRUTO_GRAVADO_21 = 2143L;
	/**
	 * Ids from here down to ID_TOTAL_CUPON_TARJETA lie in a separate numeric range from the 5xx
	 * conceptos above, so range-based assumptions about the 5xx block do not hold for them.
	 */
	public static final Long ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_21 = 2083L;
	public static final Long ID_SV_CONCEPTO_TOTAL_BRUTO_GRAVADO_105 = 2082L;
	
	public static final Long ID_SV_CONCEPTO_TOTAL_NETO_GRAVADO_21 = 2102L;
	public static final Long ID_SV_CONCEPTO_TOTAL_NETO_GRAVADO_105 = 2101L;

	public static final Long ID_SV_DESCUENTO_NO_GRAVADO = 2085L;
	public static final Long ID_SV_DESCUENTO_GRAVADO_105 = 2086L;
	public static final Long ID_SV_DESCUENTO_GRAVADO_21 = 2087L;
	
	public static final Long ID_SV_RECARGO_GRAVADO_21 = 2090L;
	
	public static final Long ID_SV_TOTAL_RENDICION_CAJA_EFECTIVO = 2545L;
	public static final Long ID_SV_TOTAL_RENDICION_CAJA_CHEQUES = 2546L;
	public static final Long ID_SV_TOTAL_RENDICION_CAJA = 1256L;
	public static final Long ID_SV_TOTAL_RENDICION_CAJA_TARJETAS = 2706L;
	public static final Long ID_SV_TOTAL_RENDICION_CAJA_SIN_TRANSFERENCIAS = 2711L;
	
	public static final Long ID_SV_TOTAL_CIERRE_CIEGO_EFECTIVO = 6198L;

	public static final Long ID_SV_TOTAL_RECIBIDO_EFECTIVO = 2547L;
	public static final Long ID_SV_TOTAL_RECIBIDO_CHEQUES = 2548L;
	
	public static final Long ID_SV_AJUSTE_TESORERO = 7960L;
	public static final Long ID_SV_DIFERENCIA_TESORERO_RENDICION_EFECTIVO = 2553L;

	public static final Long ID_SV_TOTAL_COBERTURA_COMO_DESC = 9616L;
	public static final Long ID_SV_TOTAL_BONIFICACION_NO_LIQ = 9617L;
	public static final Long ID_SV_TOTAL_A_RECUPERAR = 9618L;	
	
	public static final Long ID_CONCEPTO_AJUSTE_POR_DIFERENCIAS_LOTE = 5154L;
	public static final Long ID_CONCEPTO_TOTAL_LOTE_TARJETA = 5155L;
	
	public static final Long ID_TOTAL_CUPON_TARJETA = 8788L;	

	//IIBB
	public static final Long ID_CONCEPTO_PERCEPCION_IB_BS_AS = 902L;
	/**
	 * Together with the line above it, this repeats the values 902 and 923 of the IIBB_BS_AS and
	 * IIBB_TIERRA_DEL_FUEGO percepcion constants, so either spelling identifies the same concepto.
	 */
	public static final Long ID_CONCEPTO_PERCEPCION_IB_TIERRA_DEL_FUEGO = 923L;
	
	//"Aca comienza el TOTAL PERCEPCIONES." 
	
	public static final Long ID_CONCEPTO_TOTAL_PERCEPCIONES = 556L;
	
	//IIGG
	public static final Long ID_CONCEPTO_PERCEPCION_IIGG = 594L;
	
	/**
	 * Holds 506, 507, 542 and 560 only, so checks for ID_CONCEPTO_DESCUENTO (508),
	 * ID_CONCEPTO_DESCUENTO_ITEMS (520) or ID_CONCEPTO_DESCUENTO_FORMA_DE_PAGO (521) against this
	 * list return false. Like every list here it comes from Arrays.asList, so it is fixed-size:
	 * add and remove throw UnsupportedOperationException.
	 */
	public static final List<Long> IDS_DESCUENTOS = Arrays.asList(ID_CONCEPTO_GRAVADO,ID_CONCEPTO_NO_GRAVADO,
			ID_CONCEPTO_DESCUENTO_ITEMS_POS,ID_CONCEPTO_DESCUENTO_FORMA_DE_PAGO_POS);

	public static final List<Long> IDS_RECARGOS = Arrays.asList(ID_RECARGO_GRAVADO,ID_RECARGO_NO_GRAVADO);
	
	/**
	 * Lists the three IVA rate conceptos in the order 10.5, 21, 27; contains ignores order, but
	 * code that iterates will see them in this order.
	 */
	public static final List<Long> IDS_IVA = Arrays.asList(ID_CONCEPTO_IVA_105,ID_CONCEPTO_IVA_21,ID_CONCEPTO_IVA_27);

	/**
	 * Mixes totals and individual percepciones (IVA total, total percepciones, the 10.5 IIBB and
	 * IVA variants, the VL IVA amount and IIGG), so a concepto counts as an additional tax only
	 * when its id is one of these six.
	 */
	public static final List<Long> IDS_IMPUESTOS_ADICIONALES = Arrays.asList(ID_CONCEPTO_PERCEPCION_IVA_TOTAL,ID_CONCEPTO_TOTAL_PERCEPCIONES,ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO_105,
			ID_CONCEPTO_PERCEPCION_IVA_GRAVADO_105,ID_CONCEPTO_IMPORTE_PERC_IVA_VL,ID_CONCEPTO_PERCEPCION_IIGG);
	
	public static final List<Long> IDS_CONCEPTOS_PERCEPCIONES_IIBB = Arrays.asList(ID_CONCEPTO_PERCEPCION_IIBB_TOTAL,ID_CONCEPTO_PERCEPCION_IIBB_NO_GRAVADO,ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO,
																					ID_CONCEPTO_PERCEPCION_IIBB_GRAVADO_105,ID_CONCEPTO_PERCEPCION_IIBB);

	/**
	 * A subset of the IIBB percepcion ids plus the IIBB percepcion rate concepto, the three whose
	 * values take part in recalculating that percepcion.
	 */
	public static final List<Long> IDS_CONCEPTOS_PARA_RECALCULAR_PERCEPCION_IIBB = Arrays.asList(ID_CONCEPTO_ALICUOTA_PERCEPCION_IIBB,ID_CONCEPTO_PERCEPCION_IIBB,
			ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);

	/**
	 * Each of these four lists holds one withholding's amount, rate, base and taxable-base ids;
	 * they are protected so subclasses can test membership, and isConceptoRelacionadoARetenciones
	 * checks all four together.
	 */
	protected static final List<Long> IDS_CONCEPTOS_RET_IG = Arrays.asList(ID_CONCEPTO_RETENCION_IG, ID_CONCEPTO_ALICUOTA_IG, ID_CONCEPTO_BASE_IG, ID_CONCEPTO_BASE_IMP_IG);
	protected static final List<Long> IDS_CONCEPTOS_RET_IIBB = Arrays.asList(ID_CONCEPTO_RETENCION_IIBB, ID_CONCEPTO_ALICUOTA_IIBB, ID_CONCEPTO_BASE_IIBB, ID_CONCEPTO_BASE_IMP_IIBB);
	protected static final List<Long> IDS_CONCEPTOS_RET_SUSS = Arrays.asList(ID_CONCEPTO_RETENCION_SUSS, ID_CONCEPTO_ALICUOTA_SUSS, ID_CONCEPTO_BASE_SUSS, ID_CONCEPTO_BASE_IMP_SUSS);
	protected static final List<Long> IDS_CONCEPTOS_RET_IVA = Arrays.asList(ID_CONCEPTO_RETENCION_IVA, ID_CONCEPTO_ALICUOTA_IVA_SERVICIOS, ID_CONCEPTO_BASE_IVA, ID_CONCEPTO_BASE_IMP_IVA);
	
	/**
	 * Only stored and returned here; nothing in this class evaluates the script.
	 */
	private String scriptCalculo;
	/**
	 * Declared with a wildcard, so readers can only treat the elements as Object and the setter
	 * accepts a Set of any element type.
	 */
	private Set<?> subTipoValorCptos;
	
	/**
	 * Leaves scriptCalculo and subTipoValorCptos null until the setters run.
	 */
	public ConceptoBase() {
	}
	
	public String getScriptCalculo() {
		return scriptCalculo;
	}

	public void setScriptCalculo(String scriptCalculo) {
		this.scriptCalculo = scriptCalculo;
	}

	public Set<?> getSubTipoValorCptos() {
		return subTipoValorCptos;
	}

	/**
	 * Stores the caller's set reference as it is, so later changes the caller makes to that set
	 * are visible through the getter.
	 */
	public void setSubTipoValorCptos(Set<?> tipoValorCptos) {
		this.subTipoValorCptos = tipoValorCptos;
	}
	
	/**
	 * Returns true when the id belongs to any withholding group: 526 is in the IG list and gives
	 * true, 512 is in none and gives false, and an id not yet assigned gives false.
	 */
	public boolean isConceptoRelacionadoARetenciones() {
		// Returns early so the list checks below never run for an unsaved instance without an id.
		if (this.getId() == null) {
			return false;
		}
		// List.contains compares with equals, so matching is by value; the checks short-circuit,
		// so an IG id never reaches the IIBB, SUSS or IVA lists.
		if (IDS_CONCEPTOS_RET_IG.contains(this.getId()) || IDS_CONCEPTOS_RET_IIBB.contains(this.getId()) ||
			IDS_CONCEPTOS_RET_SUSS.contains(this.getId()) || IDS_CONCEPTOS_RET_IVA.contains(this.getId())) {
			return true;
		}
		return false;
	}
	
}
