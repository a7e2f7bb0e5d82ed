/*
 * Represents a settlement voucher whose inherited heavy entity is a Mandataria. It stores the
 * batch size as text in the inherited rendition number. Signed differences are split into two
 * running totals: gains and losses.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;

public class PresentacionMandataria extends ComprobanteLiquidacion {

	private static final long serialVersionUID = 1961573048393874648L;

	private Double perdida = new Double(0);
	private Double ganancia = new Double(0);

	public Mandataria getMandataria() {
		return (Mandataria) getEntidadHeavy();
	}

	public void setMandataria(Mandataria _mandataria) {
		setEntidadHeavy(_mandataria);
	}

	/**
	 * The rendition number is parsed back to a Long, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public Long getTamanioLote() {
		return Long.valueOf(getNumeroRendicion());
	}

	public void setTamanioLote(Long tamanioLote) {
		setNumeroRendicion(tamanioLote.toString());
	}

	public Double getGanancia() {
		return ganancia;
	}

	public void setGanancia(Double ganancia) {
		this.ganancia = ganancia;
	}

	public Double getPerdida() {
		return perdida;
	}

	public void setPerdida(Double perdida) {
		this.perdida = perdida;
	}

	/**
	 * A positive value adds to ganancia, while zero or a negative value adds its absolute value to
	 * perdida. For example, -3.5 raises perdida by 3.5. Neither total ever decreases.
	 */
	public void agregarDiferencias(double diferencia) {
		if (diferencia > 0) {
			setGanancia(new Double(getGanancia() + diferencia));
		} else {
			setPerdida(new Double(getPerdida() + Math.abs(diferencia)));
		}

	}

	public String getClassName() {
		return "OperacionArmaPresMandataria";
	}

}
