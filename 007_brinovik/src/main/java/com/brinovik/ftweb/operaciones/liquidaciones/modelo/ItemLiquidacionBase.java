/*
 * Models one settlement item that links a settlement voucher value, an original value and a
 * presented value, with an instalment number, an amount and an order. The amount to settle takes
 * its magnitude from the item amount and its sign from the presented value, and getSaldoCalculado
 * multiplies that by the sign of the value being settled. The instalment field also serves as the
 * checked flag. Equality compares the linked values, and the hash comes from the voucher when it
 * is loaded.
 */
package com.brinovik.ftweb.operaciones.liquidaciones.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.io.Serializable;
import java.math.BigDecimal;

import org.hibernate.Hibernate;

public class ItemLiquidacionBase extends Basic implements Serializable {

	private static final long serialVersionUID = 6847803987422025407L;

	private Long cuota;
	private BigDecimal monto;
	private Long orden;

	private ValorBase valorOriginal;
	private ValorBase valorPresentado;
	private ValorBase comprobanteLiquidacion;

	public ItemLiquidacionBase() {
		super();
	}

	/**
	 * Sets only the three linked values, so instalment, amount and order start as null.
	 */
	public ItemLiquidacionBase(ValorBase liquidacion, ValorBase original, ValorBase presentado) {
		comprobanteLiquidacion = liquidacion;
		valorOriginal = original;
		valorPresentado = presentado;
	}

	public Long getOrden() {
		return orden;
	}

	public void setOrden(Long orden) {
		this.orden = orden;
	}

	public Long getCuota() {
		return cuota;
	}

	public void setCuota(Long cuota) {
		this.cuota = cuota;
	}

	public ValorBase getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(ValorBase valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	public ValorBase getValorPresentado() {
		return valorPresentado;
	}

	public void setValorPresentado(ValorBase valorPresentado) {
		this.valorPresentado = valorPresentado;
	}

	public ValorBase getComprobanteLiquidacion() {
		return comprobanteLiquidacion;
	}

	public void setComprobanteLiquidacion(ValorBase comprobanteLiquidacion) {
		this.comprobanteLiquidacion = comprobanteLiquidacion;
	}

	@Override
	public boolean equals(Object o) {
		// The cast sits inside the try, so an argument of another type, or a null argument (which
		// fails on the first getter), makes equals return false.
		try {
			ItemLiquidacionBase il = (ItemLiquidacionBase) o;
			// With no voucher on this item, the other item's voucher is not compared, so only the
			// original and presented values decide.
			if (getComprobanteLiquidacion() == null) {
				return
		        super.equalsNull(getValorOriginal(), il.getValorOriginal()) &
		        super.equalsNull(getValorPresentado(), il.getValorPresentado());
			} else {
				return
				equalsNull(getComprobanteLiquidacion(), il.getComprobanteLiquidacion()) &
		        super.equalsNull(getValorOriginal(), il.getValorOriginal()) &
		        super.equalsNull(getValorPresentado(), il.getValorPresentado());
		        
			}	        
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		ValorBase cl = getComprobanteLiquidacion();
		// Hibernate.isInitialized keeps hashing from loading a lazy voucher proxy; an unloaded or
		// missing voucher falls back to 31 times the parent hash.
		if (cl != null && Hibernate.isInitialized(cl)) {
			return cl.hashCode();
		}
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result;
		return result;
	}
	
	public BigDecimal getMonto() {
		return monto;
	}
	
	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}
	
	public BigDecimal getMontoASaldar()
	{
		// A null amount counts as zero, and abs drops the amount's own sign. For example, an
		// amount of -150 with a presented sign of -1 gives 150 × -1 = -150. The presented value
		// must be set.
		BigDecimal montoAbsoluto = this.getMonto()==null ? BigDecimal.ZERO : this.getMonto().abs(); 
		return montoAbsoluto.multiply(this.getValorPresentado().getSigno());
	}
	
	/**
	 * Es necesario pasarle el signo del valor al que se saldará para que multiplicarlo por el "monto" del item, cambiarlo de signo
	 * y obtener el monto que se le debe saldar. 
	 */
	public BigDecimal getSaldoCalculado(BigDecimal signo)
	{
		BigDecimal saldoCalculado;
		// Continuing the example, -150 with a sign of -1 gives a calculated balance of 150.
		saldoCalculado =  signo.multiply(this.getMontoASaldar());		
		return saldoCalculado;
	}

	public Boolean getChequeado() { 
		// Any non-zero instalment reads as checked. setChequeado then overwrites it with 1 or 0,
		// so an instalment of 3 becomes 1.
		return this.getCuota()!=null && this.getCuota().intValue()!=0;
	}
	
	public void setChequeado(Boolean chequeado) {
		// The argument must not be null, because it is unboxed.
		this.setCuota(chequeado ? new Long(1) : new Long(0));
	}
	
	/**
	 * Returns the same reference as getComprobanteLiquidacion.
	 */
	public ValorBase getValor() {
		return comprobanteLiquidacion;
	}

	@Override
	public String toString() {
		if (getValorPresentado() != null) {
			// Produces "presented amount-order", where a null amount or order prints as "null".
			return getValorPresentado().toString() + " " + getMonto() + "-" + getOrden();
		}
		return super.toString();
	}

	@Override
	public String valorParaAuditar() {
		String toString = this.toString();
		return formatearValorParaAuditar(toString);
	}
}
