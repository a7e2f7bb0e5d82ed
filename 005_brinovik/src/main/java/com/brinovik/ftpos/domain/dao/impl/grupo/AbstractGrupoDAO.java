/*
 * Searches group entities of type G with Hibernate Criteria. Two builders assemble restrictions
 * from a filter object or a property map, the hierarchy level, enabled-group SQL from
 * GrupoDAOHelper, and ordering. Public methods either list whole groups or project the query to
 * ids. findByCustomParams returns null when no filtering restriction was added, and callers turn
 * that into an empty list, so an unfiltered query over every group is never run.
 */
package com.brinovik.ftpos.domain.dao.impl.grupo;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.domain.dao.grupo.IGrupoDAO;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftweb.gestion.grupo.GrupoDAOHelper;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public abstract class AbstractGrupoDAO<G extends AbstractGrupo> extends BaseMutableDAOHibernate<Long, G> implements IGrupoDAO<G> {

	
	/**
	 * Applies only the fields of the filter object, with no node, enabled-group, level or ordering
	 * options beyond the default orden then nombre.
	 */
	public List<G> findByCustomParams(G grupoFilter, boolean setRange){
		Criteria crit = findByCustomParams(grupoFilter,null, false, false, false, null, null, 
				null, null, null, null);
		if(crit == null){
			return new ArrayList<G>();
		}else{			
			return list(crit, setRange);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<G> findAllParents(G grupoFilter, boolean setRange){
		Criteria crit = createCriteria();
		boolean empty = true;
		if(grupoFilter != null){
			
			if(grupoFilter.getNodoCreacion() != null){
				crit.add(Restrictions.eq("nodoCreacion.id", grupoFilter.getNodoCreacion().getId()));
				empty = false;
			}
			
			if(grupoFilter.getTipoGrupo() != null){
				crit.add(Restrictions.eq("tipoGrupo.id", grupoFilter.getTipoGrupo().getId()));
				empty = false;
			}
			
			if(grupoFilter.getEstado() != null){
				crit.add(Restrictions.eq("estado.id", grupoFilter.getEstado().getId()));
				empty = false;
			}
			
			String codigo = grupoFilter.getCodigo();
			if(!Util.NullOrEmpty(codigo)){
				// Matches groups whose codigo is a prefix of the given code, case-insensitively,
				// so "01.02.03" finds "01", "01.02" and "01.02.03".
				addSQLRestriction(crit, "? ilike codigo || '%'", new Object[]{codigo});
				empty = false;				
			}
		}
		
		// With no filter field set, an empty list is returned instead of every group.
		if(empty)
			return new ArrayList<G>();
		
		addOrder(crit, "codigo");
		addOrder(crit, "orden");
		addOrder(crit, "nombre");
		return list(crit,  setRange);
	}	
	
	public List<Long> findByCustomParamsIds(G grupoFilter, 
												List<Long> idsNodos, 					
												boolean usarFiltroGruposHabilitados, 
												boolean soloGruposHabilitadosPorPadres, 
												boolean soloGruposHabilitadosHoja, 
												String codJer, 
												List<String> codJerNodosPadres, 
												List<String> codJerNodosRama,
												Integer nivelJerarquico,
												String orderField,
												Boolean ascendingOrder){
		
		Criteria crit =   findByCustomParams(grupoFilter, idsNodos, usarFiltroGruposHabilitados, soloGruposHabilitadosPorPadres,
    						soloGruposHabilitadosHoja, codJer, codJerNodosPadres, codJerNodosRama, nivelJerarquico, orderField, ascendingOrder);
		
		if(crit == null){
			return new ArrayList<Long>();
		}else{
			// Switches the Criteria to return only primary keys, keeping the filters and ordering.
			crit.setProjection(Projections.id());
			return list(crit);
		}
	}	
	
	
	protected Criteria findByCustomParams(G grupoFilter, 
											List<Long> idsNodos, 					
											boolean usarFiltroGruposHabilitados,
											boolean soloGruposHabilitadosPorPadres, 
											boolean soloGruposHabilitadosHoja, 
											String codJer, 
											List<String> codJerNodosPadres, 
											List<String> codJerNodosRama,
											Integer nivelJerarquico,
											String orderField,
											Boolean ascendingOrder){
		Criteria crit = createCriteria();	
		
		crit.setFetchMode("nodoCreacion", FetchMode.JOIN);
		
		boolean empty = true;
		if(grupoFilter != null){
			if(grupoFilter.getId() != null){
				crit.add(Restrictions.eq("id", grupoFilter.getId()));
				empty = false;
			}
			
			if(!Util.NullOrEmpty(grupoFilter.getNombre())){
				// Each run of spaces becomes a %, and MatchMode.START adds a trailing one, so "san
				// jose" matches names starting with "san%jose%", case-insensitively.
				Pattern patron = Pattern.compile("[ ]+");
		        
		        Matcher matcher = patron.matcher(grupoFilter.getNombre());
	           
	           String resultado = matcher.replaceAll("%");
	           
	           crit.add(Restrictions.ilike("nombre", resultado, MatchMode.START));				
				empty = false;
			}
			
			if(grupoFilter.getTipoGrupo() != null){
				crit.add(Restrictions.eq("tipoGrupo.id", grupoFilter.getTipoGrupo().getId()));
				empty = false;
			}
			
			if(grupoFilter.getNodoCreacion() != null){
				String cj = grupoFilter.getNodoCreacion() .getCodigoJerarquico();
				// Keeps rows whose codigo_jerarquico is a prefix of the filter node's hierarchical
				// code.
				addSQLRestriction(crit, "? like codigo_jerarquico || '%'", new Object[]{cj});
				empty = false;
			}
			
			
			if(grupoFilter.getEstado() != null){
				crit.add(Restrictions.eq("estado.id", grupoFilter.getEstado().getId()));
				empty = false;
			}
			
			String codigo = grupoFilter.getCodigo();
			if(!Util.NullOrEmpty(codigo)){
				// In ilike each underscore matches exactly one character, so "___" matches any
				// three-character code, and null codes are added to it explicitly.
				if(codigo.equals("___")){
					crit.add(Restrictions.or(Restrictions.ilike("codigo", codigo), Restrictions.isNull("codigo")));
				}else{
					crit.add(Restrictions.ilike("codigo", codigo));
				}				
				empty = false;
			}
		}
		
		if(idsNodos != null && !idsNodos.isEmpty()){
			crit.add(Restrictions.in("nodoCreacion.id", idsNodos));
			empty = false;
		}
		
		if(usarFiltroGruposHabilitados){
			String filtroSQLGruposHabilitados = GrupoDAOHelper.getSQLGruposHabilitados(codJer, 
	    			soloGruposHabilitadosPorPadres,  
	    			soloGruposHabilitadosHoja,
	    			codJerNodosPadres,
	    			codJerNodosRama);
	    	addSQLRestriction(crit, filtroSQLGruposHabilitados, new Object[0]);
		empty = false;
		}
		
		// The level and ordering options do not count as filters, so a call that sets only them
		// still yields null.
		if(empty)
			return null;
		
		// hierarchical level = number of dot-separated parts of the code
		if(nivelJerarquico != null){
			// The level is the count of dot-separated parts of codigo, e.g. "01.02.03" is level 3.
			addSQLRestriction(crit, new StringBuilder("array_length(string_to_array(codigo, '.'),1) =").append(nivelJerarquico).toString(), new Object[0]);
		}
		
		if(orderField != null){
			addOrder(crit, orderField, Util.isTrue(ascendingOrder));
		}else{
			addOrder(crit, "orden");
			addOrder(crit, "nombre");
		}
		return crit;		
		
	}
	
		
	
	public List<Long> findForSeachesIds(String filterText, Map<String, Object> map,
			Boolean usarFiltroGruposHabilitados, 
			Boolean soloGruposHabilitadosPorPadres, 
			Boolean soloGruposHabilitadosHoja, 
			String codigoJerarquico, 
			List<String> codJerNodosPadres, 
			List<String> codJerNodosRama,
			Integer nivelJerarquico,
			String orderField,
			Boolean ascendingOrder,
			Boolean caseSensitive){
		Criteria criteria = findForSearches(filterText, map, usarFiltroGruposHabilitados, 
				soloGruposHabilitadosPorPadres, 
				soloGruposHabilitadosHoja, 
				codigoJerarquico, 
				codJerNodosPadres, 
				codJerNodosRama,
				nivelJerarquico, orderField,  ascendingOrder, caseSensitive);
		
		if(criteria == null)
			return new ArrayList<Long>();
		
		criteria.setProjection(Projections.id());
		return list(criteria);
	}
	
	
	private Criteria findForSearches(String filterText, Map<String, Object> map,
			Boolean usarFiltroGruposHabilitados, 
			Boolean  soloGruposHabilitadosPorPadres, 
			Boolean soloGruposHabilitadosHoja, 
			String codJer, 
			List<String> codJerNodosPadres, 
			List<String> codJerNodosRama,
			Integer nivelJerarquico,
			String orderField,
			Boolean ascendingOrder,
			Boolean caseSensitive){

		Criteria crit = createCriteria();
		
		// The codigo entry is removed from the caller's map so that addMapFilters does not filter
		// on it a second time. The removal is visible to the caller.
		Object codigoObj = map.remove("codigo");
		if(codigoObj != null){
			String codigo = codigoObj.toString();
			if (!Util.NullOrEmpty(codigo)) {
				if(codigo.equals("___")){
					crit.add(Restrictions.or(Restrictions.ilike("codigo", codigo), Restrictions.isNull("codigo")));
				}else{
					crit.add(Restrictions.ilike("codigo", codigo));
				}
			}
		}
		
		addMapFilters(crit, map);
		// A null filter text becomes "%%", which matches every non-null nombre.
		String value = filterText != null ? filterText + "%" : "%%";
		// caseSensitive is unboxed here and must not be null. The nombre ordering added here comes
		// before orderField or the default orden and nombre.
		if(caseSensitive){
			crit.add(Restrictions.like("nombre", value)).addOrder(Order.asc("nombre").ignoreCase());
		}else{
			crit.add(Restrictions.ilike("nombre", value)).addOrder(Order.asc("nombre").ignoreCase());
		}
		
		if(usarFiltroGruposHabilitados){
			String filtroSQLGruposHabilitados = GrupoDAOHelper.getSQLGruposHabilitados(codJer, 
	    			soloGruposHabilitadosPorPadres,  
	    			soloGruposHabilitadosHoja,
	    			codJerNodosPadres,
	    			codJerNodosRama);
	    	addSQLRestriction(crit, filtroSQLGruposHabilitados, new Object[0]);	    	
		}
		
		if(nivelJerarquico != null){
			addSQLRestriction(crit, new StringBuilder("array_length(string_to_array(codigo, '.'),1) =").append(nivelJerarquico).toString(), new Object[0]);
		}
		
		if(orderField != null){
			addOrder(crit, orderField, Util.isTrue(ascendingOrder));
		}else{
			addOrder(crit, "orden");
			addOrder(crit, "nombre");
		}
		return crit;
	
		
	}
	
	
}
