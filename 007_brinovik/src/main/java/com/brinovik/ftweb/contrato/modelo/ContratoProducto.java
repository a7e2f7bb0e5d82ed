package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

/**
 * Coverage and discount that a contract gives to one product.
 */
public class ContratoProducto extends ContratoCoberturaDescuento {

	private static final long serialVersionUID = 8612957201349712004L;

	private ProductoBase producto;

	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	/**
	 * For example "ContratoProducto [p=Ibuprofeno 400, prioridad=1]"; the audit text is the part in
	 * brackets.
	 */
	@Override
	public String toString() {
		return "ContratoProducto [p=" + getProducto() + ", prioridad=" + getPrioridad() + "]";
	}
}
