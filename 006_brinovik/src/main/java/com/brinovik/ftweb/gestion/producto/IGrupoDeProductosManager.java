package com.brinovik.ftweb.gestion.producto;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.IGrupoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorTipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.modelo.GrupoProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager para grupos los cuales pueden contener productos.
 * 
 * @param <T>
 *            entidad con la que se relaciona el grupo. Ej: {@link ProductoFantasia}, {@link ProductoPos}
 * @param <G>
 *            Clase del grupo a utilizar. Ej: {@link GrupoProductoFantasia}, {@link GrupoProductoPos}
 * @param <P>
 *            Clase del NxP a usar
 */
public interface IGrupoDeProductosManager<T extends ProductoBase, G extends GrupoBase, P extends GrupoProductoBase, E extends EntidadBase> extends IGrupoManager<G> {

	/**
	 * Maps a concrete group class, which must be a subtype of G, to its int group id.
	 */
	public int getGrupoIdPorClase(Class<? extends G> clase);

	/**
	 * Construye el grupo correspondiente a partir del tipo de grupo pasado como argumento.
	 * 
	 * @param tipoGrupo
	 *            El tipo de grupo el cual define el grupo a construir.
	 * @return Un grupo del tipo apropiado.
	 */
	public Grupo instanciarGrupoSegunTipo(TipoGrupo tipoGrupo);

	/**
	 * Busca grupos pos del nombre pasado como parametro.
	 * 
	 * @param nombre
	 *            A matchearse.
	 * @return Un listado de todos los grupos pos encontrados.
	 */
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<G> findByName(String nombre);

	/**
	 * A narrower overload than the one in IGrupoManager. It takes a single type, a single state
	 * and a parent id instead of lists. It has no update date range or case flag, and it returns
	 * pages of Grupo rather than G. SUPPORTS joins an open transaction but does not start one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<Grupo> findByCustomParamsPaginated(Nodo nodo, List<Long> idsNodos, Long idTipoGrupo, Long idEstado, String nombre, Long idPadre,
			String codigo, Boolean soloHabilitadosPorPadres, Boolean soloHabilitadosPorRama, Boolean soloHabilitadosGruposHoja, Integer nivelJerarquico,
			String orderField, Boolean ascendingOrder, int firstResult, int maxResults);

	/**
	 * Seteo el idTipoGrupo y el manager correspondiente con los que voy a estar trabajando.
	 * 
	 * @param idTipoGrupo
	 *            id del tipo grupo con el que voy a trabajar.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void setIdTipoGrupo(Long idTipoGrupo);

	/**
	 * Devuelve una lista de grupos filtrded por un nodo pasado.
	 * 
	 * @param gruposProducto
	 *            Lista de grupos a filtrar por el nodo.
	 * @param nodo
	 *            Nodo en el cual los grupos deben ser filtrado.
	 * @return Los grupos filtrados por el nodo.
	 */
	public List<G> filterByNode(Set<P> gruposProducto, Nodo nodo);

	/**
	 * Obtiene una lista de grupos implementados a partir del grupo generico, que pertenecen a determinado tipo de grupo.
	 * 
	 * @param producto
	 *            Producto cuyos grupos se filtran.
	 * @param idTipoGrupo
	 *            Tipo del grupo a filtrar.
	 * @param nodo
	 *            Nodo en el cual los grupos deben ser filtrado.
	 * @return Los grupos filtrados por el nodo.
	 */
	public List<? extends G> getGrupoMultiple(T producto, long idTipoGrupo, Nodo nodo);

	/**
	 * Obtiene un grupo implementado a partir del grupo generico, que pertenecen a determinado tipo de grupo.
	 * 
	 * @param producto
	 *            Producto en cuyos grupos se busca el grupo del tipo indicado.
	 * @param idTipoGrupo
	 *            Tipo del grupo.
	 * @param nodo
	 *            Nodo en el cual el grupo debe existir.
	 * @return El grupo encontrado.
	 */
	public G getGrupoUnico(T producto, long idTipoGrupo, Nodo nodo);

