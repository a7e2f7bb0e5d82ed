/*
 * Pairs a product id, turned into a String by Util.longToString, with its provider wrapped as an
 * EntidadJS.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.util.Util;

public class ProveedorPorProductoJS {
	private String idProducto;
	private EntidadJS proveedor;
	
	public ProveedorPorProductoJS(Long idProducto, EntidadThin proveedor)
	{
		this.idProducto = Util.longToString(idProducto);
		// A null provider leaves the proveedor field null instead of wrapping it.
		if(proveedor != null)
			this.proveedor = new EntidadJS(proveedor);
	}

	public String getIdProducto() {
		return idProducto;
	}

	protected void setIdProducto(String idProducto) {
		this.idProducto = idProducto;
	}

	public EntidadJS getProveedor() {
		return proveedor;
	}

	protected void setProveedor(EntidadJS proveedor) {
		this.proveedor = proveedor;
	}
	
	
}
