package com.brinovik.ftpos.spool.message;

/**
 * The String fields start as "" and the two dates start null, so the String getters return ""
 * until a setter stores something else, and a setter may still store null.
 */
public class GetInitData {

	private String cuit = "";
	private String razonSocial = "";
	private String nroRegistro = "";
	private java.util.Date fechaInicializacion;
	private String puntoVenta = "";
	private java.util.Date fechaInicioActividades;
	private String nroIngresosBrutos = "";
	private String responsabilidadIVA = "";
	
	
	/**
	 * @return the cuit
	 */
	public String getCuit() {
		return cuit;
	}
	/**
	 * @return the razonSocial
	 */
	public String getRazonSocial() {
		return razonSocial;
	}
	/**
	 * @return the nroRegistro
	 */
	public String getNroRegistro() {
		return nroRegistro;
	}
	/**
	 * @return the fechaInicializacion
	 */
	public java.util.Date getFechaInicializacion() {
		// java.util.Date is mutable and is returned without a copy, so caller changes reach this
		// object; the same holds for fechaInicioActividades.
		return fechaInicializacion;
	}

	/**
	 * @return the puntoVenta
	 */
	public String getPuntoVenta() {
		return puntoVenta;
	}

	/**
	 * @return the fechaInicioActividades
	 */
	public java.util.Date getFechaInicioActividades() {
		return fechaInicioActividades;
	}

	/**
	 * @return the nroIngresosBrutos
	 */
	public String getNroIngresosBrutos() {
		return nroIngresosBrutos;
	}

	/**
	 * @return the responsabilidadIVA
	 */
	public String getResponsabilidadIVA() {
		return responsabilidadIVA;
	}

	/**
	 * @param cuit the cuit to set
	 */
	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	/**
	 * @param razonSocial the razonSocial to set
	 */
	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	/**
	 * @param nroRegistro the nroRegistro to set
	 */
	public void setNroRegistro(String nroRegistro) {
		this.nroRegistro = nroRegistro;
	}

	/**
	 * @param fechaInicializacion the fechaInicializacion to set
	 */
	public void setFechaInicializacion(java.util.Date fechaInicializacion) {
		// Stores the caller's Date without copying it.
		this.fechaInicializacion = fechaInicializacion;
	}

	/**
	 * @param puntoVenta the puntoVenta to set
	 */
	public void setPuntoVenta(String puntoVenta) {
		this.puntoVenta = puntoVenta;
	}

	/**
	 * @param fechaInicioActividades the fechaInicioActividades to set
	 */
	public void setFechaInicioActividades(java.util.Date fechaInicioActividades) {
		this.fechaInicioActividades = fechaInicioActividades;
	}

	/**
	 * @param nroIngresosBrutos the nroIngresosBrutos to set
	 */
	public void setNroIngresosBrutos(String nroIngresosBrutos) {
		this.nroIngresosBrutos = nroIngresosBrutos;
	}
	/**
	 * @param responsabilidadIVA the responsabilidadIVA to set
	 */
	public void setResponsabilidadIVA(String responsabilidadIVA) {
		this.responsabilidadIVA = responsabilidadIVA;
	}
	
	
}
