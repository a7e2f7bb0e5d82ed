package com.brinovik.ftweb.contrato.promocion;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

/**
 * 
 * Elemento (producto o grupo de productos) que participa en una promoción.
 * 
 * Cada elemento indica la promoción a la que pertenece, la cantidad requerida y si
 * actúa como ORIGEN (los que se consumen para aplicar la promoción) o como DESTINO
 * (los que reciben el descuento).
 *
 */
public interface IPromoUsoElemento<ElemBase extends Basic> {
	
	/**
	 * True when the given product counts as this element. A product matches by its id, and a group
	 * matches when the product belongs to it.
	 */
	public boolean productoPerteneceAElemento(ProductoBase p);

	public PromocionPrioridad getPromoUso();

	public void setPromoUso(PromocionPrioridad promoUso);

	public ElemBase getElemento();

	public void setElemento(ElemBase elemento);

	public Integer getCantidad();

	public void setCantidad(Integer cantidad);

	/**
	 * TRUE marks an origin element and FALSE a destination. Implementations show null as a
	 * destination.
	 */
	public Boolean getOrigen();

	public void setOrigen(Boolean origen);
}
