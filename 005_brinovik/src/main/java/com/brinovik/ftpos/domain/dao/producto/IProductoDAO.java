/*
 * Declares data access for Producto entities over the generic mutable DAO with Long keys. Most
 * queries come in pairs: one form returns whole Producto objects and one returns only Long ids.
 * The id form lets callers page or combine results before loading entities. Filters come from
 * ProductoFiltro or ProductoFiltroConsultaMultiple, optionally with a parameter map and a list of
 * Nodo. It also has similarity search by name and code, a row-limited lookup per node, inheritance
 * data for reposition, and reassociation of a product collection.
 */
package com.brinovik.ftpos.domain.dao.producto;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IProductoDAO extends BaseMutableDAO<Long, Producto> {

    public Class<Producto> getPersistentClass();

    public List<Producto> findByCustomParams(Producto producto, boolean habilitado);

    /**
     * Overloaded: this form takes a flag for including locally inactive products, while the next
     * form takes a parameter map plus an enabled flag.
     */
    public List<Producto> findEnabledByNameExpression(ProductoFiltro filtro, boolean incluirInactivosLocales);

    public List<Producto> findEnabledByNameExpression(ProductoFiltro filtro, Map<String, Object> parametros, boolean habilitado);

    /**
     * Id-only counterpart of the filtered name search, with no enabled or inactive flag.
     */
    public List<Long> findEnabledByNameExpressionIds(ProductoFiltro filtro, Map<String, Object> parametros);

    /**
     * The fully qualified Nodo here is the same class as the imported Nodo used by the other
     * methods of this interface.
     */
    public List<Long> findEnabledFromGroupsIds(ProductoFiltroConsultaMultiple filtro, List<com.brinovik.ftweb.gestion.entidad.modelo.Nodo> nodos);

    public List<Long> findAllIds(com.brinovik.ftweb.gestion.entidad.modelo.Nodo rootNode, List<Long> idEntidadesExcluidas, String nombre, boolean habilitado);

    List<Producto> findSimilarity(String nombre, String codigo, List<Long> productIds, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS tipoBusqueda, boolean activosEntidad);

    List<Producto> findProductoPorNodo(com.brinovik.ftweb.gestion.entidad.modelo.Nodo nodo, int cantidadRegistros);

    List<Producto> findEnabledByNameExpressionConsultaMultipleProducto(ProductoFiltroConsultaMultiple filtro, Map<String, Object> parametros, boolean incluirInactivosLocales);

    List<Long> findProductsByCustomCriteriaIds(ProductoFiltro filtro, Map<String, Object> parametros, List<Nodo> nodos);

    /**
     * Wider overload of the method above, adding the incluirInactivosLocales and
     * discriminarComportamiento flags and a second node list, nodosTraspaso.
     */
    public List<Long> findProductsByCustomCriteriaIds(
            ProductoFiltro sp,
            Map<String, Object> params,
            List<Nodo> nodos,
            boolean incluirInactivosLocales,
            boolean discriminarComportamiento,
            List<Nodo> nodosTraspaso
    );

    public Collection<NodoPorProductoReposicion> findProductoHerencia(List<Nodo> listaNodosSinDuplicar, List<Long> idsProducto);

    public void reasociarProductos(Collection<Producto> productos);
}
