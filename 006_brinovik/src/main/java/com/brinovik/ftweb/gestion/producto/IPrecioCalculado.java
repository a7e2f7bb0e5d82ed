/*
 * Describes a calculated price as a mutable bean. It holds the price to sell at, the applied rule
 * text, whether price lists are shown, the configured and the used price type, and the node,
 * node-entity and obra social records tied to the price type. Each value has its own getter and
 * setter.
 */
package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;

import java.math.BigDecimal;

public interface IPrecioCalculado {

	BigDecimal getPrecioParaVender();

	void setPrecioParaVender(BigDecimal precioParaVender);

	String getReglaAplicacion();

	void setReglaAplicacion(String reglaAplicacion);

	boolean isMostrarListasPrecio();

	void setMostrarListasPrecio(boolean mostrarListasPrecio);

	NodoPorEntidad.TipoPrecio getTipoPrecioConfigurado();

	void setTipoPrecioConfigurado(NodoPorEntidad.TipoPrecio tipoPrecioConfigurado);

	/**
	 * This is kept apart from the configured type, so an implementation can report a used type
	 * that differs from it.
	 */
	NodoPorEntidad.TipoPrecio getTipoPrecioUtilizado();

	void setTipoPrecioUtilizado(NodoPorEntidad.TipoPrecio tipoPrecioUtilizado);

	NodoPorProductoPrecio getNodoPorProductoPrecio();

	void setNodoPorProductoPrecio(NodoPorProductoPrecio nodoPorProductoPrecio);

	Nodo getNodoConTipoPrecio();

	void setNodoConTipoPrecio(Nodo nodoConTipoPrecio);

	ObraSocial getObraSocialConTipoPrecioSugeridoEnNxOS();

	void setObraSocialConTipoPrecioSugeridoEnNxOS(ObraSocial obraSocial);

	NodoPorEntidad getNodoPorEntidadConTipoPrecio();

	void setNodoPorEntidadConTipoPrecio(NodoPorEntidad nodoPerEntidadConTipoPrecio);

	boolean isVacio();

	void setVacio(boolean vacio);

}
