/*
 * Groups one PafEcfR02 with lists of PafEcfR03, PafEcfR06 and PafEcfR07 records so they can be
 * passed around together; unlike those records it does not extend Basic and has no id.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import java.util.List;

public class PafEcfRegistro {
	
	private PafEcfR02 pafEcfR02;
	/**
	 * Each list is null until set and is stored as the same reference, so changes made through the
	 * caller's list show here.
	 */
	private List<PafEcfR03> listpafEcfR03;
	private List<PafEcfR06> listPafEcfR06;
	private List<PafEcfR07> listPafEcfR07;
	
	public PafEcfR02 getPafEcfR02() {
		return pafEcfR02;
	}
	public void setPafEcfR02(PafEcfR02 pafEcfR02) {
		this.pafEcfR02 = pafEcfR02;
	}
	public List<PafEcfR03> getListpafEcfR03() {
		return listpafEcfR03;
	}
	public void setListpafEcfR03(List<PafEcfR03> listpafEcfR03) {
		this.listpafEcfR03 = listpafEcfR03;
	}
	public List<PafEcfR06> getListPafEcfR06() {
		return listPafEcfR06;
	}
	public void setListPafEcfR06(List<PafEcfR06> listPafEcfR06) {
		this.listPafEcfR06 = listPafEcfR06;
	}
	public List<PafEcfR07> getListPafEcfR07() {
		return listPafEcfR07;
	}
	public void setListPafEcfR07(List<PafEcfR07> listPafEcfR07) {
		this.listPafEcfR07 = listPafEcfR07;
	}
	

}
