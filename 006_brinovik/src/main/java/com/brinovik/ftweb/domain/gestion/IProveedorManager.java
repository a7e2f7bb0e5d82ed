/*
 * Supplier manager built on the entity contract with T fixed to EntidadThin. It adds full
 * Proveedor lookups by id, by ids or by paginated filters, per-node transmission types, and the
 * validating entities and NodoPorEntidad service records used for order generation, stock queries
 * and ApiPr. Methods up to getNodoApiPrParaEnteValidador are SUPPORTS and join a caller's
 * transaction when one is present; the rest carry no annotation here.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoProveedor;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IProveedorManager extends IEntidadManager<EntidadThin, EntidadRelacionBase>
{
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<EntidadThin> findByCustomParams(EntidadThin filtro);
	
	/**
	 * Paginated over params and a sample Proveedor, with offset and size bounding the page and
	 * order plus ascendent choosing the sort.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<Proveedor> findForSearchesProveedorFull(final Map<String, Object> params, final Proveedor proveedor, final List<Long> selectedItemIds, final Nodo nodo, final String order, final boolean ascendent, final int offset, final int size);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Proveedor findByIdProveedorFull(final Long id);
	
	/**
	 * Takes a collection of ids and returns the matches sorted by order and ascendent.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Proveedor> findByIdsProveedorFull(final Collection<Long> ids, final String order, final boolean ascendent);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<NodoGrupoProveedor> getListaNodoGrupoProveedor(final List<? extends GrupoBase> grupos, final Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public EntidadThin getProveedorDefault();

	@Transactional(propagation = Propagation.SUPPORTS)
	public TipoTransmision getTipoTransmisionDelProveedor(EntidadThin proveedor, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	public EntidadThin getEnteValidadorFacturaDigital(EntidadThin proveedor);

	@Transactional(propagation = Propagation.SUPPORTS)
	public EntidadThin getNodoApiPrParaEnteValidador(Entidad ente);

	/**
	 * The order, stock and ApiPr service getters return NodoPorEntidad records, whereas the
	 * validator getters return the EntidadThin itself.
	 */
	public NodoPorEntidad getServicioGeneracionPedidosAProveedor(EntidadThin proveedor);
	
    public NodoPorEntidad getServicioConsultaStockAProveedor(EntidadThin proveedor);

    public EntidadThin getEnteValidadorConsultaStock(EntidadThin proveedor);

    public List<EntidadThin> findProveedoresConsultaStock();

    public List<NodoPorEntidad> findProveedoresApiPr();

    public NodoPorEntidad getServicioApiPrAProveedor(Entidad entidad);

    /**
     * Deprecated alias kept as a default method: it returns whatever getServicioApiPrAProveedor
     * returns for the same entity, so implementers supply only that method.
     */
    @Deprecated
    default public NodoPorEntidad getServicioFacturaExternaAProveedor(Entidad entidad) {
        return getServicioApiPrAProveedor(entidad);
    }

	public Entidad getApiPrEntity(Entidad entidad);
	
	/**
	 * Retorna la clase del tipo de transmisión por conversión de archivo
	 * 
	 * @return Tipo de transmisión
	 */
	public TipoTransmision getTipoTransmisionArchivo();
	
	/**
	 * Retorna la clase del tipo de transmisión por verbal
	 * 
	 * @return Tipo de transmisión
	 */
	public TipoTransmision getTipoTransmisionVerbal();

}
