package com.brinovik.ftpos.promocion.manager;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoReemplazo;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

/**
 * Finds products that replace the one being sold, based on promotion priorities with a replacement
 * configuration.
 */
public interface IProductoReemplazoManager {

	/**
	 * Limited to promotions valid on the operation's emission date at nodo for tipoUso.
	 */
	public ContextoReemplazo findProductosReemplazoPriorizados(Producto productoOriginal, Operacion operacion, Nodo nodo, Short tipoUso);

	/**
	 * Indica si tiene que aplicarse o no el producto reemplazo.
	 * @param promoUso		Uso promocional que contiene la condicion.
	 * @param listaEntidad	Lista de entidades involucradas.
	 * @param operacion		Operacion que se esta generando.
	 * @return	True indica que tiene que aplicarse, sino no lo tiene que aplicar.
	 */
	public boolean validaCondicion(PromocionPrioridad promoUso, List<Entidad> listaEntidad, Operacion operacion);

	/**
	 * Both managers must be set before any lookup or condition check runs.
	 */
	public ICoreManager getCoreManager();

	public void setCoreManager(ICoreManager coreManager);

	public IPromocionPrioridadManager getPromocionPrioridadManager();

	public void setPromocionPrioridadManager(IPromocionPrioridadManager promocionPrioridadManager);

}