	/**
	 * Obtiene una lista de grupos implementados a partir del grupo generico, que pertenecen a determinado tipo de grupo.
	 * 
	 * @param idGrupoPrincipal
	 *            Id del grupo que contiene o posee en los padres al grupo que se desea encontrar en la lista de grupos.
	 * @param gruposProducto
	 *            listado de grupos en el que se va a buscar el grupo indicado.
	 * @param nodo
	 *            Nodo en el cual el grupo debe existir.
	 * @return Los grupos filtrados por el nodo.
	 */
	public List<? extends G> getGrupoMultiple(long idGrupoPrincipal, Set<P> gruposProducto, Nodo nodo);

	/**
	 * Obtiene un grupo implementado a partir del grupo generico, que pertenecen a determinado tipo de grupo.
	 * 
	 * @param idGrupoPrincipal
	 *            Id del grupo que contiene o posee en los padres al grupo que se desea encontrar en la lista de grupos.
	 * @param gruposProducto
	 *            listado de grupos en el que se va a buscar el grupo indicado.
	 * @param nodo
	 *            Nodo en el cual el grupo debe existir.
	 * @return El grupo encontrado.
	 */
	public G getGrupoUnico(long idGrupoPrincipal, Set<P> gruposProducto, Nodo nodo);

	/**
	 * Obtiene la lista de grupos implementados a partir de un set de grupos producto.
	 * 
	 * @param gruposProducto
	 *            set de grupos producto a partir de los cuales se obtendran los grupos implementados.
	 * @param nodo
	 *            Nodo en el cual el grupo debe existir.
	 * @return La lista de grupos encontrada.
	 */
	public List<G> getGrupos(Set<P> gruposProducto, Nodo nodo);

	/**
	 * Metodo para obtener las grupos a mostrar en el arbol de categorias.
	 * 
	 * @param codigo
	 *            Si viene null, devuelve los que no tienen padre. Si viene un codigo, devuelve los gupos hijos
	 * @return Los grupos a mostrar en el arbol del nodo configurado
	 */
	List<G> getGruposArbol(final E entidad, final String codigo);

	/**
	 * Children of grupoPadre in the category tree of entidad. This is the companion of
	 * getGruposArbol, which works from a group code.
	 */
	public List<G> getGruposHijosArbol(final E entidad, final G grupoPadre);

	/**
	 * Obtiene el tipo de grupo pasado por parámetro. Para esto es necesario contar con el nodo asociado para filtrar de forma correcta.
	 * 
	 * @param idTipoGrupo
	 *            Tipo de grupo a recuperar.
	 * @param nodo
	 *            Nodo en el cual el grupo debe existir.
	 * @return El tipo de grupo pedido.
	 */
	public TipoGrupo getTipoGrupo(long idTipoGrupo, Nodo nodo);

	/**
	 * Obtiene el tipo de grupo pasado por parámetro. La diferencia con el metodo anterior es que este no requiere que se le pase un nodo, en el caso que
	 * la entidad que carga este grupo no posea tipos de grupos asociados la BD devolverá el grupo sin problema, caso contrario devolverá null.
	 * 
	 * @param idTipoGrupo
	 *            Tipo de grupo a recuperar
	 * @return El tipo de grupo pedido.
	 */
	public TipoGrupo getTipoGrupo(long idTipoGrupo);

	/**
	 * Asigna el tipo de grupo correspondiente al grupo pasado, fijandose que coincida con alguno de los tipos asociados a la entidad.
	 * 
	 * @param grupo
	 *            Al que se le va a asignar un tipo grupo.
	 */
	public void setTipoGrupo(G grupo);

	/**
	 * Retorna la lista de tipos de grupos de todos los grupos importables.
	 * 
	 * @param nodo
	 *            Nodo
	 * 
	 * @return Lista de tipos de grupos.
	 */
	public List<TipoGrupo> getTiposGrupo(Nodo nodo);

	/**
	 * Obtiene la entidad nxn que relaciona el grupo con su padre, a partir del tipo de grupo.
	 * 
	 * @param idTipoGrupo
	 *            Id del tipo de grupo filtrado.
	 * @param nodo
	 *            Nodo en el cual el grupo debe existir.
	 * @return La entidad relacion NxN.
	 */
	public NodoPorTipoGrupo getNodoPorTipoGrupo(long idTipoGrupo, Nodo nodo);

