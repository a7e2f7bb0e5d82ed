/*
 * Carries one contributor's tax rate data for a period: identifying cuit, dates, registration
 * flags, percepcion and retencion rates, group codes, jurisdiccion and an error code and message.
 * It inherits identity and audit formatting from Basic. toString lists only the fields that are
 * set, and valorParaAuditar builds the audit text from that same string.
 * AlicuotasPercepcionIIBBParaJurisdicciones keeps instances of it per jurisdiction and treats a
 * non-blank errorCode as a failed lookup.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

public class AlicuotasImpuesto extends Basic {

	private static final long serialVersionUID = 4533386941252758139L;

	private String cuit;
	private Calendar fecha;
	private Calendar fechaDesde;
	private Calendar fechaHasta;
	private String tipoContribuyente; //Indica el tipo de inscripcion
	private String alta; //Indica si el contribuyente tiene informacion registrada.
	private String cambioAlicuota; //Indica si se modifico la informacion relativa a alícuotas, para el período informado.
	private BigDecimal percepcion; //Informa el porcentaje de alícuota de percepción para el contribuyente en el período informado.
	private BigDecimal retencion; //Informa el porcentaje de alícuota de retención para el contribuyente en el período informado.
	private Long grupoPercepcion; //Informa el código de grupo de percepción.
	private Long grupoRetencion; //Informa el código de grupo de retención.
	
	private Integer jurisdiccion;
	
	/**
	 * A non-blank value here is what AlicuotasPercepcionIIBBParaJurisdicciones counts as an error
	 * when it reports the messages and default rates of failed entries.
	 */
	private String errorCode; //Código de error.
	private String errorMessage; //Mensaje de error.
	
	public AlicuotasImpuesto() {
		super();
	}
	
	/**
	 * Sets only the cuit and the two rates; every other field, including errorCode, stays null, so
	 * an instance built this way never counts as an error.
	 */
	public AlicuotasImpuesto(String cuit, BigDecimal percepcion, BigDecimal retencion) {
		super();
		this.cuit = cuit;
		this.percepcion = percepcion;
		this.retencion = retencion;
	}

	/**
	 * Only delegates to Basic, so the id is still the one Basic holds.
	 */
	@Override
	public Long getId() {
		return super.getId();
	}
	
	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public Calendar getFecha() {
		return fecha;
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public Calendar getFechaDesde() {
		return fechaDesde;
	}

	public void setFechaDesde(Calendar fechaDesde) {
		this.fechaDesde = fechaDesde;
	}

	public Calendar getFechaHasta() {
		return fechaHasta;
	}

	public void setFechaHasta(Calendar fechaHasta) {
		this.fechaHasta = fechaHasta;
	}


	public String getTipoContribuyente() {
		return tipoContribuyente;
	}


	public void setTipoContribuyente(String tipoContribuyente) {
		this.tipoContribuyente = tipoContribuyente;
	}


	public String getAlta() {
		return alta;
	}


	public void setAlta(String alta) {
		this.alta = alta;
	}


	public String getCambioAlicuota() {
		return cambioAlicuota;
	}


	public void setCambioAlicuota(String cambioAlicuota) {
		this.cambioAlicuota = cambioAlicuota;
	}


	public BigDecimal getPercepcion() {
		return percepcion;
	}


	public void setPercepcion(BigDecimal percepcion) {
		this.percepcion = percepcion;
	}


	public BigDecimal getRetencion() {
		return retencion;
	}


	public void setRetencion(BigDecimal retencion) {
		this.retencion = retencion;
	}


	public Long getGrupoPercepcion() {
		return grupoPercepcion;
	}


	public void setGrupoPercepcion(Long grupoPercepcion) {
		this.grupoPercepcion = grupoPercepcion;
	}


	public Long getGrupoRetencion() {
		return grupoRetencion;
	}


	public void setGrupoRetencion(Long grupoRetencion) {
		this.grupoRetencion = grupoRetencion;
	}


	public String getErrorCode() {
		return errorCode;
	}


	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public String getErrorMessage() {
		return errorMessage;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Integer getJurisdiccion() {
		return jurisdiccion;
	}

	public void setJurisdiccion(Integer jurisdiccion) {
		this.jurisdiccion = jurisdiccion;
	}

	/**
	 * Each non-null field is appended as name=value in declaration order, followed by a comma and
	 * space, and null fields are left out entirely. Calendar values are appended through
	 * Calendar's own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AlicuotasImpuesto [");
		if (cuit != null) {
			builder.append("cuit=");
			builder.append(cuit);
			builder.append(", ");
		}
		if (fecha != null) {
			builder.append("fecha=");
			builder.append(fecha);
			builder.append(", ");
		}
		if (fechaDesde != null) {
			builder.append("fechaDesde=");
			builder.append(fechaDesde);
			builder.append(", ");
		}
		if (fechaHasta != null) {
			builder.append("fechaHasta=");
			builder.append(fechaHasta);
			builder.append(", ");
		}
		if (tipoContribuyente != null) {
			builder.append("tipoContribuyente=");
			builder.append(tipoContribuyente);
			builder.append(", ");
		}
		if (alta != null) {
			builder.append("alta=");
			builder.append(alta);
			builder.append(", ");
		}
		if (cambioAlicuota != null) {
			builder.append("cambioAlicuota=");
			builder.append(cambioAlicuota);
			builder.append(", ");
		}
		if (percepcion != null) {
			builder.append("percepcion=");
			builder.append(percepcion);
			builder.append(", ");
		}
		if (retencion != null) {
			builder.append("retencion=");
			builder.append(retencion);
			builder.append(", ");
		}
		if (grupoPercepcion != null) {
			builder.append("grupoPercepcion=");
			builder.append(grupoPercepcion);
			builder.append(", ");
		}
		if (grupoRetencion != null) {
			builder.append("grupoRetencion=");
			builder.append(grupoRetencion);
			builder.append(", ");
		}
		if (jurisdiccion != null) {
			builder.append("jurisdiccion=");
			builder.append(jurisdiccion);
			builder.append(", ");
		}
		if (errorCode != null) {
			builder.append("errorCode=");
			builder.append(errorCode);
			builder.append(", ");
		}
		// errorMessage is the last field checked, so it gets no separator after it.
		if (errorMessage != null) {
			builder.append("errorMessage=");
			builder.append(errorMessage);
		}
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Strips the "AlicuotasImpuesto [" prefix and the closing bracket before formatting. For
	 * example, with only percepcion 1.5 and retencion 0.5 set, toString gives "AlicuotasImpuesto
	 * [percepcion=1.5, retencion=0.5, ]", and the substring passed on is "percepcion=1.5,
	 * retencion=0.5, ". indexOf finds the bracket after the class name first, and lastIndexOf
	 * finds the closing one, so brackets inside field values do not shift the cut.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = toString(); 
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[")+1, toString.lastIndexOf("]"))); 
	}
}
