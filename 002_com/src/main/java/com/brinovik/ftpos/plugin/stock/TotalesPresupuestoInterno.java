/*
 * Holds a set of internal-budget totals as a mutable bean whose accessors only read and write
 * fields, with nothing computed or checked. Every field is boxed and stays null until set, so
 * callers that unbox a count or sum must set it first. Its fields line up exactly with
 * TotalesAjusteInventario and TotalesConsultaMovimientos.
 */
package com.brinovik.ftpos.plugin.stock;

public class TotalesPresupuestoInterno {
	
	private String subtipo;	
	private Integer cantidadItems;
	private Integer positivos;
	private Integer negativos;
	private Integer sinMovimiento;
	private Integer unidadesConRep;
	private Double sumaPositivos;
	/**
	 * Each sum is set separately from the counts above, so a sum and its matching count agree only
	 * if the caller keeps them in step.
	 */
	private Double sumaNegativos;
	private Double sumaSinCambios;

	public String getSubtipo() {
		return subtipo;
	}

	public void setSubtipo(String subtipo) {
		this.subtipo = subtipo;
	}

	public Integer getCantidadItems() {
		return cantidadItems;
	}

	public void setCantidadItems(Integer cantidadItems) {
		this.cantidadItems = cantidadItems;
	}

	public Integer getPositivos() {
		return positivos;
	}

	public void setPositivos(Integer positivos) {
		this.positivos = positivos;
	}

	public Integer getNegativos() {
		return negativos;
	}

	public void setNegativos(Integer negativos) {
		this.negativos = negativos;
	}

	public Integer getSinMovimiento() {
		return sinMovimiento;
	}

	public void setSinMovimiento(Integer sinMovimiento) {
		this.sinMovimiento = sinMovimiento;
	}

	public Integer getUnidadesConRep() {
		return unidadesConRep;
	}

	public void setUnidadesConRep(Integer unidadesConRep) {
		this.unidadesConRep = unidadesConRep;
	}

	public Double getSumaPositivos() {
		return sumaPositivos;
	}

	public void setSumaPositivos(Double sumaPositivos) {
		this.sumaPositivos = sumaPositivos;
	}

	public Double getSumaNegativos() {
		return sumaNegativos;
	}

	public void setSumaNegativos(Double sumaNegativos) {
		this.sumaNegativos = sumaNegativos;
	}

	public Double getSumaSinCambios() {
		return sumaSinCambios;
	}

	public void setSumaSinCambios(Double sumaSinCambios) {
		this.sumaSinCambios = sumaSinCambios;
	}
	
	

}
