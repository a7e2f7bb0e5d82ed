/*
 * Operation type for the POS side, adding an emission mode that defaults to manual. It exposes its
 * value-type links with the POS element type and decides by id whether the operation reuses
 * rescued values.
 */
package com.brinovik.ftpos.operaciones.tipoOperacion.modelo;

import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class TipoOperacion extends TipoOperacionBase
{
	private static final long serialVersionUID = -8461516817749754831L;

	public enum TipoEmision {NORMAL,MANUAL,ELECTRONICA};
	
	/**
	 * New instances start as MANUAL, so isTipoEmisionManual is true until the setter changes it.
	 */
	private TipoEmision tipoEmision = TipoEmision.MANUAL;
	
	public TipoOperacion() 
	{
		super();
	}
	
	public TipoEmision getTipoEmision() {
		return tipoEmision;
	}

	public void setTipoEmision(TipoEmision tipoEmision) {
		this.tipoEmision = tipoEmision;
	}

	public boolean isTipoEmisionManual()
	{
		return TipoEmision.MANUAL.equals(this.tipoEmision);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Set<TipoOperaValor> getTiposOperaValor() 
	{
		return (Set<TipoOperaValor>) super.getTiposOperaValor();
	}

	@Override
	public String toString() 
	{
		// Keeps the text after the last hyphen, trims it and drops the first "POS ", so "Ventas -
		// POS Ticket" becomes "Ticket". A description without a hyphen only loses "POS ", and a
		// null description throws.
		return getDescripcion().replaceAll(".*\\-(.*)", "$1").trim().replaceFirst("POS ", "").trim();
	}
	
	/**
	 * Built on first use; being transient, a deserialized instance rebuilds it on its next call.
	 */
	private transient List<Long> idsReusanValoresRescatados;

	public boolean reusaValoresRescatados()
	{
		if (idsReusanValoresRescatados==null)
			idsReusanValoresRescatados= Arrays.asList(
					ID_ENTREGAR_VALE, ID_RETIRAR_VALE, ID_VENTA_CON_TICKET_POS,
					ID_VENTA_CON_FACTURA_POS, ID_NOTA_DE_CREDITO_POS,
					ID_NOTA_DE_DEBITO, ID_EMITIR_TRANSFERENCIA_SUCURSAL,
					ID_POS_CANCELAR_TICKET_CONCOMITANCIA, ID_NOTA_MANUAL,
					ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL,
					ID_ANULAR_TRANSFERENCIA_SUCURSAL,
					ID_POS_VALIDA_ANMAT_TICKET, ID_POS_VALIDA_ANMAT_FACTURA,
					ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO,
					ID_POS_VALIDA_ANMAT_REMITO, ID_POS_VALIDA_ANMAT_VALE,
					ID_POS_VALIDA_AFIP_FACTURA,
					ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO,
					ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO,
					ID_VENTA_CON_FACTURA_MIPYME, ID_NOTA_DE_CREDITO_MIPYME,
					ID_NOTA_DE_DEBITO_MIPYME,
					ID_POS_VALIDA_ANMAT_FACTURA_MIPYME,
					ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO_MIPYME,
					ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO_MIPYME,
					ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO_MIPYME,
					ID_EMITIR_PRESUPUESTO, ID_EMITIR_REMITO
					
			);
		
		// True only when this type's id is among the listed constants, found by a linear contains.
		return idsReusanValoresRescatados.contains(getId());
	}
	
	public boolean isTipoEmisionELECTRONICA()
	{
		return TipoEmision.ELECTRONICA.equals(getTipoEmision());
	}
	
	public enum FormaCierre {DEFINITIVA,TEMPORAL,PENDIENTE};
	
	@Override 
	public Object clone()
	{
		// The mode is read before super.clone and written onto the copy, so the clone carries this
		// instance's mode.
		TipoEmision temp= tipoEmision;		
		TipoOperacion retorno= (TipoOperacion) super.clone();
		retorno.tipoEmision= temp;
		return retorno;
	}
}
