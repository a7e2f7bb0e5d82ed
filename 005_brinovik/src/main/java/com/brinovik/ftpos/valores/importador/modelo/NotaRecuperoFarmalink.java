/*
 * Holds one recovery note read by the importer: voucher type and number, amount, date, issuing
 * entity with its CUIT, grouping entity, receiver, remarks and a second entity with its code.
 * These sit on top of the shared fields of ValorGenerico. Values arrive through the full
 * constructor or through the protected setters, which outside this package only subclasses can
 * call, and are read through the getters. equals and hashCode compare only these eleven fields, so
 * two notes that differ only in inherited values still count as equal.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Objects;

public class NotaRecuperoFarmalink extends ValorGenerico {

	private String tipoComprobante;
	private String comprobante; // Número de la nota de recupero
	private BigDecimal monto;

	private Calendar fechaComprobante;

	private String entidadEmisor;
	private String cuitEntidad;
	private String entidadAgrupadora;

	private String receptor;
	private String observaciones;

	private String entidadSecundaria;             // clave de la drogueria diferente a la emisora
	private String codigoEntidadSecundaria;


	/**
	 * Leaves every field null; such instances still compare and hash without error, because equals
	 * and hashCode go through Objects, and two of them are equal.
	 */
	public NotaRecuperoFarmalink() {
		super();
	}


	/**
	 * Parameter names differ from the fields: emisor fills entidadEmisor, cuitEmisor fills
	 * cuitEntidad and agrupador fills entidadAgrupadora. The Calendar and BigDecimal arguments are
	 * stored as references, so later changes made through the caller's Calendar show here.
	 */
	public NotaRecuperoFarmalink(String tipoComprobante, String comprobante, BigDecimal monto,
			Calendar fechaComprobante, String emisor, String cuitEmisor, String agrupador,
			String receptor, String observaciones,
			String entidadSecundaria, String codigoEntidadSecundaria) {
		super();
		this.tipoComprobante = tipoComprobante;
		this.comprobante = comprobante;
		this.monto = monto;
		this.fechaComprobante = fechaComprobante;
		this.entidadEmisor = emisor;
		this.cuitEntidad = cuitEmisor;
		this.entidadAgrupadora = agrupador;
		this.receptor = receptor;
		this.observaciones = observaciones;
		this.entidadSecundaria = entidadSecundaria;
		this.codigoEntidadSecundaria = codigoEntidadSecundaria;
	}


	public String getTipoComprobante() {
		return tipoComprobante;
	}


	protected void setTipoComprobante(String tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}


	public String getComprobante() {
		return comprobante;
	}


	protected void setComprobante(String comprobante) {
		this.comprobante = comprobante;
	}


	public BigDecimal getMonto() {
		return monto;
	}


	protected void setMonto(BigDecimal monto) {
		this.monto = monto;
	}


	public Calendar getFechaComprobante() {
		return fechaComprobante;
	}


	protected void setFechaComprobante(Calendar fechaComprobante) {
		this.fechaComprobante = fechaComprobante;
	}


	public String getEntidadEmisor() {
		return entidadEmisor;
	}


	protected void setEntidadEmisor(String entidadEmisor) {
		this.entidadEmisor = entidadEmisor;
	}


	public String getCuitEntidad() {
		return cuitEntidad;
	}


	protected void setCuitEntidad(String cuitEntidad) {
		this.cuitEntidad = cuitEntidad;
	}


	public String getEntidadAgrupadora() {
		return entidadAgrupadora;
	}


	protected void setEntidadAgrupadora(String entidadAgrupadora) {
		this.entidadAgrupadora = entidadAgrupadora;
	}


	public String getReceptor() {
		return receptor;
	}


	protected void setReceptor(String receptor) {
		this.receptor = receptor;
	}


	public String getObservaciones() {
		return observaciones;
	}


	protected void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}


	public String getEntidadSecundaria() {
		return entidadSecundaria;
	}


	protected void setEntidadSecundaria(String entidadSecundaria) {
		this.entidadSecundaria = entidadSecundaria;
	}


	public String getCodigoEntidadSecundaria() {
		return codigoEntidadSecundaria;
	}


	protected void setCodigoEntidadSecundaria(String codigoEntidadSecundaria) {
		this.codigoEntidadSecundaria = codigoEntidadSecundaria;
	}


	/**
	 * Hashes the same eleven fields that equals compares, which keeps the two consistent; since
	 * setters can change those fields, a note must not be changed while it is a key in a
	 * hash-based set or map.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(codigoEntidadSecundaria, comprobante, cuitEntidad, entidadAgrupadora, entidadEmisor,
				entidadSecundaria, fechaComprobante, monto, observaciones, receptor, tipoComprobante);
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means a subclass instance never
		// equals a plain NotaRecuperoFarmalink, even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		NotaRecuperoFarmalink other = (NotaRecuperoFarmalink) obj;
		// Objects.equals treats two nulls as equal; monto uses BigDecimal.equals, so amounts of
		// 10.0 and 10.00 differ by scale and the notes are unequal, and Calendar.equals also
		// compares calendar settings such as time zone, not just the instant.
		if (Objects.equals(codigoEntidadSecundaria, other.codigoEntidadSecundaria)
				&& Objects.equals(comprobante, other.comprobante)
				&& Objects.equals(cuitEntidad, other.cuitEntidad)
				&& Objects.equals(entidadAgrupadora, other.entidadAgrupadora)
				&& Objects.equals(entidadEmisor, other.entidadEmisor)
				&& Objects.equals(entidadSecundaria, other.entidadSecundaria)
				&& Objects.equals(fechaComprobante, other.fechaComprobante)
				&& Objects.equals(monto, other.monto)
				&& Objects.equals(observaciones, other.observaciones)
				&& Objects.equals(receptor, other.receptor)
				&& Objects.equals(tipoComprobante, other.tipoComprobante))
			return true;
		return false;
	}


	@Override
	public String toString() {
		// The text leaves out fechaComprobante and the inherited fields, so two notes that print
		// alike may still be unequal.
		return new StringBuilder("NotaRecuperoFarmalink [")
		.append("tipoComprobante=").append(tipoComprobante)
		.append(", comprobante=").append(comprobante)
		.append(", monto=").append(monto)
		.append(", entidadEmisor=").append(entidadEmisor)
		.append(", cuitEntidad=").append(cuitEntidad)
		.append(", entidadAgrupadora=").append(entidadAgrupadora)
		.append(", receptor=").append(receptor)
		.append(", observaciones=").append(observaciones)
		.append(", entidadSecundaria=").append(entidadSecundaria)
		.append(", codigoEntidadSecundaria=").append(codigoEntidadSecundaria)
		.append("]").toString();
	}

}
