/*
 * Links a producto to a grupo at a node kept by BasicNodo, with an optional explicit grupo type
 * and an update timestamp. The grupo type falls back lazily to the grupo's own type. Equality
 * combines the superclass check with grupo, node and producto, while the hash uses producto alone.
 * The creation and modification node accessors are deprecated aliases of the single BasicNodo
 * node.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;

import java.util.Calendar;

public class GrupoProductoBase extends BasicNodo {

    private static final long serialVersionUID = -5408967768097130437L;

    private GrupoBase grupo;

    private ProductoBase producto;

    private TipoGrupo tipoGrupoUnico;

    private Calendar fechaActualizacion;

    /**
     * Arguments come in the order producto, grupo, nodo. tipoGrupoUnico and fechaActualizacion
     * stay null until they are set separately.
     */
    public GrupoProductoBase(ProductoBase producto, GrupoBase grupo, Nodo nodo) {
	super();
	this.grupo = grupo;
	this.producto = producto;
	this.setNodo(nodo);
    }

    public GrupoProductoBase() {
	super();
    }

    public GrupoBase getGrupo() {
	return grupo;
    }

    public void setGrupo(GrupoBase grupo) {
	this.grupo = grupo;
    }

    public ProductoBase getProducto() {
	return producto;
    }

    public void setProducto(ProductoBase producto) {
	this.producto = producto;
    }

    /**
     * Copies the grupo's type the first time it is read while unset. After that the stored value
     * is returned even if setGrupo later points at a grupo of another type, until
     * setTipoGrupoUnico replaces it. With no grupo and no explicit type it returns null.
     */
    public TipoGrupo getTipoGrupoUnico() {
	// si no se asigno, se toma el tipo del grupo
	if (tipoGrupoUnico == null && getGrupo() != null)
	    tipoGrupoUnico = getGrupo().getTipoGrupo();

	return tipoGrupoUnico;
    }

    public void setTipoGrupoUnico(TipoGrupo tipoGrupoUnico) {
	this.tipoGrupoUnico = tipoGrupoUnico;
    }

    public Calendar getFechaActualizacion() {
	return fechaActualizacion;
    }

    /**
     * Protected, so only subclasses and classes in this package can change the timestamp.
     */
    protected void setFechaActualizacion(Calendar fechaActualizacion) {
	this.fechaActualizacion = fechaActualizacion;
    }

    /**
     * Only producto feeds the hash. This agrees with equals, since equal objects share producto,
     * and a null producto hashes to 0.
     */
    @Override
    public int hashCode() {
	return this.getProducto() == null ? 0 : this.getProducto().hashCode();
    };

    @Override
    public String toString() {
	return "GrProd [g=" + this.getGrupo() + ", p=" + this.producto + "]";
    };

    /**
     * Uses instanceof rather than an exact class check, so a subclass instance can compare equal.
     * That happens when the superclass check and the null-safe grupo, node and producto
     * comparisons all pass.
     */
    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (!super.equals(obj))
	    return false;
	if (!(obj instanceof GrupoProductoBase))
	    return false;
	GrupoProductoBase other = (GrupoProductoBase) obj;
	if (this.getGrupo() == null) {
	    if (other.getGrupo() != null)
		return false;
	} else if (!this.getGrupo().equals(other.getGrupo()))
	    return false;
	if (this.getNodo() == null) {
	    if (other.getNodo() != null)
		return false;
	} else if (!this.getNodo().equals(other.getNodo()))
	    return false;
	if (this.getProducto() == null) {
	    if (other.getProducto() != null)
		return false;
	} else if (!this.getProducto().equals(other.getProducto()))
	    return false;

	return true;
    }

    @Override
    public void setNodo(Nodo nodo) {
	super.setNodo(nodo);
    }

    /** @deprecated Usar BasicNodo.getNodo()  */
    @Deprecated
    public Nodo getNodoCreacion() {
	return super.getNodo();
    }
    
    /** @deprecated Usar BasicNodo.getNodo()  */
    @Deprecated
    public Nodo getNodoModificacion() {
    	return super.getNodo();
    }
    
    /** @deprecated Usar BasicNodo.setNodo()  */
    @Deprecated
    public void setNodoCreacion(Nodo nodocreacion) {
	// The creation and modification setters both write the same BasicNodo node, so calling one
	// overwrites what the other set.
	super.setNodo(nodocreacion);
    }
    
    /** @deprecated Usar BasicNodo.setNodo()  */
    @Deprecated
    public void setNodoModificacion(Nodo nodomodificacion) {
    	super.setNodo(nodomodificacion);
    }
    

	/**
	 * Lists grupo, then producto, by name, with a comma only when both are present, e.g. "grupo=G,
	 * producto=P". With neither set, it passes an empty string to formatearValorParaAuditar.
	 */
	@Override
	public String valorParaAuditar() {

		String aux = new String();

		if (grupo != null) {
			aux += "grupo=" + grupo.getNombre();
		}
				
		if (producto != null) {
			aux += (aux.equals("") ? "" : ", ");
			aux += "producto=" + producto.getNombre();
		}

		return formatearValorParaAuditar(aux);
	}
}
