/*
 * Holds the settings of one rule: a priority, a comparison code with a threshold valorVmd, months
 * without sales, a TipoReposicion, stock and day bounds, lot and minimum-order amounts, a state, a
 * Deposito and a set of ReglaCrpGrupo links. Plain accessors carry the data. Two string adaptors
 * expose the short comparison code, one as a symbol and one as a text id. valorParaAuditar
 * assembles a comma-separated summary of some of the non-null fields and hands it to the inherited
 * formatter.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.TipoReposicion;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class ReglaCrp extends Basic {

	private static final long					serialVersionUID		= 3658975660822235477L;

	private Short								prioridad;
	/**
	 * Comparison code: 1 to 5 stand for >, >=, =, <= and <, and getComparadorVmdStr renders any
	 * other value as an empty symbol.
	 */
	private Short								comparadorVmd;
	private BigDecimal							valorVmd;
	private Short								mesesSinVentas;
	private Boolean								incluyeOtros;
	private TipoReposicion						tipoReposicion;
	private BigDecimal							stockMinimo;
	private BigDecimal							stockMaximo;
	private Integer								diasMin;
	private Integer								diasMax;
	private String								lote;
	private BigDecimal							unidadesLote;
	private BigDecimal							pedidoMinimo;
	private String								ejecucion;
	private Estado								estado;
	private String								observacion;
	/**
	 * Starts as an empty HashSet, so callers can add links without a null check.
	 * ReglaCrpGrupo.equals compares only grupo, so adding a second link to the same group leaves
	 * the set unchanged, while links with a null grupo never count as duplicates.
	 */
	private Set<ReglaCrpGrupo>					reglaCrpGrupos			= new HashSet<ReglaCrpGrupo>();
	private Deposito							deposito;

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public Short getComparadorVmd() {
		return comparadorVmd;
	}

	public void setComparadorVmd(Short comparadorVmd) {
		this.comparadorVmd = comparadorVmd;
	}

	public String getComparadorVmdStr() {
		String comparadorVmdStr = "";

		// The switch unboxes the Short, so callers check comparadorVmd for null first, as
		// valorParaAuditar does. Example: code 4 yields "<=".
		switch (this.comparadorVmd) {
			case 1:
				comparadorVmdStr = ">";
				break;
			case 2:
				comparadorVmdStr = ">=";
				break;
			case 3:
				comparadorVmdStr = "=";
				break;
			case 4:
				comparadorVmdStr = "<=";
				break;
			case 5:
				comparadorVmdStr = "<";
				break;
			default:
				comparadorVmdStr = "";
		}

		return comparadorVmdStr;
	}

	public String getIdComparadorVmd() {
		// Returning null instead of the text "null" keeps an unset comparator empty when it is
		// shown as an id.
		if (this.getComparadorVmd() == null) {
			return null;
		}

		return this.getComparadorVmd().toString();
	}

	public void setIdComparadorVmd(String comparadorVmd) {
		// Inverse of getIdComparadorVmd: "2" becomes Short 2, which getComparadorVmdStr shows as
		// ">=". The Short(String) constructor throws NumberFormatException for text that is not a
		// short number, including null.
		this.setComparadorVmd(new Short(comparadorVmd));
	}

	public BigDecimal getValorVmd() {
		return valorVmd;
	}

	public void setValorVmd(BigDecimal valorVmd) {
		this.valorVmd = valorVmd;
	}

	public Short getMesesSinVentas() {
		return mesesSinVentas;
	}

	public void setMesesSinVentas(Short mesesSinVentas) {
		this.mesesSinVentas = mesesSinVentas;
	}

	public Boolean getIncluyeOtros() {
		return incluyeOtros;
	}

	public void setIncluyeOtros(Boolean incluyeOtros) {
		this.incluyeOtros = incluyeOtros;
	}

	public String getEstaIncluyendoOtros() {
		// Unboxes incluyeOtros, so it needs a non-null value; valorParaAuditar calls it only after
		// checking that.
		return this.getIncluyeOtros() ? "SI" : "NO";
	}

	public TipoReposicion getTipoReposicion() {
		return tipoReposicion;
	}

	public void setTipoReposicion(TipoReposicion tipoReposicion) {
		this.tipoReposicion = tipoReposicion;
	}

	public BigDecimal getStockMinimo() {
		return stockMinimo;
	}

	public void setStockMinimo(BigDecimal stockMinimo) {
		this.stockMinimo = stockMinimo;
	}

	public BigDecimal getStockMaximo() {
		return stockMaximo;
	}

	public void setStockMaximo(BigDecimal stockMaximo) {
		this.stockMaximo = stockMaximo;
	}

	public Integer getDiasMin() {
		return diasMin;
	}

	public void setDiasMin(Integer diasMin) {
		this.diasMin = diasMin;
	}

	public Integer getDiasMax() {
		return diasMax;
	}

	public void setDiasMax(Integer diasMax) {
		this.diasMax = diasMax;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public BigDecimal getUnidadesLote() {
		return unidadesLote;
	}

	public void setUnidadesLote(BigDecimal unidadesLote) {
		this.unidadesLote = unidadesLote;
	}

	public BigDecimal getPedidoMinimo() {
		return pedidoMinimo;
	}

	public void setPedidoMinimo(BigDecimal pedidoMinimo) {
		this.pedidoMinimo = pedidoMinimo;
	}

	public String getEjecucion() {
		return ejecucion;
	}

	public void setEjecucion(String ejecucion) {
		this.ejecucion = ejecucion;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public Set<ReglaCrpGrupo> getReglaCrpGrupos() {
		return reglaCrpGrupos;
	}

	public void setReglaCrpGrupos(Set<ReglaCrpGrupo> reglaCrpGrupos) {
		this.reglaCrpGrupos = reglaCrpGrupos;
	}

	public Deposito getDeposito() {
		return deposito;
	}

	public void setDeposito(Deposito deposito) {
		this.deposito = deposito;
	}

	@Override
	public String valorParaAuditar() {

		// The audit text covers only nodo, prioridad, comparadorVmd, valorVmd, mesesSinVentas,
		// incluyeOtros, ejecucion, estado and observacion; the stock, day, lot, type, deposit and
		// group fields are left out.
		String toString = new String();

		if (this.getNodo() != null && this.getNodo().getNombre() != null) {
			toString += "nodo=" + this.getNodo().getNombre();
		}

		if (this.prioridad != null) {
			// Each block adds a comma only when text already exists, so the result starts with the
			// first present field. With no named node, prioridad 1 and comparadorVmd 2, it reads
			// "prioridad=1, comparadorVmd=>=".
			toString += (toString.equals("") ? "" : ", ");
			toString += "prioridad=" + this.prioridad;
		}

		if (this.comparadorVmd != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "comparadorVmd=" + this.getComparadorVmdStr();
		}

		if (this.valorVmd != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "valorVmd=" + this.valorVmd;
		}

		if (this.mesesSinVentas != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "mesesSinVentas=" + this.mesesSinVentas;
		}

		if (this.incluyeOtros != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "incluyeOtros=" + this.getEstaIncluyendoOtros();
		}

		if (this.ejecucion != null) {
			toString += (toString.equals("") ? "" : ", ");
			// Free-text fields are wrapped in brackets so that commas inside them stay distinct
			// from the separators.
			toString += "ejecucion=[" + this.ejecucion + "]";
		}

		if (this.estado != null && this.estado.getNombre() != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "estado=" + this.estado.getNombre();
		}

		if (this.observacion != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "observacion=[" + this.observacion + "]";
		}

		return this.formatearValorParaAuditar(toString);
	}

}
