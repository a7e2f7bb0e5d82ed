/*
 * Ties one Grupo to one Producto on top of GrupoProductoBase, narrowing both inherited getters to
 * this package's types and printing the pair as "grupo - producto".
 */
package com.brinovik.ftpos.gestion.producto.modelo;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.gestion.producto.modelo.GrupoProductoBase;

public class GrupoProducto extends GrupoProductoBase {

	private static final long serialVersionUID = -6307501687124908429L;
	
	public GrupoProducto(){}

	public GrupoProducto(Grupo grupo, Producto producto) {
		super();
		setGrupo(grupo);
		setProducto(producto);
	}

	@Override
	public Grupo getGrupo(){
		// The cast throws ClassCastException if the stored group is not this package's Grupo.
		return (Grupo) super.getGrupo();
	}
	
	@Override
	public Producto getProducto() {
		return (Producto) super.getProducto();
	}

	@Override
	public String toString() {
		
		String toS = new String();
		
		if(getGrupo() != null) {
			toS += getGrupo().toString();
		}
		
		// The separator is always appended, so a pair with both sides null prints as " - ".
		toS += " - ";
		
		if(getProducto() != null) {
			toS += getProducto().toString();
		}
		
		return toS;
	}

}
