package com.brinovik.ftpos.domain.dao.impl.entidad;

import com.brinovik.common.dao.impl.GenericDAOHibernateImpl;
import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.util.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;

/**
 * Entity searches limited to entities enabled for a node hierarchy, applied through the
 * f_buscar_ent_habilitadas SQL restriction.
 */
@SuppressWarnings("serial")
public class EntidadDAO<T extends Entidad> extends GenericDAOHibernateImpl<T> implements IEntidadDAO<T> {

	public EntidadDAO(Class<T> type) {
		super(type);
	}
	
	/**
	 * Devuelve la cantidad de entidades seg@uacute;n los datos del filtro
	 * @param filtro Indica una especificaci@oacute;n para filtro de nombre a realizar
	 * @param codigoJerarquico con el que comienzan los nodos de las relaciones de nodo por entidad
	 * @param idTipoEntidad Tipo de las entidades
	 * @return Cantidad de entidades seg@uacute;n la b@uacute;squeda
	 */
	@Override
	public int findForSearchsCount(String filtro, String codigoJerarquico, Long idTipoEntidad) {
        // This builds the same criteria as findForSearchs(String, ...), so the count agrees with
        // that list.
        Criteria crit = findEnabledByNameCriteria(filtro, codigoJerarquico, idTipoEntidad, "nombre", true);
        return count(crit);
	}
	
	@Override
	public List<T> findForSearchs(String filtro, String codigoJerarquico, Long idTipoEntidad) {
        Criteria crit = findEnabledByNameCriteria(filtro, codigoJerarquico, idTipoEntidad, "nombre", true);
        return list(crit, true);
	}
	
	@Override
	public List<T> findForSearchs(Map<String, Object> map, String codigoJerarquico, Long idTipoEntidad) {
        Criteria crit = findEnabledByNameCriteria(map, codigoJerarquico, idTipoEntidad, "nombre", true);
		return list(crit, true);
	}
	
	@Override
	public List<T> findForSearchs(String filtro, Map<String, Object> map, String codigoJerarquico, Long idTipoEntidad) {
		Criteria crit = findEnabledByNameCriteria(filtro, map, codigoJerarquico, idTipoEntidad, "nombre", true);
		return list(crit, true);
	}
	@Override
	public List<Long> findIdsForSearchs(Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo, Long idTipoEntidad, String orderField, boolean ascendingOrder)
	{
		return findIdsForSearchs(datosEntidad, textoBusqueda, idsEntidades, nodo, idTipoEntidad, orderField, ascendingOrder, null);
	}

	@Override
	public List<Long> findIdsForSearchsMap(Map<String, Object> mapEntidades, Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo, Long idTipoEntidad, String orderField, boolean ascendingOrder)
	{
		return findIdsForSearchsMap(mapEntidades, datosEntidad, textoBusqueda, idsEntidades, nodo, idTipoEntidad, orderField, ascendingOrder, null);
	}
	
	/**
	 * Devuelve una lista con los ID de las Entidades que cumplen con los datos especificados
	 * @param datosEntidad Datos de la Entidad a buscar
	 * @param idTipoEntidad tipo de las Entidades que se van a incluir en la busqueda (null si se incluye toda la rama)
	 * @param orderField Campo por el cual se ordenara la lista
	 * @param ascendingOrder indica si el orden es ascendente o no 
	 * @return Lista con los IDs de las Entidades que cumplen con los datosEntidad especificados
	 */
	@Override
	public List<Long> findIdsForSearchs(Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo, Long idTipoEntidad, String orderField, boolean ascendingOrder, Long tipoFormato) 
	{
		// These keys are read and removed again by findEnabledByNameCriteria.
		Map<String, Object> map = new HashMap<String, Object>();
		
		// An empty id list adds no id filter, so every matching entity is returned rather than
		// none.
		if (idsEntidades != null && !idsEntidades.isEmpty()) 
			map.put("id", idsEntidades);
		
		if (tipoFormato != null)
			map.put("tipoFormato", tipoFormato);
		
		// The entity's code becomes the search text only when no text was given.
		String codigoDatosEntidad = datosEntidad != null ? datosEntidad.getCodigo() : null;
		if (StringUtils.isBlank(textoBusqueda) && !StringUtils.isBlank(codigoDatosEntidad)) 
			textoBusqueda = codigoDatosEntidad;
		
		// nodo must not be null. Its codigoJerarquico is dereferenced with no check.
		Criteria criteria = findEnabledByNameCriteria(textoBusqueda, map, nodo.getCodigoJerarquico(), idTipoEntidad, orderField, ascendingOrder);

		//Para que si los datos Entidad tienen contenido, sea resctrictivo a la busqueda
		addRestriccionesDatosEntidad(criteria, datosEntidad);
		
		return findIds(criteria,null,orderField,ascendingOrder);
	}
	
