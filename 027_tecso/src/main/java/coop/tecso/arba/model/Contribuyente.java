/*
 * Holds the retention and perception rates and groups found for one taxpayer ID in the response to
 * a rate query. ContribuyenteXMLHelper fills the fields by reflection, matching each child element
 * name to a field name. Renaming a field therefore stops the element of the same name from being
 * read. All fields stay null until a setter or the helper assigns them.
 */
package coop.tecso.arba.model;

import java.math.BigDecimal;

/**
 * <p><strong>Tipo de Contribuyente</strong></p>
 *
 * <table class="params">
 *
 *   <tr><td class="paramName">cuitContribuyente</td>
 *       <td class="paramDesc">CUIT Contribuyente</td></tr>
 *   <tr><td class="paramName">alicuotaPercepcion</td>
 *       <td class="paramDesc">Alicuota de Percepción</td></tr>
 *   <tr><td class="paramName">alicuotaRetencion</td>
 *       <td class="paramDesc">Alicuota de Retención</td></tr>
 *   <tr><td class="paramName">grupoPercepcion</td>
 *       <td class="paramDesc">Grupo Percepción</td></tr>
 *   <tr><td class="paramName">grupoRetencion</td>
 *       <td class="paramDesc">Grupo Retención</td></tr>
 *
 * </table>
 *
 */
public class Contribuyente {

	/**
	 * CUIT Contribuyente
	 */
	private Long cuitContribuyente;
	
	/**
	 * Alicuota de Percepción
	 */
	private BigDecimal alicuotaPercepcion;
	
	/**
	 * Alicuota de Retención
	 */
	private BigDecimal alicuotaRetencion;
	
	/**
	 * Grupo de Percepción
	 */
	private Long grupoPercepcion;
	
	/**
	 * Grupo de Retención
	 */
	private Long grupoRetencion;

	public Long getCuitContribuyente() {
		return cuitContribuyente;
	}

	public void setCuitContribuyente(Long cuitContribuyente) {
		this.cuitContribuyente = cuitContribuyente;
	}

	public BigDecimal getAlicuotaPercepcion() {
		return alicuotaPercepcion;
	}

	public void setAlicuotaPercepcion(BigDecimal alicuotaPercepcion) {
		this.alicuotaPercepcion = alicuotaPercepcion;
	}

	public BigDecimal getAlicuotaRetencion() {
		return alicuotaRetencion;
	}

	public void setAlicuotaRetencion(BigDecimal alicuotaRetencion) {
		this.alicuotaRetencion = alicuotaRetencion;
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
	

	/**
	 * To String
	 */
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Contribuyente [");

		// Each field that is null is left out with its label. For example, with only
		// alicuotaPercepcion 3.5 and grupoRetencion 2 set, the result is "Contribuyente
		// [alicuotaPercepcion=3.5, grupoRetencion=2]".
		if (cuitContribuyente != null) {
			builder.append("cuitContribuyente=").append(cuitContribuyente).append(", ");
		}

		if (alicuotaPercepcion != null) {
			builder.append("alicuotaPercepcion=").append(alicuotaPercepcion).append(", ");
		}
		
		if (alicuotaRetencion != null) {
			builder.append("alicuotaRetencion=").append(alicuotaRetencion).append(", ");
		}
		
		if (grupoPercepcion != null) {
			builder.append("grupoPercepcion=").append(grupoPercepcion).append(", ");
		}
		
		if (grupoRetencion != null) {
			// This field is written last, so it has no trailing ", " separator, unlike the four
			// before it.
			builder.append("grupoRetencion=").append(grupoRetencion);
		}
		
		// The closing bracket is added even when every field is null, which gives "Contribuyente
		// []".
		builder.append("]");
		
		return builder.toString(); 		
	}
}
