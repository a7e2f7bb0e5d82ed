/*
 * Holds a mutable set of boolean include flags and an optional collection of Short deposit ids,
 * which callers read back through the incluir getters and getDepositos. An instance starts from
 * crear() with every flag false and no deposits. The con setters change this same instance and
 * return it, so calls chain, and a later call overrides an earlier one for the same flag.
 */
package com.brinovik.ftweb.gestion.producto;

import java.util.Collection;
import java.util.HashSet;

public class ProductoResultado {

	/**
	 * Returns a new instance on each call, so separate callers never share flags.
	 */
	public static ProductoResultado crear() { return new ProductoResultado(); }

	private boolean precios, grupos, stock, imagen;
	/**
	 * Stays null until conDepositos or conDeposito sets it, so a caller must tell "no deposit
	 * filter" (null) apart from an empty collection.
	 */
	private Collection<Short> depositos;
	private boolean nxpMasCercano, nxpReposicionMasCercano;
	private boolean itemListaPrecio;
	private boolean ofertas;
	private boolean calculoDeUnidadesPendientes;
	private boolean calculoDeUnidadesActivas;

	public boolean incluirPrecios() { return precios; }
	public boolean incluirGrupos() { return grupos; }
	public boolean incluirStock() { return stock; }
	public Collection<Short> getDepositos() { return depositos; }
	public boolean incluirImagen() { return imagen; }
	public boolean incluirNxProductoMasCercano() { return nxpMasCercano; }
	public boolean incluirNxPReposicionMasCercano() { return nxpReposicionMasCercano; }
	public boolean incluirItemListaPrecio() { return itemListaPrecio; }
	public boolean incluirOfertas() { return ofertas; }
	public boolean incluirCalculoDeUnidadesPendientes() { return calculoDeUnidadesPendientes; }
	public boolean incluirCalculoDeUnidadesActivas() { return this.calculoDeUnidadesActivas; }

	public ProductoResultado conPrecios() { return conPrecios(true); }
	public ProductoResultado conPrecios(boolean incluir) { this.precios = incluir; return this; }
	public ProductoResultado conGrupos() { return conGrupos(true); }
	public ProductoResultado conGrupos(boolean incluir) { this.grupos = incluir; return this; }
	public ProductoResultado conStock() { return conStock(true); }
	public ProductoResultado conStock(boolean incluir) { this.stock = incluir; return this; }
	@SuppressWarnings("unused")
	public ProductoResultado conStock(Collection<Short> depositos) { return conStock(true, depositos); }
	@SuppressWarnings("unused")
	public ProductoResultado conStock(boolean incluir, Collection<Short> depositos) { conStock(incluir); conDepositos(depositos); return this; }
	@SuppressWarnings("unused")
	public ProductoResultado conDepositos(Collection<Short> depositos) { this.depositos = depositos; return this; }
	/**
	 * Creates a HashSet only on first use, so repeated ids collapse to one. If conDepositos set a
	 * collection earlier, the id is added to that caller's collection instead.
	 */
	public ProductoResultado conDeposito(Short deposito) { if (depositos == null) depositos = new HashSet<Short>(1); depositos.add(deposito); return this; }
	public ProductoResultado conImagen() { return conImagen(true); }
	public ProductoResultado conImagen(boolean incluir) { this.imagen = incluir; return this; }
	public ProductoResultado conNxProductoMasCercano() { return conNxProductoMasCercano(true); }
	public ProductoResultado conNxProductoMasCercano(boolean incluir) { this.nxpMasCercano = incluir; return this; }
	public ProductoResultado conNxPReposicionMasCercano() { return conNxPReposicionMasCercano(true); }
	public ProductoResultado conNxPReposicionMasCercano(boolean incluir) { this.nxpReposicionMasCercano = incluir; return this; }
	public ProductoResultado conItemListaPrecio() { return conItemListaPrecio(true); }
	public ProductoResultado conItemListaPrecio(boolean incluir) { this.itemListaPrecio = incluir; return this; }
	public ProductoResultado conOfertas() { return conOfertas(true); }
	public ProductoResultado conOfertas(boolean incluir) { this.ofertas = incluir; return this; }
	public ProductoResultado conCalculoDeUnidadesPendientes() { return conCalculoDeUnidadesPendientes(true); }
	public ProductoResultado conCalculoDeUnidadesPendientes(boolean incluir) { this.calculoDeUnidadesPendientes = incluir; return this; }
	public ProductoResultado conCalculoDeUnidadesActivas() { return conCalculoDeUnidadesActivas(true); }
	public ProductoResultado conCalculoDeUnidadesActivas(boolean incluir) { this.calculoDeUnidadesActivas = incluir; return this; }

}