	/**
	 * Obtiene la entidad nxn que relaciona el grupo con su padre, a partir del tipo de grupo.
	 * 
	 * @param idTipoGrupo
	 *            Id del tipo de grupo filtrado.
	 * @return La entidad relacion NxN.
	 */
	public NodoPorTipoGrupo getNodoPorTipoGrupo(long idTipoGrupo);

	/**
	 * Busca la imagen del grupo pasado como argumento.
	 * 
	 * @param grupo
	 *            A buscar.
	 * @param nodo
	 *            El nodo en el que se busca.
	 * @return La imagen si la tiene, sino <code>null</code>.
	 */
	public NodoPorGrupoImagen findNodoPorGrupoImagen(G grupo, Nodo nodo);

	/**
	 * Devuelve el {@link IBasicManager manager} de {@link NodoPorGrupoImagen imágenes de grupo}.
	 * 
	 * @return El manager de imagenes de grupo
	 */
	public IBasicManager<NodoPorGrupoImagen> getNodoPorGrupoImagenManager();

	/**
	 * Devuelve el {@link ITipoBasicManager manager} de {@link TipoGrupo tipos de grupo }.
	 * 
	 * @return El manager de tipos de grupo
	 */
	public ITipoBasicManager<TipoGrupo> getTipoGrupoManager();

	/**
	 * Carga los grupos de los <code>productos</code> pasados teniendo en cuenta el <code>nodo</code>.
	 * 
	 * @param productos
	 *            Los productos a los cuales se les deben cargar los grupos.
	 * @param nodo
	 *            El nodo que determina qué grupos se cargan.
	 */
	void fillGrupoProducto(Collection<T> productos, Nodo nodo);

	/**
	 * Carga los grupos del <code>producto</code> pasado teniendo en cuenta el nodo.
	 * 
	 * @param producto
	 *            El producto al cual se le deben cargar los grupos.
	 * @param nodo
	 *            El nodo que determina qué grupos se cargan.
	 */
	void fillGrupoProducto(T producto, Nodo nodo);

	/**
	 * Carga todos lo que se necesita del <code>grupo</code> pasado.
	 * 
	 * @param grupo
	 *            El grupo a cargar.
	 */
	void fillGrupo(G grupo);

	/**
	 * Carga todos lo que se necesita del <code>grupo</code> pasado en el <code>nodo</code>.
	 * 
	 * @param grupo
	 *            El grupo a cargar.
	 * @param nodo
	 *            El nodo en el cual se cargan los datos puntuales del <code>grupo</code>.
	 */
	void fillGrupo(G grupo, Nodo nodo);

	/**
	 * Carga todos los datos necesarios de los <code>grupos</code> pasados para la <code>nodo</code>.
	 * 
	 * @param grupos
	 *            Los grupos a cargar.
	 * @param nodo
	 *            El nodo en el cual se cargaran los <code>grupos</code>.
	 */
	void fillGrupos(Collection<G> grupos, Nodo nodo);

	/**
	 * Devuelve el {@link IGrupoProductoManager manager} de {@link GrupoProductoBase productos por grupo }.
	 * 
	 * @return El manager de productos por grupo
	 */
	public IGrupoProductoManager<P> getGrupoProductoManager();

	/**
	 * Setea los <code>grupos</code> pasados al <code>producto</code>
	 * 
	 * @param producto
	 *            El producto al cual se le deben agregar los grupos.
	 * @param grupos
	 *            Los grupos a setear.
	 * @throws ValidationException
	 *             En caso de que intente agregar un grupo cuyo tipo ya fue configurado en el producto.
	 */
	public void setearGruposAProducto(T producto, Set<G> grupos) throws ValidationException;

	/**
	 * Setea los <code>grupos</code> pasados a cada uno de los <code>productos</code>.
	 * 
	 * @param productos
	 *            Los productos los cuales se les van a agregar los grupos.
	 * @param grupos
	 *            Los grupos a setear.
	 * @throws ValidationException
	 *             En caso de que intente agregar un grupo cuyo tipo ya fue configurado en algun producto del conjunto.
	 */
	public List<P> setearGruposAProductos(Collection<T> productos, Set<G> grupos) throws ValidationException;

	/**
	 * Counterpart of setearGruposAProductos. It takes the same product and group sets, returns a
	 * list of P, and may throw ValidationException.
	 */
	public List<P> removerGruposAProductos(Collection<T> productos, Set<G> grupos) throws ValidationException;
}
