/*
 * Links a grupo to a lista de precio with a priority, a sales-policy type, a margin, a rounding
 * type, a state, a grupo type, a note and a count of products it applies to. The sales-policy type
 * is also exposed as the string "1" or "2" through a paired getter and setter. valorParaAuditar
 * names the grupo and the lista for the audit text.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NodoGrupoLista extends Basic {

	private static final long serialVersionUID = -1560111404801611449L;

	private Short prioridad;

	private GrupoBase grupo;

	private ListaPrecio listaPrecio;

	private TipoPoliticaVenta tipoPoliticaVenta;

	private BigDecimal margen;

	private TipoRedondeo tipoRedondeo;

	private String observacion;

	private BigInteger cantidadProductosQueAplica;

	private Estado estado;

	private TipoGrupo tipoGrupo;

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public GrupoBase getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}

	public ListaPrecio getListaPrecio() {
		return listaPrecio;
	}

	public void setListaPrecio(ListaPrecio listaPrecio) {
		this.listaPrecio = listaPrecio;
	}

	public TipoPoliticaVenta getTipoPoliticaVenta() {
		return tipoPoliticaVenta;
	}

	public void setTipoPoliticaVenta(TipoPoliticaVenta tipoPoliticaVenta) {
		this.tipoPoliticaVenta = tipoPoliticaVenta;
	}

	/**
	 * Maps policy id 1 to "1" and policy id 2 to "2". A null policy or any other id gives the
	 * empty string.
	 */
	public String getTipoPoliticaVentaAsString() {
		String tipoPolitica = "";
		if (this.getTipoPoliticaVenta() != null && this.getTipoPoliticaVenta().getId().equals(1L)) {
			tipoPolitica = "1";
		} else if (this.getTipoPoliticaVenta() != null && this.getTipoPoliticaVenta().getId().equals(2L)) {
			tipoPolitica = "2";
		}
		return tipoPolitica;
	}
	
	/**
	 * Reverses getTipoPoliticaVentaAsString. "1" or "2" replaces the policy with a new
	 * TipoPoliticaVenta of that id, and any other text leaves the current policy untouched. A null
	 * argument throws NullPointerException at the first equals call.
	 */
	public void setTipoPoliticaVentaAsString(String tipo) {
		if (tipo.equals("1")) {
			TipoPoliticaVenta nuevoTipoPoliticaVenta;
			this.setTipoPoliticaVenta(nuevoTipoPoliticaVenta = new TipoPoliticaVenta(Long.valueOf(1L)));
		}
		if (tipo.equals("2")) {
			TipoPoliticaVenta nuevoTipoPoliticaVenta;
			this.setTipoPoliticaVenta(nuevoTipoPoliticaVenta = new TipoPoliticaVenta(Long.valueOf(2L)));
		}
	}

	public BigDecimal getMargen() {
		return margen;
	}

	public void setMargen(BigDecimal margen) {
		this.margen = margen;
	}

	public TipoRedondeo getTipoRedondeo() {
		return tipoRedondeo;
	}

	public void setTipoRedondeo(TipoRedondeo tipoRedondeo) {
		this.tipoRedondeo = tipoRedondeo;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public TipoGrupo getTipoGrupo() {
		return tipoGrupo;
	}

	public void setTipoGrupo(TipoGrupo tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}		
	
	/**
	 * A grupo or lista whose name is null is skipped rather than printed as "null". With grupo G
	 * and lista L the text is "grupo=G, listaPrecio=L".
	 */
	@Override
	public String valorParaAuditar() {

		String aux = new String();

		if (grupo != null && grupo.getNombre() != null) {
			aux += "grupo=" + grupo.getNombre();
		}

		if (listaPrecio != null && listaPrecio.getNombre() != null) {
			aux += (aux.equals("") ? "" : ", ");
			aux += "listaPrecio=" + listaPrecio.getNombre();
		}

		return formatearValorParaAuditar(aux);
	}

	/**
	 * The product count is only stored here; nothing in this class computes or updates it.
	 */
	public BigInteger getCantidadProductosQueAplica() {
		return cantidadProductosQueAplica;
	}

	public void setCantidadProductosQueAplica(BigInteger nuevaCantidad) {
		this.cantidadProductosQueAplica = nuevaCantidad;
	}
}
