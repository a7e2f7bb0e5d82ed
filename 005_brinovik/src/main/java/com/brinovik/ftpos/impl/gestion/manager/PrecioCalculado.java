package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;

import java.math.BigDecimal;

/**
 * Result holder filled through the IPrecioCalculado setters. vacio and mostrarListasPrecio start
 * false, and every other field is null until set. When there is no NodoPorProductoPrecio,
 * nodoConTipoPrecio, obraSocialConTipoPrecioSugeridoEnNxOS and nodoPorEntidadConTipoPrecio
 * describe where the price type came from.
 */
public class PrecioCalculado implements IPrecioCalculado {

	/** indica si el precio es vacío */
	private boolean vacio = false;
	/** precio para la venta */
	private BigDecimal precioParaVender;
	/** regla de aplicación indicada al com.brinovik.ftws.ftpos.impl.wlLocal.webfrontend.pos.cm.PosFrontendModel.Producto */
	private String reglaAplicacion;
	/** si tiene que indicar que existen listas de precio para el cliente en curso*/
	private boolean mostrarListasPrecio = false;
	/** tipo de precio, solo se usa cuando no hay nxpp */
	private NodoPorEntidad.TipoPrecio tipoPrecioConfigurado;
	/** tipo de precio, solo se usa cuando no hay nxpp */
	private NodoPorEntidad.TipoPrecio tipoPrecioUtilizado;
	/** objeto de precio asociado al precio*/
	private NodoPorProductoPrecio nodoPorProductoPrecio;
	
	/** CASO en el que NO hay nodoPorProductoPrecio: */
	/** nodo padre que indicó el <code>tipoPrecioUtilizado</code> y contiene su configuración*/
	private Nodo nodoConTipoPrecio;
	/** OS con sugerido para <code>tipoPrecioUtilizado</code>*/
	private ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS;
	/** (NxE o OS) con el <code>tipoPrecioConfigurado</code>*/
	private NodoPorEntidad nodoPorEntidadConTipoPrecio;

	/**
	 * Among the getters, only getNodoPorProductoPrecio overrides the interface. The others are
	 * reachable only through this concrete type.
	 */
	public BigDecimal getPrecioParaVender() {
		return precioParaVender;
	}
	@Override
	public void setPrecioParaVender(BigDecimal precioParaVender) {
		this.precioParaVender = precioParaVender;
	}
	public String getReglaAplicacion() {
		return reglaAplicacion;
	}
	@Override
	public void setReglaAplicacion(String reglaAplicacion) {
		this.reglaAplicacion = reglaAplicacion;
	}
	public boolean isMostrarListasPrecio() {
		return mostrarListasPrecio;
	}
	@Override
	public void setMostrarListasPrecio(boolean mostrarListasPrecio) {
		this.mostrarListasPrecio = mostrarListasPrecio;
	}
	public NodoPorEntidad.TipoPrecio getTipoPrecioConfigurado() {
		return tipoPrecioConfigurado;
	}
	@Override
	public void setTipoPrecioConfigurado(NodoPorEntidad.TipoPrecio tipoPrecioConfigurado) {
		this.tipoPrecioConfigurado = tipoPrecioConfigurado;
	}
	public NodoPorEntidad.TipoPrecio getTipoPrecioUtilizado() {
		return tipoPrecioUtilizado;
	}
	@Override
	public void setTipoPrecioUtilizado(NodoPorEntidad.TipoPrecio tipoPrecioUtilizado) {
		this.tipoPrecioUtilizado = tipoPrecioUtilizado;
	}
	@Override
	public NodoPorProductoPrecio getNodoPorProductoPrecio() {
		return nodoPorProductoPrecio;
	}
	@Override
	public void setNodoPorProductoPrecio(NodoPorProductoPrecio nodoPorProductoPrecio) {
		this.nodoPorProductoPrecio = nodoPorProductoPrecio;
	}
	public Nodo getNodoConTipoPrecio() {
		return nodoConTipoPrecio;
	}
	@Override
	public void setNodoConTipoPrecio(Nodo nodoConTipoPrecio) {
		this.nodoConTipoPrecio = nodoConTipoPrecio;
	}
	public ObraSocial getObraSocialConTipoPrecioSugeridoEnNxOS() {
		return obraSocialConTipoPrecioSugeridoEnNxOS;
	}
	@Override
	public void setObraSocialConTipoPrecioSugeridoEnNxOS(ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS) {
		this.obraSocialConTipoPrecioSugeridoEnNxOS = obraSocialConTipoPrecioSugeridoEnNxOS;
	}
	public NodoPorEntidad getNodoPorEntidadConTipoPrecio() {
		return nodoPorEntidadConTipoPrecio;
	}
	@Override
	public void setNodoPorEntidadConTipoPrecio(NodoPorEntidad nodoPorEntidadConTipoPrecio) {
		this.nodoPorEntidadConTipoPrecio = nodoPorEntidadConTipoPrecio;
	}
	/**
	 * False by default, so the price counts as non-empty unless a caller sets it explicitly.
	 */
	public boolean isVacio() {
		return vacio;
	}
	@Override
	public void setVacio(boolean vacio) {
		this.vacio = vacio;
	}
}
