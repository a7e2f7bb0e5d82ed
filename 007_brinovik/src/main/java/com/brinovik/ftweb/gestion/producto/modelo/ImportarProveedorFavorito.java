/*
 * Carries the parameters of an import run: the proveedor, the node, a generated file name and two
 * flags. The update flag defaults to true and the delete-favourite flag defaults to false. Its
 * IIdentifiable methods all return null, so instances carry no id, class name or description.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.ia.wf.services.IIdentifiable;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;

public class ImportarProveedorFavorito implements IIdentifiable {

	private static final long serialVersionUID = -7148463817919274034L;
	private Proveedor proveedor;
	private Nodo nodo;	
	private String fileName;
	
	private Boolean actualizacion= true;
	private Boolean eliminarProvFavorito=false;
		
	/**
	 * Names the file "IPF" followed by the current epoch milliseconds, so a time of 123 gives
	 * "IPF123". Two instances made in the same millisecond get the same name unless setFileName
	 * changes one of them.
	 */
	public ImportarProveedorFavorito() {
		this.fileName = "IPF".concat(String.valueOf(System.currentTimeMillis()));
	}
	
	public Proveedor getProveedor() {
		return proveedor;
	}
	public void setProveedor(Proveedor proveedor) {
		this.proveedor = proveedor;
	}
	public Nodo getNodo() {
		return nodo;
	}
	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
	}	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}	
	@Override
	public Long getId() {
		return null;
	}
	@Override
	public String getClassName() {
		return null;
	}
	@Override
	public String getDescription() {
		return null;
	}

	public Boolean getActualizacion() {
		return actualizacion;
	}
	public void setActualizacion(Boolean actualizacion) {
		this.actualizacion = actualizacion;
	}

	public Boolean getEliminarProvFavorito() {
		return eliminarProvFavorito;
	}
	
	public void setEliminarProvFavorito(Boolean eliminarProvFavorito) {
		this.eliminarProvFavorito = eliminarProvFavorito;
	}	
}
