/*
 * Holds one code row under a ContratoComision: ranges of commission percentage, amount and
 * validity dates, a destination commission and a group. It also keeps the back-reference to its
 * parent entry, which ContratoComision.addCodigo sets and removeCodigo clears. No equals or
 * hashCode is declared here, so membership in the parent's set follows whatever Basic provides.
 * valorParaAuditar renders the non-null values as audit text.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.util.Util;

import java.math.BigDecimal;
import java.util.Calendar;

import org.hibernate.Hibernate;

public class ContratoComisionCodigo extends Basic{

	private static final long serialVersionUID = -5458224107027202096L;
	
	private SegGrupo segGrupo;
	/**
	 * Owning entry, set by ContratoComision.addCodigo and set to null by removeCodigo. Code that
	 * builds rows directly must keep this field in step with the parent's set.
	 */
	private ContratoComision contratoComision;
	/**
	 * Lower bound of a percentage range, paired with porcentajeComisionHasta just as importeDesde
	 * pairs with importeHasta and the two validity dates pair together. Nothing here checks that a
	 * lower bound is below its upper bound.
	 */
	private BigDecimal porcentajeComisionDesde;
	private BigDecimal porcentajeComisionHasta;
	private BigDecimal comisionDestino;
	private Calendar fechaVigenciaDesde;
	private Calendar fechaVigenciaHasta;
	private BigDecimal importeDesde;
	private BigDecimal importeHasta;
	
	public BigDecimal getImporteDesde() {
		return importeDesde;
	}

	public void setImporteDesde(BigDecimal importeDesde) {
		this.importeDesde = importeDesde;
	}

	public BigDecimal getImporteHasta() {
		return importeHasta;
	}

	public void setImporteHasta(BigDecimal importeHasta) {
		this.importeHasta = importeHasta;
	}

	public SegGrupo getSegGrupo() {
		return segGrupo;
	}

	public void setSegGrupo(SegGrupo segGrupo) {
		this.segGrupo = segGrupo;
	}

	public ContratoComision getContratoComision() {
		return contratoComision;
	}

	public void setContratoComision(ContratoComision contratoComision) {
		this.contratoComision = contratoComision;
	}

	public Calendar getFechaVigenciaDesde() {
		return fechaVigenciaDesde;
	}

	public void setFechaVigenciaDesde(Calendar fechaVigenciaDesde) {
		this.fechaVigenciaDesde = fechaVigenciaDesde;
	}

	public Calendar getFechaVigenciaHasta() {
		return fechaVigenciaHasta;
	}

	public void setFechaVigenciaHasta(Calendar fechaVigenciaHasta) {
		this.fechaVigenciaHasta = fechaVigenciaHasta;
	}

	public BigDecimal getComisionDestino() {
		return comisionDestino;
	}

	public void setComisionDestino(BigDecimal comisionDestino) {
		this.comisionDestino = comisionDestino;
	}

	public BigDecimal getPorcentajeComisionDesde() {
		return porcentajeComisionDesde;
	}

	public void setPorcentajeComisionDesde(BigDecimal porcentajeComisionDesde) {
		this.porcentajeComisionDesde = porcentajeComisionDesde;
	}

	public BigDecimal getPorcentajeComisionHasta() {
		return porcentajeComisionHasta;
	}

	public void setPorcentajeComisionHasta(BigDecimal porcentajeComisionHasta) {
		this.porcentajeComisionHasta = porcentajeComisionHasta;
	}

	/**
	 * Starts with the parent's contract name, reached through two associations. Each association
	 * is checked with Hibernate.isInitialized, so auditing lazily loads neither of them. Each
	 * non-null value follows, with ", " added only after the first, and segGrupo is never
	 * included. For example, only importeDesde 100 and importeHasta 500 give "importeDesde=100,
	 * importeHasta=500".
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if(Hibernate.isInitialized(this.getContratoComision()) && (this.getContratoComision() != null)){
			if(Hibernate.isInitialized(this.contratoComision.getContrato()) && (this.contratoComision.getContrato() != null)
					&& this.getContratoComision().getContrato().getNombre() != null){
				toString += "contratoComision=" + this.getContratoComision().getContrato().getNombre();
			}
		}
		// BigDecimal.toString can print scientific notation for some scales, such as 1E+3, and
		// that form appears as is in the audit text.
		if(this.comisionDestino != null){
			toString += (toString.equals("") ? "" : ", ") + "comisionDestino=" + this.comisionDestino.toString();
		}
		if(this.porcentajeComisionDesde != null){
			toString += (toString.equals("") ? "" : ", ") + "pjeComisionDesde=" + this.porcentajeComisionDesde.toString();
		}
		if(this.porcentajeComisionHasta != null){
			toString += (toString.equals("") ? "" : ", ") + "pjeComisionHasta=" + this.porcentajeComisionHasta.toString();
		}
		if(this.importeDesde != null){
			toString += (toString.equals("") ? "" : ", ") + "importeDesde=" + this.importeDesde.toString();
		}
		if(this.importeHasta != null){
			toString += (toString.equals("") ? "" : ", ") + "importeHasta=" + this.importeHasta.toString();
		}
		if(this.fechaVigenciaDesde != null){
			toString += (toString.equals("") ? "" : ", ") + "fechaVigDesde=" + Util.formatDate(this.fechaVigenciaDesde, true);
		}
		if(this.fechaVigenciaHasta != null){
			toString += (toString.equals("") ? "" : ", ") + "fechaVigHasta=" + Util.formatDate(this.fechaVigenciaHasta, true);
		}
		return formatearValorParaAuditar(toString);
	}
}
