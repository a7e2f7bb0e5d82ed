/*
 * Persists Contrato entities, keyed by Long, through BaseMutableDAO, and queries the links from
 * contracts to convenios, products and groups. Every query except the ID search also takes a list
 * of Nodo to restrict results by node.
 */
package com.brinovik.ftpos.dao.contrato;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.contrato.manager.ContratoFiltro;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The generic parameters fix the primary key type to Long and the entity to Contrato for the
 * inherited CRUD methods.
 */
public interface IContratoDAO extends BaseMutableDAO<Long, Contrato> {

	@Override
	Class<Contrato> getPersistentClass();

	/**
	 * Takes any collection of Entidad subtypes and a Calendar cut-off, and returns
	 * ContratoConvenio rows for them.
	 */
	List<ContratoConvenio> getListContratoConvenioVigente(Collection<? extends Entidad> entidades, Calendar limite, List<Nodo> nodos);

	List<ContratoProducto> getListContratoProducto(Collection<Contrato> contratos, Collection<Producto> productos, List<Nodo> nodos);
	
	List<ContratoGrupo> getListContratoGrupo(Collection<Contrato> contratos, Collection<Grupo> grupos, List<Nodo> nodos);
	
	/**
	 * Counts instead of loading, for callers that only need the number of product links of one
	 * contract.
	 */
	long getCountContratoProducto(Contrato contrato, List<Nodo> nodos);
	
	long getCountContratoGrupo(Contrato contrato, List<Nodo> nodos);
	
	/**
	 * Same inputs as getListContratoProducto, but the results are grouped into lists under a Long
	 * key.
	 */
	Map<Long, List<ContratoProducto>> getMapContratoProducto(Collection<Contrato> contratos, Collection<Producto> productos, List<Nodo> nodos);

	Map<Long, List<ContratoGrupo>> getMapContratoGrupo(Collection<Contrato> contratos, Collection<Grupo> grupos, List<Nodo> nodos);
	
    /**
     * Returns only IDs. The filter object, an extra map of filter values, the sort column name and
     * the sort direction decide which IDs come back and in what order.
     */
    List<Long> findIdsByNombreOrCodigoIlike(ContratoFiltro contratoFiltro, Map<String, Object> accionesAndEncuestaFiltro, String ordenarPor, boolean ordenAsc);

}
