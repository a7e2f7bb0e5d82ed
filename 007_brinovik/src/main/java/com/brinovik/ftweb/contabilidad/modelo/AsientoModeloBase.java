/*
 * Template for accounting entries: a name, a set of movement models, the operation-entity types it
 * applies to, and a porComprobante flag. The add and remove methods keep the back reference of
 * each MovimientoModelo in step with set membership. initialize loads the lazy collections and
 * their nested values so they can be used after the session closes.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class AsientoModeloBase extends Basic implements  Serializable {

	private static final long serialVersionUID = 3572188577594624213L;

	private String nombre;
	private Set<MovimientoModelo> movimientosModelo = new HashSet<MovimientoModelo>();
	private Set<TipoOperEntidad> tiposOperEntidad = new HashSet<TipoOperEntidad>();
	private Boolean porComprobante;
	private boolean advertido = false;
	
	
	public boolean isAdvertido() {
		return advertido;
	}
	public void setAdvertido(boolean advertido) {
		this.advertido = advertido;
	}
	public Boolean getPorComprobante() {
		return porComprobante;
	}
	public void setPorComprobante(Boolean porComprobante) {
		this.porComprobante = porComprobante;
	}
	public Set<MovimientoModelo> getMovimientosModelo() {
		return movimientosModelo;
	}
	/**
	 * Null counts as false, so only Boolean.TRUE gives "Si".
	 */
	public String getEsPorComprobante(){
		if (porComprobante == null || porComprobante == false){
			return "No";
		}
		else
			return"Si";
	}
	/**
	 * The back reference is set only for a new member, so adding a duplicate changes nothing.
	 */
	public void addMovimientoModelo(MovimientoModelo movimientoModelo){
		if (!movimientosModelo.contains(movimientoModelo)){
			movimientoModelo.setAsientoModelo(this);
			movimientosModelo.add(movimientoModelo);
		}
	}
	/**
	 * The back reference is cleared only if the element was actually in the set.
	 */
	public void removeMovimientoModelo(MovimientoModelo movimientoModelo){
		boolean removed = movimientosModelo.remove(movimientoModelo);
		if (removed) movimientoModelo.setAsientoModelo(null);
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public Set<TipoOperEntidad> getTiposOperEntidad() {
		return tiposOperEntidad;
	}
	
	public void setTiposOperEntidad(Set<TipoOperEntidad> tiposOperEntidad) {
		this.tiposOperEntidad = tiposOperEntidad;
	}

	public void setMovimientosModelo(Set<MovimientoModelo> movimientosModelo) {
		this.movimientosModelo = movimientosModelo;
	}
	
	/**
	 * Both sets are loaded before they are iterated, so the loops below walk loaded collections.
	 * Each TipoOperEntidad then has its tiposOperaValor loaded through its tipoOperacion, which
	 * must not be null.
	 */
	public void initialize() throws HibernateException {
		super.initialize();
		this.getNodo().initialize();
		if (!Hibernate.isInitialized(getMovimientosModelo())) {
			Hibernate.initialize(getMovimientosModelo());
		}
		if (!Hibernate.isInitialized(getTiposOperEntidad())) {
			Hibernate.initialize(getTiposOperEntidad());
		}
		Iterator<?> iter = this.getTiposOperEntidad().iterator();
		while (iter.hasNext())
			Hibernate.initialize(((TipoOperEntidad)iter.next()).getTipoOperacion().getTiposOperaValor());

		iter = this.getMovimientosModelo().iterator();
		while (iter.hasNext())
			Hibernate.initialize(iter.next());
	}

	
	/**
	 * Returns null when no name is set.
	 */
	public String toString(){
		return nombre;
	}
	
	public String valorParaAuditar() {
		String toString = new String();
		if(nombre != null)
			toString += "nombre="+nombre;
		return formatearValorParaAuditar(toString);
	}
}
