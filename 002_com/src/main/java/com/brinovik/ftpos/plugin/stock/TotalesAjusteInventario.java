/*
 * Holds a set of stock-adjustment totals as a mutable bean, with one getter and one setter per
 * field and no logic or checks. Every field is a boxed type and starts as null, so unboxing an
 * unset count into an int throws NullPointerException. Its fields match those of
 * TotalesConsultaMovimientos and TotalesPresupuestoInterno one for one.
 */
package com.brinovik.ftpos.plugin.stock;

public class TotalesAjusteInventario {
	
	private String subtipo;	
	/**
	 * The five Integer counts and the three Double sums are set one by one; nothing here ties them
	 * together, so the code that fills the bean decides whether they agree.
	 */
	private Integer cantidadItems;
	private Integer positivos;
	private Integer negativos;
	private Integer sinMovimiento;
	private Integer unidadesConRep;
	private Double sumaPositivos;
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
