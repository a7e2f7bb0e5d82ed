/*
 * Mapped superclass for coverage and discount entries tied to a Contrato. Each entry holds
 * percentages and amounts that default to zero, a rejection flag, a priority, a code and a
 * transient message type. The contrato column is mapped twice: the ManyToOne writes it, and
 * idContrato reads it back as a Long. Two entries are equal only when they share the concrete
 * class, contract and priority and also pass Basic.equals; hashCode mixes the same fields so it
 * stays consistent with that.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
public abstract class ContratoCoberturaDescuento extends Basic {
	private static final long serialVersionUID = -5922740714314852835L;
	
	protected Contrato contrato;
	
	/**
	 * ID del contrato, mapeado a la misma columna en solo lectura
	 */
	protected Long idContrato;
	/**
	 * Amounts start at BigDecimal.ZERO, so a new entry holds zero rather than null until set.
	 * Contrato.collectionEvent can still overwrite them with its own transient values, which may
	 * be null.
	 */
	protected BigDecimal porcentajeCobertura = BigDecimal.ZERO;
	protected BigDecimal porcentajeDescuento = BigDecimal.ZERO;
	protected BigDecimal montoCobertura = BigDecimal.ZERO;
	protected BigDecimal montoDescuento = BigDecimal.ZERO;
	/**
	 * Unlike the amounts, rechazo has no default. getEsRechazo treats a null value as "NO".
	 */
	protected Boolean rechazo;
	protected Short prioridad;
	protected TipoMensaje tipoMensaje;
	
	protected String codigo;
	
	@ManyToOne
	@JoinColumn(name = "contrato")
	public Contrato getContrato() {
		return contrato;
	}

	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}
	
	/**
	 * Because it is neither insertable nor updatable, only getContrato writes the column.
	 * idContrato reflects the stored value after a load and is not changed in memory by
	 * setContrato.
	 */
	@Column(name = "contrato", insertable = false, updatable = false)
	public Long getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Long idContrato) {
		this.idContrato = idContrato;
	}

	@Column(name = "codigo")
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Column(name = "porcentaje_cobertura")
	public BigDecimal getPorcentajeCobertura() {
		return porcentajeCobertura;
	}

	public void setPorcentajeCobertura(BigDecimal porcentajeCobertura) {
		this.porcentajeCobertura = porcentajeCobertura;
	}

	@Column(name = "porcentaje_descuento")
	public BigDecimal getPorcentajeDescuento() {
		return porcentajeDescuento;
	}

	public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
		this.porcentajeDescuento = porcentajeDescuento;
	}

	@Column(name = "monto_cobertura")
	public BigDecimal getMontoCobertura() {
		return montoCobertura;
	}

	public void setMontoCobertura(BigDecimal montoCobertura) {
		this.montoCobertura = montoCobertura;
	}

	@Column(name = "monto_descuento")
	public BigDecimal getMontoDescuento() {
		return montoDescuento;
	}

	public void setMontoDescuento(BigDecimal montoDescuento) {
		this.montoDescuento = montoDescuento;
	}

	public Boolean getRechazo() {
		return rechazo;
	}

	public void setRechazo(Boolean rechazo) {
		this.rechazo = rechazo;
	}

	/**
	 * Returns the same wrapper as getRechazo, so it can be null.
	 */
	public Boolean isRechazo() {
		return rechazo;
	}
	
	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	@Transient
	public TipoMensaje getTipoMensaje() {
		return tipoMensaje;
	}

	public void setTipoMensaje(TipoMensaje mensaje) {
		this.tipoMensaje = mensaje;
	}
	
	@Transient
	public String getEsRechazo() {
		return Boolean.TRUE.equals(getRechazo()) ? "SI" : "NO";
	}

	@Override
	public int hashCode() {
		// Example: with a super hash h, a null contract and priority 3, the result is (31*h +
		// 0)*31 + 3 = 961h + 3, since a Short hashes to its own value.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((this.contrato == null) ? 0 : this.contrato.hashCode());
		result = prime * result + ((this.prioridad == null) ? 0 : this.prioridad.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The getClass comparison means entries of different concrete subclasses never match, even
		// when their contract and priority are the same.
		if (getClass() != obj.getClass())
			return false;
		ContratoCoberturaDescuento other = (ContratoCoberturaDescuento) obj;
		if (this.contrato == null) {
			if (other.contrato != null)
				return false;
		} else if (!this.contrato.equals(other.contrato))
			return false;
		if (this.prioridad == null) {
			if (other.prioridad != null)
				return false;
		} else if (!this.prioridad.equals(other.prioridad))
			return false;
		return true;
	}
	
	@Override
	public String valorParaAuditar() {
		// Keeps the text between the first "[" and the last "]" of toString, so "X [a=1, b=2]"
		// becomes "a=1, b=2". If there is no "]", lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String toString = toString();
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
	}
}
