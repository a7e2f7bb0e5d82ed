/*
 * Bundles what a validated prescription produced: reference numbers, the Receta header, two item
 * lists and an untyped model object. Values come in only through the constructors, and there are
 * no setters. The lists are stored and returned as given, not copied, so a caller that changes
 * them also changes what this object returns.
 */
package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.util.List;

public class RecetaValidada {

	private transient String nroReferencia;
	private transient String nroReferenciaCancel;
	private transient String nroReferenciaValidador;
	private transient Receta encabezadoReceta;
	private transient List<ItemReceta> detalleReceta;
	private transient List<ItemReceta> itemsInformativos;
	/**
	 * Typed as Object, so a caller must cast it back to whatever type was stored.
	 */
	private transient Object recetaModelo;
	
	/**
	 * Delegates to the full constructor with a null validator reference, so
	 * getNroReferenciaValidador returns null for objects built this way.
	 */
	public RecetaValidada(String nroReferencia, String nroReferenciaCancel,
			Receta encabezadoReceta, List<ItemReceta> detalleReceta,
			List<ItemReceta> itemsInformativos, Object recetaModelo) {
		this(nroReferencia, nroReferenciaCancel, null, encabezadoReceta, detalleReceta, itemsInformativos, recetaModelo);
	}
	
	public RecetaValidada(String nroReferencia, String nroReferenciaCancel,  String nroReferenciaValidador, 
			Receta encabezadoReceta, List<ItemReceta> detalleReceta, List<ItemReceta> itemsInformativos, Object recetaModelo) {
		this.nroReferencia = nroReferencia;
		this.nroReferenciaCancel = nroReferenciaCancel;
		this.nroReferenciaValidador = nroReferenciaValidador;
		this.encabezadoReceta = encabezadoReceta;
		this.detalleReceta = detalleReceta;
		this.itemsInformativos = itemsInformativos;
		this.recetaModelo = recetaModelo;
	}

	public String getNroReferencia() {
		return nroReferencia;
	}

	public String getNroReferenciaCancel() {
		return nroReferenciaCancel;
	}
	
	public String getNroReferenciaValidador() {
		return nroReferenciaValidador;
	}

	public Receta getEncabezadoReceta() {
		return encabezadoReceta;
	}

	public List<ItemReceta> getDetalleReceta() {
		return detalleReceta;
	}

	public List<ItemReceta> getItemsInformativos() {
		return this.itemsInformativos;
	}

	public Object getRecetaModelo() {
		return recetaModelo;
	}
}
