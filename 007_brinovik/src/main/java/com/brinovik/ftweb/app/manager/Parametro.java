/*
 * Node-scoped parameter that holds a string value, an optional desde/hasta Calendar range and a
 * TipoParametro. It keeps its own id field behind the overridden accessors. valorParaAuditar
 * builds an audit text from the type name and the value and passes it to
 * formatearValorParaAuditar. toString renders the type key, the value and the node.
 */
package com.brinovik.ftweb.app.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;

public class Parametro extends BasicNodo {
	
	private static final long serialVersionUID = 3204020191034532914L;

	private Long id;

	private String valor;

	private Calendar desde;

	private Calendar hasta;
	
	private TipoParametro tipoParametro;
	
	public Parametro() {
		super();
	}

	public Parametro(Nodo nodo, String valor, TipoParametro tipoParametro) {
		super();
		this.setNodo(nodo);
		this.valor = valor;
		this.tipoParametro = tipoParametro;
	}

	@Override
	public Long getId() {
		return id;
	}
	
	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Calendar getDesde() {
		return desde;
	}

	public void setDesde(Calendar desde) {
		this.desde = desde;
	}

	public Calendar getHasta() {
		return hasta;
	}

	public void setHasta(Calendar hasta) {
		this.hasta = hasta;
	}

	public TipoParametro getTipoParametro() {
		return tipoParametro;
	}

	public void setTipoParametro(TipoParametro tipoParametro) {
		this.tipoParametro = tipoParametro;
	}

	/**
	 * Returns an empty string when no type is set.
	 */
	public String getValoresPosiblesReadOnly() {
		return tipoParametro != null ? tipoParametro.getValoresPosibles() : "";
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Hibernate.isInitialized is checked first, so an unloaded type proxy is skipped rather
		// than read; for example, type X with valor 5 gives tipoParametro=X, valor=5.
		if (Hibernate.isInitialized(this.getTipoParametro()) &&
				this.getTipoParametro() != null && this.getTipoParametro().getNombre() != null) {
			toString += "tipoParametro=" + this.getTipoParametro().getNombre();
		}
		if (this.valor != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "valor=" + this.valor;
		}
		
		return formatearValorParaAuditar(toString);
	}

	@Override
	public String toString() {
		return new StringBuilder("Parametro [")
				.append(this.tipoParametro != null ? this.tipoParametro.getClave() : null).append("=")
				.append(this.valor).append(" (")
				.append(this.getNodo())
				.append(")]").toString();
	}
	
	/**
	 * Any non-null value other than FALSE, in any letter case, counts as true, so an empty string
	 * or "0" is true, while null is false.
	 */
	public boolean isTrue() {
		return this.getValor() != null && !StringUtils.equalsIgnoreCase(getValor(), "FALSE");
	}
	
}
