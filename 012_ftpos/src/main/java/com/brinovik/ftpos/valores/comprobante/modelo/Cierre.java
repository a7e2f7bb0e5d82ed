package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

public abstract class Cierre extends Valor {

	private static final long serialVersionUID = -6395241165569827193L;
	
	/**
	 * Primitive int codes, unlike the boxed Long codes from DESC_PDA on. An Integer never equals a
	 * Long, so mixing the two groups in equals or map lookups finds no match.
	 */
	public static final int CANFISCAN=279; //VTA_CIERRE - Cantidad x Fiscal Tiques
	
	public static final int CANDNFH=287; //VTA_CIERRE - Cantidad Doc no Fiscal Homogeneo
	public static final int CANDNFNOH=277; //VTA_CIERRE - Cantidad Doc no Fiscal no Homogeneo
	
	public static final int CANTIC=285; //VTA_CIERRE - Cantidad x Tiques madre
	public static final int CANFACA=288; //VTA_CIERRE - Cantidad Facturas A
	
	public static final int ULTTIC=284; //VTA_CIERRE - Ultimo Numero de Tique madre
	public static final int ULTFACA=281; //VTA_CIERRE - Ultimo Numero de Factura A
	public static final int IMPTOT=295; //VTA_CIERRE - Importe Total de Ventas
	public static final int IMPIVA=282; //VTA_CIERRE - Importe Total de IVA
	public static final int IMPPER=283; //VTA_CIERRE - Importe Total de Percepción
	
	public static final int ULTNCRA=290; //VTA_CIERRE - Ultima NCR en Factura A
	
	public static final int ULTNCR=278; //VTA_CIERRE - Ultima de Tiqueas NCR
	public static final int IMPPERC=289; //VTA_CIERRE - Importe Total Percepción en C
	public static final int IMPTOTC=286; //VTA_CIERRE - Importe Total de C
	public static final int IMPIVAC=292; //VTA_CIERRE - Valor Importe IVA en Factura C
	public static final int NROPST=294; //VTA_CIERRE - Numero de Posnet número 2 del Z
	public static final int CODCENEMI=291; //VTA_CIERRE - codcenemi número 3 del Z
	
	public static final int ULTFACB=2574; //VTA_CIERRE - Ultima FACB número 4 del Z
	public static final int ULTNCRC=2575; //VTA_CIERRE - Ultima NCR número 5 del Z
	
	public static final Byte NRO_ORDEN_TOTZ=new Byte((byte)20);
	
	/**
	 * Each Long here is created with new, so == against any other Long, even Long.valueOf of the
	 * same number, is false. Compare with equals.
	 */
	public static final Long DESC_PDA=new Long(297);
	public static final Long DESC_PDA_ITEM=new Long(305);
	public static final Long DESC_PDA_ITEM_ADIC_AFI=new Long(299);
	public static final Long DESC_PDA_ITEM_COS1=new Long(300);
	public static final Long DESC_PDA_ITEM_COS2=new Long(303);
	public static final Long DESC_PDA_ITEM_ENT_AGRUP=new Long(306);
	public static final Long DESC_PDA_ITEM_GRAL=new Long(302);
	
	public static final Long DESC_PDA_FP_EFE=new Long(301);
	public static final Long DESC_PDA_FP_CHE=new Long(1231);
	public static final Long DESC_PDA_FP_CTE=new Long(1229);
	public static final Long DESC_PDA_FP_TAR=new Long(1230);
	public static final Long DESC_PDA_FP_OTR=new Long(1228);
	
	public static final Long IVA_10_5=new Long(304);
	public static final Long IVA_21=new Long(298);
	
	public static final Long RECARGO_FP_EFE = new Long(1227);
	public static final Long RECARGO_FP_CHE = new Long(1226);
	public static final Long RECARGO_FP_CTE = new Long(1224);
	public static final Long RECARGO_FP_TAR = new Long(1225);
	public static final Long RECARGO_FP_OTR = new Long(309);
	
	public static final Long TOTAL_AJUSTE_MAS=new Long(320);
	public static final Long TOTAL_AJUSTE_MENOS=new Long(321);
	public static final Long TOTAL_AJUSTE_BRUTO=new Long(1216);
	public static final Long TOTAL_AJUSTE_FP=new Long(1217);
	public static final Long TOTAL_BILLETE=new Long(312);
	public static final Long TOTAL_BONO=new Long(313);
	public static final Long TOTAL_BRUTO_GRAV_IVA_10_5=new Long(310);
	public static final Long TOTAL_BRUTO_GRAV_IVA_21=new Long(308);
	public static final Long TOTAL_BRUTO_NO_GRAV=new Long(307);
	public static final Long TOTAL_CHEQUES_TERCEROS=new Long(316);
	public static final Long TOTAL_CTA_CTE=new Long(317);
	public static final Long TOTAL_CUOTA_CTA_CTE=new Long(322);
	public static final Long TOTAL_CUOTA_TARJETA=new Long(315);
	public static final Long TOTAL_INFORME_Z=new Long(280);
	public static final Long TOTAL_RECETA=new Long(314);
	public static final Long TOTAL_VENTA=new Long(311);
	
	public static final Long IMPORTE_GRAVADO=new Long(369);
	public static final Long IMPORTE_EXENTO=new Long(370);
	
	/**
	 * Null until setMargenAjuste is called; there is no default margin.
	 */
	private BigDecimal margenAjuste;
	
	/**
	 * False for a new Cierre until set.
	 */
	private boolean procesada;

	public boolean isProcesada() {
		return procesada;
	}

	public void setProcesada(boolean procesada) {
		this.procesada = procesada;
	}

	/**
	 * The closing number lives in the inherited codificacion field, so setting either one changes
	 * the other.
	 */
	public String getNumeroCierre() {
		return super.getCodificacion();
	}

	public void setNumeroCierre(String numeroCierre) {
		super.setCodificacion(numeroCierre);
	}

	/**
	 * A closing's due date is only what the Cierres view gives (the printer's new date, a reprint's last day),
	 * which the spool sends to the printer: it gets no payment term.
	 */
	@Override
	public boolean debeRecalcularFechaVencimiento() {
		return false;
	}
		
	/**
	 * The final reference keeps one map for the object's whole life, and the getter hands out that
	 * same map. The wildcard type stops callers from putting entries without a cast, although the
	 * map is created for Long keys and BigDecimal values.
	 */
	private final HashMap<?, ?> comprobantesAsociados=new HashMap<Long, BigDecimal>();


	public HashMap<?, ?> getComprobantesAsociados() {
		return comprobantesAsociados;
	}
	
	
	/**
	 * Nothing is sorted here. The cast requires getValoresConcepto to return a Vector and throws
	 * ClassCastException otherwise.
	 */
	public Vector<?> getValoresConceptoOrdenado() {
		return (Vector<?>)getValoresConcepto();
	};

	/**
	 * Stored as given, with no null check or rescaling.
	 */
	public void setMargenAjuste(BigDecimal margenInformeZ) {
		this.margenAjuste=margenInformeZ;
	}
	public BigDecimal getMargenAjuste() {
		return margenAjuste;
	}
}