	/**
	 * Devuelve una lista con los ID de las Entidades que cumplen con los datos especificados
	 * @param mapEntidades Filtros adicionales sobre las Entidades
	 * @param datosEntidad Datos de la Entidad a buscar
	 * @param idTipoEntidad tipo de las Entidades que se van a incluir en la busqueda (null si se incluye toda la rama)
	 * @param orderField Campo por el cual se ordenara la lista
	 * @param ascendingOrder indica si el orden es ascendente o no 
	 * @return Lista con los IDs de las Entidades que cumplen con los datos especificados
	 */
	@Override
	public List<Long> findIdsForSearchsMap(Map<String, Object> mapEntidades, Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo, Long idTipoEntidad, String orderField, boolean ascendingOrder,Long tipoFormato) 
	{
		Map<String, Object> map = new HashMap<>();
		
		if (idsEntidades != null && !idsEntidades.isEmpty()) 
			map.put("id", idsEntidades);
		
		if (tipoFormato != null)
			map.put("tipoFormato", tipoFormato);
		
		// Search text is chosen in this order: the given text, then the datosEntidad code, then a
		// String "codigo" from mapEntidades.
		Object codigoEntidad = mapEntidades != null ? mapEntidades.get("codigo") : null;
		String codigoDatosEntidad = datosEntidad != null ? datosEntidad.getCodigo() : null;
		if (StringUtils.isBlank(textoBusqueda)) 
		{
			if (!StringUtils.isBlank(codigoDatosEntidad))
				textoBusqueda = codigoDatosEntidad;
			else if (codigoEntidad instanceof String)
				textoBusqueda = (String) codigoEntidad;
		}

		Criteria criteria = null;
		// With no search text and no "id" or "tipoFormato" entries collected above, the criteria
		// comes from createCriteria, so the enabled-entities restriction is not applied.
		if(map != null && ((textoBusqueda != null && !textoBusqueda.isEmpty()) || !map.isEmpty())){
			criteria = findEnabledByNameCriteria(textoBusqueda, map, nodo.getCodigoJerarquico(), idTipoEntidad, orderField, ascendingOrder);
		}else {
			criteria = createCriteria();					
		}
		
		// Para que si los datos Entidad tienen contenido, sea resctrictivo a la busqueda
		addRestriccionesDatosEntidad(criteria, datosEntidad);

		addMapFilters(criteria, mapEntidades);
		
		return findIds(criteria,null,orderField,ascendingOrder);
	}
	
	/**
	 * Agrega las restricciones para el criteria a partir de un datosEntidad
	 * @param criteria
	 * @param datosEntidad
	 * @return boolean, true si agrego una restriccion, false en caso contrario
	 */
	protected boolean addRestriccionesDatosEntidad(Criteria criteria, Entidad datosEntidad)
	{
		// This default adds no restriction. Subclasses such as DepositoDAO override it to filter
		// on their own fields.
		return false;
	}
	
	/**
	 * Devuelve el Criteria para la b@uacute;squeda por Nombre de las Entidades habilitadas.
	 * @param filtro Indica el filtro para el campo nombre
	 * @param codigoJerarquico con el que comienzan los nodos de las relaciones de nodo por entidad
	 * @param idTipoEntidad Tipo de las entidades (en null traer@aacute; todas las entidades)
	 * @param orderField propiedad por la que ordena los datos
	 * @param ascendingOrder indica el tipo de orden (true ascendente, false descendente)
	 */
	protected Criteria findEnabledByNameCriteria(String filtro, String codigoJerarquico, Long idTipoEntidad, String orderField, boolean ascendingOrder) {
        return findEnabledByNameCriteria(filtro, null, codigoJerarquico, idTipoEntidad, orderField, ascendingOrder);
    }

