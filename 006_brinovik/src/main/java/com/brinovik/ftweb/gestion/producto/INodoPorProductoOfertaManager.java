package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interface para manejar las {@link NodoPorProductoOferta ofertas} de los productos.
 * 
 * @param <T>
 *            Tipo del producto sobre el cual se hacen los manejos de Ofertas.
 * @see NodoPorProductoOferta
 */
public interface INodoPorProductoOfertaManager<T extends ProductoBase> extends IBasicReadOnlyManager<NodoPorProductoOferta> {

	/**
	 * Busca las ofertas vigentes del <code>producto</code> y <code>proveedor</code> pasados en el nodo especificado.
	 * 
	 * @param producto
	 *            El producto del cual se buscan las ofertas.
	 * @param proveedor
	 *            El proveedor que oferta el producto.
	 * @param nodo
	 *            El nodo en el cual estan las ofertas.
	 * @return La lista de ofertas vigentes en el nodo indicado; vacía si no tiene ofertas.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<NodoPorProductoOferta> findByProductoProveedor(T producto, Entidad proveedor, Nodo nodo);

}
