/*
 * Describes one concept line tied to a value subtype and a concept: display flags, order, sign,
 * name, description and calculation script. The Boolean flags (visible, editable, principal,
 * favorito, visiblePos) are read through getters that store FALSE on first access when unset.
 * Paired String accessors turn those flags into "SI"/"NO" and back, with any other text or null
 * counting as false. Instances sort by orden, and initialize makes Hibernate load the subtype
 * proxy when it is not yet initialized.
 */
package com.brinovik.ftweb.valores.conceptos.modelo;

import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class SubTipoValorCpto extends Basic implements Nullable {

	private static final long serialVersionUID = 3130230675114683621L;

	public static final String NOMBRE_SVC_DESC_ITEMS_GENERAL_POS = "DESC. ITEMS GENERAL POS";
	
	private Boolean visible;
	private Long orden;
	private Boolean editable;
	private Boolean principal;
	private Boolean favorito;
	private Long signo;
	private String nombre;
	private String scriptCalculo;
	private SubTipoValorBase subTipoValor;
	private ConceptoBase concepto;
	private Integer codigo;
	private Boolean visiblePos;
	
	private String descripcion;
	
	public SubTipoValorCpto() {
	}
	
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public SubTipoValorBase getSubTipoValor() {
		return subTipoValor;
	}

	public void setSubTipoValor(SubTipoValorBase subTipoValor) {
		this.subTipoValor = subTipoValor;
	}

	public ConceptoBase getConcepto() {
		return concepto;
	}

	public void setConcepto(ConceptoBase concepto) {
		this.concepto = concepto;
	}

	/**
	 * Storing FALSE here also makes later direct reads of the field non-null; the other flag
	 * getters follow the same pattern.
	 */
	public Boolean getVisible() {
		if (visible == null) {
			visible = Boolean.FALSE;
		}
		return visible;
	}

	public void setVisible(Boolean _visible) {
		this.visible = _visible;
	}

	public Long getOrden() {
		return orden;
	}

	public void setOrden(Long _orden) {
		this.orden = _orden;
	}

	public Boolean getEditable() {
		if (editable == null) {
			editable = Boolean.FALSE;
		}
		return editable;
	}

	public void setEditable(Boolean _editable) {
		this.editable = _editable;
	}

	public Long getSigno() {
		return signo;
	}

	public void setSigno(Long signo) {
		this.signo = signo;
	}
	
	/**
	 * Indica que este concepto es el total definitivo y es el principal
	 */
	
	public Boolean getPrincipal() {
		if (principal == null) {
			principal = Boolean.FALSE;
		}
		return principal;
	}

	public void setPrincipal(Boolean principal) {
		this.principal = principal;
	}

	/**
	 * These String conversions rely on getPrincipal never returning null; only the exact text "SI"
	 * sets true, so "si" or " SI" become false.
	 */
	public String getConceptoPrincipal() {
		return getPrincipal() ? "SI" : "NO";
	}
	
	public void setConceptoPrincipal(String _principal) {
		this.setPrincipal(_principal != null && _principal.equals("SI"));
	}
	
	public String getConceptoVisible() {
		return getVisible() ? "SI" : "NO";
	}
	
	public String getConceptoVisiblePos() {
		return getVisiblePos() ? "SI" : "NO";
	}
	
	public void setConceptoVisible(String _visible) {
		this.setVisible(_visible != null && _visible.equals("SI"));
	}
	
	public String getConceptoEditable() {
		return getEditable() ? "SI" : "NO";
	}
	
	public void setConceptoEditable(String _editable) {
		if (_editable != null && _editable.equals("SI")){
			this.setEditable(Boolean.TRUE);
		} else {
			this.setEditable(Boolean.FALSE);
		}
	}
	@Override
	public int compareTo(Object o) {
		// Sorts ascending by orden. This instance needs a non-null orden, and o must be a
		// SubTipoValorCpto or the cast throws ClassCastException.
		return this.getOrden().compareTo(((SubTipoValorCpto)o).getOrden());
	}
	
	/**
	 * Gives the numeric sign as text, for example 1 gives "1" and -1 gives "-1", or "=" when no
	 * sign is set.
	 */
	public String getSignoStr() {
		if (getSigno() != null){
			return this.getSigno().toString();
		} else {
			return "=";
		}	
	}
	
	public void setSignoStr(String signo) {
		// Parses numeric text such as "-1"; any non-numeric text makes new Long throw
		// NumberFormatException.
		this.setSigno(new Long(signo));	
	}
	
	public String getSignoToString() {
		if (signo != null) {
			// Only the value 1 gives "+"; every other non-null value, 0 included, gives "-".
			return signo.equals(new Long(1))? "+" : "-";
		} else 
			return null;
	}

	public void setSignoToString(String signo) {
		// Expects numeric text such as "1" or "-1"; null clears the sign.
		if (signo != null) {
			this.signo = new Long(signo);
		} else
			this.signo = null;
	}
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescripcion() {
		// Falls back to nombre when descripcion is null, empty or whitespace only, so "  " returns
		// nombre.
		if (descripcion != null && StringUtils.isNotBlank(descripcion)) {
			return descripcion;
		}
		return getNombre();
	}

	public String getScriptCalculo() {
		return scriptCalculo;
	}

	public void setScriptCalculo(String scriptCalculo) {
		this.scriptCalculo = scriptCalculo;
	}
	
	@Override
	public void initialize() throws HibernateException {
		// Loads the subtype proxy only if it is not loaded yet, so later access to it does not
		// depend on an open session.
		if (!Hibernate.isInitialized(getSubTipoValor())) {
			Hibernate.initialize(getSubTipoValor());
		}
	}
	
	@Override
	public String toString() {
		// Produces nombre[subtipo-concepto], with "null" printed for any missing part through
		// String.valueOf and StringBuilder.append.
		return new StringBuilder(String.valueOf(getNombre())).append("[").append(getSubTipoValor()).append("-").append(getConcepto()).append("]").toString();
	}
	
	public Boolean getFavorito() {
		if (favorito == null) {
			favorito = Boolean.FALSE;
		}
		return favorito;
	}

	public void setFavorito(Boolean favorito) {
		this.favorito = favorito;
	}
	
	public String getConceptoFavorito() {
		return getFavorito() ? "SI" : "NO";
	}
	
	public void setConceptoFavorito(String _favorito) {
		this.setFavorito(_favorito != null && _favorito.equals("SI"));
	}

	public Long getCodigoLong() {
		if (getCodigo() != null) {
			return getCodigo().longValue();
		}
		return null;
	}

	public void setCodigoLong(Long codigoLong) {
		// A null argument leaves codigo unchanged rather than clearing it. Values outside int
		// range wrap through intValue, so 2147483648 becomes -2147483648.
		if (codigoLong != null) {
			setCodigo(codigoLong.intValue());
		}
	}

	public Boolean getVisiblePos() {
		if (visiblePos == null) {
			visiblePos = Boolean.FALSE;
		}
		return visiblePos;
	}

	public void setVisiblePos(Boolean visiblePos) {
		this.visiblePos = visiblePos;
	}

	@Override
	public String valorParaAuditar() {
		// The audit text is the toString form passed through the inherited formatter.
		return formatearValorParaAuditar(toString());
	}
	
}
