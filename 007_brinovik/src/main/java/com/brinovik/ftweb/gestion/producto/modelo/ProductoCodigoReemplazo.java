/*
 * Maps a source code of one code type to a destination code of another code type, within one price
 * list. The class holds only these five references and their accessors, with no logic of its own.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;

public class ProductoCodigoReemplazo extends Basic {	

	private static final long serialVersionUID = 3861068338201500272L;
	/**
	 * The price list within which this origin-to-destination mapping applies.
	 */
	private ListaPrecio listaPrecio;
	private TipoCodigo tipoCodigoOrigen;
	private String codigoOrigen;
	private TipoCodigo tipoCodigoDestino;	
	private String codigoDestino;
	
	public ListaPrecio getListaPrecio() {
		return listaPrecio;
	}
	public void setListaPrecio(ListaPrecio listaPrecio) {
		this.listaPrecio = listaPrecio;
	}
	public TipoCodigo getTipoCodigoOrigen() {
		return tipoCodigoOrigen;
	}
	public void setTipoCodigoOrigen(TipoCodigo tipoCodigoOrigen) {
		this.tipoCodigoOrigen = tipoCodigoOrigen;
	}
	public String getCodigoOrigen() {
		return codigoOrigen;
	}
	public void setCodigoOrigen(String codigoOrigen) {
		this.codigoOrigen = codigoOrigen;
	}
	public TipoCodigo getTipoCodigoDestino() {
		return tipoCodigoDestino;
	}
	public void setTipoCodigoDestino(TipoCodigo tipoCodigoDestino) {
		this.tipoCodigoDestino = tipoCodigoDestino;
	}
	public String getCodigoDestino() {
		return codigoDestino;
	}
	public void setCodigoDestino(String codigoDestino) {
		this.codigoDestino = codigoDestino;
	}
}
