/*
 * Models one agreement-code row: links to an Entidad and a ContratoConvenio, plus percentage,
 * discount, amount and validity-date values, all held through plain getters and setters. equals
 * compares only the ten BigDecimal and Calendar values, never the two linked objects, so rows for
 * different entities with the same figures compare equal. hashCode folds those same ten values
 * onto the inherited hash. valorParaAuditar builds a comma-separated key=value text from whichever
 * values are set and passes it to the inherited formatearValorParaAuditar.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.seguridadHiber.util.Util;

import java.math.BigDecimal;
import java.util.Calendar;

import org.hibernate.Hibernate;

public class ContratoConvenioCodigo extends Basic {

	private static final long serialVersionUID = -5458224107027202096L;
	
	/**
	 * Used only in the audit text, and only when the object is already initialized; equals and
	 * hashCode ignore both this and contratoConvenio.
	 */
	private Entidad entidad;
	private ContratoConvenio contratoConvenio;
	/**
	 * The audit text labels this value pjeOrigenDesde, which pairs it with porcentajeOrigenHasta.
	 */
	private BigDecimal porcentajeOrigen;
	private BigDecimal porcentajeOrigenHasta;
	private BigDecimal porcentajeDestino;
	private BigDecimal porcentajeDescuentoOrigenDesde;
	private BigDecimal porcentajeDescuentoOrigenHasta;
	private BigDecimal descuentoDestino;
	/**
	 * Calendar values are hashed with Calendar.hashCode, compared through
	 * DateUtils.bothNullOrEquals, and formatted with Util.formatDate for the audit text.
	 */
	private Calendar    fechaVigenciaDesde;
    private Calendar    fechaVigenciaHasta;
    private BigDecimal importeDesde;
    private BigDecimal importeHasta;
    
	/**
	 * @return the importeDesde
	 */
	public BigDecimal getImporteDesde() {
		return importeDesde;
	}
	/**
	 * @param importeDesde the importeDesde to set
	 */
	public void setImporteDesde(BigDecimal importeDesde) {
		this.importeDesde = importeDesde;
	}
	/**
	 * @return the importeHasta
	 */
	public BigDecimal getImporteHasta() {
		return importeHasta;
	}
	/**
	 * @param importeHasta the importeHasta to set
	 */
	public void setImporteHasta(BigDecimal importeHasta) {
		this.importeHasta = importeHasta;
	}
	public Entidad getEntidad() {
		return entidad;
	}
	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}
	public ContratoConvenio getContratoConvenio() {
		return contratoConvenio;
	}
	public void setContratoConvenio(ContratoConvenio contratoConvenio) {
		this.contratoConvenio = contratoConvenio;
	}
	public BigDecimal getPorcentajeOrigen() {
		return porcentajeOrigen;
	}
	public void setPorcentajeOrigen(BigDecimal porcentajeOrigen) {
		this.porcentajeOrigen = porcentajeOrigen;
	}
	public BigDecimal getPorcentajeDestino() {
		return porcentajeDestino;
	}
	public void setPorcentajeDestino(BigDecimal porcentajeDestino) {
		this.porcentajeDestino = porcentajeDestino;
	}
	/**
	 * @return the fechaVigenciaDesde
	 */
	public Calendar getFechaVigenciaDesde() {
		return fechaVigenciaDesde;
	}
	/**
	 * @param fechaVigenciaDesde the fechaVigenciaDesde to set
	 */
	public void setFechaVigenciaDesde(Calendar fechaVigenciaDesde) {
		this.fechaVigenciaDesde = fechaVigenciaDesde;
	}
	/**
	 * @return the fechaVigenciaHasta
	 */
	public Calendar getFechaVigenciaHasta() {
		return fechaVigenciaHasta;
	}
	/**
	 * @param fechaVigenciaHasta the fechaVigenciaHasta to set
	 */
	public void setFechaVigenciaHasta(Calendar fechaVigenciaHasta) {
		this.fechaVigenciaHasta = fechaVigenciaHasta;
	}
	/**
	 * @return the porcentajeOrigenHasta
	 */
	public BigDecimal getPorcentajeOrigenHasta() {
		return porcentajeOrigenHasta;
	}
	/**
	 * @param porcentajeOrigenHasta
	 *            the porcentajeOrigenHasta to set
	 */
	public void setPorcentajeOrigenHasta(BigDecimal porcentajeOrigenHasta) {
		this.porcentajeOrigenHasta = porcentajeOrigenHasta;
	}

	/**
	 * @return the descuentoDestino
	 */
	public BigDecimal getDescuentoDestino() {
		return descuentoDestino;
	}
	/**
	 * @param descuentoDestino
	 *            the descuentoDestino to set
	 */
	public void setDescuentoDestino(BigDecimal descuentoDestino) {
		this.descuentoDestino = descuentoDestino;
	}
	/**
	 * @return the porcentajeDescuentoOrigenDesde
	 */
	public BigDecimal getPorcentajeDescuentoOrigenDesde() {
		return porcentajeDescuentoOrigenDesde;
	}
	/**
	 * @param porcentajeDescuentoOrigenDesde
	 *            the porcentajeDescuentoOrigenDesde to set
	 */
	public void setPorcentajeDescuentoOrigenDesde(BigDecimal porcentajeDescuentoOrigenDesde) {
		this.porcentajeDescuentoOrigenDesde = porcentajeDescuentoOrigenDesde;
	}
	/**
	 * @return the porcentajeDescuentoOrigenHasta
	 */
	public BigDecimal getPorcentajeDescuentoOrigenHasta() {
		return porcentajeDescuentoOrigenHasta;
	}
	/**
	 * @param porcentajeDescuentoOrigenHasta
	 *            the porcentajeDescuentoOrigenHasta to set
	 */
	public void setPorcentajeDescuentoOrigenHasta(BigDecimal porcentajeDescuentoOrigenHasta) {
		this.porcentajeDescuentoOrigenHasta = porcentajeDescuentoOrigenHasta;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeds the hash with Basic's hashCode, then folds in each of the ten values with
		// multiplier 31; a null value adds 0, so an object whose values are all null hashes to
		// super.hashCode() times 31 to the tenth power, with int overflow wrapping.
		int result = super.hashCode();
		result = prime * result
				+ ((this.getPorcentajeOrigen() == null) ? 0 : this.getPorcentajeOrigen().hashCode());
		result = prime * result
				+ ((this.getPorcentajeOrigenHasta() == null) ? 0 : this.getPorcentajeOrigenHasta().hashCode());		
		result = prime * result
				+ ((this.getPorcentajeDestino() == null) ? 0 : this.getPorcentajeDestino().hashCode());
		result = prime * result
				+ ((this.getPorcentajeDescuentoOrigenDesde() == null) ? 0 : this.getPorcentajeDescuentoOrigenDesde().hashCode());
		result = prime * result
				+ ((this.getPorcentajeDescuentoOrigenHasta() == null) ? 0 : this.getPorcentajeDescuentoOrigenHasta().hashCode());
		
		result = prime * result
				+ ((this.getDescuentoDestino() == null) ? 0 : this.getDescuentoDestino().hashCode());
		
		result = prime * result
				+ ((this.getImporteDesde() == null) ? 0 : this.getImporteDesde().hashCode());
		
		result = prime * result
				+ ((this.getImporteHasta() == null) ? 0 : this.getImporteHasta().hashCode());
		result = prime * result
				+ ((this.getFechaVigenciaDesde() == null) ? 0 : this.getFechaVigenciaDesde().hashCode());
				result = prime * result
				+ ((this.getFechaVigenciaHasta() == null) ? 0 : this.getFechaVigenciaHasta().hashCode());
		return result;
	}

	@Override
    public boolean equals(Object obj) 
	{
		// The cast sits inside the try on purpose: a non-ContratoConvenioCodigo argument throws
		// ClassCastException, and null casts fine but throws NullPointerException at the first
		// other getter. Both are caught and turned into false.
		ContratoConvenioCodigo other = null;
		try {
			other = (ContratoConvenioCodigo) obj;
		
			// The ten value pairs are checked in order with short-circuit &&, so the first
			// mismatch stops the chain; BigDecimal pairs go through BigDecimalUtils and the two
			// dates through DateUtils.
			if (!(
					BigDecimalUtils.bothNullOrEquals(getPorcentajeOrigen(), other.getPorcentajeOrigen()) &&
					BigDecimalUtils.bothNullOrEquals(getPorcentajeOrigenHasta(), other.getPorcentajeOrigenHasta()) &&
					BigDecimalUtils.bothNullOrEquals(getPorcentajeDestino(), other.getPorcentajeDestino()) &&
					BigDecimalUtils.bothNullOrEquals(getPorcentajeDescuentoOrigenDesde(), other.getPorcentajeDescuentoOrigenDesde()) &&
					
					BigDecimalUtils.bothNullOrEquals(getPorcentajeDescuentoOrigenHasta(), other.getPorcentajeDescuentoOrigenHasta()) &&
					BigDecimalUtils.bothNullOrEquals(getDescuentoDestino(), other.getDescuentoDestino()) && 
					BigDecimalUtils.bothNullOrEquals(getImporteDesde(), other.getImporteDesde()) && 
					BigDecimalUtils.bothNullOrEquals(getImporteHasta(), other.getImporteHasta()) && 
					DateUtils.bothNullOrEquals(getFechaVigenciaDesde(),other.getFechaVigenciaDesde()) &&
					DateUtils.bothNullOrEquals(getFechaVigenciaHasta(),other.getFechaVigenciaHasta())
					)) {
				return false;
		     }

		} catch (Exception e) {
			// Any exception thrown by the helper comparisons is also swallowed here and reported
			// as inequality.
			return false;
		}
		// Reached only when every one of the ten comparisons succeeded.
		return true;
	}

	@Override
	public String valorParaAuditar() {
		// Each present value adds "key=value", and a ", " separator goes in front only once the
		// text is non-empty. For example, with only porcentajeDestino=10 and importeDesde=500 set,
		// the text is "pjeDestino=10, importeDesde=500".
		String toString = new String();
		// The Hibernate.isInitialized checks keep the audit from loading uninitialized proxies;
		// the contract name is reached through contratoConvenio.getContrato(), which must also be
		// initialized and non-null.
		if (Hibernate.isInitialized(getContratoConvenio()) && getContratoConvenio()!=null
				&& Hibernate.isInitialized(contratoConvenio.getContrato()) && contratoConvenio.getContrato()!=null
				&& contratoConvenio.getContrato().getNombre()!=null) {
	    	// The first entry needs no separator, because nothing can come before it.
	    	toString += "contratoConvenio="+contratoConvenio.getContrato().getNombre();
	    }
		if (Hibernate.isInitialized(getEntidad()) && getEntidad()!=null && getEntidad().getNombre()!=null) {
			toString += (toString.equals("") ? "" : ", ");
	    	toString += "entidad="+getEntidad().getNombre();
		}
		if (porcentajeDestino!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "pjeDestino="+porcentajeDestino.toString();
		}
		if (porcentajeOrigen!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "pjeOrigenDesde="+porcentajeOrigen.toString();
		}
		if (porcentajeOrigenHasta!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "pjeOrigenHasta="+porcentajeOrigenHasta.toString();
		}
		if (descuentoDestino!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "dtoDestino="+descuentoDestino.toString();
		}
		if (porcentajeDescuentoOrigenDesde!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "pjeDtoDesde="+porcentajeDescuentoOrigenDesde.toString();
		}
		if (porcentajeDescuentoOrigenHasta!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "pjeDtoHasta="+porcentajeDescuentoOrigenHasta.toString();
		}
		if (importeDesde!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "importeDesde="+importeDesde.toString();
		}
		if (importeHasta!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "importeHasta="+importeHasta.toString();
		}
		if (fechaVigenciaDesde!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    // The true flag is passed straight to Util.formatDate, and its effect on the output is
		    // defined there.
		    toString += "fechaVigDesde="+Util.formatDate(fechaVigenciaDesde, true);
		}
		if (fechaVigenciaHasta!=null) {
			toString += (toString.equals("") ? "" : ", ");
		    toString += "fechaVigHasta="+Util.formatDate(fechaVigenciaHasta, true);
		}
		// The raw key=value text is handed to the inherited formatter, which produces the final
		// audit value.
		return formatearValorParaAuditar(toString);
	}

	
	
	
	
}
