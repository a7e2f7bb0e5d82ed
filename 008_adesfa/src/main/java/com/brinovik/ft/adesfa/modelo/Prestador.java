/*
 * Describes the provider side of a request as text fields, most of them bound through their
 * getters to same-named elements in the validartarjetans namespace.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Prestador {
	
	private String CodigoADESFA;
	/**
	 * Cuit and Sucursal are stored as given with no validation; an empty or null value passes
	 * through unchanged.
	 */
	private String Cuit;
	private String Sucursal;
	private String RazonSocial;
	/**
	 * Codigo and CodParaFinanciador are independent fields; nothing here copies one into the other
	 * or derives either from CodigoADESFA.
	 */
	private String Codigo;
	private String Direccion;
	private String CodParaFinanciador;
	private String Vendedor;
	
	public String getCodigoADESFA() {
		return CodigoADESFA;
	}
	public void setCodigoADESFA(String codigoADESFA) {
		CodigoADESFA = codigoADESFA;
	}
	
	@XmlElement(name="Cuit",namespace="validartarjetans")
	public String getCuit() {
		return Cuit;
	}
	public void setCuit(String cuit) {
		Cuit = cuit;
	}
	
	@XmlElement(name="Sucursal",namespace="validartarjetans")
	public String getSucursal() {
		return Sucursal;
	}
	public void setSucursal(String sucursal) {
		Sucursal = sucursal;
	}
	
	@XmlElement(name="RazonSocial",namespace="validartarjetans")
	public String getRazonSocial() {
		return RazonSocial;
	}
	public void setRazonSocial(String razonSocial) {
		RazonSocial = razonSocial;
	}
	
	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}
	
	@XmlElement(name="Direccion",namespace="validartarjetans")
	public String getDireccion() {
		return Direccion;
	}
	public void setDireccion(String direccion) {
		Direccion = direccion;
	}
	
	@XmlElement(name="CodParaFinanciador",namespace="validartarjetans")
	public String getCodParaFinanciador() {
		return CodParaFinanciador;
	}
	public void setCodParaFinanciador(String codParaFinanciador) {
		CodParaFinanciador = codParaFinanciador;
	}
	
	@XmlElement(name="Vendedor",namespace="validartarjetans")
	public String getVendedor() {
		return Vendedor;
	}
	public void setVendedor(String vendedor) {
		Vendedor = vendedor;
	}
	
	
	
}
