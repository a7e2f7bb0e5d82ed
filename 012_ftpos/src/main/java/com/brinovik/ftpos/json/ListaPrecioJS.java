/*
 * Copies a price list model into a JSON view: its name, its validity date, and its state and
 * supplier wrapped in EstadoJS and EntidadJS.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;

import java.util.Calendar;

public class ListaPrecioJS extends BasicJS {

	private String nombre;
	private EstadoJS estado;
	private EntidadJS proveedor;
	private Calendar fechaVigencia;
	
	protected ListaPrecioJS() {
		super();	
	}

	public ListaPrecioJS(ListaPrecio listaPrecio) {
		super(listaPrecio);
		// A null listaPrecio leaves only what the base constructor sets. estado and proveedor are
		// wrapped without a null check, so the wrappers receive whatever the getters return.
		if (listaPrecio == null)
			return;
		
		nombre = listaPrecio.getNombre();
		estado = new EstadoJS(listaPrecio.getEstado());
		proveedor = new EntidadJS(listaPrecio.getProveedor());
		fechaVigencia = listaPrecio.getFechaVigencia();
	}

	public String getNombre() {
		return nombre;
	}

	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public EstadoJS getEstado() {
		return estado;
	}

	protected void setEstado(EstadoJS estado) {
		this.estado = estado;
	}

	public EntidadJS getProveedor() {
		return proveedor;
	}

	protected void setProveedor(EntidadJS proveedor) {
		this.proveedor = proveedor;
	}

	public Calendar getFechaVigencia() {
		return fechaVigencia;
	}

	protected void setFechaVigencia(Calendar fechaVigencia) {
		this.fechaVigencia = fechaVigencia;
	}
	
}
