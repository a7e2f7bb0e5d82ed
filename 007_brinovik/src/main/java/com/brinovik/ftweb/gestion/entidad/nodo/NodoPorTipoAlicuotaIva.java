/*
 * Holds an IVA rate type, an optional destination type and a percentage rate, and converts amounts
 * between gross and net of that rate. Every conversion goes through getIndiceIvaMas1, which is the
 * rate over 100 at scale 5, plus one. getMontoSinIva divides a gross amount by it, getIva
 * subtracts that net (rounded down) from the gross, and getMontoConIva multiplies a net back up.
 * valorParaAuditar renders the type name and the rate for audit records.
 */
package com.brinovik.ftweb.gestion.entidad.nodo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;

import java.math.BigDecimal;

import org.hibernate.Hibernate;


public class NodoPorTipoAlicuotaIva extends Basic {
	private static final long serialVersionUID = -5735381224866712451L;

	private TipoAlicuotaIva tipoAlicuotaIva;
	private TipoAlicuotaIva tipoAlicuotaIvaDestino;
	private BigDecimal alicuota;

	public NodoPorTipoAlicuotaIva() {
		super();
	}

	public NodoPorTipoAlicuotaIva(TipoAlicuotaIva tipoAlicuotaIva, BigDecimal alicuota) {
		super();
		this.tipoAlicuotaIva = tipoAlicuotaIva;
		this.alicuota = alicuota;
	}

	public void setTipoAlicuotaIva(TipoAlicuotaIva tipoAlicuotaIva) {
		this.tipoAlicuotaIva = tipoAlicuotaIva;
	}

	public TipoAlicuotaIva getTipoAlicuotaIva() {
		return tipoAlicuotaIva;
	}

	public TipoAlicuotaIva getTipoAlicuotaIvaDestino() {
		return tipoAlicuotaIvaDestino;
	}

	public void setTipoAlicuotaIvaDestino(TipoAlicuotaIva tipoAlicuotaIvaDestino) {
		this.tipoAlicuotaIvaDestino = tipoAlicuotaIvaDestino;
	}

	/**
	 * The destination type takes precedence when it is set; otherwise the original type applies.
	 */
	public TipoAlicuotaIva getTipoAlicuotaIvaAplicado() {
		if (getTipoAlicuotaIvaDestino() != null) {
			return getTipoAlicuotaIvaDestino();
		} else {
			return getTipoAlicuotaIva();
		}
	}

	public void setAlicuota(BigDecimal alicuota) {
		this.alicuota = alicuota;
	}

	public BigDecimal getAlicuota() {
		return alicuota;
	}

	/**
	 * Turns the percentage into a fraction at scale 5, rounding half up, so 21 gives 0.21000. A
	 * null alicuota throws NullPointerException here and in every conversion below.
	 */
	public BigDecimal getIndiceIva() {
		return alicuota.divide(BigDecimalUtils.BD_100, 5, BigDecimal.ROUND_HALF_UP);
	}

	public BigDecimal getIndiceIvaMas1() {
		return getIndiceIva().add(BigDecimal.ONE);
	}

	/**
	 * Rounding the net down leaves any remainder in the tax. For example, 100 at 21% with 2
	 * decimals gives a net of 82.64 and IVA of 17.36.
	 */
	public BigDecimal getIva(BigDecimal montoConIva, int decimales) {
		return montoConIva.subtract(getMontoSinIva(montoConIva, decimales, BigDecimal.ROUND_DOWN));
	}
	
	public BigDecimal getMontoSinIva(BigDecimal montoConIva, int decimales, int roundingMode) {
		return montoConIva.divide(getIndiceIvaMas1(), decimales, roundingMode);
	}
	
	/**
	 * The net is rounded to decimales and multiplied by the unrounded multiplier. The result is
	 * rounded to scale 2 × decimales. For example, 100 at 21% with 2 decimals gives 121.0000.
	 */
	public BigDecimal getMontoConIva(BigDecimal montoSinIva, int decimales) {
		return montoSinIva.setScale(decimales, BigDecimal.ROUND_HALF_UP).multiply(
				                    getIndiceIvaMas1()).setScale(2 * decimales, BigDecimal.ROUND_HALF_UP);
	}

	@Override
	public String valorParaAuditar() {
		// Checking isInitialized first keeps an unloaded lazy association from being fetched just
		// to build audit text. The comma is added only when the type name was already written.
		String toString = new String();
		if (Hibernate.isInitialized(getTipoAlicuotaIva())) {
			if (getTipoAlicuotaIva() != null) {
				if (getTipoAlicuotaIva().getNombre() != null) {
					toString += "tipoAlicouta=" + getTipoAlicuotaIva().getNombre();
				}
			}
		}
		if (alicuota!=null) {
			toString += (toString.equals("")? "": ", ") + "alicouta=" + alicuota.toString();
		}
		return formatearValorParaAuditar(toString);
	}
}
