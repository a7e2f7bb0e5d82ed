/*
 * Ties one code string of a given code type to a product at a node, with enabled and imported
 * flags and a last-update time. Equality uses the code, the product, the code type and whatever
 * the BasicNodo superclass compares. The hash uses only the superclass hash and the product, so
 * equal objects always share a hash. Two display helpers turn the Boolean flags into "Si"/"No".
 * valorParaAuditar builds an audit text from the code and the product name.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;

public class ProductoCodigo extends BasicNodo {
	
	private static final long serialVersionUID = -4742899794657107684L;
	private ProductoBase producto;
	private String codigo;
	private TipoCodigo tipoCodigo;
	private Boolean habilitado;
	/**
	 * Starts as false while habilitado starts as null, so a new instance reports "No" for both
	 * flags through the text helpers.
	 */
	private Boolean importado = false;
	private Nodo nodo;
	private Calendar fechaActualizacion;
	
	public ProductoCodigo() {}

	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public TipoCodigo getTipoCodigo() {
		return tipoCodigo;
	}

	public void setTipoCodigo(TipoCodigo tipoCodigo) {
		this.tipoCodigo = tipoCodigo;
	}
	
	public Boolean getHabilitado() {
		return habilitado;
	}

	/**
	 * A null flag is shown the same as false: null gives "No", and only Boolean.TRUE gives "Si".
	 */
	public String getHabilitadoToString() {
		String esHabilitado = "";
		if ( (habilitado != null) && habilitado ) {
			esHabilitado = "Si";
		} else {
			esHabilitado = "No";
		}
		return esHabilitado;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}
	
	public Boolean getImportado() {
		return importado;
	}
	
	public String getImportadoToString() {
		String esImportado = "";
		if ( (importado != null) && importado ) {
			esImportado = "Si";
		} else {
			esImportado = "No";
		}
		return esImportado;
	}

	public void setImportado(Boolean importado) {
		this.importado = importado;
	}
	
	/**
	 * The node is kept in this class's own field, and both accessors read and write that field.
	 */
	@Override
	public Nodo getNodo() {
		return nodo;
	}

	@Override
	public void setNodo(Nodo nodo) {
		this.nodo = nodo;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	/**
	 * Protected, so only subclasses and this package can change the update time; outside code can
	 * only read it.
	 */
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The code and code type are left out of the hash. Codes that share a product land in the
		// same bucket but can still be unequal.
		int result = super.hashCode();
		result = prime * result + ((producto == null) ? 0 : producto.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class check, so a subclass instance is never equal to a plain ProductoCodigo.
		if (getClass() != obj.getClass())
			return false;
		ProductoCodigo other = (ProductoCodigo) obj;
		if (codigo == null) {
			if (other.codigo != null)
				return false;
		} else if (!codigo.equals(other.codigo))
			return false;
		if (producto == null) {
			if (other.producto != null)
				return false;
		} else if (!producto.equals(other.producto))
			return false;
		if (tipoCodigo == null) {
			if (other.tipoCodigo != null)
				return false;
		} else if (!tipoCodigo.equals(other.tipoCodigo))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// A short form: only the code, product and code type are printed.
		return "PCod [c=" + codigo + ", p=" + producto + ", tipo=" + tipoCodigo + "]";
	}
	
	@Override
	public String valorParaAuditar() {
		String productoCodigo = new String();
		
		// For example, code "779" and a product named "X" give "codigo=779, producto=X". The
		// separator is added only when the code part was written.
		if (codigo != null) {
			productoCodigo = productoCodigo + "codigo=" + this.codigo;
		}
		if (producto != null) {
			productoCodigo = productoCodigo + (productoCodigo.equals("") ? "" : ", ");
			productoCodigo = productoCodigo + "producto=" + this.producto.getNombre();
		}
		return formatearValorParaAuditar(productoCodigo);
	}
}
