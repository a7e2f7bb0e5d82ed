/*
 * Binds an item line that uses Spanish field names, double amounts and a list of Impuesto entries.
 * Three fields use snake_case JSON names and the rest bind under their own names.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Item {

	private String descripcion;
	/**
	 * The amounts are primitive doubles, so a value missing from the JSON reads as 0.0 and cannot
	 * be told apart from a real zero.
	 */
	private double neto;
	private double total;
	/**
	 * Read and written as item_id. As a primitive int it defaults to 0 when the property is
	 * absent.
	 */
	@JsonProperty("item_id")
	private int itemId;
	@JsonProperty("codigo_barra")
	private String codigoBarra;
	private double descuento;
	private int unidades;
	private double bruto;
	@JsonProperty("pvp_unitario")
	private double pvpUnitario;
	/**
	 * There is no JSON name override here, so this list binds as arrayImpuestos and stays null if
	 * the property is absent.
	 */
	private List<Impuesto> arrayImpuestos;

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public double getNeto() {
		return neto;
	}

	public void setNeto(double neto) {
		this.neto = neto;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getDescuento() {
		return descuento;
	}

	public void setDescuento(double descuento) {
		this.descuento = descuento;
	}

	public int getUnidades() {
		return unidades;
	}

	public void setUnidades(int unidades) {
		this.unidades = unidades;
	}

	public double getBruto() {
		return bruto;
	}

	public void setBruto(double bruto) {
		this.bruto = bruto;
	}

	public List<Impuesto> getArrayImpuestos() {
		return arrayImpuestos;
	}

	public void setArrayImpuestos(List<Impuesto> arrayImpuestos) {
		this.arrayImpuestos = arrayImpuestos;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public double getPvpUnitario() {
		return pvpUnitario;
	}

	public void setPvpUnitario(double pvpUnitario) {
		this.pvpUnitario = pvpUnitario;
	}

}