	protected Criteria findEnabledByNameCriteria(Map<String, Object> map, String codigoJerarquico, Long idTipoEntidad, String orderField, boolean ascendingOrder) {
        return findEnabledByNameCriteria(null, map, codigoJerarquico, idTipoEntidad, orderField, ascendingOrder);
    }
    
	/**
	 * Devuelve el Criteria para la b@uacute;squeda por Nombre de las Entidades habilitadas.
	 * @param filtro Indica el filtro para el campo nombre
	 * @param codigoJerarquico con el que comienzan los nodos de las relaciones de nodo por entidad
	 * @param idTipoEntidad Tipo de las entidades (en null traer@aacute; todas las entidades)
	 * @param orderField propiedad por la que ordena los datos
	 * @param ascendingOrder indica el tipo de orden (true ascendente, false descendente)
	 */
	protected Criteria findEnabledByNameCriteria(String filtro, Map<String, Object> map, String codigoJerarquico, Long idTipoEntidad, String orderField, boolean ascendingOrder) {
		// A null type becomes an empty array literal: null gives '{}', and 7 gives '{7}'.
		String tipoEntidad = (idTipoEntidad != null) ? idTipoEntidad.toString() : "";

		String filtroTelefono = "";
		// Keys handled here are removed from the caller's map, so they are not passed again to
		// addMapFilters below. The caller's map is changed by this call.
		if (map != null && map.get("telefono") != null)
			filtroTelefono = (String) map.remove("telefono");

		// this_ is the root alias in Hibernate's generated SQL. The three ? are bound in order to
		// the upper-cased filter, codigoJerarquico and filtroTelefono.
		String filtroNxEHabilitados = "this_.id in (select f_buscar_ent_habilitadas(?, ?, '{" + tipoEntidad + "}'::bigint[],?))";

		if (map != null)
		{
			Boolean soloConCodigoRapido = (Boolean) map.remove("soloConCodigoRapido");
			List<Nodo> nodos = (List<Nodo>) map.remove("nodos");
			// Only the presence of soloConCodigoRapido is tested, not its value. nodos must also
			// be present.
			if (soloConCodigoRapido != null && nodos != null) 
			{
				String inNodos = Util.vectorToLongIN(Util.basicToINvec(nodos.iterator()));
				
				filtroNxEHabilitados += " and exists (select 1 from nodo_por_entidad nxe where this_.id = nxe.entidad and nxe.nodo in (" + inNodos + ") and (coalesce(nxe.codigo_rapido, '') <> '') limit 1)";
			}

			Boolean consultaStockEnProveedor = (Boolean) map.remove("consultaStockEnProveedor");
			if (consultaStockEnProveedor != null) 
				filtroNxEHabilitados += " and exists (select 1 from entidad_relacion er where this_.id = er.entidad  and er.tipo_relacion = 44 limit 1)";

			Long tipoFormato = (Long) map.remove("tipoFormato");
			Collection<Nodo> nodosVisibles = (Collection<Nodo>) map.remove("nodosVisibles");
			// The entity matches only if tipoFormato equals the format on its relation to the
			// visible node with the greatest codigo_jerarquico. With no such relation the subquery
			// yields NULL and the entity is excluded.
			if (tipoFormato != null && nodosVisibles != null) 
			{
				String inNodos = Util.vectorToLongIN(nodosVisibles);
				filtroNxEHabilitados += " and " + tipoFormato + " = (select nxe.tipo_formato from nodo_por_entidad nxe join nodo n on n.id = nxe.nodo where this_.id = nxe.entidad and nxe.nodo in (" + inNodos + ") order by n.codigo_jerarquico DESC limit 1)";
			}
		}
		
		// A null filter is bound as an empty string so that the first parameter is never null.
		Criteria criteria = findBySQLRestrictionCriteriaOrdered(filtroNxEHabilitados,  orderField, ascendingOrder, new Object[] { (filtro!=null)?filtro.toUpperCase():"" , codigoJerarquico, filtroTelefono });
		
		// Only the keys not removed above reach addMapFilters.
		if (map != null && !map.isEmpty())
			addMapFilters(criteria, map);

		return criteria;
	}

}
