/*
 * Pairs a product with a node through their ids as strings, with per-node details held in
 * DetallesPorNodoJS. When either the product or the node is null, every field stays null.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicionDeposito;

import java.util.List;

public class ProductoPorNodoJS {
	private String idNodo;
	private String idProducto;
	private DetallesPorNodoJS detalles;
	public ProductoPorNodoJS(Producto producto, Nodo nodo) {
		// Delegates to the five-argument constructor, passing null for the deposit lists and the
		// visible deposit codes.
		this(producto, nodo, null, null, null);
	}
	
	public ProductoPorNodoJS(Producto producto, Nodo nodo,
			List<Deposito> depositosADevolver,
			List<NodoPorProductoReposicionDeposito> nodoReposicionPorDepositos, List<Short> codigosDepositosVisibles) {
		if (producto != null && nodo!=null) {
			this.idNodo = nodo.getId().toString();
			this.idProducto = producto.getId().toString();
			this.detalles = new DetallesPorNodoJS(producto, depositosADevolver, nodoReposicionPorDepositos, codigosDepositosVisibles);
		}
	}

	/**
	 * Builds details from only the visible deposit codes, then copies the name, the troquel code
	 * and the alfabeta code from the product onto them.
	 */
	public ProductoPorNodoJS(Producto producto, Nodo nodo, List<Short> codigosDepositosVisibles) {
		if (producto != null && nodo!=null) {
			this.idNodo = nodo.getId().toString();
			this.idProducto = producto.getId().toString();
			this.detalles = new DetallesPorNodoJS(producto, codigosDepositosVisibles);

			// A null alfabeta code becomes an empty string here, not the text "null".
			final String codigoAlfabeta = producto.getCodigoAlfabeta()!=null?producto.getCodigoAlfabeta().toString():"";
			this.detalles.setCodigoAlfabeta(codigoAlfabeta);
			this.detalles.setCodigoTroquel(producto.getCodigoTroquel());
			this.detalles.setNombre(producto.getNombre());
		}
	}

	public String getIdNodo() {
		return idNodo;
	}

	protected void setIdNodo(String idNodo) {
		this.idNodo = idNodo;
	}

	public String getIdProducto() {
		return idProducto;
	}

	protected void setIdProducto(String idProducto) {
		this.idProducto = idProducto;
	}

	public DetallesPorNodoJS getDetalles() {
		return detalles;
	}

	protected void setDetalles(DetallesPorNodoJS detalles) {
		this.detalles = detalles;
	}

}
